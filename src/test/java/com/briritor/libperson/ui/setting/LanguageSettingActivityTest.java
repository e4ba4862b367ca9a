/*
 * Picks a language on the language settings screen and checks that it is saved under
 * select_languagetype, announced once by a local broadcast, and that the screen then finishes. The
 * language in LanguageManager is taken before each test and written back after it, to both the
 * store and the manager.
 */
package com.briritor.libperson.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briritor.kernel.language.LanguageConfig;
import com.briritor.kernel.language.LanguageModel;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActivityTest {
    // The language is app-wide (LanguageManager, and SPStoreManager keeps the first test's preferences):
    // the picked one must not reach later tests (their alarm texts, strings).
    private LanguageModel before;

    @org.junit.Before
    public void keepLanguage() {
        // Read before any screen runs, since a pick changes this app-wide value.
        before = app.core.LanguageManager.getInstance().getLanguage();
    }

    @org.junit.After
    public void restoreLanguage() {
        // Writes back the stored preference as well as the live value, because either one could
        // carry the picked language into a later test.
        SPStoreManager.getInstance().saveObject("select_languagetype", before);
        app.core.LanguageManager.getInstance().setLanguage(before);
    }

    @Test
    public void pickedLanguageIsSavedAndAnnounced() {
        LanguageSettingActivity activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        List<Intent> received = new ArrayList<>();
        // Registered before the click so the broadcast that follows the pick is caught; every
        // Intent with this action is collected.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.briritor.app.changelanguge"));

        ListView list = activity.findViewById(R.id.lv_l_setting_setting);
        // Chooses a row other than the current one: if index 2 is selected, pick 3, otherwise 2,
        // so the click is a real change.
        int pick = activity.selectedIndex == 2 ? 3 : 2;
        list.performItemClick(null, pick, pick);
        // Runs main-looper tasks posted up to 2.1 s ahead, so the save, the broadcast and the
        // finish have all happened before the checks.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);

        LanguageModel saved = SPStoreManager.getInstance().getObject("select_languagetype", LanguageModel.class);
        // The saved model must match LanguageConfig.languageModels at the clicked row's index, so
        // the list rows follow that array's order.
        assertEquals(LanguageConfig.languageModels[pick].getLanguageCode(), saved.getLanguageCode());
        // Exactly one announcement for one pick.
        assertEquals(1, received.size());
        assertTrue(activity.isFinishing());
    }
}
