// スタンドイン：Googleのプッシュサービス（GCM）の代役。サーバは再現しない。
// 送信者IDがあれば新しい登録IDを発行する。
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	//インスタンスは1つ
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	//登録IDを発行
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		// Returns a random local ID; the real method asks Google's servers.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
