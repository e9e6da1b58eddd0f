package com.TelraLin.analytics.events;

import com.TelraLin.AskMe;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Category events (category, action, label, value), handed to Google Analytics; the value, a
 * string, goes in custom dimension 1.
 */
public class EventTracker {

    public static void trackEvent(String category, String action, String label, String value) {
        EasyTracker.getInstance(AskMe.getInstance())
                .send(MapBuilder.createEvent(category, action, label, null).set("&cd1", value).build());
    }
    /** A purchase: one event per item (label: subscription id), then the order with its total. */
    public static void trackPurchase(java.util.ArrayList items, String paymentMode, String total, String shipping, String coupon, String orderId) {
        if (items != null) {
            for (Object item : items) {
                com.TelraLin.provider.CartModel model = (com.TelraLin.provider.CartModel) item;
                trackEvent("Purchase", paymentMode, String.valueOf(model.getProductSubscriptionId()), orderId);
            }
        }
        trackEvent("Purchase", paymentMode, orderId, total + "," + shipping + "," + coupon);
    }

    /** The user's id, recorded under the given event name. */
    public static void trackUser(String eventName, String userId) {
        trackEvent("User", eventName, userId, null);
    }
}
