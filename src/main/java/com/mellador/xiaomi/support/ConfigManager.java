/*
 * Reads the JSON config asset once, on first use, and serves the app name, id and key and the
 * position id arrays for each ad type from the parsed Config. getInstance creates the single
 * manager lazily with double-checked locking. Every getter goes through loadConfig, so no separate
 * init call is needed.
 */
package com.mellador.xiaomi.support;

import com.google.gson.Gson;
import com.mellador.xiaomi.ad.AdControllerImpl;
import com.mellador.xiaomi.bean.Config;

public class ConfigManager {
	private Config config;

	private static ConfigManager instance;

	public static ConfigManager getInstance() {
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					instance = new ConfigManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Ad types without a case get a new empty array; a listed type returns whatever array Gson
	 * filled in, which is null if the JSON lacks that key.
	 */
	public String[] getPosIds(AdControllerImpl.AdEventType eventType) {
		switch (eventType) {
			case banner:
				return loadConfig().bannerPosId;
			case rewardVideo:
				return loadConfig().rewardVideoPosId;
			case fullScreenVideo:
				return loadConfig().fullScreenPosId;
			case feed:
				return loadConfig().feedPosId;
			case splash:
				return loadConfig().splashPosId;
			case templateAd:
				return loadConfig().templatePosId;
			default:
				return new String[0];
		}
	}

	private Config loadConfig() {
		// The parsed Config is cached, so later changes to the asset are not seen while config is
		// non-null.
		if (config == null) {
			String content = PlatformBridge.readXiaomiConfig();
			config = new Gson().fromJson(content, Config.class);
		}

		return config;
	}

	public String getAppName() {
		return loadConfig().appName;
	}

	public String getAppId() {
		return loadConfig().appId;
	}

	public String getAppKey() {
		return loadConfig().appKey;
	}
}
