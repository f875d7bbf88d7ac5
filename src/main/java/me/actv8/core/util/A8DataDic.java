/*
 * Plain static fields shared across the process, with no synchronization and only Java's defaults:
 * strings start null, numbers 0 and flags false. Whatever code fills them has to run before the
 * code that reads them, since nothing here checks.
 */
package me.actv8.core.util;

import java.util.ArrayList;

// Values that the server hands out (app load, session status) and that the library reads later
public class A8DataDic {

	public static boolean isDebugActive;

	public static String appLoadApi;
	public static String serverBaseURL;
	public static String mediaServerBaseUrl;
	public static String mediaServerTutorialUrl;
	public static String mediaServerFromImgUrl;
	public static String mediaServerNetworkImgUrl;
	public static String facebookShareImg;
	public static String contactUsUrl;
	public static String rulesUrl;
	public static String prizesLink;
	public static String termsUrl;
	public static String privacyUrl;
	public static String scheduleUrl;
	public static String gameScheduleUrl;
	public static String videoUrl;
	public static String facebookShareMsg;
	public static String twitterShareMsg;
	public static String appDisabledTitle;
	public static String appDisabledMessage;
	public static String appDisabledButtonText;
	public static String mobiDownloadUrl;
	public static String winnersListUrl;
	public static String mobiiChatUrl;
	public static String entertainmentUrl;
	public static String mobiiMallUrl;

	public static int emailVerificationTimeout;
	public static int scratcherShareAddAmount;

	// touch catch values of the server, their last update and the index of the next one
	public static ArrayList<String> values;
	public static long lastUpdated;
	/**
	 * values starts as null and index and lastUpdated start at 0, so a reader sees no list until
	 * one is assigned.
	 */
	public static int index;
}
