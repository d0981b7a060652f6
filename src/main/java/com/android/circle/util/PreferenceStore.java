/*
 * Persists app and user settings as key-value pairs in one private SharedPreferences file, each
 * setter writing through commit() and each getter returning a fixed default when its key is
 * absent. Most methods open the file through the Context they are given; the rest use
 * SampleApplicationLike.application, which must be set before they run. Some keys are composed at
 * call time from a uid, an ad or circle id, a time string, or the current uid plus
 * DateUtils.getCurrentDate(), so those entries are kept per user, per item or per date text. Only
 * clearPreferences can target a different file.
 */
package com.android.circle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.android.circle.SampleApplicationLike;

/**
 * 外部数据存取操作类
 */
public class PreferenceStore {

	/**
	 * File name opened by every method here except clearPreferences; all keys below share this one
	 * namespace.
	 */
	private static final String PREFS_NAME =  CommonUtil.prefsName;

	/**
	 * Clears whichever file prefname names, which need not be PREFS_NAME; commit() writes before
	 * returning, so the file is empty on disk when this call ends.
	 */
	public static void clearPreferences(Context context, String prefname) {
		SharedPreferences preferences = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}

	/**
	 * After removal each getter falls back to its default, e.g. removeKey(ctx, "uid") makes both
	 * getUid and getCurrentUid return "".
	 */
	public static void removeKey(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.remove(key);
		edit.commit();
	}

	/**
	 * Stores under key + "_time", so setTimestamp(ctx, "feed", v) writes "feed_time" and leaves
	 * any plain "feed" entry alone; getTimestamp takes the same unsuffixed key and returns "" if
	 * nothing was stored.
	 */
	public static void setTimestamp(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString(key + "_time", value);
		edit.commit();
	}

