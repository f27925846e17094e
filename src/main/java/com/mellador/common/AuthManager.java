package com.mellador.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.PrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Real-name registration and minors' play time, on the device alone. A registration is kept as the
 * birth date only; a player under 18 may play on Friday, Saturday and Sunday from 20:00 to 21:00.
 */
public class AuthManager {
    private static final String BIRTHDAY_KEY = "AUTH_BIRTHDAY_KEY";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";

    private static final AuthManager instance = new AuthManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable forbidTask = new Runnable() {
        @Override
        public void run() {
            showForbidden();
        }
    };
    private boolean testMode = false;
    // The registration of this run; in test mode it is kept nowhere else.
    private String birthday;
    private boolean tipsShown = false;

    public static AuthManager getInstance() {
        return instance;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Whether a registration is kept; never in test mode, so every start asks again.
     */
    public boolean isRegistered() {
        return !testMode && !TextUtils.isEmpty(PrefUtils.getString(BIRTHDAY_KEY, ""));
    }

    public void onResume() {
        checkPlayTime();
    }

    public void onPause() {
        handler.removeCallbacks(forbidTask);
    }

    public void onDestroy() {
        handler.removeCallbacks(forbidTask);
        tipsShown = false;
    }

    public void showAuthDialog(final Activity activity, boolean cancelable, boolean showCancel, final boolean initSdk) {
        final EditText nameView = new EditText(activity);
        nameView.setHint("姓名");
        final EditText idView = new EditText(activity);
        idView.setHint("身份证号");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameView);
        layout.addView(idView);

        AlertDialog.Builder builder = newDialog(activity, cancelable, false).setTitle("实名认证")
                .setMessage("根据国家规定，游戏用户需要进行实名认证").setView(layout).setPositiveButton("确定", null);
        if (showCancel) {
            builder.setNegativeButton("取消", null);
        }
        final AlertDialog dialog = builder.show();
        // Set after show, so that a refused input keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameView.getText().toString().trim();
                String id = idView.getText().toString().trim().toUpperCase(Locale.US);
                if (name.isEmpty() || id.isEmpty()) {
                    Toast.makeText(activity, "请输入姓名和身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isValidId(id)) {
                    Toast.makeText(activity, "身份证号不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                birthday = id.substring(6, 14);
                if (!testMode) {
                    PrefUtils.putString(BIRTHDAY_KEY, birthday);
                }
                dialog.dismiss();
                if (initSdk) {
                    CommonSdk.getInstance().notifyPrivacyAccept();
                }
                checkPlayTime();
            }
        });
    }

    public void showTipsDialog(Activity activity, String tips, int tipsType) {
        // Tips of any type but 1 quit the game when they close.
        newDialog(activity, false, tipsType != 1).setTitle("提示").setMessage(tips).setPositiveButton("确定", null).show();
    }

    public void showForbiddenDialog(Activity activity, final boolean quitGame, boolean cancelable) {
        newDialog(activity, cancelable, false).setTitle("提示")
                .setMessage("根据国家规定，未成年人仅可在周五、周六、周日的20:00至21:00进行游戏，当前时间无法游戏。")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (quitGame) {
                            quitGame();
                        }
                    }
                }).show();
    }

    /**
     * A dialog over its host activity, which closes with it; with quitOnDismiss the game does too.
     */
    private AlertDialog.Builder newDialog(final Activity host, boolean cancelable, final boolean quitOnDismiss) {
        return new AlertDialog.Builder(host).setCancelable(cancelable).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                host.finish();
                if (quitOnDismiss) {
                    quitGame();
                }
            }
        });
    }

    private void quitGame() {
        if (AppContext.getCurrentActivity() != null) {
            AppContext.getCurrentActivity().finish();
        }
    }

    private void showForbidden() {
        Activity game = AppContext.getCurrentActivity();
        if (game != null) {
            game.startActivity(AuthDialogActivity.newForbiddenIntent(game));
        }
    }

    /**
     * For a minor: the forbidden screen outside the hour; inside it, the minutes left and a timer
     * for the hour's end.
     */
    private void checkPlayTime() {
        String birthday = testMode ? this.birthday : PrefUtils.getString(BIRTHDAY_KEY, "");
        Activity game = AppContext.getCurrentActivity();
        Calendar now = Calendar.getInstance();
        if (TextUtils.isEmpty(birthday) || game == null || !isMinor(birthday, now)) {
            return;
        }
        int minutes = playMinutesLeft(now);
        if (minutes == 0) {
            showForbidden();
            return;
        }
        // Once a run: closing the tips resumes the game, which would show them again.
        if (!tipsShown) {
            tipsShown = true;
            game.startActivity(AuthDialogActivity.newTipsIntent(game, "您是未成年用户，本次还可游戏" + minutes + "分钟", 1));
        }
        Calendar end = (Calendar) now.clone();
        end.set(Calendar.HOUR_OF_DAY, 21);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        handler.removeCallbacks(forbidTask);
        handler.postDelayed(forbidTask, end.getTimeInMillis() - now.getTimeInMillis());
    }

    /**
     * An 18-character resident ID: 17 digits, a real birth date in characters 7 to 14, and the
     * check character of the weighted sum.
     */
    static boolean isValidId(String id) {
        if (!id.matches("\\d{17}[\\dX]") || parseDate(id.substring(6, 14)) == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CHARS.charAt(sum % 11) == id.charAt(17);
    }

    /**
     * Under 18 at now; the 18th birthday itself counts as adult.
     */
    static boolean isMinor(String birthday, Calendar now) {
        Calendar adult = parseDate(birthday);
        adult.add(Calendar.YEAR, 18);
        return now.before(adult);
    }

    /**
     * Minutes a minor may still play at now; 0 outside Friday, Saturday and Sunday 20:00-21:00.
     */
    static int playMinutesLeft(Calendar now) {
        int day = now.get(Calendar.DAY_OF_WEEK);
        boolean playDay = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        return playDay && now.get(Calendar.HOUR_OF_DAY) == 20 ? 60 - now.get(Calendar.MINUTE) : 0;
    }

    private static Calendar parseDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(yyyyMMdd));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
