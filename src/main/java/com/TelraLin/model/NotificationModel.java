package com.TelraLin.model;

import android.content.Context;
import android.os.Bundle;

/**
 * A notification of the app's own push path: filled in by init, then shown with its title and
 * message; a tap hands its extras to the notification receiver.
 */
public interface NotificationModel {

    void init(Context context);

    String getTitle();

    String getMessage();

    Bundle getExtras();
}
