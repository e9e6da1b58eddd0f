package com.TelraLin.tracking.push;

import android.content.Context;
import android.os.Bundle;

import com.TelraLin.R;
import com.TelraLin.model.NotificationModel;

/**
 * An app push as GCM delivers it: its data holds the "message", an optional "title" and the keys
 * that name the screen a tap opens (app_mode, page-type, object-type, city, locality, query, id,
 * url), which the tap carries over together with the message under "notification message".
 */
public class NotificationPayload implements NotificationModel {

    private final Bundle data;
    private String title;
    private String message;
    private Bundle extras;

    public NotificationPayload(Bundle data) {
        this.data = data;
    }

    @Override
    public void init(Context context) {
        message = data.getString("message");
        title = data.getString("title", context.getString(R.string.app_name));
        extras = new Bundle(data);
        extras.putString("notification message", message);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
