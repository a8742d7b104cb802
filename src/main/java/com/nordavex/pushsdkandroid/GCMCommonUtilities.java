/*
 * Provides the static helpers of a push SDK. It registers the device with GCM and reports the
 * registration ID, device start logs and notice requests to the push server by HTTP POST, and it
 * shows review and notice dialogs gated by counters kept in SharedPreferences. The mutable static
 * fields (feature flags, sender ID, gcm instance, regid, notification ID) are process-wide state
 * shared by every caller. SENDER_ID is read but never assigned here, so it must be set before
 * registration. registerOnServer drives registration through checkPlayServices, getRegistrationId,
 * registerInBackground, storeRegistrationId and insertRegIDtoDB, while the dialog paths bump a
 * counter before reading it, so the count they test already includes the current call.
 */
package com.nordavex.pushsdkandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * GCM関連共通機能クラス
 */

public class GCMCommonUtilities {
	public static int NOTIFICATION_ICON;
	public static String NOTIFICATION_ICON_NAME;
	public static int VIBRATION_TIME;
	public static String SENDER_ID;
	public static final String DEFAULT_URL = "https://www.push-server.example/and_manage/defaulturl.php";
	public static final String SERVERREG_URL = "https://www.push-server.example/and_manage/regdevice.php";
	public static final String DEVICELOG_URL = "https://www.push-server.example/and_manage/logdevice.php";
	public static final String GETINFO_URL = "https://www.push-server.example/and_manage/getnewinfo.php";

	public static final String PREFERRENCES_FILE_NAME = "PrefrencesFile";
	/**
	 * Used as the SharedPreferences file name, not as a key; every counter and flag key below,
	 * plus NOTIFICATION and PUSHSTARTFLG, is read and written in the file opened by this name.
	 */
	public static final String PREF_KEY = "Review";
	public static final String POPUPFLG = "PopupFlg";
	public static final String REVIEWCOUNT = "ReviewCount";
	public static final String TOTALCOUNT = "TotalCount";
	public static final String INFOCOUNT = "InfoCount";
	public static final String INFOPOPUPFLG = "InfoPopupFlg";
	public static final String INFONOTPOPUPFLG = "InfoNoPopupFlg";
	public static final String PREMSGNUM = "PreMsgNum";
	/**
	 * Stored as a String rather than an int, and compared by equals against the two values below;
	 * a missing entry reads as the "not from push" value.
	 */
	public static final String PUSHSTARTFLG = "PUSHSTARTFLG";
    public static final String PUSHSTARTFROMPUSHFLG = "1";
    public static final String PUSHSTARTNOTFROMPUSHFLG = "0";
    public static final String PUSHURL = "PushURL";
	/**
	 * These three flags gate unityPushOnStart, unityShowReviewPopup and unityShowNewInfo
	 * respectively; when one is false its method returns without touching preferences or the
	 * network.
	 */
	public static boolean PUSH_FLG = true;
	public static boolean REVIEW_FLG = true;
	public static boolean INFO_FLG = true;
	public static final String NOTIFICATION = "NotificationID";
	/**
	 * Reset to 0 by unityPushOnStart together with the persisted NOTIFICATION entry.
	 */
	public static int NOTIFICATIONID = 0;

	public static final String CHARSET = "UTF-8";
	public static final int STARTAPPFLAG = 1;
	public static final int STOPAPPFLAG = 0;
	public static final int BUFFER_SIZE = 1024;
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static final String REGISTRATIONID = "REGISTRATIONID";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Created lazily by registerInBackground, or replaced on every registerOnServer call.
	 */
	public static GoogleCloudMessaging gcm = null;
	/**
	 * Set only by registerOnServer from the cached ID; registerInBackground keeps its new ID in a
	 * local variable and stores it in preferences instead.
	 */
	public static String regid = "";
	
	/**
	 * Holds the runtime class of the activity passed to unitySetSTARTUSINGACTIVITY.
	 */
	public static Class STARTUSINGACTIVITY;
	public static String gameObjectName;
	
