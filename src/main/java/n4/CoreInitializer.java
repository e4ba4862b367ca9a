package n4;

import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;

import java.util.Locale;

/**
 * Gives a first start its service region from the device's country (China or international),
 * since the screens read the stored region without a default.
 */
public class CoreInitializer {

    public static void init() {
        if (SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class) == null) {
            String country = Locale.getDefault().getCountry();
            ServiceItem item = "CN".equalsIgnoreCase(country)
                    ? new ServiceItem(0, "cn") : new ServiceItem(1, country.toLowerCase(Locale.ROOT));
            SPStoreManager.getInstance().saveObject("service_item_key", item);
        }
    }
}
