/*
 * Shows flight lines in a two-tab pager (history at position 0, favorites at position 1), passes
 * events between the two fragments, and returns a picked line to the caller as the activity
 * result. The bottom depot button changes role with the selection state. With no selection it
 * opens a system file chooser, turns the chosen item into a file path and imports it as a KML
 * line. Once a fragment reports a selection, it writes each selected line out as a KML file and
 * leaves selection mode. selectedIndex and selectedIds are shared by the fragment listeners,
 * onClick and exitSelectionMode, while kmlManager holds the parsed import between importKmlFile
 * and saveImportedLine.
 */
package com.briritor.app.x8s21.ui.activity;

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
import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.adapter.TabPagerAdapter;
import com.briritor.app.x8s21.fragment.line.FavoritesFragment;
import com.briritor.app.x8s21.fragment.line.HistoryFragment;
import com.briritor.app.x8s21.kml.KmlManager;
import com.briritor.app.x8s21.listener.LineOperationListener;
import com.briritor.app.x8s21.util.ForegroundTracker;
import com.briritor.app.x8s21.widget.DialogHelper;
import com.briritor.app.x8s21.widget.DuplicateNameDialog;
import com.briritor.app.x8s21.widget.MessageDialog;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.kernel.utils.ContextWrapperUtil;
import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.map.MapType;
import com.briritor.x8sdk.state.GlobalConfig;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class X8TorraTixActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private TabLayout tabLayout;
    private HackyViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private ImageButton airlineDepotButton;
    private TextView airlineDepotText;
    private ImageView returnImage;

    private HistoryFragment historyFragment;
    private FavoritesFragment favoritesFragment;
    /**
     * The order of this list fixes the tab positions: history is 0 and favorites is 1.
     * onTabSelected and onShowFavorites both depend on favorites being at position 1.
     */
    private List<Fragment> fragments;
    /**
     * Set from the chooser result and read only inside onActivityResult.
     */
    private Uri selectedFileUri = null;
    /**
     * Created lazily and then reused, so export and import share one instance.
     */
    private KmlManager kmlManager;
    private MessageDialog wrongTaskDialog;
    private MessageDialog exportPathDialog;
    private MessageDialog wrongTaskTypeDialog;
    private TextView exportRoutesText;
    /**
     * -1 means not in selection mode. Any value of 0 or more means selection mode, which changes
     * what both the return button and the depot button do.
     */
    private int selectedIndex = -1;
    /**
     * Ids of the lines to export. Each non-negative selection report from a fragment replaces the
     * whole set.
     */
    private HashSet<Long> selectedIds = new HashSet<Long>();
    private DuplicateNameDialog duplicateNameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.x8s21_activity_x8_ai_line_history);
        // initViews uses findViewById, so it needs the content view set just above.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground tracking runs on resume and again whenever the window regains focus.
        ForegroundTracker.track(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before anything else uses it, so resources looked up by this
        // activity come from the wrapped context.
        super.attachBaseContext(ContextWrapperUtil.wrap(newBase));
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Passing text 0 keeps the existing title, so only the colour changes to the selected
        // colour.
        setTabStyle(tab.getCustomView(), getResources().getColor(R.color.x8_value_select), 4, 0);
        viewPager.setCurrentItem(tab.getPosition());
        // Position 1 is the favorites fragment, which is told each time its tab becomes the
        // selected one.
        if (tab.getPosition() == 1) {
            favoritesFragment.onTabShown();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        setTabStyle(tab.getCustomView(), getResources().getColor(R.color.white_100), 4, 0);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {//activity 为获取焦点时
            ForegroundTracker.track(this);
        }
    }

    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_title_categoly);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        airlineDepotButton = (ImageButton) findViewById(R.id.ib_airline_depot);
        airlineDepotText = (TextView) findViewById(R.id.tv_airline_depot);
        returnImage = (ImageView) findViewById(R.id.img_return);
        exportRoutesText = (TextView) findViewById(R.id.tv_export_routes);
        historyFragment = new HistoryFragment();
        favoritesFragment = new FavoritesFragment();
        // The history listener forwards favorite changes, added lines and count queries to the
        // favorites fragment, and line picks to finishWithResult.
        historyFragment.setLineOperationListener(new LineOperationListener() {
            @Override
            public void onShowFavorites() {
                // Selecting the tab fires onTabSelected, which moves the pager and notifies the
                // favorites fragment.
                tabLayout.getTabAt(1).select();
            }

            @Override
            public void onLineSelected(long id, int type, int executetype) {
                finishWithResult(id, type, executetype);
            }

            @Override
            public void onFavoriteChanged(long id, int type, int executetype) {
                // Only id and type are passed on; executetype is not used here.
                favoritesFragment.addFavorite(id, type);
            }

            @Override
            public void onSelectionChanged(int index, HashSet<Long> lineIds) {
                // Index 0 or more enters selection mode: tabs hidden, export label shown, button
                // switched to the export look, and swiping locked so the pager stays on the page
                // being selected. A negative index only clears selectedIndex; restoring the views
                // is done by exitSelectionMode.
                if (index >= 0) {
                    selectedIndex = index;
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesText.setVisibility(View.VISIBLE);
                    airlineDepotText.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    airlineDepotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollble(false);
                    // Clearing before addAll makes the set mirror the fragment's current selection
                    // instead of growing. For example, ids {5, 9} after an earlier {3} leave
                    // exactly {5, 9}.
                    selectedIds.clear();
                    selectedIds.addAll(lineIds);
                } else {
                    selectedIndex = -1;
                }
            }

            @Override
            public void onFavoriteAdded(X8GalbeVanPointInfo xGalbeVanPointInfo) {
                favoritesFragment.addLine(xGalbeVanPointInfo);
            }

            @Override
            public int getFavoriteCount() {
                return favoritesFragment.getLineCount();
            }
        });
        // Mirror of the history listener. A favorite change here refreshes that line's flag in
        // history, and selections use the same selection-mode switch.
        favoritesFragment.setLineOperationListener(new LineOperationListener() {
            @Override
            public void onShowFavorites() {

            }

            @Override
            public void onLineSelected(long id, int type, int executetype) {
                finishWithResult(id, type, executetype);
            }

            @Override
            public void onFavoriteChanged(long id, int type, int executetype) {
                historyFragment.refreshFavorite(id);
            }

            @Override
            public void onFavoriteAdded(X8GalbeVanPointInfo xGalbeVanPointInfo) {

            }

            @Override
            public void onSelectionChanged(int index, HashSet<Long> lineIds) {
                if (index >= 0) {
                    selectedIndex = index;
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesText.setVisibility(View.VISIBLE);
                    airlineDepotText.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    airlineDepotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollble(false);
                    selectedIds.clear();
                    selectedIds.addAll(lineIds);
                } else {
                    selectedIndex = -1;
                }
            }

            @Override
            public int getFavoriteCount() {
                return 0;
            }
        });
        fragments = new ArrayList<>();
        fragments.add(historyFragment);
        fragments.add(favoritesFragment);
        // setupWithViewPager creates one tab per adapter page, so the loop below sees two tabs.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(HackyViewPager.OVER_SCROLL_NEVER);
        tabLayout.setupWithViewPager(viewPager);


        // Titles are indexed by tab position, so this array needs one entry per fragment.
        int[] tabtItems = new int[]{R.string.x8_ai_fly_line_history, R.string.x8_ai_fly_line_favorites_title};
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Inflated without a parent because it becomes the tab's custom view.
            View tabItem = LayoutInflater.from(this).inflate(R.layout.x8s21_tab_ai_line_history_view, null);
            // Tab 0 starts styled as selected because the pager opens on item 0.
            if (i == 0) {
                setTabStyle(tabItem, getResources().getColor(R.color.x8_value_select), 0, tabtItems[i]);
            } else {
                setTabStyle(tabItem, getResources().getColor(R.color.white_100), 4, tabtItems[i]);
            }
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabItem);
            }
        }
        // Added after the custom views are set, so the initial styling above does not go through
        // onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
        returnImage.setOnClickListener(this);
        airlineDepotButton.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_return:
                // Outside selection mode the return button closes the screen. Inside it, the
                // button only cancels the selection.
                if (selectedIndex < 0) {
                    finish();
                } else {
                    exitSelectionMode();
                }
                break;
            case R.id.ib_airline_depot:
                if (kmlManager == null)
                    kmlManager = new KmlManager();
                // Selection mode exports the selected lines; otherwise the button starts an
                // import.
                if (selectedIndex >= 0) {
                    exportSelectedLines(selectedIds);
                } else {
                    openFileChooser();
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1337 matches the request code used in openFileChooser. Cancelled picks and empty results
        // are ignored.
        if (requestCode == 1337 && resultCode == RESULT_OK && data != null) {
            selectedFileUri = data.getData();
            // The content URI is resolved to a file path through the DATA column. The path stays
            // null if the column is absent or the cursor is empty, and importKmlFile then returns
            // without a message.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedFileUri, proj, null, null, null);
            if (cursor == null) {
                return;
            }
            String path = null;
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the column throws.
                cursor.close();
            }

            importKmlFile(path);


        }
    }

    private void importKmlFile(String path) {
        // A missing path ends the import silently; only a bad file name shows a dialog.
        if (path == null || path.length() == 0)
            return;
        // Takes the text after the last '/'. For example, "/sdcard/a/route.kml" gives "route.kml".
        // With no '/', lastIndexOf is -1 and the whole path is kept.
        String filename = path.substring(path.lastIndexOf("/") + 1);
        // The check is contains, not endsWith, so a name like "a.kml.txt" also passes here.
        if (filename == null || filename.length() == 0 || !filename.contains(".kml")) {
            showWrongTaskDialog();
            return;
        }
        // kmlManager is normally created on the depot button click before the chooser opens, and
        // is created here if the activity was recreated meanwhile. The parsed line stays in it
        // until saveImportedLine reads it back.
        if (kmlManager == null)
            kmlManager = new KmlManager();
        try {
            // Any exception while parsing shows the wrong-type dialog, and nothing is saved.
            kmlManager.readKml(path);
        } catch (Exception e) {
            showWrongTaskTypeDialog();
            return;
        }
        // Cuts at the last ".kml", so "route.kml" gives "route" and "a.kml.txt" gives "a".
        final String name = filename.substring(0, filename.lastIndexOf(".kml"));
        List<X8GalbeVanPointInfo> duplicateItems = X8GalbeVanPointInfoHelper.getIntance().getNameItem(name);
        // If any stored line already has this name, nothing is saved until the user picks an
        // action in the dialog.
        if (duplicateItems != null && duplicateItems.size() >= 1) {
            showDuplicateNameDialog(duplicateItems, name);
        } else {
            saveImportedLine(name);
            // Both lists reload so the new line appears wherever it belongs.
            historyFragment.reloadLines();
            favoritesFragment.reloadLines();
        }
    }

    /**
     * Applies the colour and, when text is non-zero, the title string. Tab listeners pass 0 so
     * only the colour changes.
     */
    private void setTabStyle(View tabItem, int color, int topMargin, int text) {
        TextView tab_title_desprition = (TextView) tabItem.findViewById(R.id.tv_title_desprition);
        tab_title_desprition.setTextColor(color);

        if (text != 0) {
            tab_title_desprition.setText(text);
        }
    }

    private void exportSelectedLines(HashSet<Long> lineIds) {
        Iterator lineIDIt = lineIds.iterator();
        // Export directory on external storage. Each file is named from the line id, so exporting
        // the same line again writes to the same file name.
        String path = Environment.getExternalStorageDirectory() + "/FimiLogger/x8";
        // Gives 1 for AMap and 0 otherwise. The value selects which stored coordinate set
        // getLatlngByLineId returns.
        int mapType = GlobalConfig.getInstance().getMapType() == MapType.AMap ? 1 : 0;
        while (lineIDIt.hasNext()) {
            Long id = (Long) lineIDIt.next();
            X8GalbeVanPointInfo pointInfo = X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(id);
            List<X8GalbeVanPointLatlngInfo> pointLatlngInfos = X8GalbeVanPointInfoHelper.getIntance().getLatlngByLineId(mapType, id);
            // Lines with no info or no coordinate list are skipped; lines with zero points are
            // skipped by the size check below.
            if (pointInfo == null || pointLatlngInfos == null) continue;
            try {
                if (pointLatlngInfos.size() > 0)
                    kmlManager.writeKml(path, "fimi" + id + ".kml", pointInfo, pointLatlngInfos);
            } catch (Exception e) {
                e.printStackTrace();
                X8ToastUtil.showToast(this, "Error exporting file", Toast.LENGTH_LONG);
                return;
            }
        }
        // Reached even if every id was skipped, so the path dialog can appear with nothing
        // written.
        exitSelectionMode();
        showExportPathDialog();
    }

    private void saveImportedLine(String name) {
        // Reads what the last successful readKml parsed, so this must only run after importKmlFile
        // got past parsing.
        X8GalbeVanPointInfo pointInfo = kmlManager.getLineInfo();
        List<X8GalbeVanPointLatlngInfo> pointLatlngInfos = kmlManager.getPointInfos();
        // The line is inserted first and then renamed, so the stored name is always the name
        // argument, including any "(1)" suffix.
        long newId = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(pointInfo, pointLatlngInfos);
        X8GalbeVanPointInfoHelper.getIntance().updateLineName(name, newId);
    }

    private void openFileChooser() {
        // Any file type can be picked; the .kml name check happens later in importKmlFile.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // This request code must match the one checked in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Please select file"), 1337);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Please install file manager", Toast.LENGTH_SHORT).show();

        }
    }

    private void showWrongTaskTypeDialog() {
        // Each message dialog is built once and reused; later calls only show it again.
        if (wrongTaskTypeDialog == null) {
            wrongTaskTypeDialog = new MessageDialog(this, getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_title), getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_tip), new MessageDialog.Listener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(boolean dontShowAgain) {
                    DialogHelper.handleConfirm(this, dontShowAgain);
                }
            });
        }
        wrongTaskTypeDialog.show();
    }

    private void showWrongTaskDialog() {
        if (wrongTaskDialog == null) {
            wrongTaskDialog = new MessageDialog(this, getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_title), getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_tip), new MessageDialog.Listener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(boolean dontShowAgain) {
                    DialogHelper.handleConfirm(this, dontShowAgain);
                }
            });
        }
        wrongTaskDialog.show();
    }

    private void showExportPathDialog() {
        if (exportPathDialog == null) {
            // Has no title. The message ends with the same subpath that exportSelectedLines writes
            // to.
            exportPathDialog = new MessageDialog(this, null, getString(R.string.x8_ai_fly_line_airline_depot_export_path) + "/FimiLogger/x8", new MessageDialog.Listener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(boolean dontShowAgain) {
                    DialogHelper.handleConfirm(this, dontShowAgain);
                }
            });
        }
        exportPathDialog.show();
    }

    /**
     * Undoes the selection-mode view changes, clears the selection in both adapters and resets
     * selectedIndex. selectedIds is left as it is until the next selection replaces it.
     */
    private void exitSelectionMode() {
        tabLayout.setVisibility(View.VISIBLE);
        exportRoutesText.setVisibility(View.GONE);
        airlineDepotText.setText(getString(R.string.x8_ai_fly_line_airline_depot_import));
        airlineDepotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_import_selector));
        viewPager.setScrollble(true);
        historyFragment.getLineAdapter().clearSelection();
        favoritesFragment.getLineAdapter().clearSelection();
        selectedIndex = -1;
    }

    /**
     * The launching intent is reused as the result, so the caller gets back its own extras plus
     * id, type and excutetype.
     */
    public void finishWithResult(long id, int type, int excutetype) {
        Intent intent = getIntent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("excutetype", excutetype);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showDuplicateNameDialog(final List<X8GalbeVanPointInfo> duplicateItems, final String name) {
        // Recreated each time so the callbacks use the current file's name and duplicates
        duplicateNameDialog = new DuplicateNameDialog(this, getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_title), getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_message), null, getString(R.string.cancel), getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_save_both), getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_replace), new DuplicateNameDialog.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onReplace() {
                // Only the first line with this name is deleted. With two stored lines named
                // "route", one is removed and the other stays next to the new import.
                X8GalbeVanPointInfo duplicateItem =duplicateItems.get(0) ;
                long lineId = duplicateItem.getId() ;
                X8GalbeVanPointInfoHelper.getIntance().deletelineId(lineId);
                saveImportedLine(name);
                historyFragment.reloadLines();
                favoritesFragment.reloadLines();
            }

            @Override
            public void onSaveBoth() {
                // The suffix is not checked for clashes: importing "route" twice this way stores
                // two lines named "route(1)".
                saveImportedLine(name + "(1)");
                historyFragment.reloadLines();
                favoritesFragment.reloadLines();
            }
        });
        duplicateNameDialog.show();
    }

}
