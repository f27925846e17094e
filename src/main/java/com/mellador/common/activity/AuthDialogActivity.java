/*
 * Hosts AuthManager's auth, tips and forbidden dialogs inside a dedicated activity. Callers build
 * the Intent with one of the three static factories, each of which stores the dialog type's enum
 * name in an extra. onCreate inflates the container layout, reads the type back with valueOf, and
 * hands this activity to the matching AuthManager method.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mellador.common.AuthManager;
import com.mellador.common.R;

public class AuthDialogActivity extends Activity {

    /**
     * The factories and onCreate share these extra keys. If only one side changes a key, onCreate
     * shows nothing or reads default values.
     */
    private static final String EXTRA_DIALOG_TYPE = "DIALOG_TYPE_KEY";
    private static final String EXTRA_DIALOG_TEXT = "DIALOG_TEXT_KEY";
    private static final String EXTRA_INIT_SDK = "AUTH_INIT_SDK_KEY";
    private static final String EXTRA_TIPS_TYPE = "TIPS_DLG_TYPE_AUTH";

    public enum DialogType{

        auth,
        tips,
        forbidden
    }

    /**
     * initSdk reaches showAuthDialog as its last argument, and onCreate uses true when the extra
     * is missing.
     */
    public static Intent newAuthIntent(Context c, boolean initSdk){

        Intent intent = new Intent(c, AuthDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, DialogType.auth.name());
        intent.putExtra(EXTRA_INIT_SDK, initSdk);

        return intent;
    }

    /**
     * When the tips type extra is missing, onCreate reads 1.
     */
    public static Intent newTipsIntent(Context c, String tips, int tipsType){

        Intent intent = new Intent(c, AuthDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, DialogType.tips.name());
        intent.putExtra(EXTRA_DIALOG_TEXT, tips);
        intent.putExtra(EXTRA_TIPS_TYPE, tipsType);

        return intent;
    }

    public static Intent newForbiddenIntent(Context c){

        Intent intent = new Intent(c, AuthDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG_TYPE, DialogType.forbidden.name());

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_dlg_activity);

        // Without the type extra, only the empty layout shows. A name outside the enum makes
        // valueOf throw IllegalArgumentException before any case runs.
        if(getIntent() != null && getIntent().hasExtra(EXTRA_DIALOG_TYPE)){
            // is auth or tips?
            DialogType t = DialogType.valueOf(getIntent().getStringExtra(EXTRA_DIALOG_TYPE));
            switch (t){

                case auth:

                    try {

                        // The two false flags are fixed here, and only the SDK-init flag comes
                        // from the Intent.
                        AuthManager.getInstance().showAuthDialog(this, false, false, getIntent().getBooleanExtra(EXTRA_INIT_SDK, true));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case tips:
                    try {

                        AuthManager.getInstance().showTipsDialog(this, getIntent().getStringExtra(EXTRA_DIALOG_TEXT), getIntent().getIntExtra(EXTRA_TIPS_TYPE, 1));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case forbidden:

                    try {

                        AuthManager.getInstance().showForbiddenDialog(this, true, false);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }

        }

    }
}