	//端末ログ挿入DB
	public static void insertDevStartLogtoDB(String prgid,Context ctx,int flag){

		// Declared outside the try so the finally block can release whatever was opened before a
		// failure.
		HttpURLConnection connection = null;
		PrintStream ps = null;
		try {
			URL url = new URL(DEVICELOG_URL);
			connection = (HttpURLConnection) url.openConnection();
			
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			
			connection.setDoOutput(true);
			
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=" + CHARSET);
			// Each value is URL-encoded in UTF-8 except the int flag, e.g. flag 1 gives a body
			// starting "startflg=1&duid=", followed by the Android ID, registration ID, package,
			// OS release and device model.
			String content = "startflg=" + flag +"&duid=" + URLEncoder.encode(getUniqueDeviceID(ctx),CHARSET) + "&regid=" + URLEncoder.encode(prgid,CHARSET) + "&pkgname=" + URLEncoder.encode(ctx.getPackageName(),CHARSET) + "&osver=" + URLEncoder.encode(Build.VERSION.RELEASE,CHARSET) + "&devmdl=" + URLEncoder.encode(Build.MODEL,CHARSET);
			ps = new PrintStream(connection.getOutputStream());
			ps.print(content);
			
			// getResponseCode sends the written body and waits for the reply; a non-200 status
			// becomes an IOException that the catch below only prints, so callers get no failure
			// signal.
			int status = connection.getResponseCode();
			if(HttpURLConnection.HTTP_OK != status){
				String message = streamToString(connection.getErrorStream());
				throw new IOException("status = " + status + ", message = " + message);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			// Both releases share one try, so an exception from disconnect skips closing the print
			// stream.
			try{
				if(connection != null){
					connection.disconnect();
				}
				if(ps != null){
					ps.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

    //ストリーム文字列化
    public static String streamToString(InputStream in) throws IOException {
        // Chunks of BUFFER_SIZE bytes are collected and decoded once at the end, so a multi-byte
        // UTF-8 character split across two reads still decodes correctly.
        byte[] buffer = new byte[BUFFER_SIZE];
        int i = in.read(buffer);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // read returns -1 at end of stream, ending the loop; an empty stream yields "". The stream
        // is not closed here.
        while (i > 0) {

            bout.write(buffer, 0, i);
            i = in.read(buffer);
        }
        return new String(bout.toByteArray(), CHARSET);
    }

   // 端末固有IDの取得
   public static String  getUniqueDeviceID(Context context) {
	   // Android ID from Settings.Secure; sent as "duid" in both the log and the registration
	   // requests.
	   return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
   }

    // アプリバーVersion取得
    public static String getVersionName(Context context){
        PackageManager pm = context.getPackageManager();
        // Stays "" if the package lookup fails, so callers receive an empty string rather than an
        // exception.
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // Default URL取得
    public static String getDefaultURL(){
       return DEFAULT_URL;
    }

    //レビュー回数カウントアップ
	public static void ReviewCountUp(Context ctx){
		int intReviewCount;

		//プレファレンス読込
		SharedPreferences pref = ctx.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

		//レビュー回数カウントアップ
		intReviewCount = pref.getInt(REVIEWCOUNT, 0);
		// Read, increment and commit: a stored 4 becomes 5; a missing entry starts at 0 and
		// becomes 1.
		intReviewCount++;

		SharedPreferences.Editor editor;
		//カウントアップ回数を保存
		editor = pref.edit();
		editor.putInt(REVIEWCOUNT, intReviewCount);
		// commit writes synchronously, so the value read back right after this call in
		// unityShowReviewPopup is the incremented one.
		editor.commit();

	}
    //新着情報表示判定の総回数カウントアップ
    public static void InfoTotalCountUp(Context ctx){
        int intInfoCount;

        //プレファレンス読込
        SharedPreferences pref = ctx.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        //総回数カウントアップ
        intInfoCount = pref.getInt(TOTALCOUNT, 0);
        // Counts every unityShowNewInfo call that gets past INFO_FLG, whether or not a notice is
        // fetched.
        intInfoCount++;

        SharedPreferences.Editor editor;
        //カウントアップ回数を保存
        editor = pref.edit();
        editor.putInt(TOTALCOUNT, intInfoCount);
        editor.commit();

    }
    //新着回数カウントアップ
    public static void InfoCountUp(Context ctx){
        int intInfoCount;

        //プレファレンス読込
        SharedPreferences pref = ctx.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        //新着回数カウントアップ
        intInfoCount = pref.getInt(INFOCOUNT, 0);
        // Counts notice responses other than ""; showInfoPopup may overwrite it with 1 when a
        // newer message number arrives.
        intInfoCount++;

        SharedPreferences.Editor editor;
        //カウントアップ回数を保存
        editor = pref.edit();
        editor.putInt(INFOCOUNT, intInfoCount);
        editor.commit();

    }
    //お知らせ情報をサーバから取得
	public static String getInfo(Context ctx){
		// Returned as "" on any failure, including a non-200 status or an unreadable body;
		// showInfoPopup treats "" as nothing to show.
		String strTemp = "";
		PrintStream ps = null;
		HttpURLConnection conn = null;
		try{
			URL url = new URL(GETINFO_URL);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);

			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=" + CHARSET);

			// The only field sent is the package name, so the server picks the notice by package
			// alone.
			String content = "pkgname=" + URLEncoder.encode(ctx.getPackageName(),CHARSET);

			ps = new PrintStream(conn.getOutputStream());
			ps.print(content);

			int status = conn.getResponseCode();
			if(HttpURLConnection.HTTP_OK != status){
				String message = streamToString(conn.getErrorStream());
				throw new IOException("status = " + status + ", message = " + message);
			}
			// A separate try so a failure reading the body still leaves strTemp as "" instead of a
			// partial value.
			try{
				strTemp = streamToString(conn.getInputStream());
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(conn != null){
					conn.disconnect();
				}
				if(ps != null){
					ps.close();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return strTemp;
	}
	
   //WebView表示
	public static void unityShowWebView(Context context){
		// Opens GCMWebIntroActivity on every call; unlike unityPushOnStart this does not check or
		// reset the push-start flag.
		Intent intent = new Intent(context,GCMWebIntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);

	}


	//アラートを使ったレビューポップアップ表示
	public static void unityShowReviewPopup(Context context,final Activity act){
		// The counter goes up before the check, so the dialog appears on the 5th, 15th and 25th
		// calls while POPUPFLG is still 0; e.g. the 6th call reads 6 and shows nothing. Once
		// POPUPFLG is 1 the counter still grows but no dialog appears again.
		if(REVIEW_FLG){
			
			ReviewCountUp(context);
			
			final SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			int intReviewCount = pref.getInt(REVIEWCOUNT, 0);
	
			if (pref.getInt(POPUPFLG, 0) == 0) {
				//レビュー回数判定
				if(intReviewCount == 5 || intReviewCount ==15 || intReviewCount ==25 ){
					try{
					    
						// The counting above runs on the caller's thread; only the dialog work is
						// posted to the activity's UI thread, as AlertDialog requires.
						act.runOnUiThread(new Runnable() {
						    @Override
						    public void run() {
						        
								AlertDialog.Builder  PopupDialog = new AlertDialog.Builder(act);
						        PopupDialog.setTitle("レビューのお願い");
						        PopupDialog.setMessage( "いつもご利用頂きましてありがとうございます！Google Playでこのアプリのレビューを頂けますと、アプリ開発の励みになります！\n何卒よろしくお願いいたします！");
							      PopupDialog.setPositiveButton("協力してあげる", new DialogInterface.OnClickListener(){
							    	    @Override
							    	    public void onClick(DialogInterface dialog, int whichButton){
							    	    	//フラグ保存取得
							    	    	SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
							
							    	    	// Preferences are re-read inside the click handler
							    	    	// because the flag may have changed since the dialog
							    	    	// was built.
							    	    	if(pref.getInt(POPUPFLG, 0) == 0){
							    	    		
							    	    		SharedPreferences.Editor editor;
							
							    	    		//ポップアップフラグを保存
							    	    		editor = pref.edit();
							    	    		editor.putInt(POPUPFLG, 1);
							    	    		editor.commit();
							    	    		
							    	    	}
                                            // Opens this app's Google Play listing for the
                                            // activity's own package after setting POPUPFLG, so
                                            // accepting ends all future review prompts.
                                            String strMarketURL = "https://play.google.com/store/apps/details?id=" + act.getPackageName();
                                            Uri uri = Uri.parse(strMarketURL);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                            act.startActivity(intent);

							    	    }
							    	  });
							      // Sets POPUPFLG without opening anything, ending future prompts.
							      PopupDialog.setNeutralButton("以降表示しない", new DialogInterface.OnClickListener() {
							    	    @Override
							    	    public void onClick(DialogInterface dialog, int whichButton){
							    	    	//フラグ保存取得
							    	    	SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
							    	    	
							    	    	if(pref.getInt(POPUPFLG, 0) == 0){
							    	    		
							    	    		SharedPreferences.Editor editor;
							    	    		
							   
							    	    		//ポップアップフラグを保存
							    	    		editor = pref.edit();
							    	    		editor.putInt(POPUPFLG, 1);
							    	    		editor.commit();
							    	    		
							    	    	}
							    	    }
							    	  });
							      PopupDialog.setNegativeButton("後で", new DialogInterface.OnClickListener() {
							    	    @Override
							    	    public void onClick(DialogInterface dialog, int whichButton){
							    	    	//フラグ保存取得
							    	    	SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
							    	    	
							    	    	// Postponing only ends prompts on the last threshold:
							    	    	// at counts 5 or 15 the flag stays 0 so the 15th or
							    	    	// 25th call prompts again, while at 25 it is set to 1.
							    	    	if (pref.getInt(REVIEWCOUNT,0) == 25 && pref.getInt(POPUPFLG, 0) == 0){
							
							    	    		SharedPreferences.Editor editor;
							    	    		//ポップアップフラグを保存
							    	    		editor = pref.edit();
							    	    		editor.putInt(POPUPFLG, 1);
							    	    		editor.commit();
											}
							    	    }
							    	  });
							
							      PopupDialog.setCancelable(true);
							      PopupDialog.create();
							      PopupDialog.show();													
						    }
						});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
    //新着情報取得
	public static void unityShowNewInfo(final Context context,final Activity act){
		
		if(INFO_FLG){
	        // Counts every call first, then fetches only from the third call on: calls 1 and 2
	        // read 1 and 2 and stop; call 3 reads 3 and passes the check below.
	        int intTotalCount;
            
            InfoTotalCountUp(context);
            
	        //プレファレンス読込
	        final SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
	        intTotalCount = pref.getInt(TOTALCOUNT, 0);
	
	        if (intTotalCount > 2){

				// Below Honeycomb, getInfo and the dialog both run inside runOnUiThread, so the
				// HTTP request blocks the UI thread for up to its 20-second timeouts. From
				// Honeycomb on, the work is handed to AsyncTaskThread with the context as its
				// single parameter.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		            try{
					    act.runOnUiThread(new Runnable() {
					        @Override
					    public void run() {

                        String resString;	
						 				//お知らせ取得
					        resString = getInfo(context);
					    	showInfoPopup(resString, act);
					        }});
					    }catch(Exception e){
					    		e.printStackTrace();
					    }
			    } else {
			    	try{
			    		AsyncTaskThread thread = new AsyncTaskThread(act);
			    		thread.execute(new Context[] {context});
			    	}catch (Exception e){
			    		e.printStackTrace();
			    	}

			    }
			}
		}
	}

	//お知らせポップアップ表示（取得結果を判定して表示）
	public static void showInfoPopup(String resString,final Activity act){
					    	// Must run on the UI thread because it builds and shows an AlertDialog
					    	// directly. An empty response returns without counting; "0" counts but
					    	// shows nothing; anything else is parsed as a comma-separated record.
					    	if (!resString.equals("")){
		
							//	戻り値加工
		
					    		InfoCountUp(act);
					    		final SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
					    		int intInfoCount = pref.getInt(INFOCOUNT, 0);
		
					    		// InfoCountUp has already run, so a "0" reply still advances
					    		// INFOCOUNT.
					    		if (!resString.equals("0")){
		
		                        	//	お知らせポップアップ判定とポップアップ
		                        	String[] strRecord = resString.split(",",0);
		                        	//	項目が足りない・番号が数字でない応答は表示しない
		                        	if (strRecord.length < 6 || !strRecord[0].matches("[0-9]{1,9}")) {
		                        		return;
		                        	}
		                            int intMsgNum = Integer.parseInt(strRecord[0]);
		                            
		                        	// A message number above the stored one resets the cycle: with
		                        	// 3 stored and a record starting "4,", PREMSGNUM becomes 4,
		                        	// INFOPOPUPFLG 0 and INFOCOUNT 1, so the new notice is shown
		                        	// right away.
		                        	if(pref.getInt(PREMSGNUM, 0) < intMsgNum  ){
		                        		SharedPreferences.Editor editor;
		                        		editor=pref.edit();
		                        		
		                        		//メッセージNoと新着回数をリセットす
		                        		editor.putInt(PREMSGNUM, intMsgNum  );
		                        		editor.putInt(INFOPOPUPFLG, 0);
		                        		editor.putInt(INFOCOUNT, 1);
		                        		editor.commit();
		                                // Overrides the value read before the reset so the
		                                // threshold test below uses 1 instead of the stale count.
		                                intInfoCount = 1;
		                        	}
		
		                        	// INFONOTPOPUPFLG is never reset in this class, so after the
		                        	// neutral button is pressed no later notice is shown, even one
		                        	// with a newer number.
		                        	if (pref.getInt(INFOPOPUPFLG, 0) == 0 && pref.getInt(INFONOTPOPUPFLG, 0) == 0 ){
		                        		//新着ポップアップ回数
		                        		if (intInfoCount == 1 || intInfoCount == 2 || intInfoCount ==5 ){
		                        			//ポップアップ
		
		                					String strTitle = strRecord[2];
		                	                String strMessage = strRecord[3];
		                	                final String strURL = strRecord[5];
		
		                	                AlertDialog.Builder  InfoDialog = new AlertDialog.Builder(act);
		                	    			InfoDialog.setTitle(strTitle);
		                	    		    InfoDialog.setMessage(strMessage);
		                	    		    
		                	    		    // Below API 14 the link-opening handler is the
		                	    		    // positive button and the counting handler the
		                	    		    // negative one; from API 14 on the two handlers are
		                	    		    // swapped, each with its own label.
		                	    		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				                	    			InfoDialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
		                	    			        @Override
		                	    		            public void onClick(DialogInterface dialog, int whichButton){   
		                	    			        	
		                	    			        	//フラグ保存取得
		                	    		            	SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		                	    		            	if ( pref.getInt(INFOPOPUPFLG,0) == 0){
                                                		        	    			            	
		                	    		            		//新着ポップアップフラグを保存する
		                	    		            		SharedPreferences.Editor editor;
		                	            	    			editor=pref.edit();
		                	            	    			editor.putInt(INFOPOPUPFLG, 1);
		                	            	    			editor.commit();
		                	    	                    }
		                	    			        	Uri uri = Uri.parse(strURL);
		                        						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                        						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		                        						act.startActivity(intent);
		                	    			        }  
		                	    	        	});				    		    
		                	    		    } else {
		                	    		    	InfoDialog.setPositiveButton("いいえ", new DialogInterface.OnClickListener() {
			                	    			        @Override
		                	    			        public void onClick(DialogInterface dialog, int whichButton){   
		                	    			        	
		                	    		        	    //フラグ保存取得
		                	    		            	SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

	                                                    // Dismissing only stops this message on its last
	                                                    // showing at count 5; at counts 1 or 2 the flag
	                                                    // stays 0 so it can appear again.
	                                                    if (pref.getInt(INFOCOUNT,0) == 5 ){
		
	                                                    	if(pref.getInt(INFOPOPUPFLG, 0) == 0){
	                                                        				            	    		            		
	                                                        		//ポップアップフラグを保存
	                	    		            				SharedPreferences.Editor editor;
	                	            	    					editor=pref.edit();
	                	            	    					editor.putInt(INFOPOPUPFLG, 1);
	                	            	    					editor.commit();
	                                                        	
	                                                    	}
	                	                        	}                		
		                	    			        }   
		                	    	        	});
		                	    		    }
		                	    			// The neutral handler is the same on every API level
		                	    			// and sets only INFONOTPOPUPFLG.
		                	    			InfoDialog.setNeutralButton("以降表示しない", new DialogInterface.OnClickListener() {
			                	    			        @Override
			                	    			        public void onClick(DialogInterface dialog, int whichButton){ 
			                	    			        		    
			                	    		            	SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			                	    		            	if (pref.getInt(INFONOTPOPUPFLG, 0) == 0){
		                                                        				            	    		            	
			                	    		            		//お知らせ広告表示しないフラグを保存する。
			                	    		            		SharedPreferences.Editor editor;
			                	            	    			editor=pref.edit();
			                	            	    			editor.putInt(INFONOTPOPUPFLG, 1);
			                	            	    			editor.commit();
			                	    	                    }
			                	    			        }
		                	    			   });
		                	    		    
		                	    		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		                	    		    	InfoDialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
		                	    			        @Override
		                	    		            public void onClick(DialogInterface dialog, int whichButton){   
		                	    			        	
		                	    		        	    //フラグ保存取得
		                	    		            	SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

		                                                if (pref.getInt(INFOCOUNT,0) == 5 ){
		
		                                                	if(pref.getInt(INFOPOPUPFLG, 0) == 0){
		                                                        				            	    		            		
		                                                    		//ポップアップフラグを保存
		                	    		            				SharedPreferences.Editor editor;
		                	            	    					editor=pref.edit();
		                	            	    					editor.putInt(INFOPOPUPFLG, 1);
		                	            	    					editor.commit();
		                                                    	
		                                                	}
		                	                        	}                		
		                	    			        }   
		                	    	        	});
		                	    		    } else {
		                	    		    	InfoDialog.setNegativeButton("はい", new DialogInterface.OnClickListener() {
			                	    			        @Override
			                	    			        public void onClick(DialogInterface dialog, int whichButton){   
			                	    			        	
			                	    			        	//フラグ保存取得
			                	    		            	SharedPreferences pref = act.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			                	    		            	if ( pref.getInt(INFOPOPUPFLG,0) == 0){
		                                                                				            	    		            	
			                	    		            		//新着ポップアップフラグを保存する
			                	    		            		SharedPreferences.Editor editor;
			                	            	    			editor=pref.edit();
			                	            	    			editor.putInt(INFOPOPUPFLG, 1);
			                	            	    			editor.commit();
			                	    	                    }
			                	    			        	// Sets INFOPOPUPFLG before opening the notice link,
			                	    			        	// so this message is not shown again until a higher
			                	    			        	// message number arrives.
			                	    			        	Uri uri = Uri.parse(strURL);
			                        						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			                        						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			                        						act.startActivity(intent);
			                	    			        }  
			                	    	        	});
		                	    		    }
		                	    		    InfoDialog.setCancelable(true);
		                	    		    InfoDialog.create();
		                	    		    // Skips show when the activity is finishing, so no
		                	    		    // dialog window is attached to an activity that is
		                	    		    // going away.
		                	    		    if (!act.isFinishing()) 
		                	    				InfoDialog.show();	 
		                	                }
		                                }
		                            }
		
		                    	}
	}
	
    //アプリ起動時チェック＆WebView表示
	public static void unityPushOnStart(Context context,Activity act){
		if(PUSH_FLG){
			//プレファレンス読込
			SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			// Acts once per push-started launch: the web view opens, the notification whose ID was
			// stored under NOTIFICATION is cancelled, and both entries are reset below so the next
			// start does nothing.
			if(pref.getString(PUSHSTARTFLG, PUSHSTARTNOTFROMPUSHFLG).equals(PUSHSTARTFROMPUSHFLG)){
				Intent intent = new Intent(context,GCMWebIntroActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		        act.startActivity(intent);
	
				NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
				// A missing NOTIFICATION entry cancels ID 0.
				notificationManager.cancel(pref.getInt(NOTIFICATION, 0));
				NOTIFICATIONID = 0;
				
				SharedPreferences.Editor editor;
				editor = pref.edit();
				editor.putString(PUSHSTARTFLG,PUSHSTARTNOTFROMPUSHFLG);
				editor.putInt(NOTIFICATION,0);
				editor.commit();
			}
		}
	}
	
	/**
	 * Stores the class, not the instance, so no reference to the activity is kept.
	 */
	public static void unitySetSTARTUSINGACTIVITY(Activity act){
		
		STARTUSINGACTIVITY = act.getClass();
		
	}
	
    //GCMサーバに接続しRegistrationIDを取得
	public static void registerInBackground(final Context context,final Activity act){
	       
		Log.v("imobilePushSDKAndroid","registerInBackground");  
		// Below Honeycomb the blocking gcm.register call runs on the caller's thread; from
		// Honeycomb on it runs in an AsyncTask, which also moves storeRegistrationId's HTTP
		// request off the calling thread.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        try {
	            if (gcm == null) {
	                gcm = GoogleCloudMessaging.getInstance(context);
	            }
	            // This local variable is separate from the static regid field, which keeps the
	            // value set by registerOnServer.
	            String regid = gcm.register(SENDER_ID);

	            // An empty ID is neither stored nor reported, so the next registerOnServer call
	            // tries again.
	            if(regid.length() != 0){
	                    storeRegistrationId(context,regid,act);
	            }
	            
	            Log.v("imobilePushSDKAndroid","get Registration ID : " + regid);  
				
	        } catch (IOException ex) {  
				Log.v("imobilePushSDKAndroid","Error:" + ex.getMessage());
	        }  
		}else{
			new AsyncTask<Void, Void, String>(){
				@Override
				protected String doInBackground(Void... params) {
		        String msg = "";
		        try {
		            if (gcm == null) {
		                gcm = GoogleCloudMessaging.getInstance(context);
		            }
		            String regid = gcm.register(SENDER_ID);
		
		            if(regid.length() != 0){
		                    storeRegistrationId(context,regid,act);
		            }
		            
		            Log.v("imobilePushSDKAndroid","get Registration ID : " + regid);  
		            
		            msg = "Device registered, registration ID=" + regid;
		
		        } catch (IOException ex) {  
		            msg = "Error :" + ex.getMessage();  
		            Log.v("imobilePushSDKAndroid","Error:" + ex.getMessage());
		        }  
				
		        return msg;
				}
			    @Override  
				    protected void onPostExecute(String msg) {  
			    } 
			        }.execute(null, null, null);		
		}

	}
	
	//Google Play Servicesが使用できるかチェック
	public static boolean checkPlayServices(Activity act,Context context) {
	    // A recoverable error shows the Play Services dialog with request code 9000 on the given
	    // activity; an unsupported device finishes the activity. Both paths return false, so
	    // registerOnServer skips registration.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	    if (resultCode != ConnectionResult.SUCCESS) {
	    	//Google Play Servicesが使用不可
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	
	            GooglePlayServicesUtil.getErrorDialog(resultCode, act,PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i("imobilePushSDKAndroid","Playサービスがサポートされていない端末です");
	            act.finish();
	        }
	        return false;
	    }
	    Log.v("imobilePushSDKAndroid","checkPlayServices is true");
	    return true;
	}
	
	//端末が現在使っているRegistrationID取得
	public static String getRegistrationId(Context context) {
		// Returns "" when no ID is stored or when the stored versionCode differs from the current
		// one, e.g. 12 stored and 13 installed, which makes registerOnServer register again after
		// an app update.
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(REGISTRATIONID,"");
		if(registrationId.length() == 0){
			Log.i("imobilePushSDKAndroid","Registration not found.");
			return "";
		}
    // アプリバージョンを確認
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context); 
		if(registeredVersion != currentVersion){
			Log.i("imobilePushSDKAndroid","App version changed.");
			return "";
		}
		return registrationId;
	}
	
	//端末が現在使っているRegistrationIDがある場所を取得
	public static SharedPreferences getGCMPreferences(Context context) {
	    // The file name is the simple class name of the passed context, so reads and writes only
	    // meet when callers pass the same kind of context; registerOnServer passes the application
	    // context on both paths.
	    return context.getSharedPreferences(
	            context.getClass().getSimpleName(), Context.MODE_PRIVATE);
	  
	}
    
	//アプリバージョン取得
	public static int getAppVersion(Context context) {
	      try {
	    	  PackageInfo packageInfo = context.getPackageManager()
	    	.getPackageInfo(context.getPackageName(), 0);
	    	  // versionCode, not versionName, is what getRegistrationId compares; a failed lookup
	    	  // of the app's own package is rethrown unchecked.
	    	  return packageInfo.versionCode;
	      } catch (PackageManager.NameNotFoundException e) {
	          throw new RuntimeException("Could not get package name: " + e);
	      }
	}
	
    //GCMサーバ登録要求
	public static void registerOnServer(Activity act) {
		// Play Services must be available before any GCM call; the cached ID is checked next, and
		// the network is used only when it is empty.
		if (checkPlayServices(act,act.getApplicationContext())) {
			gcm = GoogleCloudMessaging.getInstance(act.getApplicationContext());
			regid = getRegistrationId(act.getApplicationContext());

			if(regid.length() == 0){
				
		    	//GCMサーバ登録呼び出し
				registerInBackground(act.getApplicationContext(),act);
			}else{
				Log.v("imobilePushSDKAndroid","Registration ID : " + regid);
			}
		}
		else {
			Log.i("imobilePushSDKAndroid","Google Play Services APKが見つかりません");
		}
	}

	//Registration ID保存
	public static void storeRegistrationId(Context context,String regId,Activity act) {
		// The ID and current versionCode are committed before the server report, so the device
		// keeps the ID even while the report is pending.
		final SharedPreferences prefs = getGCMPreferences(context);
	    int appVersion = getAppVersion(context);

	    SharedPreferences.Editor editor;
    	editor = prefs.edit();
    	editor.putString(REGISTRATIONID, regId);
	    editor.putInt(PROPERTY_APP_VERSION, appVersion);
	    editor.commit();

	    String resStr;
	    try {
	//Registration ID送信
		resStr = insertRegIDtoDB( regId,context);

	    // Relies on insertRegIDtoDB's result format: an "Error:" prefix means the request itself
	    // failed.
	    if(resStr.indexOf("Error:") != -1){
	    	throw new RuntimeException(resStr);
	    } else {	
		    // Drops the 7-character "Status:" prefix, e.g. "Status:200" gives "200"; any other
		    // code, such as "Status:500", throws and is handled by the catch below.
		    String strCode = resStr.substring("Status:".length());
		
			if (!strCode.equals("200")) {
				throw new RuntimeException(resStr);
			}else{
				Log.v("insertRegIDtoDB",resStr); 
			}
	    }

		} catch (Exception e) {
			// Removing only REGISTRATIONID is enough, because getRegistrationId returns "" for a
			// missing ID whatever version is stored.
			e.printStackTrace();
			//サーバ登録に失敗したら保存したIDを消し、次回の起動で登録し直す
			prefs.edit().remove(REGISTRATIONID).commit();
		}
	}
	
	//GCMサーバ登録情報をDB番し保存
	public static String insertRegIDtoDB(String prgid, Context ctx){
		

		// Uses Apache HttpClient with 20-second socket and connect timeouts; a new client is
		// created and shut down on each call.
		HttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpparams, 20000);
		HttpConnectionParams.setConnectionTimeout(httpparams, 20000);
		DefaultHttpClient dhttpc = new DefaultHttpClient(httpparams);
		HttpPost post = new HttpPost(SERVERREG_URL);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair( "duid",getUniqueDeviceID(ctx)));
		params.add(new BasicNameValuePair( "regid", prgid));
		params.add(new BasicNameValuePair( "pkgname",ctx.getPackageName()));
		params.add(new BasicNameValuePair( "osver", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair( "devmdl", Build.MODEL));
		
		// Always returns either "Status:" plus the HTTP code or "Error:" plus the exception
		// message; the response body is never read.
		String resStr = null;
		try{
			post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
			HttpResponse response = dhttpc.execute(post);

			int status = response.getStatusLine().getStatusCode(); 

			resStr = "Status:" + status;

		}
		catch(Exception e){
			resStr = "Error:" + e.getMessage();
		}
		finally{
			if (post != null) {
				// abort releases the connection even after success, since the body is not
				// consumed, and shutdown then closes the client's connection manager.
				post.abort();
			}
			dhttpc.getConnectionManager().shutdown();
		}
		
		return resStr;
	}


}
