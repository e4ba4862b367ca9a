/*
 * Shows two route pages, history and favorites, in a tab pager, and lets the user import a KML
 * file as a new route or export selected routes as KML files. Both fragments report back through
 * callbacks: a selection with a non-negative index switches the toolbar into export mode and
 * copies the chosen ids, and picking a route returns it to the caller as the activity result. An
 * import runs from openFilePicker to onActivityResult to importKmlFile and then saveLineWithName,
 * with a dialog when a route of that name already exists. A selectedIndex of -1 means import mode,
 * and restoreDefaultToolbar puts the screen back into it.
 */
package com.briritor.app.x8d.ui.activity;

import android.app.Activity;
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
import com.briritor.app.x8d.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.widget.X8ToastUtil;
import com.google.android.material.tabs.TabLayout;

import app.galbevan.TorraTixFragment;
import app.galbevan.TorraTixLiteFragment;

import app.control.DeviceState;

import app.image.ScreenUtil;

import app.map.MapType;

import kml.KmlHandler;

import app.ui.CheckBoxDialog;
import app.ui.ThreeButtonDialog;

import app.ui.adapter.FragmentListPagerAdapter2;

import app.callbacks.GalbeVanCallback;

import app.util2.DeviceTypeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class X8TorraTixActivity extends AppCompatActivity implements  TabLayout.OnTabSelectedListener, View.OnClickListener {
    private TabLayout tabLayout;
    private HackyViewPager viewPager;
    private  TorraTixLiteFragment historyFragment;
    private TorraTixFragment favoritesFragment;
    private FragmentListPagerAdapter2 pagerAdapter;
    private List<Fragment> fragments;
    private ImageView returnButton;
    private TextView depotLabel, exportRoutesLabel;
    private ImageButton depotButton;
    private ThreeButtonDialog duplicateNameDialog;
    private CheckBoxDialog wrongTaskDialog;
    private CheckBoxDialog wrongTaskTypeDialog;
    private CheckBoxDialog exportPathDialog;
    private KmlHandler kmlHelper;
    private Uri selectedUri = null;
    /**
     * -1 means import mode; onClick and the return button both branch on whether this is negative.
     */
    private int selectedIndex = -1;
    /**
     * Filled with clear then addAll in the selection callbacks, so it holds a copy of the
     * fragment's ids as they were at the last callback.
     */
    private final HashSet<Long> selectedLineIds = new HashSet<>();

    public void initViews(){
        tabLayout = (TabLayout) findViewById(R.id.tl_title_categoly);

        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);

        depotButton = (ImageButton) findViewById(R.id.ib_airline_depot);
        depotLabel = (TextView) findViewById(R.id.tv_airline_depot);
        returnButton = (ImageView) findViewById(R.id.img_return);

        exportRoutesLabel = (TextView) findViewById(R.id.tv_export_routes);

        historyFragment = new TorraTixLiteFragment();
        favoritesFragment = new TorraTixFragment();

        // History callbacks: an added point is pushed into favorites, and a removal updates the
        // saved flag shown in favorites.
        historyFragment.setListener(new GalbeVanCallback() {
            @Override
            public void onPointAdded(X8GalbeVanPointInfo dataBean) {
                favoritesFragment.refreshItem(dataBean);
            }

            @Override
            public void onPointMoved(long id, int tyoe, int excuteType) {
                // Choosing a route on either page ends this screen with that route as the result.
                returnSelectedLine(id, tyoe, excuteType);
            }

            @Override
            public void onPointRemoved(long id, int tyoe, int excuteType) {
                favoritesFragment.updateSaveFlag(id, tyoe);
            }

            @Override
            public void onSelectionChanged(int index, HashSet<Long> routeSelectedIds) {
                // A non-negative index enters export mode: the tabs are hidden, the button turns
                // into export, and paging is locked so the user stays on the page where the
                // selection started. A negative index only resets selectedIndex and leaves the
                // toolbar as it is.
                if (index >= 0) {
                    selectedIndex = index;
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesLabel.setVisibility(View.VISIBLE);
                    depotLabel.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    depotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollable(false);
                    selectedLineIds.clear();
                    selectedLineIds.addAll(routeSelectedIds);
                } else selectedIndex = -1;
            }
        });

        // Favorites callbacks: added points are ignored, and a removal clears the saved flag of
        // that route in history.
        favoritesFragment.setListener(new GalbeVanCallback() {
            @Override
            public void onPointAdded(X8GalbeVanPointInfo dataBean) {
            }

            @Override
            public void onPointMoved(long id, int tyoe, int excuteType) {
                returnSelectedLine(id, tyoe, excuteType);
            }

            @Override
            public void onPointRemoved(long id, int tyoe, int excuteType) {
                historyFragment.clearSaveFlag(id);
            }

            @Override
            public void onSelectionChanged(int index, HashSet<Long> routeSelectedIds) {
                if (index >= 0) {
                    selectedIndex = index;
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesLabel.setVisibility(View.VISIBLE);
                    depotLabel.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    depotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollable(false);
                    selectedLineIds.clear();
                    selectedLineIds.addAll(routeSelectedIds);
                } else selectedIndex = -1;
            }
        });

        // Adding order sets the page order: 0 is history and 1 is favorites. The titleResIds array below
        // uses the same order.
        fragments = new ArrayList<Fragment>();
        fragments.add(historyFragment);
        fragments.add(favoritesFragment);
        // Page positions follow list order, so tab position 0 maps to historyFragment and 1 to
        // favoritesFragment.
        pagerAdapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // One tab is created per adapter page, so getTabCount matches the length of titleResIds.
        tabLayout.setupWithViewPager(viewPager);

        //自定义tab样式
        int[] titleResIds = new int[]{R.string.x8_ai_fly_line_history, R.string.x8_ai_fly_line_favorites_title};
        // Tab 0 starts in the selected colour because the pager opens on page 0; the other tab
        // starts white.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.x8s21_tab_ai_line_history_view, null);
            if (i == 0) {
                styleTabTitle(tab, getResources().getColor(R.color.x8_value_select), View.VISIBLE, titleResIds[i]);
            } else {
                styleTabTitle(tab, getResources().getColor(R.color.white_100), View.INVISIBLE, titleResIds[i]);
            }
            TabLayout.Tab layoutTab = tabLayout.getTabAt(i);
            // getTabAt can return null, so a missing tab is skipped instead of failing.
            if (layoutTab != null) {
                layoutTab.setCustomView(tab);

            }
        }

        // The listener is added after the custom views are built, so the first tab's starting
        // colour is set by hand above rather than by onTabSelected.
        tabLayout.addOnTabSelectedListener(this);

        returnButton.setOnClickListener(this);
        depotButton.setOnClickListener(this);
    }

    /**
     * A titleRes of 0 keeps the current text, so the selection listeners only recolor the title.
     */
    private void styleTabTitle(View tab, int textColor, int vis, int titleRes) {
        // Only the title colour and, when titleRes is non-zero, its text are changed.
        TextView titleView = (TextView) tab.findViewById(R.id.tv_title_desprition);
        titleView.setTextColor(textColor);
        if (titleRes != 0) {
            titleView.setText(titleRes);
        }
    }

    /**
     * Reuses the launching intent as the result and adds the keys "id", "type" and "excutetype",
     * which the caller reads when the result is RESULT_OK; finish then closes the screen.
     */
    public void returnSelectedLine(long id, int type, int excutaType) {
        Intent it = getIntent();
        it.putExtra("id", id);
        it.putExtra("type", type);
        it.putExtra("excutetype", excutaType);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(DeviceTypeUtil.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // setContentView and the full-screen flags.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.x8s21_activity_x8_ai_line_history);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtil.setImmersive(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is applied again whenever the window regains focus, such as after one
            // of the dialogs closes.
            ScreenUtil.setImmersive(this);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        View tabview = tab.getCustomView();
        // Passing 0 keeps the existing title, so only the colour changes; then the pager is moved
        // to the tapped tab.
        styleTabTitle(tabview, getResources().getColor(R.color.x8_value_select), View.INVISIBLE, 0);
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View tabview = tab.getCustomView();
        styleTabTitle(tabview, getResources().getColor(R.color.white_100), View.INVISIBLE, 0);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the file chooser started in openFilePicker()
            case 1337:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        selectedUri = data.getData();
                        // Asks the provider for the DATA column to turn the returned content URI
                        // into a file path.
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedUri, projection, null, null, null);
                        String selectedPath = null;
                        if (cursor != null) {
                            try {
                                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                // If the provider has no DATA column, getColumnIndex gives -1 and
                                // selectedPath stays null; the same happens when query returns
                                // null or the cursor is empty.
                                if (column_index >= 0 && cursor.moveToFirst()) {
                                    selectedPath = cursor.getString(column_index);
                                }
                            } finally {
                                // Closed in finally so the cursor is released even if reading the
                                // column throws.
                                cursor.close();
                            }
                        }
                        // A null path makes importKmlFile return at once, with no dialog.
                        importKmlFile(selectedPath);
                    }
                }
                break;

            default:
                break;
        }

    }

    private void importKmlFile(String kmlFilePath) {
        if (kmlFilePath == null || kmlFilePath.length() == 0) return;
        // Keeps the text after the last slash, for example "/sdcard/routes/farm.kml" becomes
        // "farm.kml"; with no slash, lastIndexOf gives -1 and the whole path is kept.
        String fileName = kmlFilePath.substring(kmlFilePath.lastIndexOf("/") + 1);
        // The check is contains, not endsWith, so "farm.kml.bak" also passes and is cut to "farm"
        // below.
        if (fileName != null && fileName.length() != 0 && fileName.contains(".kml")) {

            if (kmlHelper == null) kmlHelper = new KmlHandler();
            try {
                // The parsed line and points stay inside kmlHelper until saveLineWithName reads
                // them; a parse failure shows the wrong-type dialog and saves nothing.
                kmlHelper.parseKml(kmlFilePath);
            } catch (Exception e) {
                showWrongTaskTypeDialog();
                return;
            }

            // Removes the extension from its last occurrence, so "farm.kml" gives the route name
            // "farm".
            fileName = fileName.substring(0, fileName.lastIndexOf(".kml"));
            // Any route already stored under this name sends the import to the duplicate-name
            // dialog instead of saving.
            List<X8GalbeVanPointInfo> lineInfos = X8GalbeVanPointInfoHelper.getIntance().getNameItem(fileName);
            if (lineInfos == null || lineInfos.size() < 1) {
                // Both pages are reloaded after the save so the new route shows up on either tab.
                saveLineWithName(fileName);
                historyFragment.reloadPoints();
                favoritesFragment.reloadPoints();
            } else {
                showDuplicateNameDialog(lineInfos, fileName);
            }
        } else {
            showWrongTaskDialog();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_return) {
            // In export mode the return button leaves that mode; it closes the screen only in
            // import mode.
            if (selectedIndex<0)finish();
            else restoreDefaultToolbar();
        } else if (id == R.id.ib_airline_depot) {
            // Created here as well, because the export branch uses kmlHelper without creating it.
            if (kmlHelper == null) kmlHelper = new KmlHandler();
            if (selectedIndex >= 0)
                exportSelectedLines(selectedLineIds);
            else openFilePicker();
        }
    }

    private void saveLineWithName(String lineName) {
        // Must follow a successful parseKml on the same kmlHelper, since the line and its points
        // come from that parse.
        X8GalbeVanPointInfo lineInfo = kmlHelper.getLineInfo();
        List<X8GalbeVanPointLatlngInfo> latlngInfos = kmlHelper.getLatlngInfos();
        // addLineDatas returns the id of the new row, which is used at once to set the route's
        // name to the file name.
        long id = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(lineInfo, latlngInfos);
        X8GalbeVanPointInfoHelper.getIntance().updateLineName(lineName, id);
    }


    private void exportSelectedLines(HashSet<Long> keys) {
        Iterator<Long> it = keys.iterator();
        // Same folder suffix as the one shown in the export path dialog.
        final String path = Environment.getExternalStorageDirectory() + "/FlightLogger/x8";
        // Picks coordinate set 1 when the device reports AMap and set 0 otherwise.
        boolean isAMap = DeviceState.getInstance().getDeviceInfo() == MapType.AMap;
        while (it.hasNext()) {
            Long id = it.next();
            X8GalbeVanPointInfo lineInfo = X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(id);
            List<X8GalbeVanPointLatlngInfo> latlngInfos = X8GalbeVanPointInfoHelper.getIntance().getLatlngByLineId(isAMap ? 1 : 0, id);

            try {
                // Routes that are missing or have no points are skipped without a message; each
                // file is named from its id, so id 42 becomes "line42.kml".
                if (lineInfo != null && latlngInfos != null) {
                    if (latlngInfos.size() > 0) {
                        kmlHelper.writeKml(path,  "line" + id + ".kml", lineInfo, latlngInfos);
                    }
                }
            } catch (Exception e) {
                // The first failure stops the loop: files written so far remain, export mode is
                // kept, and no path dialog appears.
                e.printStackTrace();
                X8ToastUtil.showToast(this, "Error exporting file", Toast.LENGTH_LONG);
                return;
            }
        }
        // Leaves export mode only after every selected route has been handled.
        restoreDefaultToolbar();
        showExportPathDialog();
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any file type is offered; the ".kml" check happens later in importKmlFile.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Request code 1337 is the one onActivityResult handles.
            startActivityForResult(Intent.createChooser(intent, "Please select file"), 1337);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Please install file manager", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Undoes every change made on entering export mode and leaves select mode in both page
     * adapters.
     */
    private void restoreDefaultToolbar() {
        tabLayout.setVisibility(View.VISIBLE);
        exportRoutesLabel.setVisibility(View.GONE);
        depotLabel.setText(getString(R.string.x8_ai_fly_line_airline_depot_import));
        depotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_import_selector));
        viewPager.setScrollable(true);
        // exitSelectMode is called on both adapters, whichever page the selection was made on.
        historyFragment.getAdapter().exitSelectMode();
        favoritesFragment.getAdapter().exitSelectMode();
        selectedIndex = -1;
    }

    private void showDuplicateNameDialog(final List<X8GalbeVanPointInfo> lineInfos, final String fileName) {
        // built for each import so the buttons act on the current file name and line
        duplicateNameDialog = new ThreeButtonDialog(this, getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_title),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_message), null, getString(R.string.cancel), getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_save_both),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_replace), new ThreeButtonDialog.ThreeButtonListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // Replace deletes only the first route with the matching name, then saves the
                // parsed route under that name.
                X8GalbeVanPointInfo lineInfo = lineInfos.get(0);
                X8GalbeVanPointInfoHelper.getIntance().deletelineId(lineInfo.getId());
                saveLineWithName(fileName);
                historyFragment.reloadPoints();
                favoritesFragment.reloadPoints();
            }

            @Override
            public void onMiddleClick() {
                // Save both stores the copy as "farm(1)" for a file named "farm.kml"; no further
                // lookup is made on the new name.
                String newName = fileName + "(1)";
                saveLineWithName(newName);
                historyFragment.reloadPoints();
                favoritesFragment.reloadPoints();
            }
        });
        duplicateNameDialog.show();
    }

    private void showExportPathDialog() {
        // Built once and reused; its message is the export path text followed by
        // "/FlightLogger/x8".
        if (exportPathDialog == null)
            exportPathDialog = new CheckBoxDialog(this,
                    null,
                    getString(R.string.x8_ai_fly_line_airline_depot_export_path) + "/FlightLogger/x8",
                    new CheckBoxDialog.ConfirmCallback() {
                        @Override
                        public void onSure() {

                        }
                    });
        exportPathDialog.show();
    }

    private void showWrongTaskDialog() {
        // Shown when the picked file name contains no ".kml"; built on first use and then reused.
        if (wrongTaskDialog == null)
            wrongTaskDialog = new CheckBoxDialog(this, getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_title),
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_tip), new CheckBoxDialog.ConfirmCallback() {
                @Override
                public void onSure() {

                }
            });
        wrongTaskDialog.show();
    }

    private void showWrongTaskTypeDialog() {
        // Shown when parseKml throws; built on first use and then reused.
        if (wrongTaskTypeDialog == null)
            wrongTaskTypeDialog = new CheckBoxDialog(this, getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_title),
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_tip), new CheckBoxDialog.ConfirmCallback() {
                @Override
                public void onSure() {

                }
            });
        wrongTaskTypeDialog.show();
    }

}
