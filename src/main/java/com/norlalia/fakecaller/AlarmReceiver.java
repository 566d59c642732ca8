/*
 * Handles the broadcast that a scheduled alarm delivers. When the extra "is_fake_sms" is true, it
 * builds an inbox-style notification from the sender's name, number, picture and three message
 * lines. Otherwise it copies every extra into an intent for IncomingCallActivity, which reads
 * name, phone, image and isBitmap from them.
 */
package com.norlalia.fakecaller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Receives the alarm that a create screen scheduled: opens the incoming call screen for a fake
 * call, or posts a notification for a fake SMS.
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Using one fixed id means a later fake SMS replaces the earlier notification instead of
	 * adding a second one.
	 */
	static final int SMS_NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra defaults to false, so an intent that lacks it is handled as a call.
		if (intent.getBooleanExtra("is_fake_sms", false)) {
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(android.R.drawable.sym_action_chat)
					.setLargeIcon((Bitmap) intent.getParcelableExtra("bitmap"))
					.setContentTitle(intent.getStringExtra("name"))
					.setContentText(intent.getStringExtra("phone"))
					.setStyle(new Notification.InboxStyle()
							.addLine(intent.getStringExtra("msg1"))
							.addLine(intent.getStringExtra("msg2"))
							.addLine(intent.getStringExtra("msg3")))
					.build();
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(SMS_NOTIFICATION_ID, notification);
		} else {
			Intent call = new Intent(context, IncomingCallActivity.class);
			call.putExtras(intent);
			// NEW_TASK is needed because a receiver's context is not an activity.
			call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(call);
		}
	}
}
