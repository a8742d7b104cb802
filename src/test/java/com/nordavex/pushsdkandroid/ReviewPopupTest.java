/*
 * Checks the review request dialog from unityShowReviewPopup, which counts calls in REVIEWCOUNT.
 * Per these tests it shows on the 5th call, and on the 15th and 25th unless stopped. The positive
 * button opens the app's store page and sets POPUPFLG, the neutral button stops later dialogs, and
 * the negative button sets POPUPFLG only on the 25th.
 */
package com.nordavex.pushsdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * レビューのお願い
 */

@RunWith(RobolectricTestRunner.class)
public class ReviewPopupTest {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences pref = act.getSharedPreferences(GCMCommonUtilities.PREF_KEY, Context.MODE_PRIVATE);

	//count回目まで呼び、最後に出たダイアログを返す
	private AlertDialog callUntil(int count) {
		// Relies on each call increasing REVIEWCOUNT by one, so count is the call number reached.
		while (pref.getInt(GCMCommonUtilities.REVIEWCOUNT, 0) < count) {
			GCMCommonUtilities.unityShowReviewPopup(act, act);
		}
		// ShadowAlertDialog is not reset here, so this may be a dialog from an earlier call;
		// neutralButtonStopsLaterDialogs relies on that.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void fifthCallShowsReviewDialog() {
		assertNull(callUntil(4));
		AlertDialog dialog = callUntil(5);
		assertTrue(dialog.isShowing());
		assertEquals("レビューのお願い", shadowOf(dialog).getTitle());
	}

	@Test
	public void positiveButtonOpensStorePageForGood() {
		TestSupport.press(callUntil(5), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, pref.getInt(GCMCommonUtilities.POPUPFLG, 0));
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=jp.belnevio.jumpingtaputapu", intent.getDataString());
	}

	@Test
	public void neutralButtonStopsLaterDialogs() {
		AlertDialog dialog = callUntil(5);
		TestSupport.press(dialog, DialogInterface.BUTTON_NEUTRAL);
		// Getting the same dialog object back means no new dialog appeared up to the 15th call.
		assertSame(dialog, callUntil(15));
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void negativeButtonStopsOnlyAtTwentyFifth() {
		AlertDialog dialog = callUntil(5);
		TestSupport.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, pref.getInt(GCMCommonUtilities.POPUPFLG, 0));
		// Negative left POPUPFLG at 0, so the 15th call asks again.
		dialog = callUntil(15);
		assertTrue(dialog.isShowing());
		TestSupport.press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, pref.getInt(GCMCommonUtilities.POPUPFLG, 0));
		TestSupport.press(callUntil(25), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, pref.getInt(GCMCommonUtilities.POPUPFLG, 0));
	}
}
