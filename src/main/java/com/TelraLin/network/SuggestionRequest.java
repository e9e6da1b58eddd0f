package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONObject;

/**
 * Asks the server for search suggestions (code 408): POSTs the suggestion query
 * {"query":{"filters":{"q":[..],"city":[..],"tag":[..]},"type":["suggestion"]}}; the reply is
 * {"results":[{"items":[{label, type, object:{..}}]}]}.
 */
public class SuggestionRequest extends ApiRequest {

    private JSONObject query;

    public SuggestionRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    /** Sends the suggestion query. */
    public void requestSuggestions(JSONObject query) {
        this.query = query;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.SUGGESTION_URL, String.valueOf(query));
    }
}
