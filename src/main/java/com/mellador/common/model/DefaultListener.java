/*
 * A Serializable base with three no-op hooks, so instances can be placed in Intent extras or
 * Bundles.
 */
package com.mellador.common.model;

import java.io.Serializable;

/**
 * 回调方法均为空实现，子类按需重写
 */
public class DefaultListener implements Serializable {


    private static final long serialVersionUID = -7815761758426464431L;

    public void onInit() {
    }

    public void onExit() {
    }

    public void onReset() {
    }
}
