/*
 * Robolectric tests of real-name registration and the minors' play-time limit. With AuthEnabled in
 * the config, a consented start opens AuthDialogActivity, whose dialog has two text fields that
 * submit fills before pressing its positive button. The clock is steered by changing the default
 * time zone, so the real time stays but the local time lands where a test needs it; restoreZone
 * puts the zone back after each test. The accepted counter shows how often the game let the player
 * through, and nextDialogType reads which dialog the game asked for next.
 */
package com.mellador.common;

import static com.mellador.HostApp.idle;
import static com.mellador.HostApp.launchConsented;
import static com.mellador.HostApp.next;
import static com.mellador.HostApp.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mellador.HostApp;
import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.callback.PrivacyCallback;
import com.mellador.common.utils.ConfigManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AuthManagerTest {
    /**
     * ADULT is taken as an adult's id and MINOR as a minor's; both pass the id check, since
     * submitting them reaches those two paths.
     */
    private static final String ADULT = "110105199003071239";
    private static final String MINOR = "110105201501011239";
    /**
     * Read when the test instance is built, before any test has shifted the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<UnityPlayerActivity> game;
    private AuthDialogActivity host;
    private int accepted;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * A later start with auth on in the config: the registration dialog.
     */
    private AlertDialog start() {
        // Writes the config JSON straight into the field instead of loading it; HostApp's reset
        // clears it again before the next test.
        HostApp.set(ConfigManager.class, ConfigManager.getInstance(), "configJson", "{\"AuthEnabled\":true}");
        // Registered before the launch so that it sees the accept the start reports.
        CommonSdk.getInstance().registerCallback(new PrivacyCallback() {
            @Override
            public void onPrivacyAccept() {
                accepted++;
            }
        });
        game = launchConsented();
        // next also asserts that the game started AuthDialogActivity.
        host = next(game.get(), AuthDialogActivity.class).get();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void submit(AlertDialog dialog, String name, String id) {
        // Relies on the dialog's first EditText being the name and the second the id number.
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(id);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * From now on the default zone puts this moment on dayOfWeek at hour:minute.
     */
    private static void localTime(int dayOfWeek, int hour, int minute) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar local = (Calendar) now.clone();
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, minute);
        local.set(Calendar.SECOND, 0);
        local.set(Calendar.MILLISECOND, 0);
        while (local.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            local.add(Calendar.DATE, 1);
        }
        TimeZone.setDefault(new SimpleTimeZone((int) (local.getTimeInMillis() - now.getTimeInMillis()), "Test"));
    }

    /**
     * Null when the game started nothing; otherwise the extra names the dialog kind, as auth or
     * forbidden in the tests below.
     */
    private String nextDialogType() {
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("DIALOG_TYPE_KEY");
    }

    @Test
    public void registrationFollowsConsent() {
        AlertDialog dialog = start();
        assertTrue(dialog.isShowing());
        assertEquals("实名认证", shadowOf(dialog).getTitle());
    }

    /**
     * An empty name gives the fields toast. The second submit changes only the last character of
     * ADULT, so only the check character is wrong. Either way the dialog stays open and nothing is
     * accepted.
     */
    @Test
    public void emptyFieldsAndWrongCheckCharacterAreRefused() {
        AlertDialog dialog = start();
        submit(dialog, "", ADULT);
        assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast());
        submit(dialog, "张三", "110105199003071238");
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, accepted);
    }

    /**
     * After one registration the second start asks for nothing, yet still reports consent, which
     * brings accepted to 2.
     */
    @Test
    public void adultRegistersOnceAndIsNotAskedAgain() {
        AlertDialog dialog = start();
        submit(dialog, "张三", ADULT);
        assertFalse(dialog.isShowing());
        assertTrue(host.isFinishing());
        assertEquals(1, accepted);
        game = launchConsented();
        assertEquals(null, nextDialogType());
        assertEquals(2, accepted);
    }

    @Test
    public void minorOutsideTheHourIsForbiddenAndQuits() {
        // Thursday is outside the days minors may play, so registration leads straight to the
        // forbidden dialog, and confirming it finishes both that screen and the game.
        localTime(Calendar.THURSDAY, 12, 0);
        submit(start(), "小明", MINOR);
        AuthDialogActivity forbidden = next(game.get(), AuthDialogActivity.class).get();
        assertEquals("forbidden", forbidden.getIntent().getStringExtra("DIALOG_TYPE_KEY"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(forbidden.isFinishing());
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void minorInsideTheHourGetsTipsThenForbiddenAtItsEnd() {
        // At Friday 20:30, 30 minutes of the hour are left, which the tips text states. After 29
        // more minutes nothing is shown; the last minute brings up the forbidden dialog, so the
        // limit runs as a timer on the main looper.
        localTime(Calendar.FRIDAY, 20, 30);
        submit(start(), "小明", MINOR);
        Intent tips = shadowOf(game.get()).getNextStartedActivity();
        assertTrue(tips.getStringExtra("DIALOG_TEXT_KEY").contains("30分钟"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(null, nextDialogType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("forbidden", nextDialogType());
    }

    @Test
    public void testAuthAsksAgainOnTheNextStart() {
        // With TEST_AUTH set, the registration is not kept, so the next start asks again.
        HostApp.metaData("TEST_AUTH", true);
        submit(start(), "张三", ADULT);
        assertEquals(1, accepted);
        game = launchConsented();
        assertEquals("auth", nextDialogType());
    }

    @Test
    public void idCheckNeeds17DigitsARealDateAndTheCheckCharacter() {
        // A valid id, then one ending in X, then in order a wrong check character, 17 characters,
        // an impossible birth date and a letter among the first 17; only the first two pass.
        assertTrue(AuthManager.isValidId(ADULT));
        assertTrue(AuthManager.isValidId("11010519900307101X"));
        assertFalse(AuthManager.isValidId("110105199003071238"));
        assertFalse(AuthManager.isValidId("11010519900307123"));
        assertFalse(AuthManager.isValidId("11010519900230123X"));
        assertFalse(AuthManager.isValidId("1101051990030712A9"));
    }

    @Test
    public void minorsPlayFridayToSundayFrom20To21() {
        // The birth date is given as eight digits. The player stops being a minor at the very
        // start of the eighteenth birthday, not a minute earlier.
        assertTrue(AuthManager.isMinor("20080101", new GregorianCalendar(2025, Calendar.DECEMBER, 31, 23, 59)));
        assertFalse(AuthManager.isMinor("20080101", new GregorianCalendar(2026, Calendar.JANUARY, 1)));
        // 2026-12-17 is a Thursday.
        assertEquals(0, AuthManager.playMinutesLeft(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 20, 30)));
        // playMinutesLeft counts the minutes to 21:00 from 20:00 on Friday to Sunday and is 0 at
        // any other time: 20:10 on Sunday gives 50, the same time on Monday 0, and 21:00 itself 0.
        assertEquals(0, AuthManager.playMinutesLeft(new GregorianCalendar(2026, Calendar.DECEMBER, 18, 19, 59)));
        assertEquals(60, AuthManager.playMinutesLeft(new GregorianCalendar(2026, Calendar.DECEMBER, 18, 20, 0)));
        assertEquals(1, AuthManager.playMinutesLeft(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 20, 59)));
        assertEquals(0, AuthManager.playMinutesLeft(new GregorianCalendar(2026, Calendar.DECEMBER, 20, 21, 0)));
        assertEquals(50, AuthManager.playMinutesLeft(new GregorianCalendar(2026, Calendar.DECEMBER, 20, 20, 10)));
        assertEquals(0, AuthManager.playMinutesLeft(new GregorianCalendar(2026, Calendar.DECEMBER, 21, 20, 10)));
    }
}
