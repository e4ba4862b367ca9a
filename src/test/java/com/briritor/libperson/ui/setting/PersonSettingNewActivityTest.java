/*
 * Walks the account settings page: the main screen's account button opens it, each of five entries
 * starts its own screen, the agreement entry loads the server's policy page into a web view, and
 * the service list keeps its pick in the store. The tests share the local server from
 * ServerTestSupport; the service tests also read the service_item_key entry in the app-wide store.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.app.ui.main.HostNewMainActivity;
import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.R;
import com.briritor.libperson.ui.me.register.RegisterActivity;
import com.briritor.libperson.ui.web.UserProtocolWebViewActivity;
import com.briritor.network.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonSettingNewActivityTest extends ServerTestSupport {

    /**
     * Pops the newest started Intent without waiting, so it fits only clicks that start an
     * activity at once; it gives null when nothing was started.
     */
    private static Intent next(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void accountOpensTheSettingsPageAndEachEntryItsScreen() throws Exception {
        HostNewMainActivity main = Robolectric.buildActivity(HostNewMainActivity.class).setup().get();
        main.findViewById(com.briritor.app.R.id.btn_account).performClick();
        Intent open = next(main);
        assertEquals(PersonSettingNewActivity.class.getName(), open.getComponent().getClassName());
        PersonSettingNewActivity page = Robolectric.buildActivity(PersonSettingNewActivity.class, open).setup().get();

        // Entry ids and the screens below pair up by index, so both arrays must keep the same
        // order and length.
        int[] entries = {R.id.tv_setting_language, R.id.tv_setting_service, R.id.tv_setting_feedback,
                R.id.tv_setting_register, R.id.tv_setting_right};
        // The last entry too has a size (the list scrolls).
        assertTrue(page.findViewById(R.id.tv_setting_right).getHeight() > 0);
        Class<?>[] screens = {LanguageSettingActivity.class, ServiceSettingActivity.class, FeedbackActivity.class,
                RegisterActivity.class, LibPersonRightApplyActivity.class};
        // Each click pops its own Intent, leaving the queue empty before the next entry is
        // clicked.
        for (int i = 0; i < entries.length; i++) {
            page.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(page).getComponent().getClassName());
        }
        // Built on its own, without an Intent, to check that its title bar's text view shows the
        // feedback title.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(feedback.getString(R.string.libperson_feedback_title),
                ((TextView) feedback.findViewById(R.id.title_view).findViewById(R.id.tv_title)).getText().toString());

        // the agreement page shows the server's page
        write("static/policy.html", "<html><body>terms</body></html>");
        // The policy file was written first, so the page exists when the loaded URL is fetched
        // below.
        page.findViewById(R.id.tv_setting_agreement).performClick();
        UserProtocolWebViewActivity web = Robolectric.buildActivity(UserProtocolWebViewActivity.class, next(page)).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The web view is given the server's base URL followed by "static/policy.html".
        assertEquals(server.getUrl() + "static/policy.html", url);
        // Fetching the URL directly shows that the server answers it with 200, not just that the
        // web view was handed it.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void servicePickIsKeptAndShownCheckedNextTime() {
        ServiceSettingActivity screen = Robolectric.buildActivity(ServiceSettingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_service);
        // Row 0 stores the item whose isChina is true and whose country code is "cn".
        list.performItemClick(null, 0, 0);
        ServiceItem kept = SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class);
        assertTrue(kept.isChina());
        assertEquals("cn", kept.getCountryCode());
        // A fresh screen reads the stored item back and marks its row, position 0, as checked.
        ListView again = Robolectric.buildActivity(ServiceSettingActivity.class).setup().get().findViewById(R.id.lv_service);
        assertEquals(0, again.getCheckedItemPosition());
    }

    @Test
    public void theServiceRegionsAreWrittenDarkOnTheLightPage() {
        ServiceSettingActivity screen = Robolectric.buildActivity(ServiceSettingActivity.class).setup().get();
        TextView row = (TextView) screen.<ListView>findViewById(R.id.lv_service).getChildAt(0);
        // A luminance under 0.5 puts the first row's text color on the dark half of the scale.
        assertTrue(android.graphics.Color.luminance(row.getCurrentTextColor()) < 0.5f);
    }
}
