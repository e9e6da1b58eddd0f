package com.TelraLin.helper;

import android.content.Context;

import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;

/**
 * Named events with an attribute map, sent from a given context to MoEngage.
 */
public class AnalyticsTracker {

    public static void track(String eventName, HashMap<String, String> attributes, Context context) {
        MoEHelper.getInstance(context).trackEvent(eventName, attributes);
    }

    /** Records the user id under the given attribute name. */
    public static void trackUserId(String eventName, String userId, Context context) {
        MoEHelper.getInstance(context).setUserAttribute(eventName, userId);
    }

    /** A search or page event: what was picked, where, from which screen; sent as a category event. */
    public static void trackSearch(Context context, String eventInfo, String pageInfo, String source) {
        com.TelraLin.analytics.events.EventTracker.trackEvent("Search", pageInfo, eventInfo, source);
    }

    /** Names the user whose events follow. */
    public static void identify(String userId) {
        MoEHelper.getInstance(com.TelraLin.AskMe.getInstance()).setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", userId);
    }

    /** Properties that go with the user's later events (session, city). */
    public static void setProperties(org.json.JSONObject properties) {
        MoEHelper helper = MoEHelper.getInstance(com.TelraLin.AskMe.getInstance());
        for (java.util.Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            helper.setUserAttribute(key, properties.optString(key));
        }
    }

    /** Marks that the user came back to the app's home. */
    public static void trackResume(Context context) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("App Mode", getCurrentAppModeName());
        MoEHelper.getInstance(context).trackEvent("Session Resume", attributes);
    }

    /** The name of the current app mode. */
    public static String getCurrentAppModeName() {
        return getAppModeName(com.TelraLin.AskMe.getInstance().getAppMode());
    }

    /** The name of an app mode: 600 Listings, 601 Bazaar, 602 Grocery. */
    public static String getAppModeName(int appMode) {
        switch (appMode) {
            case com.TelraLin.AskMe.MODE_BAZAAR:
                return "Bazaar";
            case com.TelraLin.AskMe.MODE_GROCERY:
                return "Grocery";
            default:
                return "Listings";
        }
    }
    /** A placed order: id, total, item count, buyer, cart (1) or buy now (0) and payment mode. */
    public static void trackOrder(String orderId, String total, java.util.ArrayList items, String email, int checkoutType, String paymentMode) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("Order Id", orderId);
        attributes.put("Total", total);
        attributes.put("Items", String.valueOf(items == null ? 0 : items.size()));
        attributes.put("Email", email);
        attributes.put("Order type", checkoutType == 0 ? "Buy now" : "Cart");
        attributes.put("Payment Mode", paymentMode);
        MoEHelper.getInstance(com.TelraLin.AskMe.getInstance()).trackEvent("V3 Order Placed", attributes);
    }

    /** The user's analytics label: the user id, or "Guest" before login. */
    public static String getUserLabel(com.TelraLin.model.UserIdentity user) {
        return user == null || user.getUserId() == null || user.getUserId().isEmpty() ? "Guest" : user.getUserId();
    }

    /** Whether the order status screen showed a success or a failure. */
    public static void trackOrderStatus(Context context, boolean success) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("Status", success ? "Success" : "Failure");
        attributes.put("App Mode", getCurrentAppModeName());
        MoEHelper.getInstance(context).trackEvent("V3 Order Status", attributes);
    }
}
