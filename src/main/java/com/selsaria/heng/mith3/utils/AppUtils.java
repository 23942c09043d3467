/*
 * Static helpers for an Android app: crash report building, PNG/Base64 bitmap conversion,
 * screen-size and dp arithmetic, sizing list and grid views to their content, JSON-to-collection
 * conversion, input-length checks and reading and writing two shared-preference stores. The
 * "MyPref" store (getSP, setSP, setHashMap, read-description flags) and the PREFERENCE_NAME store
 * (getPreferenceValue, setPreferenceValue) are separate files, so a key written through one pair
 * is never seen by the other. sendTokenToServer reads from both: the volunteer id from "MyPref"
 * and the push token from PREFERENCE_NAME. The preference writers use commit, so they block until
 * the write finishes.
 */
package com.selsaria.heng.mith3.utils;

import android.app.ApplicationErrorReport;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * With a null exception the report has TYPE_NONE and no crashInfo; otherwise the full printed
     * stack trace is stored as text, and the top stack frame supplies the throw class, file, line
     * and method.
     */
    public ApplicationErrorReport createErrorReport(Context context, Exception e) {
        ApplicationErrorReport report = new ApplicationErrorReport();
        report.packageName = report.processName
                = context.getPackageName();
        report.time = System.currentTimeMillis();
        report.type = e == null ? ApplicationErrorReport.TYPE_NONE
                : ApplicationErrorReport.TYPE_CRASH;
        report.systemApp = false;
        if (e != null) {
            ApplicationErrorReport.CrashInfo crash = new ApplicationErrorReport.CrashInfo();
            crash.exceptionClassName = e.getClass().getSimpleName();
            crash.exceptionMessage = e.getMessage();

            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            e.printStackTrace(printer);
            crash.stackTrace = writer.toString();

            StackTraceElement stack = e.getStackTrace()[0];
            crash.throwClassName = stack.getClassName();
            crash.throwFileName = stack.getFileName();
            crash.throwLineNumber = stack.getLineNumber();
            crash.throwMethodName = stack.getMethodName();

            report.crashInfo = crash;
        }
        return report;
    }
    /**
     * PNG is lossless, so the quality argument of 100 has no effect; the stream is returned open
     * and filled, for the caller to read with toByteArray or writeTo.
     */
    public static ByteArrayOutputStream BitmaptoStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos;
    }

    /**
     * Base64.DEFAULT wraps the output with line breaks, and StringToBitMap decodes with the same
     * flag, so the two round-trip.
     */
    public static String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    /**
     * Returns null if the text is not valid Base64 or the bytes are not a decodable image; decode
     * errors are printed and swallowed rather than thrown.
     */
    public static Bitmap StringToBitMap(String encodedString){
        Bitmap bitmap = null;
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    public static int getHalfWidthByScreenWidth(Context mContext) { // 螢幕寬的一半
        float density = mContext.getResources().getDisplayMetrics().density;
        float padding = 5.0f * density;
        // The int cast applies to the difference, then integer division halves it: width 1080 at
        // density 3 gives padding 15, so (int) 1065 / 2 = 532.
        return (int) (mContext.getResources().getDisplayMetrics().widthPixels - padding) / 2; // 分成兩半,兩半間保留一些空格
    }

    public static int getSectionWidthByScreenWidth(Context mContext) { // 螢幕寬的三分之一
        // Float division then truncation, so 1080 gives 360 and 1000 gives 333.
        return (int) (mContext.getResources().getDisplayMetrics().widthPixels / 3.0f); // 分成三段
    }

    public static int getQuarterWidthByScreenWidth(Context mContext) { // 螢幕寬的四分之一
        return (int) (mContext.getResources().getDisplayMetrics().widthPixels / 4.0f); // 分成四段
    }

    public static int getScreenWidth(Context mContext) { // 螢幕寬
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context mContext) { // 螢幕高,扣除少許間距
        float density = mContext.getResources().getDisplayMetrics().density;
        float padding = 5.0f * density;
        // The 5dp padding is subtracted before truncating: height 1920 at density 3 gives 1905.
        return (int) (mContext.getResources().getDisplayMetrics().heightPixels - padding);
    }

    /**
     * Only posts when both the volunteer id and the push token are non-empty; both getters return
     * "" for a missing key, so a value never saved skips the request.
     */
    public static void sendTokenToServer(final Context context){
        String _volunteers_id;
        _volunteers_id = getSP(context, VolunteersId);
        String regId = getPreferenceValue(REG_ID, context);
        if (_volunteers_id != null && _volunteers_id.length() != 0 && regId != null && regId.length() != 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Token", regId);
            params.put("VolunteersId", _volunteers_id);
            final String URL = AppUtils.getRequestUrl("Push_Token");

            // The callbacks only log, so the outcome is not stored and a failed post is not
            // retried here.
            RemoteClient.post(context, URL, params, new RemoteClient.RemoteCallback() {
                @Override
                public void success(JSONObject data) {
                    // Successful POST request
                    Log.d("sendTokenToServer","success");
                }

                @Override
                public void failure(String errorBody) {
                    // Failed POST request
                    Log.d("sendTokenToServer", errorBody);
                }
            });
        }
    }

    public static int dpToPx(Context mContext, int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Truncates rather than rounds: 10dp at density 2.75 gives 27.5, returned as 27.
        int px = (int) (dp * displayMetrics.density); // 乘上單位比例進行轉換
        return px;
    }
    /**
     * Forces a ListView to the full height of all its rows, so it can sit inside a scrolling
     * parent without its own scrolling; the list must already have an adapter and layout params.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int adjust) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        // UNSPECIFIED mode lets each row report its natural height at the list's current width.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView, so an adapter that recycles it
            // re-inflates only once; the layout params set on the first row then carry over.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus one divider between each pair plus the caller's adjustment: three rows of
        // 100px with 2px dividers and adjust 0 give 304.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1))
                + adjust;
        listView.setLayoutParams(params);
        listView.requestLayout(); // 設定完高度後重新排版
    }
    /**
     * Assumes two items per row and measures only the first half of the items, treating each as
     * one row's height.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int adjust) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        int width = View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        // Math.round rounds half up, so an odd count gets an extra row: 5 items give round(2.5) =
        // 3 rows, 4 items give 2.
        int itemCount = Math.round(listAdapter.getCount() / 2.0f);
        for (int i = 0; i < itemCount; i++) {
            view = listAdapter.getView(i, view, gridView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Unlike the list version, no spacing between rows is added; any gap must come through
        // adjust.
        params.height = totalHeight
                + adjust;
        gridView.setLayoutParams(params);
        gridView.requestLayout(); // 設定完高度後重新排版
    }
    /**
     * Same arithmetic as setGridViewHeightBasedOnChildren: ceil(count / 2) item heights plus
     * adjust.
     */
    public static void setGridViewHeightBasedOnChildrenII(GridView gridView, int adjust) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        int width = View.MeasureSpec.makeMeasureSpec(gridView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int itemCount = Math.round(listAdapter.getCount() / 2.0f);
        for (int i = 0; i < itemCount; i++) {
            view = listAdapter.getView(i, view, gridView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(width, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight(); // gridView的item總和高度
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams(); // 指定gridView的layout
        params.height = totalHeight
                + adjust; // 試著把gridView拉到和item總高度一樣大
        gridView.setLayoutParams(params);
        gridView.requestLayout(); // 重新將gridView展開
    }

    /**
     * Only object elements are kept: [{"a":1}, 5, "x"] yields a one-entry list, and the non-object
     * elements are dropped silently.
     */
    public static List<Map<String, Object>> toMapList(JSONArray array) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                Map<String, Object> m = toMap((JSONObject) value);
                list.add(m);
            }
        }
        return list;
    }
    /**
     * Nested objects and arrays are converted recursively into maps and lists; other values,
     * including JSONObject.NULL, are stored as they are. Key order follows HashMap, not the JSON
     * text.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object o = object.get(key);
            if (o instanceof JSONArray) {
                o = toList((JSONArray) o);
            } else if (o instanceof JSONObject) {
                o = toMap((JSONObject) o);
            }
            map.put(key, o);
        }
        return map;
    }

    /**
     * Keeps every element in order, converting nested arrays and objects as toMap does.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object o = array.get(i);
            if (o instanceof JSONArray) {
                o = toList((JSONArray) o);
            } else if (o instanceof JSONObject) {
                o = toMap((JSONObject) o);
            }
            list.add(o);
        }
        return list;
    }

    /**
     * Accumulates validation across several fields: pass the previous result as oError and the
     * return stays true once any field has failed. It sets or clears the field's error message as
     * a side effect.
     */
    public static boolean checkString(String str, EditText obj, String error, boolean oError, int length){
        boolean rError = false;
        if (str == null) {
            obj.setError("null");
        } else if (str.length() < length + 1) { // 0即至少要輸入1個(不管什麼),0123..,2即至少要輸入3個
            obj.setError(error);
            rError = true;
        } else {
            obj.setError(null);
        }
        // A true input is never reset to false, so an earlier failure survives later valid fields.
        if(oError == false) oError = rError;
        return oError;
    }

    /**
     * Same rules as checkString, for any TextView rather than only an EditText.
     */
    public static boolean checkStringI(String str, TextView obj, String error, boolean oError, int length){
        boolean rError = false;
        if (str == null) {
            obj.setError("null");
        } else if (str.length() < length + 1) { // 0即至少要輸入1個(不管什麼),0123..,2即至少要輸入3個
            obj.setError(error);
            rError = true;
        } else {
            obj.setError(null);
        }
        if(oError == false) oError = rError;
        return oError;
    }

    /**
     * Preference keys shared with callers of setSP/getSP and the preference-value helpers.
     */
    public static final String READ_DESCRIPTION = "read_description";
    public static final String SHARE_DO = "share_do";
    public static final String MANUFACTURER = "manufacturer"; // 裝置廠商
    public static final String REG_ID = "reg_id"; // 推播token
    public static final String FBID = "fbid";
    public static final String LATITUDE = "latitude";  // 緯度
    public static final String LONGITUDE = "longitude";    // 經度
    public static final String MEMBER_ID = "member_id";
    public static final String VolunteersId = "volunteers_id";
    public static final String VolunteersImage = "volunteers_image";
    public static final String CHOOSE = "choose";
    public static final String CHOOSE_DISTRICT = "chooseDistrict";
    public static final String CHOOSE_MDID = "chooseMdId";
    public static final String FAVORITE_ID = "favorite_id";
    public static final String WEAR_MAP = "wear_map";
    public static final String COMBINE_OBJECT ="combine_object";
    public static final String UID = "uid";

    public static final int SHARE_SAVE = 0;
    public static final int SHARE_IMAGE_LINE = 1;
    public static final int SHARE_IMAGE_FACEBOOK = 2;
    public static final int SHARE_IMAGE_INSTAGRAM = 3;
    public static final int SHARE_IMAGE_WEIBO = 4;
    public static final int SHARE_IMAGE_WECHAT = 5;
    public static final int SHARE_IMAGE_EXPERT = 6;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 333;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SHARE = 444;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_II = 666;


    public static final String CompanyId = "97";
    public static final String BASEURL = "https://api.example/webapi/";

    /**
     * Flags default to false for keys never written, so each description reads as unread until
     * marked.
     */
    public static void setReadDescription(Context context, String key, boolean val) {
        getSP(context).edit().putBoolean(key, val).commit();
    }
    public static boolean getReadDescription(Context context, String key) {
        return getSP(context).getBoolean(key, false);
    }

    public static void setSP(Context context, String key, String val) {
        getSP(context).edit().putString(key, val).commit();
    }

    /**
     * Identical to setSP: stores a plain string under key in "MyPref".
     */
    public static void setHashMap(Context context, String key, String val) {
        getSP(context).edit().putString(key, val).commit();
    }
    /**
     * Returns "" rather than null for a missing key.
     */
    public static String getSP(Context context, String key) {
        return getSP(context).getString(key, "");
    }
    public static SharedPreferences getSP(Context mContext) {
        return mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * BASEURL already ends with a slash, so the action becomes the last path segment, as with
     * "Push_Token" in sendTokenToServer.
     */
    public static String getRequestUrl(String action) {
        return BASEURL + action;
    }

    public static final String PREFERENCE_NAME = "store_mgmt";

    /**
     * 取得偏好值
     * @param context Context
     * @return SharedPreferences
     */
    public static SharedPreferences getPreference(Context context) {
        // A null context yields null, which setPreferenceValue turns into a no-op and
        // getPreferenceValue into "".
        if (context == null) {
            return null;
        }
        // MODE_MULTI_PROCESS makes the store reload from disk when fetched again, so values
        // written by another process of the app can be seen.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static void setPreferenceValue(String key, String value, Context context) {
        final SharedPreferences userSettings = getPreference(context);
        if (userSettings != null) {
            userSettings.edit().putString(key, value).commit();
        }
    }

    public static String getPreferenceValue(String key, Context context) {
        final SharedPreferences userSettings = getPreference(context);
        if (userSettings != null) {
            return userSettings.getString(key, "");
        }
        return "";
    }
    public static final String PACKAGE_NAME_LINE = "jp.naver.line.android";
    public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
    public static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
    public static final String CLASS_NAME_LINE = "jp.naver.line.android.activity.selectchat.SelectChatActivity"; // 可取得該行為的class
}
