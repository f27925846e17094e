package com.mellador.common.utils;

/**
 * Event names sent to the statistics module.
 */
public class StatEvents {
    public static final String PRIVACY_DIALOG_SHOW = "privacy_dialog_show";
    public static final String PRIVACY_DIALOG_ACTION = "privacy_dialog_action";
}
