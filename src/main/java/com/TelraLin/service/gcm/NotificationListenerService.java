/*
 * Receives GCM downstream messages and routes each non-null payload either to the push library's
 * handler or, for other senders, into a NotificationPayload that
 * BackNavigator.shouldShowNotification examines. Only when that check returns true is a "V3 -
 * Notification Shown" event logged with the notification's message.
 */
package com.TelraLin.service.gcm;

import android.content.Context;
import android.os.Bundle;

import com.TelraLin.helper.BackNavigator;
import com.TelraLin.model.NotificationModel;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.tracking.push.NotificationPayload;
import com.google.android.gms.gcm.GcmListenerService;
import com.moengage.push.PushHandlerFactory;
import com.moengage.push.PushNotificationUtils;

import java.util.HashMap;

public class NotificationListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {

		// A null payload is dropped without any handling or logging.
		if ((data != null)) {
			// Messages that PushNotificationUtils.isFromMoEngagePlatform accepts go to the push
			// handler; everything else is built into the app's own notification model.
			if (PushNotificationUtils.isFromMoEngagePlatform(data)) {
				// handle push notification
				PushHandlerFactory.getInstance(getApplicationContext()).getPushHandler().handlePushPayload(getApplicationContext(), data);

			} else {
				// handle non-moengage push notification
				Context context = getApplicationContext();
				NotificationModel notification = new NotificationPayload(data);
				// The model is initialised with the application context before BackNavigator or
				// getMessage use it.
				notification.init(context);
				if (BackNavigator
						.shouldShowNotification(context, notification)){
					trackNotificationShown(notification.getMessage());
				}
					
			}
		}
	}
	
	/**
	 * Logs through ParamEventLogger only, passing the message in as it is, null included.
	 */
	private void trackNotificationShown(String message){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Notification Shown Message", message);
		ParamEventLogger.logEvent("V3 - Notification Shown", map);	
	}

}
