/*
 * Robolectric tests of the host main screen. They cover the model pager and its stored page, the
 * location permission flow, the settings and no-fly-zone buttons, the contact popup by region,
 * recreation on a language change, and Fly through each model's guide into its flight screen.
 * setUp clears the autoUpdate and debugMode switches, and start() builds the screen and idles the
 * main looper. Several checks build a second screen in the same test, so they rely on
 * SPStoreManager values and AppConfig.currentModel carrying over from the first.
 */
package com.briritor.app.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.briritor.app.R;
import com.briritor.app.ui.NoFlyZoneActivity;
import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.ui.setting.PersonSettingNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.core.AppConfig;
import route.registry.RouteRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostNewMainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are static switches and are set off before every test, so no earlier test's value
        // leaks in.
        AppConfig.autoUpdate = false;
        AppConfig.debugMode = false;
    }

    private HostNewMainActivity start() {
        ActivityController<HostNewMainActivity> controller = Robolectric.buildActivity(HostNewMainActivity.class).setup();
        // Idling runs the work the screen posted during setup before any view is read.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void showsTheSavedModelAndKeepsTheOneSwipedToWithItsNameAndSlogan() {
        HostNewMainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Two model pages, with page 1 (X8D) shown on a first start.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(AppConfig.AircraftModel.X8D, AppConfig.currentModel);
        assertEquals("X8D", ((TextView) activity.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(activity.getString(R.string.x8d_device_slogn), ((TextView) activity.findViewById(R.id.tv_slogan)).getText().toString());

        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("X8P", ((TextView) activity.findViewById(R.id.tv_device_name)).getText().toString());
        // Swiping to page 0 stores 0 under sp_key_product_type. The default is 1, so reading 0
        // proves the write happened.
        assertEquals(0, SPStoreManager.getInstance().getInt("sp_key_product_type", 1));
        assertEquals(AppConfig.AircraftModel.X8P, AppConfig.currentModel);

        // Started again on the stored page 0, it shows page 0's own name and slogan.
        HostNewMainActivity again = start();
        // The second screen opens on the stored page 0 rather than on page 1.
        assertEquals(0, again.<ViewPager>findViewById(R.id.view_pager).getCurrentItem());
        assertEquals("X8P", ((TextView) again.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(again.getString(R.string.x8s21_device_slogn), ((TextView) again.findViewById(R.id.tv_slogan)).getText().toString());
    }

    @Test
    public void locateAsksForPermissionFirstThenOpensTheSettings() {
        HostNewMainActivity activity = start();
        // The first tap shows an explaining dialog. Its positive button sets sp_permission_checked
        // and requests the permission with request code 102.
        activity.findViewById(R.id.btn_locate).performClick();
        AlertDialog flow = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(flow);
        flow.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SPStoreManager.getInstance().getBoolean("sp_permission_checked", false));
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The shadow does not grant the permission and the flag is now set, so the second tap
        // opens the app's details settings instead.
        activity.findViewById(R.id.btn_locate).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void settingsAndNoFlyZoneButtonsReachTheirScreens() {
        // Routes are registered before the screen is built, so the settings button can resolve its
        // target.
        RouteRegistry.registerRoutes();
        HostNewMainActivity activity = start();
        activity.findViewById(R.id.btn_setting).performClick();
        assertEquals(PersonSettingNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_no_fly_zone).performClick();
        assertEquals(NoFlyZoneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactPopupCopiesTheEmailAndShowsThePhoneOnlyInChina() {
        // A ServiceItem of (1, "us") is saved as the current region, and the phone line is hidden
        // for it.
        SPStoreManager.getInstance().saveObject("service_item_key", new ServiceItem(1, "us"));
        HostNewMainActivity activity = start();
        activity.findViewById(R.id.btn_contact).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.tv_contract_phone).getVisibility());

        content.findViewById(R.id.tv_contract_email).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.layout_email).getVisibility());
        // Copy puts the support address on the clipboard and also starts a chooser.
        content.findViewById(R.id.tv_copy_support).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@vendor.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        content.findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());

        // Saving (0, "cn") changes what the next popup shows: the phone line becomes visible.
        SPStoreManager.getInstance().saveObject("service_item_key", new ServiceItem(0, "cn"));
        activity.findViewById(R.id.btn_contact).performClick();
        View chinaContent = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, chinaContent.findViewById(R.id.tv_contract_phone).getVisibility());
    }

    @Test
    public void contactOnlineOpensTheSupportChat() {
        HostNewMainActivity activity = start();
        activity.findViewById(R.id.btn_contact).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_contract_online).performClick();
        ShadowLooper.idleMainLooper();
        // Online contact shows a dialog and leaves the main screen running.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void languageChangeBroadcastRecreatesTheScreen() {
        ActivityController<HostNewMainActivity> controller = Robolectric.buildActivity(HostNewMainActivity.class).setup();
        HostNewMainActivity first = controller.get();
        // sendBroadcastSync delivers the language-change action at once, before the looper is
        // idled.
        LocalBroadcastManager.getInstance(first).sendBroadcastSync(new Intent("com.briritor.app.changelanguge"));
        ShadowLooper.idleMainLooper();
        // Passes if the first instance was destroyed, replaced in the controller, or marked as
        // changing configuration.
        assertTrue(first.isDestroyed() || controller.get() != first || first.isChangingConfigurations());
    }

    @Test
    public void pickingChineseInTheLanguageScreenRecreatesTheMainScreenInChinese() {
        // Picking a language changes the JVM's default locale, so it is saved here and restored in
        // finally.
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            ActivityController<HostNewMainActivity> controller = Robolectric.buildActivity(HostNewMainActivity.class).setup();
            com.briritor.libperson.ui.setting.LanguageSettingActivity languages =
                    Robolectric.buildActivity(com.briritor.libperson.ui.setting.LanguageSettingActivity.class).setup().get();
            android.widget.ListView list = languages.findViewById(com.briritor.libperson.R.id.lv_l_setting_setting);
            // Item 0 is picked, the choice the later label checks expect to be Chinese.
            list.performItemClick(null, 0, 0);
            // Idling 2100 ms of looper time runs delayed work posted by the pick, within that
            // time, before the labels are read.
            ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // After recreation the controller returns the new instance, whose labels are then
            // read.
            HostNewMainActivity again = controller.get();
            assertEquals("设置", ((TextView) again.findViewById(R.id.btn_setting)).getText().toString());
            assertEquals("飞行", ((TextView) again.findViewById(R.id.btn_locate)).getText().toString());
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** Picks the model's page and taps Fly, with the location permission granted. */
    private Intent fly(HostNewMainActivity activity, int page) {
        // Granting fine location first lets Fly go on to its next screen instead of the permission
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.<ViewPager>findViewById(R.id.view_pager).setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_locate).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void flyOpensTheModelsFirstRunGuideThenItsFlightScreen() {
        HostNewMainActivity activity = start();
        // Page 1 is X8D. On a first run Fly opens that model's guide before the flight screen.
        Intent guide = fly(activity, 1);
        assertEquals(com.briritor.app.x8d.ui.activity.GuideStartActivity.class.getName(), guide.getComponent().getClassName());
        // The guide's start page clears the first-run flag.
        Robolectric.buildActivity(com.briritor.app.x8d.ui.activity.GuideStartActivity.class, guide).setup();
        // Once the guide's start page has been built, a second Fly goes straight to the X8D flight
        // screen.
        activity.findViewById(R.id.btn_locate).performClick();
        assertEquals(com.briritor.app.x8d.ui.activity.X8sMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flyOnX8pWalksTheGuideToItsStickPageThenIntoTheFlightScreen() {
        // Page 0 is X8P, so Fly starts the X8P guide.
        android.app.Activity start = Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.GuideStartActivity.class,
                fly(start(), 0)).setup().get();
        start.findViewById(R.id.start_button).performClick();
        // The start button leads to the guide's main screen, built from the intent it started.
        android.app.Activity guide = Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.GuideMainActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ((ViewPager) ((android.view.ViewGroup) guide.findViewById(R.id.content_frame_layout)).getChildAt(0)).setCurrentItem(3);
        // Idling lets the pager show page 3, the stick page, before its labels are read.
        ShadowLooper.idleMainLooper();
        // The stick page names the mode and what each stick direction does.
        assertEquals("Stick mode: American", ((TextView) guide.findViewById(R.id.rocker_hint2_label)).getText().toString());
        assertEquals("Turn left", ((TextView) guide.findViewById(R.id.tv_left_side_left)).getText().toString());
        assertEquals("Forward", ((TextView) guide.findViewById(R.id.tv_right_side_up)).getText().toString());
        TextView link = guide.findViewById(R.id.hyperlink_label);
        ((android.text.Spanned) link.getText()).getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        // The span's click in the hyperlink label opens the X8P flight screen.
        assertEquals(com.briritor.app.x8p.ui.activity.X8sMainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theX8pGuideTurnedKeepsOneSetOfPagesInItsPager() {
        android.app.Activity start = Robolectric.buildActivity(com.briritor.app.x8p.ui.activity.GuideStartActivity.class,
                fly(start(), 0)).setup().get();
        start.findViewById(R.id.start_button).performClick();
        ActivityController<com.briritor.app.x8p.ui.activity.GuideMainActivity> guide = Robolectric.buildActivity(
                com.briritor.app.x8p.ui.activity.GuideMainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        // The phone turned: the screen is made again, and each page it holds is shown in its pager.
        guide.recreate();
        // The pager is looked up again on the recreated instance, not kept from the first one.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) guide.get().findViewById(R.id.content_frame_layout)).getChildAt(0);
        for (androidx.fragment.app.Fragment page : guide.get().getSupportFragmentManager().getFragments()) {
            // Every fragment the manager holds must have a view whose parent is this pager. A page
            // restored after recreation but not shown in the new pager fails here.
            assertTrue(page + " not in the pager", page.getView() != null && page.getView().getParent() == pager);
        }
    }
}
