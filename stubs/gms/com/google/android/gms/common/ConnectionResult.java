// スタンドイン：Google Play開発者サービス（端末側）の代役。ここでは再現しない。
// GCMCommonUtilitiesが使う結果コードのみ。
package com.google.android.gms.common;

/**
 * Only two of the library class's result codes, at their real values.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
