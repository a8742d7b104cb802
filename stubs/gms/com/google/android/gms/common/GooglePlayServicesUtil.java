// スタンドイン：Google Play開発者サービス（端末側）の代役。ここでは再現しない。
// 端末にcom.google.android.gmsが入っていればSUCCESS、なければSERVICE_MISSING。
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	//Play開発者サービスの有無を確認
	public static int isGooglePlayServicesAvailable(Context context) {
		// Only checks that the package is installed; the real method also checks its version and
		// signature.
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	//インストールすれば直るエラーか
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	//Play開発者サービスがない旨のダイアログ
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
			.setTitle("Google Play開発者サービス")
			.setMessage("Google Play開発者サービスがインストールされていません")
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
}
