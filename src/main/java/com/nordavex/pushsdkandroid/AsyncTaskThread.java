/*
 * Fetches the news text off the main thread with GCMCommonUtilities.getInfo, then hands it to
 * showInfoPopup on the main thread with the activity given at construction.
 */
package com.nordavex.pushsdkandroid;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

/**
 * お知らせ取得タスク（Android 3.0以降）
 */

public class AsyncTaskThread extends AsyncTask<Context, Void, String> {
	private Activity act;

	public AsyncTaskThread(Activity act) {
		this.act = act;
	}

	//お知らせをサーバから取得
	@Override
	protected String doInBackground(Context... params) {
		return GCMCommonUtilities.getInfo(params[0]);
	}

	//お知らせポップアップ表示
	@Override
	protected void onPostExecute(String resString) {
		GCMCommonUtilities.showInfoPopup(resString, act);
	}
}
