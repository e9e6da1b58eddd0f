package com.TelraLin;

import android.app.Application;

/**
 * The application object: holds the current app mode (600 Listings, 601 Bazaar, 602 Grocery)
 * and sets up what the app uses at start.
 */
public class AskMe extends Application {

    public static final int MODE_LISTINGS = 600;
    public static final int MODE_BAZAAR = 601;
    public static final int MODE_GROCERY = 602;

    private static AskMe instance;

    /** The signed-in user, filled by the login and OTP replies. */
    public static final com.TelraLin.model.UserIdentity userIdentity = new com.TelraLin.model.UserIdentity();

    private int appModeId = MODE_LISTINGS;

    public static AskMe getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initParse();
        initPicasso();
    }

    private static boolean picassoInitialized;

    /** Picasso's images come where the askme.api.url setting says, as RequestManager's requests do. */
    private void initPicasso() {
        if (picassoInitialized) {
            return;
        }
        picassoInitialized = true;
        com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(this)
                .downloader(new com.squareup.picasso.UrlConnectionDownloader(this) {
                    @Override
                    protected java.net.HttpURLConnection openConnection(android.net.Uri path) throws java.io.IOException {
                        return super.openConnection(android.net.Uri.parse(RequestManager.rewrite(path.toString())));
                    }
                }).build());
    }

    private static final String PARSE_APPLICATION_ID = "askme-parse-application-id";
    private static final String PARSE_CLIENT_KEY = "askme-parse-client-key";
    private static boolean parseInitialized;

    /**
     * Parse (push opens, by the older MyNotification): once per process, as Parse allows; its
     * requests go where the askme.api.url setting says, as RequestManager's do.
     */
    private void initParse() {
        if (parseInitialized) {
            return;
        }
        parseInitialized = true;
        com.parse.Parse.addParseNetworkInterceptor(new com.parse.http.ParseNetworkInterceptor() {
            @Override
            public com.parse.http.ParseHttpResponse intercept(Chain chain) throws java.io.IOException {
                com.parse.http.ParseHttpRequest request = chain.getRequest();
                return chain.proceed(new com.parse.http.ParseHttpRequest.Builder(request)
                        .setUrl(RequestManager.rewrite(request.getUrl())).build());
            }
        });
        com.parse.Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
    }

    public int getAppMode() {
        return appModeId;
    }

    public void setAppModeId(int appModeId) {
        this.appModeId = appModeId;
    }
}