	public static String getTimestamp(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key + "_time", "");
	}
	
	/**
	 * Pairs with getUser on key "user"; a null value given to putString acts as removing the key,
	 * and the same holds for every string setter in this class.
	 */
	public static void setUser(Context context, String user) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("user", user);
		editor.commit();
	}
	
	/**
	 * Uses the application object instead of a Context, so SampleApplicationLike.application must
	 * be set first; key shares the namespace of the fixed keys, so setAppString("uid", x) replaces
	 * the stored user id.
	 */
	public static void setAppString(String key, String value) {
		SharedPreferences preferences = SampleApplicationLike.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * An absent key gives "", so a missing value and a stored empty string cannot be told apart
	 * here.
	 */
	public static String getAppString(String key) {
		SharedPreferences preferences = SampleApplicationLike.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}
	
	public static String getUser(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("user", "");
	}
	
	/**
	 * The number is kept as text under "phone", so leading zeros and a plus sign are kept as
	 * given.
	 */
	public static void setPhone(Context context, String phoneNum) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("phone", phoneNum);
		editor.commit();
	}
	public static String getPhone(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("phone", "");
	}
	
	/**
	 * The "uid" entry written here is also what getCurrentUid reads and what the per-user birthday
	 * keys are built from.
	 */
	public static void setUid(Context context, String uid) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("uid", uid);
		editor.commit();
	}
	/**
	 * Gives "" when no user id is stored, and getCurrentUid passes that "" on unchanged.
	 */
	public static String getUid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("uid", "");
	}
	
	/**
	 * Same lookup as getUid but through the application object, for callers that hold no Context.
	 */
	public static String getCurrentUid() {
		return getUid(SampleApplicationLike.application);
	}
	
	/**
	 * Stored as a long under "up_phone_time"; 0 when setUpPhoneTime has never been called or the
	 * key was removed.
	 */
	public static long getUpPhoneTime() {
		SharedPreferences preferences = SampleApplicationLike.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getLong("up_phone_time", 0);
	}
	
	public static void setUpPhoneTime(long time) {
		SharedPreferences preferences = SampleApplicationLike.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putLong("up_phone_time", time);
		editor.commit();
	}
	
	public static void setAid(Context context, String aid) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("aid", aid);
		editor.commit();
	}
	
	public static String getAid(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("aid", "");
	}
	
	/**
	 * oauth and auth are separate keys, so setting one leaves the other unchanged; both read back
	 * as "" when absent.
	 */
	public static void setOauth(Context context, String oauth) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("oauth", oauth);
		editor.commit();
	}
	
	public static String getOauth(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("oauth", "");
	}
	
	public static void setAuth(Context context, String auth) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("auth", auth);
		editor.commit();
	}
	
	public static String getAuth(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("auth", "");
	}
	
	public static void setUserHeaderUrl(Context context, String userHeaderUrl) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("userHeaderUrl", userHeaderUrl);
		editor.commit();
	}
	
	public static String getUserHeaderUrl(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("userHeaderUrl", "");
	}
	
	/**
	 * userHeaderUrl and userGender are plain text entries; the value is neither checked nor mapped
	 * to a number here.
	 */
	public static void setUserGender(Context context, String userGender) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("userGender", userGender);
		editor.commit();
	}
	
	public static String getUserGender(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("userGender", "");
	}
	
	/**
	 * isAdminPermission defaults to false, so a device that never stored this flag reads as having
	 * no admin permission.
	 */
	public static void setAdminPermission(Context context, boolean adminPermission) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("adminPermission", adminPermission);
		editor.commit();
	}
	
	public static boolean isAdminPermission(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("adminPermission", false);
	}
	
	/**
	 * Writes the count as given; nothing here increments it, so a caller that counts opens must
	 * read getOpenAppNum, add one and write the total back.
	 */
	public static void setOpenAppNum(Context context, int openAppNum) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("openAppNum", openAppNum);
		editor.commit();
	}
	
	public static int getOpenAppNum(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getInt("openAppNum", 0);
	}
	
	/**
	 * Reads false until setDetailAnxinOpen has run once.
	 */
	public static boolean isDetailAnxinOpen() {
		SharedPreferences preferences = SampleApplicationLike.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("detail_anxin_open", false);
	}
	
	/**
	 * Only true can be written, so once set the flag stays true until removeKey or
	 * clearPreferences deletes it.
	 */
	public static void setDetailAnxinOpen() {
		SharedPreferences preferences = SampleApplicationLike.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("detail_anxin_open", true);
		editor.commit();
	}
	
	public static void setUserInterestCustomized(Context context, String userInterestCustomized) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("userInterestCustomized", userInterestCustomized);
		editor.commit();
	}
	
	public static String getUserInterestCustomized(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("userInterestCustomized", "");
	}
	
	public static String getLevelRenzheng(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("level_renzheng", "");
	}
	public static void setLevelRenzheng(Context context,String level_renzheng){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("level_renzheng", level_renzheng);
		editor.commit();
	}
	
	/**
	 * Writes an arbitrary boolean key into the shared namespace, so a key equal to one used
	 * elsewhere here, such as "notifyState", changes that setting too.
	 */
	public static void setFlag(Context context, String key,boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	/**
	 * Defaults to true, unlike every other boolean getter in this class, so a flag that was never
	 * set reads as on.
	 */
	public static boolean getFlag(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, true);
	}
	
	/**
	 * Stored as an int under "notifyId"; getNotifyId gives 0 until it is first set.
	 */
	public static void setNotifyId(Context context, int notifyId) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putInt("notifyId", notifyId);
		edit.commit();
	}
	
	public static int getNotifyId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getInt("notifyId", 0);
	}
	public static void setHuaweiPushToken(Context context, String token) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("huaweiPushToken", token);
		edit.commit();
	}
	
	/**
	 * Returns "" when no token has been stored yet.
	 */
	public static String getHuaweiPushToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("huaweiPushToken", "");
	}
	
	/**
	 * getUserLevel gives 0 when no level has been stored.
	 */
	public static void setUserLevel(Context context, int userLevel) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putInt("userLevel", userLevel);
		edit.commit();
	}
	
	public static int getUserLevel(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getInt("userLevel", 0);
	}
	
	/**
	 * Key is the uid followed by "_createForumCircleState", e.g. uid "42" uses
	 * "42_createForumCircleState", so each user keeps a separate flag in the same file.
	 */
	public static void setCreateForumCircleState(Context context, String uid, boolean isCreateForumCircleState) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(uid + "_createForumCircleState", isCreateForumCircleState);
		editor.commit();
	}
	
	/**
	 * Reads false for any uid that never had the flag set.
	 */
	public static boolean isCreateForumCircleState(Context context, String uid) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(uid + "_createForumCircleState", false);
	}
	
	/**
	 * isNotifyState defaults to false, the opposite of getFlag's default.
	 */
	public static void setNotifyState(Context context, boolean isNotifyState) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean("notifyState", isNotifyState);
		edit.commit();
	}
	
	public static boolean isNotifyState(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("notifyState", false);
	}
	
	/**
	 * Key is uid and adid joined with no separator, e.g. uid "7" and adid "15" give "715"; both
	 * ids are also logged at info level when AppLogger is enabled.
	 */
	public static void setHomeAdIsShow(Context context, String uid, String adid, boolean isHomeAdIsShow) {
		AppLogger.info("Tag", "setHomeAdIsShow===" + uid + "===" + adid);
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(uid + adid, isHomeAdIsShow);
		editor.commit();
	}
	
	public static boolean isHomeAdIsShow(Context context, String uid, String adid) {
		AppLogger.info("Tag", "getHomeAdIsShow===" + uid + "===" + adid);
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(uid + adid, false);
	}
	
	/**
	 * The value is logged at info level before it is written.
	 */
	public static void setBirthday(Context context, boolean isBirthday) {
		AppLogger.info("Tag", "isBirthday:" + isBirthday);
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("isBirthday", isBirthday);
		editor.commit();
	}
	
	public static boolean isBirthday(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("isBirthday", false);
	}
	
	/**
	 * The four slots birthdayWish1 to birthdayWish4 are independent string keys, each read back as
	 * "" when unset.
	 */
	public static void setBirthdayWish1(Context context, String birthdayWish1) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("birthdayWish1", birthdayWish1);
		editor.commit();
	}
	
	public static String getBirthdayWish1(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("birthdayWish1", "");
	}
	
	public static void setBirthdayWish2(Context context, String birthdayWish2) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("birthdayWish2", birthdayWish2);
		editor.commit();
	}
	
	public static String getBirthdayWish2(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("birthdayWish2", "");
	}
	
	public static void setBirthdayWish3(Context context, String birthdayWish3) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("birthdayWish3", birthdayWish3);
		editor.commit();
	}
	
	public static String getBirthdayWish3(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("birthdayWish3", "");
	}
	
	public static void setBirthdayWish4(Context context, String birthdayWish4) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("birthdayWish4", birthdayWish4);
		editor.commit();
	}
	
	public static String getBirthdayWish4(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("birthdayWish4", "");
	}
	
	/**
	 * Key joins "isShowBirthday", the stored uid and whatever DateUtils.getCurrentDate() returns
	 * at call time; the uid comes from the application object, not from context, so that object
	 * must be set even here.
	 */
	public static void setShowBirthday(Context context, boolean isShow) {
		AppLogger.info("Tag", "isShow:" + isShow);
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("isShowBirthday" + getCurrentUid() + DateUtils.getCurrentDate(), isShow);
		editor.commit();
	}
	
	/**
	 * Reads false whenever the uid or the date text differs from those at the matching set call.
	 */
	public static boolean isShowBirthday(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("isShowBirthday" + getCurrentUid() + DateUtils.getCurrentDate(), false);
	}
	
	/**
	 * Key joins "circleAdUninterested", the ad id and DateUtils.getCurrentDate(), so the mark is
	 * per ad and is found only while that date text stays the same.
	 */
	public static void setCircleAdUninterested(Context context, String adid, boolean isUninterested) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("circleAdUninterested" + adid + DateUtils.getCurrentDate(), isUninterested);
		editor.commit();
	}
	
	public static boolean isCircleAdUninterested(Context context, String adid) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("circleAdUninterested" + adid + DateUtils.getCurrentDate(), false);
	}
	
	/**
	 * Built like the isShowBirthday key from the current uid and date text, so setting it for one
	 * user does not affect another.
	 */
	public static void setGetDataFromCloudWithBirthday(Context context, boolean isGet) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("isGetDataFromCloudWithBirthday" + getCurrentUid() + DateUtils.getCurrentDate(), isGet);
		editor.commit();
	}
	
	public static boolean isGetDataFromCloudWithBirthday(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("isGetDataFromCloudWithBirthday" + getCurrentUid() + DateUtils.getCurrentDate(), false);
	}
	
	/**
	 * Title and content are two separate keys, so saving one leaves the other as it was; both read
	 * "" when unset.
	 */
	public static void setFatieTitle(Context context, String title) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("fatiebiaoti", title);
		edit.commit();
	}
	
	public static String getFatieTitle(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("fatiebiaoti", "");
	}
	
	public static void setFatieContent(Context context, String content) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("fatieneirong", content);
		edit.commit();
	}
	
	public static String getFatieContent(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("fatieneirong", "");
	}
	
	/**
	 * Key is the circle id followed by "forumCircleMsgTime"; the time is kept as text, not parsed.
	 */
	public static void setForumCircleMsgTime(Context context, String cid, String time) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString(cid + "forumCircleMsgTime", time);
		edit.commit();
	}
	
	/**
	 * Returns "" for a circle whose time was never stored.
	 */
	public static String getForumCircleMsgTime(Context context, String cid) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString(cid + "forumCircleMsgTime", "");
	}
	
	/**
	 * Key joins cid, "forumCircleMsgIsClick" and time, so a click recorded for one time string
	 * does not carry over to another time of the same circle; unset combinations read false.
	 */
	public static void setForumCircleMsgIsClick(Context context, String cid, String time,
			boolean isClick) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean(cid + "forumCircleMsgIsClick" + time, isClick);
		edit.commit();
	}
	
	public static boolean isForumCircleMsgIsClick(Context context, String cid, String time) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(cid + "forumCircleMsgIsClick" + time, false);
	}
	
	/**
	 * Saved values are found only under the exact key strings written here, such as
	 * "circle_aotu_paly_gif_liuliang", so editing a key string loses what was already stored.
	 */
	public static void setCircleAutoPlayGifLiuliang(Context context, boolean isCircleAutoPlayGifLiuliang) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean("circle_aotu_paly_gif_liuliang", isCircleAutoPlayGifLiuliang);
		edit.commit();
	}
	
	public static boolean isCircleAutoPlayGifLiuliang(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("circle_aotu_paly_gif_liuliang", false);
	}
	
	/**
	 * A separate key from the one above, so this flag and the previous one can hold any
	 * combination of values.
	 */
	public static void setCircleAutoPlayGifLiuliangClose(Context context, boolean isCircleAutoPlayGifLiuliangClose) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean("circle_aotu_paly_gif_liuliang_close", isCircleAutoPlayGifLiuliangClose);
		edit.commit();
	}
	
	public static boolean isCircleAutoPlayGifLiuliangClose(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("circle_aotu_paly_gif_liuliang_close", false);
	}
	
	public static void setCircleAutoPlayVideoLiuliang(Context context, boolean isCircleAutoPlayVideoLiuliang) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean("circle_aotu_paly_video_liuliang", isCircleAutoPlayVideoLiuliang);
		edit.commit();
	}
	
	public static boolean isCircleAutoPlayVideoLiuliang(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("circle_aotu_paly_video_liuliang", false);
	}
	
	/**
	 * Key "aotu_paly_video_close" has no circle_ prefix, so it is independent of the circle video
	 * flag above.
	 */
	public static boolean isAutoPlayVideoClose(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean("aotu_paly_video_close", false);
	}
	
	public static void setAutoPlayVideoClose(Context context, boolean isAutoPlayVideoClose) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean("aotu_paly_video_close", isAutoPlayVideoClose);
		edit.commit();
	}
	
	/**
	 * Logged at info level under tag "DevTag" before the int is stored.
	 */
	public static void setIdentityAuthentication(Context context, int identityAuthentication) {
		AppLogger.info("DevTag","identityAuthentication:" + identityAuthentication);
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putInt("identityAuthentication", identityAuthentication);
		edit.commit();
	}
	
	/**
	 * Gives 0 when no value has been stored.
	 */
	public static int getIdentityAuthentication(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getInt("identityAuthentication", 0);
	}
	
	public static void setVerifyAlertNotice(Context context, String verifyAlertNotice) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("verifyAlertNotice", verifyAlertNotice);
		edit.commit();
	}
	
	/**
	 * Returns "" when no notice text has been stored.
	 */
	public static String getVerifyAlertNotice(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString("verifyAlertNotice", "");
	}
}
