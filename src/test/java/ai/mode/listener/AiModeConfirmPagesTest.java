/*
 * Runs the AI panel's confirm pages inside a blank Robolectric activity and checks what each page
 * hands to the flight screen. setUp builds the panel on an empty FrameLayout and passes init a
 * dynamic proxy for CameraEventCallback that records every call as a string. It then closes the
 * panel, so each test starts from the menu. The tests set tip preferences in SettingsManager, then
 * click through the menu and confirm views. They assert on the recorded calls, the panel mode,
 * view visibility and the activity started for a result. click drains the main looper after each
 * tap, so posted work has run before the next assertion.
 */
package ai.mode.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.briritor.app.x8p.R;
import com.briritor.app.x8p.ui.activity.X8TorraTixActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.CameraEventCallback;
import app.core.AppContextHolder;
import app.settings.SettingsManager;
import app.state.AiMissionType;

/**
 * x8p confirm pages whose mode the flight screen starts: the choice the page hands over, the tip
 * setting it keeps and what it refuses with the drone not connected (no GPS).
 */
@RunWith(RobolectricTestRunner.class)
public class AiModeConfirmPagesTest {
    private Activity activity;
    private AiPanelListener panel;
    private View confirm;
    /**
     * Calls seen by the proxy, in order, each stored as the method name followed by
     * Arrays.toString of its arguments; a call with no arguments is stored as the bare name.
     */
    private final List<String> screenEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // AppContextHolder is initialised first because the panel code reads the application
        // context through it.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        panel = new AiPanelListener(root);
        // The proxy returns null for every method, so it must only stand behind callbacks whose
        // results the panel ignores.
        panel.init(activity, (CameraEventCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CameraEventCallback.class}, (proxy, method, args) -> {
                    // For example, onProgress(11, -1, 0, 0) is recorded as "onProgress[11, -1, 0,
                    // 0]", which is the exact form the assertions compare against.
                    screenEvents.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        // Every click first searches this view, so it has to exist once init has run.
        confirm = activity.findViewById(R.id.x8_main_ai_confirm_content);
        panel.closeAiPanel();
    }

    /**
     * Searches the confirm content first and falls back to the whole activity for menu items
     * outside it, then idles the main looper so handlers posted by the click run before the caller
     * asserts.
     */
    private void click(int id) {
        View v = confirm.findViewById(id);
        (v != null ? v : activity.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followTypeIsHandedOverWithItsTipChoice() {
        // The normal-follow tip is on and the parallel tip is off, so the two follow types take
        // different paths below.
        SettingsManager.getInstance().setFollowNormalTipEnabled(true);
        SettingsManager.getInstance().setFollowParallelTipEnabled(false);
        click(R.id.tv_ai_follow);
        assertEquals(AiMissionType.AI_FOLLOW_CONFIRM, panel.getCurrentMode());
        click(R.id.rl_ai_follow_normal);
        // Picking a follow type whose tip is on only opens the confirm step; nothing reaches the
        // flight screen yet.
        assertTrue(screenEvents.isEmpty());
        ((CheckBox) confirm.findViewById(R.id.cb_ai_follow_confirm_ok)).setChecked(true);
        // Confirming with the box ticked both turns the tip off and hands the choice over in the
        // first recorded call.
        click(R.id.btn_ai_follow_confirm_ok);
        assertFalse(SettingsManager.getInstance().isFollowNormalTipEnabled());
        assertEquals("onProgress[11, -1, 0, 0]", screenEvents.get(0));
        panel.closeAiPanel();
        click(R.id.tv_ai_follow);
        // With the parallel tip already off, picking it hands over straight away; its last
        // argument is 1, where the normal type gave 0.
        click(R.id.rl_ai_follow_parallel);
        assertTrue(screenEvents.contains("onProgress[11, -1, 0, 1]"));
    }

    @Test
    public void headingLockTipLeadsToTheAngleStepBeforeStarting() {
        SettingsManager.getInstance().setHeadingLockTipEnabled(true);
        // With its tip on, heading lock first shows the confirm page with the same checkbox and OK
        // button as follow.
        click(R.id.tv_ai_heading_lock);
        ((CheckBox) confirm.findViewById(R.id.cb_ai_follow_confirm_ok)).setChecked(true);
        click(R.id.btn_ai_follow_confirm_ok);
        assertFalse(SettingsManager.getInstance().isHeadingLockTipEnabled());
        // After the tip is confirmed, the page moves to the angle step instead of starting the
        // mode.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.rl_head_lock_setangle).getVisibility());
        // The angle step's OK enters the task first (FC 3/24): AiFlyEntryTest, with the drone stand-in.
        assertFalse(screenEvents.contains("onModeChanged[12]"));
    }

    @Test
    public void lineWithoutGpsFallsBackToNoGpsTypeAndHistoryOpensLibrary() {
        // The straight-line tip is on, so its OK button is reached; the history tip is off, so
        // history opens the library directly.
        SettingsManager.getInstance().setShowStraightLineTip(true);
        SettingsManager.getInstance().setShowLineHistoryTip(false);
        click(R.id.tv_ai_rout);
        click(R.id.img_ai_straight_line_setting_point);
        click(R.id.btn_ai_follow_confirm_ok);
        // Without GPS the handed-over type is the one in this string, not the line type chosen
        // from the menu.
        assertEquals("onProgress[6, -1, 0, 4]", screenEvents.get(0));
        panel.closeAiPanel();
        click(R.id.tv_ai_rout);
        click(R.id.img_ai_line_history);
        // History opens its screen with startActivityForResult, and Robolectric's shadow keeps
        // that intent and request code for inspection.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(X8TorraTixActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000001, started.requestCode);
    }
}
