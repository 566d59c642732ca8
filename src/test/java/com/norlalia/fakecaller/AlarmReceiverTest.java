/*
 * Drives the whole schedule-and-fire path. A create screen is filled and submitted, and the single
 * alarm's PendingIntent is sent so that AlarmReceiver runs. The test then checks the result: the
 * incoming call screen for a call, or the posted notification for an SMS. The form filling comes
 * from the other create-screen tests, and the alarm lookup comes from TestHelpers.
 */
package com.norlalia.fakecaller;

import static com.norlalia.fakecaller.TestHelpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	/** Lets the one alarm go off as AlarmManager would. */
	private static void fireAlarm() throws Exception {
		// Sending the PendingIntent only queues the broadcast, and idling the main looper delivers
		// it. get(0) expects one pending alarm.
		TestHelpers.alarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fires the alarm and opens the screen that it starts. */
	private static IncomingCallActivity incomingCall() throws Exception {
		fireAlarm();
		// The receiver starts the screen outside any activity, so the start is recorded on the
		// application and must carry NEW_TASK.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The screen is built with the receiver's intent, so it reads the extras that were copied
		// from the alarm.
		return Robolectric.buildActivity(IncomingCallActivity.class, call).setup().get();
	}

	private static Drawable picture(IncomingCallActivity call) {
		return ((ImageView) call.findViewById(R.id.imgCaller)).getDrawable();
	}

	@Test
	public void aScheduledCallRingsOnTheIncomingCallScreenWithEitherKindOfPicture() throws Exception {
		CreateFakeCallActivityTest.fill("Alice", "555 1234").findViewById(R.id.btnCreate).performClick();
		IncomingCallActivity call = incomingCall();
		assertEquals("Alice 555 1234", text(call, R.id.txtName) + " " + text(call, R.id.txtPhone));
		// A newly created call sends a Bitmap, so the picture is a BitmapDrawable.
		assertTrue(picture(call) instanceof BitmapDrawable);
		call.findViewById(R.id.btnAnswer).performClick();
		// Answer only stops the ringing, so the screen stays open. Decline also finishes it.
		assertFalse(call.isFinishing());
		call.findViewById(R.id.btnDecline).performClick();
		assertTrue(call.isFinishing());

		// A suggestion sends its drawable's id instead of a Bitmap.
		TestHelpers.open(CreateFakeCallActivity.class, 0).findViewById(R.id.btnCreate).performClick();
		call = incomingCall();
		assertEquals("Mom", text(call, R.id.txtName));
		// getCreatedFromResId shows that setImageResource was used with the id of the first
		// suggestion's drawable.
		assertEquals(R.drawable.prank_mom, shadowOf(picture(call)).getCreatedFromResId());
	}

	@Test
	public void aScheduledSmsPostsANotificationWithItsThreeMessages() throws Exception {
		CreateFakeSMSTest.fill("Bob", "555 9876", "Hi", "Are you there?", "Call me")
				.findViewById(R.id.btnSend).performClick();
		fireAlarm();

		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's extras hold what the builder set: the title from name and the text
		// from phone.
		Notification sms = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Bob", sms.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("555 9876", sms.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The InboxStyle lines come back as a CharSequence array, in the order msg1, msg2, msg3.
		assertEquals("[Hi, Are you there?, Call me]",
				Arrays.toString(sms.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
		// The large icon comes from the "bitmap" extra.
		assertNotNull(sms.getLargeIcon());
	}
}
