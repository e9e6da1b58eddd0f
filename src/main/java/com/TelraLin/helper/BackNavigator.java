package com.TelraLin.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.TelraLin.R;
import com.TelraLin.model.NotificationModel;
import com.TelraLin.receiver.NotificationActionReceiver;
import com.TelraLin.ui.activity.HomePage;

/**
 * Back navigation for screens that may have no task to fall back to (notification launches, the end
 * of login or checkout): back leads to the home page of the current mode, on top of the task.
 */
public class BackNavigator {

    /** Opens the home page, clearing the screens above it, and closes the given screen. */
    public static void navigateBack(Activity activity) {
        Intent intent = new Intent(activity, HomePage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    /** The same back behaviour, under the name some callers use. */
    public static void goBack(Activity activity) {
        navigateBack(activity);
    }

    /** The same back behaviour, under the name some callers use. */
    public static void navigateUp(Activity activity) {
        navigateBack(activity);
    }

    /**
     * Posts an app push as a notification, unless it has no message or notifications are off;
     * its tap broadcasts notification_action_intent with the push's extras to the
     * NotificationActionReceiver. Returns whether it was shown.
     */
    public static boolean shouldShowNotification(Context context, NotificationModel notification) {
        if (TextUtils.isEmpty(notification.getMessage())
                || !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        String channelId = "push";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = (int) System.currentTimeMillis();
        Intent tap = new Intent(context.getString(R.string.notification_action_intent))
                .setClass(context, NotificationActionReceiver.class)
                .putExtras(notification.getExtras());
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification shown = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getMessage()))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        manager.notify(id, shown);
        return true;
    }
    /**
     * Checkout of the given items (from the cart, checkout type 1, or buy now, 0): straight to the
     * order summary when a default address is stored; otherwise a verified user chooses one of the
     * saved addresses and others enter one, and the screen's result 208 comes back to
     * checkoutWithAddress / handleCheckoutResult.
     */
    public static void startCheckout(Activity activity, java.util.ArrayList<com.TelraLin.provider.CartModel> items) {
        com.TelraLin.model.AddressData address = com.TelraLin.common.address.AddressManager.getInstance(activity).getDefaultAddress();
        if (address != null) {
            openOrderSummary(activity, address, items);
        } else if (activity.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).getBoolean("verified", false)) {
            Intent intent = new Intent(activity, com.TelraLin.ui.activity.AddressListActivity.class);
            intent.putExtra("is_for_selection", true);
            activity.startActivityForResult(intent, 308);
        } else {
            activity.startActivityForResult(new Intent(activity, com.TelraLin.ui.activity.AddressEntryActivity.class), 308);
        }
    }

    /** The address screen's result (208 with "address_object"): on to the order summary. */
    public static void checkoutWithAddress(Activity activity, Intent data, java.util.ArrayList<com.TelraLin.provider.CartModel> items) {
        com.TelraLin.model.AddressData address = data.getParcelableExtra("address_object");
        if (address != null) {
            openOrderSummary(activity, address, items);
        }
    }

    /** The same as checkoutWithAddress, under the name the product page uses. */
    public static void handleCheckoutResult(Activity activity, Intent data, java.util.ArrayList<com.TelraLin.provider.CartModel> items) {
        checkoutWithAddress(activity, data, items);
    }

    private static void openOrderSummary(Activity activity, com.TelraLin.model.AddressData address, java.util.ArrayList<com.TelraLin.provider.CartModel> items) {
        Intent intent = new Intent(activity, com.TelraLin.ui.activity.OrderSummaryActivity.class);
        intent.putExtra("checkout_type", activity instanceof com.TelraLin.ui.activity.CartActivity ? 1 : 0);
        intent.putParcelableArrayListExtra("cart_Item_List", items);
        intent.putExtra("address_object", address);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /** The host of a URL, e.g. "pay.example" for "https://pay.example/form". */
    public static String getHost(String url) throws java.net.URISyntaxException {
        return new java.net.URI(url).getHost();
    }
}
