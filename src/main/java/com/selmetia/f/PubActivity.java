/*
 * Provides a base Activity with shared helpers that other screens can extend. The lifecycle hooks
 * keep Var.appContent listing every activity that has resumed and is not yet destroyed, and exits
 * finishes each listed activity before killing the process. The static exit dialog offers rating,
 * quitting, cancelling or browsing the publisher's apps, and the first two go through exits. Three
 * static HTTP helpers each send one POST or GET on a fresh client and return the response as a
 * string, where failure gives back "error" or an empty string instead of an exception. Instance
 * helpers show toasts and simple dialogs, save a bitmap to external storage, and post a status-bar
 * notification that opens a URL.
 */
package com.selmetia.f;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PubActivity extends Activity {
	String[] smcodeget;
	static String sApp="alld";
	/**
	 * Index 0 holds a layout id, not a drawable, so drawable aN sits at index N, and the array has
	 * 53 entries.
	 */
	protected Integer[] mThumbIds = {
            R.layout.admob_320_50_test, com.selmetia.f23.R.drawable.a1,com.selmetia.f23.R.drawable.a2,com.selmetia.f23.R.drawable.a3, com.selmetia.f23.R.drawable.a4,com.selmetia.f23.R.drawable.a5,com.selmetia.f23.R.drawable.a6,
            com.selmetia.f23.R.drawable.a7,com.selmetia.f23.R.drawable.a8,com.selmetia.f23.R.drawable.a9,com.selmetia.f23.R.drawable.a10,
            com.selmetia.f23.R.drawable.a11,com.selmetia.f23.R.drawable.a12,com.selmetia.f23.R.drawable.a13,com.selmetia.f23.R.drawable.a14,
            com.selmetia.f23.R.drawable.a15,com.selmetia.f23.R.drawable.a16,com.selmetia.f23.R.drawable.a17,com.selmetia.f23.R.drawable.a18,
            com.selmetia.f23.R.drawable.a19,com.selmetia.f23.R.drawable.a20,com.selmetia.f23.R.drawable.a21,com.selmetia.f23.R.drawable.a22,
            com.selmetia.f23.R.drawable.a23,com.selmetia.f23.R.drawable.a24,com.selmetia.f23.R.drawable.a25,com.selmetia.f23.R.drawable.a26,
            com.selmetia.f23.R.drawable.a27,com.selmetia.f23.R.drawable.a28,com.selmetia.f23.R.drawable.a29,com.selmetia.f23.R.drawable.a30,
            com.selmetia.f23.R.drawable.a31,com.selmetia.f23.R.drawable.a32,com.selmetia.f23.R.drawable.a33,com.selmetia.f23.R.drawable.a34,
            com.selmetia.f23.R.drawable.a35,com.selmetia.f23.R.drawable.a36,com.selmetia.f23.R.drawable.a37,com.selmetia.f23.R.drawable.a38,
            com.selmetia.f23.R.drawable.a39,com.selmetia.f23.R.drawable.a40,com.selmetia.f23.R.drawable.a41,com.selmetia.f23.R.drawable.a42,
            com.selmetia.f23.R.drawable.a43,com.selmetia.f23.R.drawable.a44,com.selmetia.f23.R.drawable.a45,com.selmetia.f23.R.drawable.a46,
            com.selmetia.f23.R.drawable.a47,com.selmetia.f23.R.drawable.a48,com.selmetia.f23.R.drawable.a49,com.selmetia.f23.R.drawable.a50,
            com.selmetia.f23.R.drawable.a51,com.selmetia.f23.R.drawable.a52,
            
	};
	/**
	 * nm, baseNF and pd are replaced on each showNotification call, so only the latest values are
	 * kept.
	 */
	private NotificationManager nm;
	private Notification baseNF;
	private Notification mediaNF;
	private PendingIntent pd;
	
	/**
	 * showNotification always posts under this id, so each new call replaces the earlier
	 * notification instead of adding a second one.
	 */
	private int Notification_ID_BASE=110;
	private int Notification_ID_MEDIA=119; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each activity is listed once, from its first resume until onDestroy. exits() finishes each
		// entry.
		if (!Var.appContent.contains(this)) Var.appContent.add(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the activity here keeps exits from calling finish on an activity that is
		// already destroyed.
		Var.appContent.remove(this);
	}

	// Toast
	public void Show(String content) {
		Toast.makeText(PubActivity.this, content, Toast.LENGTH_LONG).show();
	}

	// Get the String in res/values/String.xml
	public String getRs(int iStrName) {
		return getResources().getString(iStrName);
	}
	
	public static void exits(Context context){
		// finish() only asks each activity to close, so the process kill that follows can end the
		// app before every onDestroy has run.
		for (Activity activity : Var.appContent) {
            activity.finish();
            }
            // Any exception from the kill or the exit call is ignored.
            try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
            } catch (Exception e) {

            }
	} 
	
	public static void showDialog(final Context context){
		// Maps positions in the list built below: 0 opens this app's market page and then quits, 1
		// quits, and 3 opens the publisher search. Position 2 (cancel) falls to default, so
		// tapping it only closes the dialog.
		DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
             switch (which) {
			case 0:
					// If no installed app handles the market: scheme, startActivity throws
					// ActivityNotFoundException and exits is not reached.
					Uri uri = Uri.parse("market://details?id="+context.getPackageName()); 
		            Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		            context.startActivity(intent);
		            exits(context);
					break;
				case 1:
						exits(context);
					break;
				case 3:
					Uri uri2 = Uri.parse("market://search?q=pub:"+Var.marketdeveloper); 
		            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2); 
		            context.startActivity(intent2);
				break;
				default:
					break;
				}
             	
            	
            }
        };
        // The order of this array fixes the which values that the listener switches on.
        String[] as = { context.getResources().getString(com.selmetia.f23.R.string.Star_rating),
        		context.getResources().getString(com.selmetia.f23.R.string.confirm),
        		context.getResources().getString(com.selmetia.f23.R.string.cancel),
        		context.getResources().getString(com.selmetia.f23.R.string.view_more) };
        AlertDialog.Builder ExitQuit = new AlertDialog.Builder(context);
	    ExitQuit.setIcon(android.R.drawable.btn_star);
	    ExitQuit.setTitle(context.getResources().getString(com.selmetia.f23.R.string.quit));
	    ExitQuit.setItems(as, onselect);
	    AlertDialog dialog = ExitQuit.create();
	    dialog.show();
	}
	
	/**
	 * Returns the body decoded as UTF-8 on status 200. Any other status, and any exception raised
	 * inside the try while encoding or executing, gives "error". The full body is also logged at
	 * verbose level.
	 */
	public static String postUrl(String url,List<NameValuePair> params) throws Exception {
		
		StringBuilder sb = new StringBuilder();
		HttpClient client = getHttpClient();
		/* 建立HTTP Post联机 */
		try {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// Uses a new client for each request, with a 3000 ms connect timeout and a 5000 ms
			// read timeout, and shuts it down when done.
			HttpResponse httpResponse=client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				sb.append(strResult);
				Log.v("main", strResult);

			} else {
				Log.v("main", "Error Response: "+ httpResponse.getStatusLine().toString());
				sb.append("error");
			}
		} catch (Exception e) {
			Log.v("main", String.valueOf(e.getMessage()));
			sb.append("error");
		} finally {
			// Each call owns its client, so shutting down its connection manager here releases the
			// connection on success, error status and exception alike.
			client.getConnectionManager().shutdown();
		}
	 return sb.toString();
	}
	private static int timeoutConnection = 3000;
	private static int timeoutSocket = 5000;
	
	/**
	 * Builds a new client on each call, so settings are never shared. The caller owns the client
	 * and must shut down its connection manager.
	 */
	public static HttpClient getHttpClient(){
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 to /sdcard/<imageName>. For example, "a1.jpg"
	 * gives "success:/sdcard/a1.jpg". On failure the result is "fail:" plus the exception, or plus
	 * the file name when the bitmap could not be compressed.
	 */
	protected String storeImageToFile(String imageName,Bitmap bitmap) {
		
        FileOutputStream fout = null;
		// imageName is appended as is, so a name with slashes points into subfolders that must
		// already exist; otherwise FileNotFoundException gives "fail:".
		String fileName = "/sdcard/"+imageName ;// 文件名
		
        try {
			File file=new File(fileName);
			fout = new FileOutputStream(file);
			// A null bitmap throws NullPointerException out of the method, because only file and
			// I/O exceptions are caught.
			if ( bitmap.compress (Bitmap.CompressFormat.JPEG, 100,  fout ) ) 
			{
				fout .flush ();
				fout .close();
			} else {
				fout.close();
				return "fail:"+fileName;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "fail:"+e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "fail:"+e.toString();
		}	
		return "success:"+fileName;
	}
	/**
	 * Sends a POST with no body. Unlike the form variant, it returns an empty string rather than
	 * "error" on a non-200 status or on any exception, so callers must test for an empty result.
	 */
	public static String postUrl(String url) throws Exception {
		
		StringBuilder sb = new StringBuilder();
		HttpClient client = getHttpClient();
		/* 建立HTTP Post联机 */
		try {
			HttpPost httpRequest = new HttpPost(url);
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				sb.append(strResult);

			} else {
				Log.v("main", "Error Response: "+ httpResponse.getStatusLine().toString());
			}
		} catch (Exception e) {
			Log.v("main", String.valueOf(e.getMessage()));
		} finally {
			client.getConnectionManager().shutdown();
		}
	 return sb.toString();
	}
	
	/**
	 * Removes Var.replacePkg from the package name to build the id. For example, "com.selmetia.f23"
	 * becomes "23", and the request is url?id=23.
	 */
	public static String getParam(String url,String pgName) {
		String sid=pgName.replace(Var.replacePkg, "");
		// This is a plain DefaultHttpClient, so the timeouts from getHttpClient do not apply here.
		HttpClient httpclient=new DefaultHttpClient();
		HttpGet gmethod=new HttpGet(url+"?id="+sid);
		// Starts as "error", so an exception, which the empty catch ignores, still returns that
		// value.
		String rev="error";
		try {
			HttpResponse response=httpclient.execute(gmethod);
			if(response.getStatusLine().getStatusCode()==200){
				// No charset is passed here, unlike postUrl, so decoding follows the charset the
				// response declares or the library default.
				rev=EntityUtils.toString(response.getEntity());
				
			}else{
				rev="error";
			}
		} catch ( Exception e) {

			
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return rev;
	}

	
	/**
	 * Both listeners are empty, so either button only closes the dialog. The dialog is built on
	 * the passed context, not on this activity.
	 */
	public void showDialog(String title,String message,String sOk,String sCancel,Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(sOk,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}
						})
				.setNegativeButton(sCancel,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}
						}).create();
		alertDialog.show();
	}
	
	public  void showNotification(Context context,String url){
		// The manager comes from this activity, while the passed context builds the PendingIntent
		// and the event info.
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Uri uri = Uri.parse(url); 
        Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
        pd = PendingIntent.getActivity(context, 0, intent,0);
		
  
		//创建一个Notification 
		baseNF =new Notification();
		//设置显示在手机最上边的状态栏的图标
		baseNF.icon=com.selmetia.f23.R.drawable.push;
		//当当前的notification被放到状态栏上的时候，提示内容 
		baseNF.tickerText="You clicked BaseNF!"; 
		//添加声音提示 
		baseNF.defaults |= Notification.DEFAULT_SOUND;//调用系统默认声音 
		baseNF.defaults |=Notification.DEFAULT_LIGHTS;//控制闪光 
		baseNF.flags |=Notification.FLAG_AUTO_CANCEL;//设置通知后自动消失 
		baseNF.flags |=Notification.FLAG_NO_CLEAR;//设置通知不可被清除 

        /*
        setLatestEventInfo 第一个参数为上下文，
      	第二个为notification的标题，
      	第三个是notification的内容，
      	第四个是当你点击该notification时所要跳转的activity的pendingintent
         */
        baseNF.setLatestEventInfo(context, "Recommend", "Sexy Girl Recommend", pd); 
		//用nm的notify方法通知用户生成标题栏消息通知 
		nm.notify(Notification_ID_BASE, baseNF);
	}
	

}
