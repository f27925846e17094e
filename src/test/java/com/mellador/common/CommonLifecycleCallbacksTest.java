/*
 * Robolectric tests of the consent flow and activity wiring that the common SDK adds to the game.
 * A first start sends the game to PrivacyActivity; accepting stores consent under PRIVACY_KEY and
 * tells registered PrivacyCallbacks, and later starts skip the screen. Other tests cover the
 * agreement links, the back-key exit dialog and its meta-data switch, release on destroy, and
 * CommonAgent doing the same steps by hand in a plain Application. Reporting is checked through
 * the StatSdk and UnionSdk log tags.
 */
package com.mellador.common;

import static com.mellador.HostApp.idle;
import static com.mellador.HostApp.launch;
import static com.mellador.HostApp.launchConsented;
import static com.mellador.HostApp.logs;
import static com.mellador.HostApp.next;
import static com.mellador.HostApp.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellador.HostApp;
import com.mellador.common.activity.BrowserActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.callback.PrivacyCallback;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.ClickSpan;
import com.mellador.common.utils.PrefUtils;
import com.mellador.common.widget.Highlight;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class CommonLifecycleCallbacksTest {
    /**
     * Counts onPrivacyAccept calls; a new test instance starts it at 0.
     */
    private int accepted;
    private final PrivacyCallback counter = new PrivacyCallback() {
        @Override
        public void onPrivacyAccept() {
            accepted++;
        }
    };

    private PrivacyActivity firstStart() {
        // Launch without stored consent; next asserts that the game started PrivacyActivity.
        return next(launch().get(), PrivacyActivity.class).get();
    }

    @Test
    public void firstStartShowsPrivacyScreenAndCountsIt() {
        PrivacyActivity privacy = firstStart();
        String text = ((TextView) privacy.findViewById(R.id.msg)).getText().toString();
        // The message names both agreements, and showing it logs the show event.
        assertTrue(text.contains("《用户协议》") && text.contains("《隐私政策》"));
        assertTrue(logs("StatSdk").contains("sent privacy_dialog_show"));
    }

    @Test
    public void acceptNeedsTheBoxThenSavesConsentAndTellsCallbacksOnce() {
        CommonSdk.getInstance().registerCallback(counter);
        // Built before the launch; after the accept it too reports consent.
        CommonLifecycleCallbacks lifecycle = new CommonLifecycleCallbacks(RuntimeEnvironment.getApplication());
        ActivityController<UnityPlayerActivity> game = launch();
        ActivityController<PrivacyActivity> controller = next(game.get(), PrivacyActivity.class);
        PrivacyActivity privacy = controller.get();
        // Pressing confirm with the box unticked accepts nothing and instead shows a Highlight;
        // clicking that ticks the box and removes the Highlight from the layout.
        privacy.findViewById(R.id.union_btn_sure).performClick();
        Highlight highlight = views(privacy.findViewById(R.id.act_root), Highlight.class).get(0);
        highlight.performClick();
        assertTrue(((CheckBox) privacy.findViewById(R.id.cb_privacy)).isChecked());
        assertNull(highlight.getParent());
        assertEquals(0, accepted);

        // The second press, with the box ticked, saves consent, finishes the screen and calls the
        // callback exactly once.
        privacy.findViewById(R.id.union_btn_sure).performClick();
        assertTrue(CommonSdk.isPrivacyAccept());
        assertTrue(privacy.isFinishing());
        assertEquals(1, accepted);
        assertTrue(lifecycle.isPrivacyAccepted());
        // The screen is paused before the log is checked for the action event with its button
        // label.
        controller.pause();
        assertTrue(logs("StatSdk").contains("sent privacy_dialog_action 隐私弹窗操作 {tab1=确定}"));
    }

    @Test
    public void cancelAsksThenGoesBackOrQuits() {
        ActivityController<UnityPlayerActivity> game = launch();
        PrivacyActivity privacy = next(game.get(), PrivacyActivity.class).get();
        privacy.findViewById(R.id.union_btn_cancel).performClick();
        // The positive button of the cancel dialog keeps the privacy screen open; the negative
        // one, on a second cancel, finishes it and the game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(privacy.isFinishing());

        privacy.findViewById(R.id.union_btn_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(privacy.isFinishing());
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void linksOpenTheirPagesInBrowserActivity() {
        PrivacyActivity privacy = firstStart();
        TextView msg = (TextView) privacy.findViewById(R.id.msg);
        // The spans come in text order, user agreement first, and each click starts a
        // BrowserActivity that loads its page.
        ClickSpan[] links = ((Spanned) msg.getText()).getSpans(0, msg.length(), ClickSpan.class);
        String[] urls = {"https://example.com/terms.html", "https://example.com/privacy.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(msg);
            BrowserActivity browser = next(privacy, BrowserActivity.class).get();
            WebView page = views(browser.getWindow().getDecorView(), WebView.class).get(0);
            assertEquals(urls[i], shadowOf(page).getLastLoadedUrl());
        }
        // BrowserActivity started with no page to load finishes at once.
        assertTrue(Robolectric.buildActivity(BrowserActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void laterStartSkipsPrivacyAndTellsCallbacks() {
        CommonSdk.getInstance().registerCallback(counter);
        UnityPlayerActivity game = launchConsented().get();
        // No privacy screen is started, yet the callback still hears of the earlier consent once.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, accepted);
    }

    @Test
    public void backKeyAsksToQuitAndDestroyReleases() {
        ActivityController<UnityPlayerActivity> game = launchConsented();
        assertTrue(logs("StatSdk").contains("onResume com.unity3d.player.UnityPlayerActivity"));
        // A full back press, down then up, brings an exit dialog instead of finishing; only its
        // positive button finishes the game.
        game.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(game.get().isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.get().isFinishing());

        game.pause().stop().destroy();
        // Pause and destroy each log, and destroy ends with the union SDK's context set to null
        // and AppContext released.
        assertTrue(logs("StatSdk").contains("onPause com.unity3d.player.UnityPlayerActivity\nonDestroy"));
        assertTrue(logs("UnionSdk").endsWith("setContext null\n"));
        assertNull(AppContext.getContext());
    }

    @Test
    public void exitDialogCanBeTurnedOff() {
        // With W_EXIT_DIALOG false the back press finishes the game with no dialog.
        HostApp.metaData("W_EXIT_DIALOG", false);
        UnityPlayerActivity game = launchConsented().get();
        game.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(game.isFinishing());
    }

    @Test
    @Config(application = Application.class)
    public void commonAgentDrivesTheSameWiringByHand() {
        // The Application here is a plain one, so nothing resets static state on start and nothing
        // wires the activities; the test resets by hand and the agent does the wiring.
        HostApp.reset();
        CommonAgent agent = CommonAgent.getInstance();
        UnityPlayerActivity first = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        agent.onCreate(first);
        // Without consent the agent's onCreate starts PrivacyActivity, as the automatic wiring
        // does.
        next(first, PrivacyActivity.class);

        CommonSdk.getInstance().registerCallback(counter);
        PrefUtils.putBoolean("PRIVACY_KEY", true);
        UnityPlayerActivity later = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // With consent stored, onCreate starts nothing and tells the callback once; idle runs what
        // it posted before the checks.
        agent.onCreate(later);
        idle();
        assertNull(shadowOf(later).getNextStartedActivity());
        assertEquals(1, accepted);

        // The agent's resume, pause and destroy log the same lines as the automatic wiring and
        // release AppContext.
        agent.onResume(later);
        agent.onPause(later);
        agent.onDestroy(later);
        assertTrue(logs("StatSdk").contains("onResume com.unity3d.player.UnityPlayerActivity\nonPause com.unity3d.player.UnityPlayerActivity\nonDestroy"));
        assertNull(AppContext.getContext());
    }
}
