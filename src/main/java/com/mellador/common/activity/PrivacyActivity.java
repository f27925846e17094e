/*
 * Shows the privacy consent dialog as a translucent activity and records the user's consent.
 * onCreate reports a show event to both stat channels, asks StatSdk by reflection to send at once,
 * sizes the dialog card by orientation, builds the agreement text with links to the terms and
 * privacy pages, and wires the two buttons. Confirming with the box ticked stores PRIVACY_KEY and
 * notifies CommonSdk. Confirming without the tick highlights the box, and cancelling asks again
 * before closing this activity and the current one. Back is blocked, so the buttons are the only
 * way out.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mellador.common.CommonSdk;
import com.mellador.common.R;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.ClickSpan;
import com.mellador.common.utils.PrefUtils;
import com.mellador.common.utils.StatEvents;
import com.mellador.common.utils.ViewUtils;
import com.mellador.common.widget.Highlight;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class PrivacyActivity extends Activity {

    /**
     * onCreate reads both links, and each becomes BrowserActivity's url extra when its span is
     * tapped. A missing extra gives a null url.
     */
    public static final String EXTRA_PRIVACY_LINK = "PRIVACY_LINK_KEY";
    public static final String EXTRA_TERMS_LINK = "TERMS_LINK_KEY";

    /**
     * Applies only on API 21 and up. The mask clears translucent-status mode while enabling system
     * bar background drawing, which setStatusBarColor needs in order to take effect.
     */
    public void setStatusBarColorRes(int colorResId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(colorResId));
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_privacy);

        CommonSdk.getInstance().bmsStatEvent(StatEvents.PRIVACY_DIALOG_SHOW, "隐私弹窗显示", null);
        CommonSdk.getInstance().umengEvent(StatEvents.PRIVACY_DIALOG_SHOW, null);

        // sendImmediately is fetched with getDeclaredMethod and made accessible, so it need not be
        // public. Any failure, including a missing stat library, only prints a stack trace.
        try {
            Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
            Method sendImmediately = clazz.getDeclaredMethod("sendImmediately");
            sendImmediately.setAccessible(true);
            sendImmediately.invoke(null);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setStatusBarColorRes(android.R.color.transparent);

        // Width follows the orientation of AppContext's current activity rather than this one:
        // 524dp when that activity is landscape, otherwise 300dp. At density 2.0, for example, the
        // card is 1048 px wide in landscape and 600 px otherwise, and its height is 600 px in both
        // cases.
        if(AppContext.getCurrentActivity() != null){

            if(AppContext.getCurrentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                findViewById(R.id.fl_wrapper).getLayoutParams().width = (int) (524 * getResources().getDisplayMetrics().density);
            }
            else {

                findViewById(R.id.fl_wrapper).getLayoutParams().width = (int) (300 * getResources().getDisplayMetrics().density);
            }
        }
        else {

            findViewById(R.id.fl_wrapper).getLayoutParams().width = (int) (300 * getResources().getDisplayMetrics().density);
        }

        findViewById(R.id.fl_wrapper).getLayoutParams().height = (int) (300 * getResources().getDisplayMetrics().density);

        // This check uses this activity's own orientation. The scrolling method is later replaced
        // by LinkMovementMethod, which extends ScrollingMovementMethod and so still scrolls.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

            TextView msgView = (TextView) findViewById(R.id.msg);
            msgView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        String privacy = getIntent().getStringExtra(EXTRA_PRIVACY_LINK);
        String terms = getIntent().getStringExtra(EXTRA_TERMS_LINK);

        // Each bracketed title is six characters long, so the span from 0 to 6 covers the whole
        // string, brackets included. EXCLUSIVE_EXCLUSIVE keeps appended text from joining the
        // link.
        final SpannableString termsSpan = new SpannableString("《用户协议》");
        ClickSpan termsClickSpan = new LinkSpan(terms, Color.parseColor("#000000"), Color.parseColor("#000000"));
        termsSpan.setSpan(termsClickSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableString privacySpan = new SpannableString("《隐私政策》");
        ClickSpan privacyClickSpan = new LinkSpan(privacy, Color.parseColor("#000000"), Color.parseColor("#000000"));
        privacySpan.setSpan(privacyClickSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解");
        sb.append(termsSpan);
        sb.append("和");
        sb.append(privacySpan);
        sb.append("各条款，了解我们对于个人信息的处理规则和权限申请的目的，特别提醒您注意前述协议中关于我们免除自身责任，限制您的权力的相关条款及争议解决方式，司法管辖等内容。我们将严格遵守相关法律法规和隐私政策以保护您的个人隐私。\n" +
                "为确保您的游戏体验，我们会向您申请以下必要权限，您可选择同意或者拒绝，拒绝可能会导致无法进入本游戏。同时，我们会根据本游戏中相关功能的具体需要向您申请非必要的权限，您可选择同意或者拒绝，拒绝可能会导致部分游戏体验异常。其中必要权限包括：\n" +
                "设备权限(必要)：读取唯一设备标识(AndroidID、mac)，生成帐号、保存和恢复游戏数据，识别异常状态以及保障网络及运营安全。\n" +
                "存储权限(必要)：访问您的存储空间，以便使您可以下载并保存内容、图片存储及上传、个人设置信息缓存读写、系统及日志文件创建。");

        final CheckBox cbPrivacy = (CheckBox) findViewById(R.id.cb_privacy);

        // Cancel logs the action to both channels, then asks again in a non-cancelable alert. 返回
        // only dismisses the alert, while 退出游戏 finishes this activity and then the current
        // activity that AppContext tracks.
        findViewById(R.id.union_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    LinkedHashMap<String, String> dimension = new LinkedHashMap<>();
                    dimension.put("tab1", "取消");

                    CommonSdk.getInstance().bmsStatEvent(StatEvents.PRIVACY_DIALOG_ACTION, "隐私弹窗操作", dimension);

                    LinkedHashMap<String, Object> paras = new LinkedHashMap<String, Object>();
                    paras.put("tab", "取消");
                    CommonSdk.getInstance().umengEvent(StatEvents.PRIVACY_DIALOG_ACTION, paras);

                    new AlertDialog.Builder(PrivacyActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert).setTitle("提示").setMessage("您确定要拒绝吗？拒绝后无法进入游戏！").setPositiveButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            finish();

                            if(AppContext.getCurrentActivity() != null){

                                AppContext.getCurrentActivity().finish();
                            }

                        }
                    }).setCancelable(false).create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Stats are logged on every press, ticked or not. When ticked, the flag is saved before
        // finish and before CommonSdk is told, so CommonLifecycleCallbacks reads true from
        // PRIVACY_KEY when next constructed. When unticked, the dialog stays open and the box is
        // highlighted.
        findViewById(R.id.union_btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinkedHashMap<String, String> dimension = new LinkedHashMap<>();
                dimension.put("tab1", "确定");

                CommonSdk.getInstance().bmsStatEvent(StatEvents.PRIVACY_DIALOG_ACTION, "隐私弹窗操作", dimension);

                LinkedHashMap<String, Object> paras = new LinkedHashMap<String, Object>();
                paras.put("tab", "确定");
                CommonSdk.getInstance().umengEvent(StatEvents.PRIVACY_DIALOG_ACTION, paras);

                if(cbPrivacy.isChecked()){

                    PrefUtils.putBoolean("PRIVACY_KEY", true);

                    finish();

                    CommonSdk.getInstance().onPrivacyAccept();
                }
                else {

                    showAgreementHighlight();
                }
            }
        });

        // The checkbox label carries its own pair of links to the same two URLs.
        final SpannableString short_terms_span = new SpannableString("《用户协议》");
        ClickSpan short_terms_clickSpan = new LinkSpan(terms, Color.parseColor("#000000"), Color.parseColor("#000000"));
        short_terms_span.setSpan(short_terms_clickSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableString short_privacy_span = new SpannableString("《隐私政策》");
        ClickSpan short_privacy_clickSpan = new LinkSpan(privacy, Color.parseColor("#000000"), Color.parseColor("#000000"));
        short_privacy_span.setSpan(short_privacy_clickSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableStringBuilder short_sb = new SpannableStringBuilder();
        short_sb.append("我已仔细阅读");
        short_sb.append(short_terms_span);
        short_sb.append("和");
        short_sb.append(short_privacy_span);

        cbPrivacy.setText(short_sb);
        cbPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        // 点击协议链接时取消事件，避免同时切换勾选状态
        cbPrivacy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v instanceof TextView) {
                    TextView widget = (TextView) v;
                    MovementMethod method = widget.getMovementMethod();
                    if (method != null && widget.getText() instanceof Spannable) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (method.onTouchEvent(widget, (Spannable) widget.getText(), event)) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                        }
                    }
                }

                return false;
            }
        });

        TextView msgView = (TextView) findViewById(R.id.msg);
        msgView.setText(sb);
        msgView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * An inner class, so onClick can use the activity to start BrowserActivity. The url is null
     * when the launching Intent lacked the extra.
     */
    public class LinkSpan extends ClickSpan{

        private String url;

        public LinkSpan(String url, int normalColor, int pressedColor){
            super(normalColor, pressedColor, true);
            this.url = url;
        }

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(PrivacyActivity.this, BrowserActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Adds a full-size Highlight overlay to the root FrameLayout around the checkbox's rectangle
     * relative to that root. Tapping the overlay removes it and ticks the box, but consent is
     * saved only when confirm is pressed again. A root that is not a FrameLayout throws
     * ClassCastException, which is caught and printed.
     */
    private void showAgreementHighlight() {

        try {
            FrameLayout parentLayout = (FrameLayout) findViewById(R.id.act_root);
            final View checkBox = findViewById(R.id.cb_privacy);

            RectF rect = new RectF(ViewUtils.getRectInParent(parentLayout, checkBox));

            Highlight highlight = new Highlight(this, rect, new Highlight.OnHighlightClickListener() {

                @Override
                public void onHighlightClick(Highlight highlight) {

                    CheckBox cb = (CheckBox) findViewById(R.id.cb_privacy);
                    FrameLayout parent = (FrameLayout) findViewById(R.id.act_root);
                    parent.removeView(highlight);

                    cb.setChecked(true);
                }
            });

            FrameLayout.LayoutParams highlightParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            highlight.setLayoutParams(highlightParams);

            parentLayout.addView(highlight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back key's ACTION_DOWN is consumed, and onBackPressed is empty as well, so back cannot
     * dismiss the dialog. Other keys take the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

    }
}
