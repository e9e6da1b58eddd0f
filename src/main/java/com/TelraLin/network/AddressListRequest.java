/*
 * Fetches the address list: execute builds the URL from the user id stored for this context, and
 * the null body makes ApiRequest send it as a GET, passing the raw reply text to the listener.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;

/**
 * 423: the signed-in user's addresses, {"default":{..},"address":[..]}.
 */
public class AddressListRequest extends ApiRequest {

    public AddressListRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "user/addresses?user_id=" + AppUtils.getUserId(context), null);
    }
}
