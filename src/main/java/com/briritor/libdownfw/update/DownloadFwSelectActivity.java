/*
 * initView fills two lists in step from HostConstants.getNeedDownFw: infos gets each firmware's
 * type, model and system name, and names gets the row labels. A row's position is therefore also
 * its index into infos. Row clicks copy the checked state into that entry and keep the download
 * button enabled only while some row is checked.
 */
package com.briritor.libdownfw.update;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.briritor.host.Entity.DownloadFwSelectInfo;
import com.briritor.host.HostConstants;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.libdownfw.R;
import com.briritor.network.entity.UpfirewareDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util2.StatusBarUtils;

/**
 * Lists the server's firmware that is not downloaded yet, all picked; the download button hands
 * the picks to FindeNewFwDownActivity.
 */
public class DownloadFwSelectActivity extends BaseActivity {
    private ListView listView;
    private Button downloadButton;
    /**
     * Same order and size as the adapter's rows. onItemClick relies on this to index it by
     * position.
     */
    private final List<DownloadFwSelectInfo> infos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_fw_select;
    }

    @Override
    protected void setupWindow() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.lv_fw_select);
        downloadButton = findViewById(R.id.btn_fw_download);
        List<String> names = new ArrayList<>();
        for (UpfirewareDto dto : HostConstants.getNeedDownFw(false, null)) {
            infos.add(new DownloadFwSelectInfo(dto.getType(), dto.getModel(), dto.getSysName()));
            // The label is the system name alone when the version is null, otherwise the name, a
            // space and the version.
            names.add(dto.getVersion() == null ? dto.getSysName() : dto.getSysName() + " " + dto.getVersion());
        }
        // Multiple-choice mode lets rows keep checked states, which setItemChecked and
        // getCheckedItemCount work on.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < infos.size(); i++) {
            listView.setItemChecked(i, true);
        }
        // With nothing to download, the button starts disabled.
        downloadButton.setEnabled(!infos.isEmpty());
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView toggles the row's checked state before calling this listener, so
                // isItemChecked already gives the new state.
                infos.get(position).setSelect(listView.isItemChecked(position));
                downloadButton.setEnabled(listView.getCheckedItemCount() > 0);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownloadFwSelectActivity.this, FindeNewFwDownActivity.class);
                // The entries are copied into an ArrayList, which is Serializable, and cast so
                // that the Serializable putExtra overload is chosen.
                intent.putExtra("listDownloadFwSelectInfo", (Serializable) new ArrayList<>(infos));
                startActivity(intent);
                // Finishing here means going back from the download screen skips this list.
                finish();
            }
        });
    }
}
