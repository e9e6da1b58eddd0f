package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment gateway's transaction API (PAAS_TRANSACTION). Request code 434 opens a transaction
 * for an order (the reply names the gateway page and the form to post to it); 435 asks for the
 * order's payment status.
 */
public class TransactionService extends ApiRequest {

    private String userId, orderId;

    public TransactionService(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void startTransaction(String userId, String orderId) {
        this.userId = userId;
        this.orderId = orderId;
        execute();
    }

    @Override
    public void execute() {
        if (requestCode == 435) {
            send(ApiUrls.BASE_URL + "payments/status?order_id=" + orderId + "&user_id=" + userId, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", userId);
            body.put("order_id", orderId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ApiUrls.BASE_URL + "payments/transaction", body.toString());
    }
}
