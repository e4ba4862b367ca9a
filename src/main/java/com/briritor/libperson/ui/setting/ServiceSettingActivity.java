/*
 * initView shows one row per name from ServiceItem.getServicename(). When a pick is stored, it
 * checks the row that ServiceIndexFinder reports. Each row click stores a new ServiceItem at once.
 */
package com.briritor.libperson.ui.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briritor.kernel.language.ServiceIndexFinder;
import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;

import java.util.Locale;

import app.util2.StatusBarUtils;

/**
 * Picks the service region; the pick is kept under "service_item_key" (China with country code
 * "cn", otherwise the device's country).
 */
public class ServiceSettingActivity extends BasePersonActivity {
    private ListView serviceListView;

    @Override
    protected int getLayoutId() {
        return R.layout.libperson_activity_service_setting;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    protected void initView() {
        TitleView titleView = findViewById(R.id.title_view);
        titleView.setTvTitle(getString(R.string.libperson_service_title));
        serviceListView = findViewById(R.id.lv_service);
        // Single-choice mode keeps one row checked, so the list shows the current pick.
        serviceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        serviceListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                ServiceItem.getServicename()));
        // With nothing stored, no row is checked.
        if (SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class) != null) {
            serviceListView.setItemChecked(new ServiceIndexFinder().findServiceIndex(), true);
        }
    }

    @Override
    protected void setListeners() {
        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is saved as the index, so it must match the order of
                // getServicename().
                ServiceItem item = new ServiceItem();
                item.setIndex(position);
                // Lowercasing with Locale.US keeps the code independent of the device language.
                // For example, a device whose default country is GB stores gb.
                item.setCountryCode(position == item.chinaIndex() ? "cn" : Locale.getDefault().getCountry().toLowerCase(Locale.US));
                // Saved on every click with no confirm step, replacing any earlier pick.
                SPStoreManager.getInstance().saveObject("service_item_key", item);
            }
        });
    }
}
