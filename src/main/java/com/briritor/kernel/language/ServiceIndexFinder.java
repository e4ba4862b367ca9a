/*
 * Returns the index of the stored ServiceItem when that index lies inside the service name list,
 * and falls back to 0 otherwise.
 */
package com.briritor.kernel.language;

import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;

public class ServiceIndexFinder {

    private int serviceIndex = -1;

    public int findServiceIndex() {
        ServiceItem serviceItem = (ServiceItem) SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class);
        for (int i = 0; i < ServiceItem.getServicename().length; i++) {
            // With three names and a stored index of 5, no i matches, so serviceIndex stays -1 and
            // becomes 0 below.
            if (i == serviceItem.getIndex()) {
                serviceIndex = i;
                break;
            }
        }
        // The field keeps its value between calls, so this fallback applies only while nothing has
        // been found yet.
        if (serviceIndex == -1) {
            serviceIndex = 0;
        }
        return serviceIndex;
    }
}
