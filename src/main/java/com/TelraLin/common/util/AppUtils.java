package com.TelraLin.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.TelraLin.AskMe;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;

/**
 * Helpers shared by the screens.
 */
public class AppUtils {

    /**
     * Where the app was launched from: the city the user last chose, as the notification path
     * records it under the same "App Launch" key, or "Launcher" before any city was chosen.
     */
    public static String getLaunchSource(Context context) {
        return context.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE)
                .getString("obtained_city", "Launcher");
    }

    /** The name of the current app mode: "Listings", "Bazaar" or "Grocery". */
    public static String getAppMode() {
        switch (AskMe.getInstance().getAppMode()) {
            case AskMe.MODE_BAZAAR:
                return "Bazaar";
            case AskMe.MODE_GROCERY:
                return "Grocery";
            default:
                return "Listings";
        }
    }

    /** Keeps the name and phone the user entered, in "user_login_pref". */
    public static void saveUserDetails(Context context, String name, String mobile) {
        context.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).edit()
                .putString("user_name", name).putString("mobile_number", mobile).apply();
    }

    /** The analytics label of the user: the stored mobile number, or "" before login. */
    public static String getUserTrackingLabel(Context context) {
        return loginPrefs(context).getString("mobile_number", "");
    }

    /** The analytics label of a buyer: the stored user id, or "" before login. */
    public static String getBuyerTrackingLabel(Context context) {
        return loginPrefs(context).getString("user_id", "");
    }

    /** The chosen city and area as one label: "Delhi, Saket", or the city alone. */
    public static String getLocationString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE);
        String area = prefs.getString("obtained_area", "");
        return getLocationKey(context) + (area.isEmpty() ? "" : ", " + area);
    }

    /** The chosen city, "Delhi" by default. */
    public static String getLocationKey(Context context) {
        return context.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE)
                .getString("obtained_city", "Delhi");
    }

    /** The name under which the user id is recorded, per app mode. */
    public static String getUserEventName(Context context) {
        return "V3 User Id " + getAppMode();
    }

    /** Shows a short message. */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Tells the user that a request failed: no connection, a timeout, or a server error. */
    public static void handleNetworkError(VolleyError error, Activity activity) {
        String message;
        if (error instanceof NoConnectionError) {
            message = "No internet connection.";
        } else if (error instanceof TimeoutError) {
            message = "The server took too long to answer. Try again.";
        } else {
            message = "Some error occurred. Try again.";
        }
        showMessage(activity, message);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Keeps the digits, sign and decimal point of a number text, "0" when none are left. */
    public static String normalizeNumber(String number) {
        String cleaned = number == null ? "" : number.replaceAll("[^0-9.\\-]", "");
        return cleaned.isEmpty() ? "0" : cleaned;
    }

    /** Height of a big image preview: three quarters of the screen width. */
    public static int getImageHeight(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
    }

    public static String getUaId(Context context) {
        return loginPrefs(context).getString("ua_id", "");
    }

    /** The bitmap as Base64 JPEG text. */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The city the user chose, "Delhi" until one is chosen. */
    public static String getCity(Context context) {
        return context.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE)
                .getString("obtained_city", "Delhi");
    }

    /** Whether the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Tells the user that the page cannot load without a connection. */
    public static void showNetworkError(Activity activity) {
        showMessage(activity, "You are not connected to internet.");
    }

    /** Opens the system's network settings. */
    public static void openSettings(Context context) {
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the cart of the given app mode, its header in the given colour. */
    public static void launchCartPage(Activity activity, String appModeName, int colorRes) {
        android.content.Intent intent = new android.content.Intent(activity, com.TelraLin.ui.activity.CartActivity.class);
        intent.putExtra("app_mode", appModeName);
        intent.putExtra("header_color", colorRes);
        activity.startActivity(intent);
        activity.overridePendingTransition(com.TelraLin.R.anim.slide_in, com.TelraLin.R.anim.slide_out);
    }

    /** The signed-in user's id, "" before login. */
    public static String getUserId(Context context) {
        return loginPrefs(context).getString("user_id", "");
    }
    /** Whether the user has verified the phone with an OTP. */
    public static boolean isLoggedIn(Context context) {
        return loginPrefs(context).getBoolean("verified", false);
    }
    /** Search opens the results screens, which need the network. */
    public static boolean isSearchEnabled(Context context) {
        return isNetworkAvailable(context);
    }
    /** The cashback offer is hidden once the user has verified the phone. */
    public static boolean isCashbackHidden(Context context) {
        return isLoggedIn(context);
    }
    /** Records that a notification opened a screen: its message and the screen. */
    public static void trackNotificationOpen(String message, String screen, Context context) {
        java.util.HashMap<String, String> attributes = new java.util.HashMap<String, String>();
        attributes.put("Message", message);
        attributes.put("Screen", screen);
        attributes.put("App Mode", getAppMode());
        com.TelraLin.helper.AnalyticsTracker.track("V3 Notification Opened", attributes, context);
    }

    /** A person's name: letters, spaces and dots, with at least one letter. */
    public static boolean isValidName(String name) {
        return name != null && name.trim().matches("[\\p{L} .]*\\p{L}[\\p{L} .]*");
    }

    /** A 10-digit mobile number. */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.trim().matches("\\d{10}");
    }

    private static SharedPreferences loginPrefs(Context context) {
        return context.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE);
    }
}
