package com.TelraLin;

import android.app.Application;
import android.net.Uri;

import com.TelraLin.model.UserIdentity;
import com.parse.Parse;
import com.parse.http.ParseHttpRequest;
import com.parse.http.ParseHttpResponse;
import com.parse.http.ParseNetworkInterceptor;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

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
    public static final UserIdentity userIdentity = new UserIdentity();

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
        Picasso.setSingletonInstance(new Picasso.Builder(this)
                .downloader(new UrlConnectionDownloader(this) {
                    @Override
                    protected HttpURLConnection openConnection(Uri path) throws IOException {
                        return super.openConnection(Uri.parse(RequestManager.rewrite(path.toString())));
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
        Parse.addParseNetworkInterceptor(new ParseNetworkInterceptor() {
            @Override
            public ParseHttpResponse intercept(Chain chain) throws IOException {
                ParseHttpRequest request = chain.getRequest();
                return chain.proceed(new ParseHttpRequest.Builder(request)
                        .setUrl(RequestManager.rewrite(request.getUrl())).build());
            }
        });
        Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
    }

    public int getAppMode() {
        return appModeId;
    }

    public void setAppModeId(int appModeId) {
        this.appModeId = appModeId;
    }
}
