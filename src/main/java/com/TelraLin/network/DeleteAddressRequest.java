package com.TelraLin.network;

import android.content.Context;

/**
 * 430: deletes one of the user's addresses; the reply is the new list. Sent as the default-address
 * request is, to its own path.
 */
public class DeleteAddressRequest extends SetDefaultAddressRequest {

    public DeleteAddressRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected String path() {
        return "user/addresses/delete";
    }
}
