/*
 * Runs one GET for a section's items on AsyncTask's background thread and reports back on the UI
 * thread. onPreExecute announces the start, doInBackground fetches and parses, and onPostExecute
 * passes on the result together with any caught exception.
 */
package com.TelraLin.home.section;

import android.net.Uri;
import android.os.AsyncTask;

import com.TelraLin.RequestManager;
import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.home.model.io.SectionItemsResponse;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the items of one home section for a city and client, parses them with Gson and hands
 * them to the callback as type 1 (type 0 when the fetch failed).
 */
public class SectionFetchTask extends AsyncTask<Void, Void, SectionItemsResponse> {

    public static final int TYPE_SECTION_ITEMS = 1;

    private final SectionCallback callback;
    private final String sectionId;
    private final String city;
    private final String client;
    private Exception exception;

    public SectionFetchTask(SectionCallback callback, String sectionId, String city, String client) {
        this.callback = callback;
        this.sectionId = sectionId;
        this.city = city;
        this.client = client;
    }

    @Override
    protected void onPreExecute() {
        callback.onSectionStarted(sectionId);
    }

    @Override
    protected SectionItemsResponse doInBackground(Void... params) {
        // Uri.encode percent-encodes each value, so a space or & in the id, city or client cannot
        // break the path or split the query; "New Delhi" is sent as New%20Delhi.
        String url = ApiUrls.HOME_SECTION_URL + Uri.encode(sectionId) + "?city=" + Uri.encode(city)
                + "&client=" + Uri.encode(client);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(RequestManager.rewrite(url)).openConnection();
            try {
                // A status other than 200 is turned into an IOException, so it ends in the same
                // catch as a network failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                return new Gson().fromJson(reader, SectionItemsResponse.class);
            } finally {
                // Runs whether parsing succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Written on the background thread and read in onPostExecute; AsyncTask makes writes
            // from doInBackground visible there, so no locking is needed.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(SectionItemsResponse response) {
        // A failed fetch brings no items: it is told with type 0 and the exception.
        callback.onSectionLoaded(sectionId, response == null ? 0 : TYPE_SECTION_ITEMS,
                response == null ? null : response.heading, response, exception);
    }
}
