package com.TelraLin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

/**
 * Parse's push receiver, opening a tapped push in MyNotification (which reads its
 * "com.parse.Data") instead of the launcher screen.
 */
public class ParsePushReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected Class<? extends Activity> getActivity(Context context, Intent intent) {
		return MyNotification.class;
	}
}
