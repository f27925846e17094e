/*
 * Serves lookups through one shared instance: getConfigJson caches the asset text, and getConfig
 * parses it again on every getString or isAuthEnabled call, so malformed JSON behaves like an
 * empty object, giving "" and false.
 */
package com.mellador.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * The client config, assets/CommonConfig.json: UMKey, UMChannel, TermsLink, PrivacyLink and
 * AuthEnabled. Read once, as soon as a context is there; "" when the asset is absent.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private String configJson;

    public static ConfigManager getInstance() {
        return instance;
    }

    public synchronized String getConfigJson() {
        // With no context yet nothing is cached, so a later call still tries the asset.
        if (configJson == null && AppContext.getContext() != null) {
            try {
                Scanner scanner = new Scanner(AppContext.getContext().getAssets().open("CommonConfig.json"), "UTF-8");
                // The \A delimiter matches only at the start of input, so the single token is the
                // whole stream; an empty asset has no token and becomes "".
                configJson = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                scanner.close();
            } catch (Exception e) {
                configJson = "";
            }
        }
        return configJson == null ? "" : configJson;
    }

    public String getString(String key) {
        return getConfig().optString(key);
    }

    public boolean isAuthEnabled() {
        return getConfig().optBoolean("AuthEnabled", false);
    }

    private JSONObject getConfig() {
        try {
            return new JSONObject(getConfigJson());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
