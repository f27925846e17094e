package com.xiaomi.ad.mediation;

/**
 * Stand-in for the Xiaomi ad SDK's error (a plain stand-in of an ad service; see README).
 */
public class MMAdError {
	public final int errorCode;
	public final String errorMessage;

	public MMAdError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
