/*
 * Holds process-wide static settings and state. PubActivity reads the activity list, the publisher
 * name for the market search and the package prefix used to build request ids.
 */
package com.selmetia.f;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Var {
	/**
	 * Activities add themselves in onResume and remove themselves in onDestroy, and exits walks
	 * the list to finish each one.
	 */
	public static List<Activity> appContent = new ArrayList<Activity>();
	public static int ibtnVisitable = 100;

	public static int ps = 0;
	public static int max = 0;

	public static String AD_Code = null;
	public static String Url_AD = "http://adserver.example/newad/app.php";
	public static String bak_url_ad ="http://adserver.example/newad/app.php";
	public static String ad_codeair = null;
	
	
	public static boolean iflimeiInit=false;
	public static boolean ifAppmediaInit=false;

	public static String Default_AD_Code="7:AD_ID_PLACEHOLDER_1:10:market://details?id=com.example.recommend,6:AD_ID_PLACEHOLDER_2#AD_ID_PLACEHOLDER_3:down:3,1:AD_ID_PLACEHOLDER_4:down:0";
	public static String[] AdArray = null;
	public static String sdcardDir = "images";
	public static String AdArraySplit = ",";
	
	public static String tag = "adlog";
	public static String Title = "GirlPic";
	public static String marketdeveloper="example-publisher";//market://search?q=pub:
	/**
	 * getParam removes every occurrence of this text from the package name. A package name that
	 * doesn't contain it is sent unchanged as the id.
	 */
	public static String replacePkg="com.selmetia.f";//model-name
	public static String[] adinfo=null;
	
}
