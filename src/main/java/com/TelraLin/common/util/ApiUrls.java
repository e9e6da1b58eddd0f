package com.TelraLin.common.util;

/**
 * The API server's addresses. The base is the system property askme.api.url when it is set, else
 * the app's own host.
 */
public class ApiUrls {

    public static final String DEFAULT_BASE_URL = "https://api.shop.example/";

    public static final String BASE_URL = withSlash(System.getProperty("askme.api.url", DEFAULT_BASE_URL));

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
