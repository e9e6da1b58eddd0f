package com.TelraLin;

import com.TelraLin.common.util.ApiUrls;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.URI;

/**
 * The app's one Volley request queue. When the askme.api.url setting is set, every request's
 * scheme and host are replaced by the setting's, so that all of the app's servers are reached
 * there.
 */
public class RequestManager {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AskMe.getInstance(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    /** The URL with its scheme and host replaced by the askme.api.url setting, when set. */
    public static String rewrite(String originalUrl) {
        String setting = System.getProperty("askme.api.url");
        if (setting == null || originalUrl == null) {
            return originalUrl;
        }
        URI target = URI.create(setting);
        URI original = URI.create(originalUrl.replace(" ", "%20"));
        String rest = original.getRawPath() == null ? "" : original.getRawPath();
        if (original.getRawQuery() != null) {
            rest += "?" + original.getRawQuery();
        }
        return target.getScheme() + "://" + target.getRawAuthority() + rest;
    }
}
