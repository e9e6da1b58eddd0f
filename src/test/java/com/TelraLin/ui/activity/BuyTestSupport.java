/*
 * Collects the fixtures the buying tests share. It starts the local ApiServer and fixes the app
 * mode, writes the signed-in user to preferences, and posts JSON to the server over
 * HttpURLConnection. It also inserts cart rows through the cart content provider and builds
 * in-memory CartModel items. Every member is static, and the private constructor keeps the class
 * from being instantiated.
 */
package com.TelraLin.ui.activity;

import android.content.ContentValues;
import android.content.Context;

import com.TelraLin.AskMe;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.CartModel;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import askme.server.ApiServer;

/** Set-up for the buying tests: the stand-in, the signed-in user, cart rows. */
final class BuyTestSupport {

    private BuyTestSupport() {
    }

    /** Starts the stand-in (before any app class reads its URL) and sets the Bazaar mode. */
    static void start() {
        ApiServer.get();
        AskMe.getInstance().setAppModeId(AskMe.MODE_BAZAAR);
    }

    /**
     * commit writes the preferences synchronously, so code that reads user_login_pref straight
     * afterwards sees the user id and verified flag.
     */
    static void signIn(String userId, boolean verified) {
        AskMe.getInstance().getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putBoolean("verified", verified).commit();
    }

    /** Posts JSON to the stand-in as the app would, and returns the reply. */
    static JSONObject post(String path, JSONObject body) throws Exception {
        // Setting doOutput makes HttpURLConnection send the request as a POST, with the JSON as
        // its body.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.get().url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter matches only at the start of input, so next returns the whole reply
        // body. An empty body throws NoSuchElementException, and an error status makes
        // getInputStream throw IOException.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    static void addToCart(long subscriptionId, String title, double price, int quantity) {
        ContentValues values = new ContentValues();
        values.put("product_subscription_id", subscriptionId);
        values.put("product_title", title);
        // The price is stored in its String form, so 899 becomes the text 899.0 in the row.
        values.put("product_price", String.valueOf(price));
        values.put("product_quantity", quantity);
        // The stock, serviceability and cash on delivery flags are all set to 1, so the row can be
        // bought as it is.
        values.put("is_in_stock", 1);
        values.put("is_serviceable", 1);
        values.put("is_cod_available", 1);
        AskMe.getInstance().getContentResolver().insert(CartContract.CONTENT_URI, values);
    }

    /**
     * Builds the same kind of item as addToCart, but only in memory and with quantity 1, for
     * handing straight to a screen through an intent instead of through the cart table.
     */
    static CartModel item(long subscriptionId, String title, double price) {
        CartModel model = new CartModel();
        model.setProductSubscriptionId(subscriptionId);
        model.setProductTitle(title);
        model.setProductPrice(price);
        model.setProductQuantity(1);
        model.setInStock(1);
        model.setServiceable(1);
        model.setCodAvailable(1);
        return model;
    }
}
