/*
 * Shows a screen with two paged lists of saved flight lines and lets the user either import a KML
 * file as a new line or export selected lines as KML files. initView builds both list fragments
 * and wires their callbacks, which update each other and switch the screen into an export mode
 * when a list reports a selection. The shared bottom button reads exportIndex. In normal mode it
 * opens a system file chooser, whose result goes through onActivityResult into importKmlFile; in
 * export mode it writes every selected line to a fixed folder on external storage. Choosing a line
 * in either list ends the activity with that line's id and types as the result.
 */
package com.briritor.app.x8p.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.app.x8p.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.widget.X8ToastUtil;
import com.google.android.material.tabs.TabLayout;

import app.callbacks.GalbeVanCallback;

import app.ui.CheckBoxDialog;
import app.ui.ThreeButtonDialog;

import torratix.TorraTixFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.adapter.FragmentListPagerAdapter2;

import app.util2.DeviceTypeUtil;

import app.image.ScreenUtil;

import torratix.GalbeVanUnsaveFragment;

import app.control.DeviceState;

import app.map.MapType;

import kml.KmlHandler;

/**
 * Acts as its own tab listener and click listener, so onTabSelected, onTabUnselected and onClick
 * handle events from the views registered at the end of initView.
 */
public class X8TorraTixActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private TabLayout tabLayout;
    private HackyViewPager viewPager;
    private ImageView returnImage;
    private ImageButton airlineDepotButton;
    private TextView airlineDepotText;
    private TextView exportRoutesText;

    private List<Fragment> fragments;
    private GalbeVanUnsaveFragment historyFragment;
    private TorraTixFragment favoritesFragment;
    private FragmentListPagerAdapter2 pagerAdapter;
    /**
     * Holds the content URI from the last successful pick; it is read only inside
     * onActivityResult, right after it is set.
     */
    private Uri pickedFileUri = null;

    /**
     * These three dialogs are created on first use and reused afterwards, while the duplicate-name
     * dialog is built anew for every import.
     */
    private CheckBoxDialog exportPathDialog;
    private CheckBoxDialog wrongTaskDialog;
    private CheckBoxDialog wrongTaskTypeDialog;
    private ThreeButtonDialog duplicateNameDialog;

    private KmlHandler kmlHandler; // KML文件处理器，负责导入和导出航点数据
    // 记录当前是否处于导出模式
    private int exportIndex = -1;
    // 记录选中的线路ID
    private HashSet<Long> selectedLineIds = new HashSet<>();

    /**
     * Saves whatever the handler parsed last, so parseKml must have succeeded before this is
     * called. The line is inserted under its parsed info first, then renamed using the id that the
     * insert returned.
     */
    private void saveLineWithName(String lineName) {

        X8GalbeVanPointInfo info = kmlHandler.getLineInfo();
        List<X8GalbeVanPointLatlngInfo> datas = kmlHandler.getLatlngInfos();

        long lineId = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(info, datas);
        X8GalbeVanPointInfoHelper.getIntance().updateLineName(lineName, lineId);
    }

    /**
     * Only the text colour is always set; a resId of 0 keeps the current text, which is how the
     * tab listeners recolour a tab without retitling it.
     */
    private void setTabTitle(View parent, int color, int li, int resId) {
        TextView tvDesprition = parent.findViewById(R.id.tv_title_desprition);
        tvDesprition.setTextColor(color);
        if (resId != 0) {
            tvDesprition.setText(resId);
        }
    }

    /**
     * A null or empty path returns silently, which is what happens when onActivityResult could not
     * resolve a file path.
     */
    private void importKmlFile(String filePath) {
        if (filePath == null || filePath.length() == 0) return;

        // Takes the text after the last slash, e.g. "/storage/routes/lake.kml" gives "lake.kml";
        // the check that follows accepts any name that contains ".kml".
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (fileName == null || fileName.length() == 0 || !fileName.contains(".kml")) {
            showWrongTaskDialog();
            return;
        }

        // The handler is created in onClick before the file chooser opens, and here if the
        // activity was made again while the chooser was open.
        if (kmlHandler == null) kmlHandler = new KmlHandler();
        // A parse failure of any kind shows the wrong-type dialog and stops before anything is
        // saved.
        try {
            kmlHandler.parseKml(filePath);
        } catch (Exception e) {
            showWrongTaskTypeDialog();
            return;
        }

        //以kml文件的原名称作为航线名称
        String lineName = fileName.substring(0, fileName.lastIndexOf(".kml"));

        // A lookup by name picks the path: with no stored line of this name, the import is saved
        // at once, e.g. "lake.kml" is stored as "lake"; otherwise the user chooses in the
        // duplicate dialog.
        List<X8GalbeVanPointInfo> sameNameLines = X8GalbeVanPointInfoHelper.getIntance().getNameItem(lineName);
        if (sameNameLines == null || sameNameLines.size() < 1) {
            //直接保存此航线
            saveLineWithName(lineName);
            // Both lists reload after the database write so they show the new line.
            historyFragment.reloadItems();
            favoritesFragment.reloadItems();
        } else {
            //提示文件名重复，是否覆盖？
            showDuplicateNameDialog(sameNameLines, lineName);
        }
    }

    /**
     * Each id is looked up separately. Ids whose info or point list comes back null are skipped,
     * and a line with zero points writes no file. An empty set writes nothing but still exits
     * export mode and shows the path dialog.
     */
    private void exportSelectedLines(HashSet<Long> ids) {
        Iterator<Long> iterator = ids.iterator();
        String serviceFile = Environment.getExternalStorageDirectory() +  "/FimiLogger/x8";
        // The point query takes a map flag: 1 when the device info equals MapType.AMap, otherwise
        // 0.
        int deviceType = DeviceState.getInstance().getDeviceInfo() == MapType.AMap ? 1 : 0;
        while (iterator.hasNext()) {
            Long next = iterator.next();
            X8GalbeVanPointInfo lineInfoById = X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(next);
            List<X8GalbeVanPointLatlngInfo> models = X8GalbeVanPointInfoHelper.getIntance().getLatlngByLineId(deviceType, next);
            if (lineInfoById == null || models == null) {
                continue;
            }
            try {
                // 只有在有航点数据时才导出
                if (models.size() > 0) {
                    // The file name is built from the id, e.g. id 42 ends in "42.kml", so
                    // exporting the same line again targets the same file. kmlHandler is non-null
                    // here because onClick creates it before calling this method.
                    kmlHandler.writeKml(serviceFile, "fimi" + next + ".kml", lineInfoById, models);
                }
            } catch (Exception e) {
                e.printStackTrace();
                X8ToastUtil.showToast(this, "Error exporting file", Toast.LENGTH_LONG);
                return;
            }
        }
        // 恢复UI状态
        exitExportMode();
        // 显示导出成功提示
        showExportPathDialog();
    }

    /**
     * The result comes back through onActivityResult with request code 1337, which must match the
     * check there. Any file type is offered, so a non-KML pick is caught later by the name check
     * in importKmlFile.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivityForResult(Intent.createChooser(intent, "Please select file"), 1337);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Please install file manager",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reverses the UI changes made by the selection callbacks and ends selection in both lists, so
     * the bottom button goes back to importing.
     */
    private void exitExportMode() {
        tabLayout.setVisibility(View.VISIBLE);
        exportRoutesText.setVisibility(View.GONE);
        airlineDepotText.setText(getString(R.string.x8_ai_fly_line_airline_depot_import));
        airlineDepotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_import_selector));
        viewPager.setScrollable(true);
        historyFragment.getAdapter().exitSelectMode();
        favoritesFragment.getAdapter().exitSelectMode();
        exportIndex = -1;
    }

    private void showDuplicateNameDialog(final List<X8GalbeVanPointInfo> sameNameLines, String lineName) {
        // 每次重新创建，使回调使用本次导入的航线名称
        duplicateNameDialog = new ThreeButtonDialog(this,
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_title),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_message),
                null,
                getString(R.string.cancel),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_save_both),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_replace),
                new ThreeButtonDialog.ThreeButtonListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onMiddleClick() {
                        // "Save both" keeps the stored line and appends "(1)" to the new name,
                        // e.g. "lake" becomes "lake(1)"; the new name is not checked for
                        // duplicates again.
                        saveLineWithName(lineName + "(1)");
                        historyFragment.reloadItems();
                        favoritesFragment.reloadItems();
                    }

                    @Override
                    public void onRightClick() {
                        // "Replace" deletes only the first line returned by the name lookup, then
                        // saves the imported line under the original name.
                        X8GalbeVanPointInfo x8GalbeVanPointInfo = sameNameLines.get(0);
                        X8GalbeVanPointInfoHelper.getIntance().deletelineId(x8GalbeVanPointInfo.getId());
                        saveLineWithName(lineName);
                        historyFragment.reloadItems();
                        favoritesFragment.reloadItems();
                    }
                });
        duplicateNameDialog.show();
    }

    /**
     * Built on the first export; the message is the export-path string followed by the same folder
     * that exportSelectedLines writes to.
     */
    private void showExportPathDialog() {
        // 显示导出成功提示
        if (exportPathDialog == null) {
            exportPathDialog = new CheckBoxDialog(this,
                    null,
                    getString(R.string.x8_ai_fly_line_airline_depot_export_path)+"/FimiLogger/x8",
                    new CheckBoxDialog.ConfirmCallback() {
                        @Override
                        public void onSure() {

                        }
                    });
        }
        exportPathDialog.show();
    }

    /**
     * Shown when the picked file name lacks ".kml"; its button callback does nothing beyond what
     * the dialog itself does.
     */
    private void showWrongTaskDialog() {
        if (wrongTaskDialog == null) {
            wrongTaskDialog = new CheckBoxDialog(this,
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_title),
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_tip),
                    new CheckBoxDialog.ConfirmCallback() {
                        @Override
                        public void onSure() {

                        }
                    });
        }
        wrongTaskDialog.show();
    }

    private void showWrongTaskTypeDialog() {
        if (wrongTaskTypeDialog == null) {
            wrongTaskTypeDialog = new CheckBoxDialog(this,
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_title),
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_tip),
                    new CheckBoxDialog.ConfirmCallback() {
                        @Override
                        public void onSure() {

                        }
                    });
        }
        wrongTaskTypeDialog.show();
    }

    /**
     * Must run after setContentView because it looks up views in the inflated layout.
     * setupWithViewPager creates the tabs from the adapter's pages, so the loop after it can give
     * each existing tab a custom title view.
     */
    public void initView() {

        tabLayout = (TabLayout) findViewById(R.id.tl_title_categoly);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        airlineDepotButton = (ImageButton) findViewById(R.id.ib_airline_depot);
        airlineDepotText = (TextView) findViewById(R.id.tv_airline_depot);
        returnImage = (ImageView) findViewById(R.id.img_return);
        exportRoutesText = (TextView) findViewById(R.id.tv_export_routes);

        historyFragment = new GalbeVanUnsaveFragment();
        favoritesFragment = new TorraTixFragment();

        historyFragment.setListener(new GalbeVanCallback() {
            @Override
            public void onPointAdded(X8GalbeVanPointInfo info) {
                // A line added from the first list is removed from the second list's items.
                favoritesFragment.removeItem(info);
            }

            @Override
            public void onPointMoved(long lineId, int lineType, int executType) {
                finishWithResult(lineId, lineType, executType);
            }

            // Any count of 0 or more switches to export mode: the tabs are hidden, paging is
            // locked, the bottom button is relabelled for export, and the reported ids are copied
            // into selectedLineIds. A negative count only resets exportIndex and leaves the export
            // UI as it is.
            @Override
            public void onSelectionChanged(int selectedCount, HashSet<Long> selectedIds) {
                if (selectedCount >= 0) {
                    exportIndex = selectedCount;
                    // 切换到导出模式的UI
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesText.setVisibility(View.VISIBLE);
                    airlineDepotText.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    airlineDepotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollable(false);
                    // 更新选中的线路ID集合
                    selectedLineIds.clear();
                    selectedLineIds.addAll(selectedIds);
                } else {
                    exportIndex = -1;
                }
            }

            @Override
            public void onPointRemoved(long lineId, int lineType, int saveFlag) {
                // Removing a line in the first list updates the matching item's save flag in the
                // second list; the second list's own removal callback clears the flag in the first
                // list instead.
                favoritesFragment.updateSaveFlag(lineId, lineType);
            }
        });

        favoritesFragment.setListener(new GalbeVanCallback() {
            @Override
            public void onPointAdded(X8GalbeVanPointInfo info) {

            }

            @Override
            public void onPointMoved(long lineId, int lineType, int executType) {
                finishWithResult(lineId, lineType, executType);
            }

            @Override
            public void onSelectionChanged( int selectedCount, HashSet<Long> selectedIds) {
                if (selectedCount >= 0) {
                    exportIndex = selectedCount;
                    // 切换到导出模式的UI
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesText.setVisibility(View.VISIBLE);
                    airlineDepotText.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    airlineDepotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollable(false);
                    // 更新选中的线路ID集合
                    selectedLineIds.clear();
                    selectedLineIds.addAll(selectedIds);
                } else {
                    exportIndex = -1;
                }
            }

            @Override
            public void onPointRemoved(long lineId, int lineType, int saveFlag) {
                historyFragment.clearSaveFlag(lineId);
            }
        });

        fragments = new ArrayList<>();
        fragments.add(historyFragment);
        fragments.add(favoritesFragment);

        // The list order fixes the page positions: page 0 is the first list and page 1 the second,
        // matching the order of tabTextArray.
        pagerAdapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        tabLayout.setupWithViewPager(viewPager);

        int[] tabTextArray = new int[]{
                R.string.x8_ai_fly_line_history,
                R.string.x8_ai_fly_line_favorites_title
        };
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.x8s21_tab_ai_line_history_view, null);
            // The first tab starts in the selected colour and the others in white, matching the
            // pager's initial page 0.
            if (i == 0) {
                setTabTitle(view, getResources().getColor(R.color.x8_value_select),
                        0, tabTextArray[i]);
            } else {
                setTabTitle(view, getResources().getColor(R.color.white_100),
                        4, tabTextArray[i]);
            }
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(view);
            }
        }

        // Registered after the custom views are attached, so the listener finds them when it
        // recolours tabs.
        tabLayout.addOnTabSelectedListener(this);

        returnImage.setOnClickListener(this);
        airlineDepotButton.setOnClickListener(this);

    }

    /**
     * Reuses the intent that started this activity as the result and adds the line id and both
     * type values under fixed keys before finishing with RESULT_OK.
     */
    public void finishWithResult(long lineId, int lineType, int executType) {
        Intent intent = getIntent();
        intent.putExtra("id", lineId);
        intent.putExtra("type", lineType);
        intent.putExtra("excutetype", executType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with the one DeviceTypeUtil.wrapContext returns, before the
        // activity uses it for anything.
        super.attachBaseContext(DeviceTypeUtil.wrapContext(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks fall through without any action.
        if (requestCode == 1337 && resultCode == RESULT_OK) {
            if (data != null) {
                this.pickedFileUri = data.getData();
                // The file path is read from the DATA column of the picked URI. A null cursor
                // returns early, while a missing column or empty result leaves filePath null,
                // which importKmlFile ignores.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = this.getContentResolver().query(pickedFileUri, proj, null, null, null);
                if (cursor == null) {
                    return;
                }
                String filePath = null;
                try {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_index >= 0 && cursor.moveToFirst()) {
                        filePath = cursor.getString(column_index);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if reading the column
                    // throws.
                    cursor.close();
                }
                importKmlFile(filePath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_return) {
            // In export mode the return button leaves export mode instead of closing the screen.
            if (exportIndex < 0) {
                //关闭activity
                finish();
            } else {
                // 恢复原有UI
                exitExportMode();
            }
        } else if (id == R.id.ib_airline_depot) {
            // Created here before either branch because exportSelectedLines uses it without a null
            // check.
            if (kmlHandler == null) {
                kmlHandler = new KmlHandler();
            }
            // The same button exports or imports, depending on whether exportIndex marks export
            // mode.
            if (exportIndex >= 0) {
                exportSelectedLines(selectedLineIds);
            } else {
                openFileChooser();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before the content view is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.x8s21_activity_x8_ai_line_history);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is applied on resume and again in onWindowFocusChanged whenever the
        // window regains focus.
        ScreenUtil.setImmersive(this);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Passes resId 0 so only the colour changes and the tab keeps its text; setCurrentItem
        // then moves the pager to the selected tab's page.
        setTabTitle(tab.getCustomView(), getResources().getColor(R.color.x8_value_select), 4, 0);
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        setTabTitle(tab.getCustomView(), getResources().getColor(R.color.white_100), 4, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ScreenUtil.setImmersive(this);
        }
    }
}
