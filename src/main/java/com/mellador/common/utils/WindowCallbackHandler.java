package com.mellador.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands in front of the launcher window's callback: the back key opens the exit confirmation,
 * every other call goes to the original callback unchanged.
 */
public class WindowCallbackHandler implements InvocationHandler {
    private final Activity activity;
    private final Window.Callback target;

    public WindowCallbackHandler(Activity activity, Window.Callback target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("dispatchKeyEvent") && ((KeyEvent) args[0]).getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both halves of the key are taken, the dialog opens on its release.
            if (((KeyEvent) args[0]).getAction() == KeyEvent.ACTION_UP) {
                showExitDialog();
            }
            return true;
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private void showExitDialog() {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出游戏吗？").setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }).setNegativeButton("取消", null).show();
    }
}
