/*
 * Tests the SMS-creating screen through its views. A full form schedules one alarm, 5000 ms after
 * the click, whose broadcast to AlarmReceiver carries the name, phone, three messages and a
 * "bitmap". Each empty field is refused with its own toast and nothing is scheduled. A picked
 * picture goes through the same pick-and-crop flow as the call screen, is saved, shown square, and
 * sent 250 pixels wide. fill is also used by AlarmReceiverTest and BackAndCancelTest.
 */
package com.norlalia.fakecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateFakeSMSTest {

	static CreateFakeSMS fill(String... values) {
		return TestHelpers.fill(CreateFakeSMS.class,
				new int[]{R.id.edtName, R.id.edtPhone, R.id.edtMsg1, R.id.edtMsg2, R.id.edtMsg3}, values);
	}

	@Test
	public void sendSetsOneAlarmWithTheMessagesAndThePicture() {
		CreateFakeSMS screen = fill("Bob", "555 9876", "Hi", "Are you there?", "Call me");
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.btnSend).performClick();

		// With no delay chosen, the SMS fires 5000 ms after the click.
		Intent broadcast = TestHelpers.scheduledBroadcast(5000, before);
		// The default false makes the check fail if the flag is missing.
		assertTrue(broadcast.getBooleanExtra("is_fake_sms", false));
		String[] keys = {"name", "phone", "msg1", "msg2", "msg3"};
		String[] values = {"Bob", "555 9876", "Hi", "Are you there?", "Call me"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(values[i], broadcast.getStringExtra(keys[i]));
		}
		// A Bitmap goes under "bitmap" even when no picture was picked.
		assertTrue(broadcast.getParcelableExtra("bitmap") instanceof Bitmap);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEmptyFieldShowsItsToastAndNothingIsScheduled() {
		// Checks run name, phone, then messages. An empty msg2 alone is enough for "Write all
		// messages!".
		fill("", "555", "a", "b", "c").findViewById(R.id.btnSend).performClick();
		assertEquals("Name empty!", ShadowToast.getTextOfLatestToast());
		fill("Bob", "", "a", "b", "c").findViewById(R.id.btnSend).performClick();
		assertEquals("Phone empty!", ShadowToast.getTextOfLatestToast());
		fill("Bob", "555", "a", "", "c").findViewById(R.id.btnSend).performClick();
		assertEquals("Write all messages!", ShadowToast.getTextOfLatestToast());
		// None of the three refused sends left an alarm.
		assertTrue(TestHelpers.alarms().isEmpty());
	}

	@Test
	public void aPickedPictureIsCroppedSavedShownAndSent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CreateFakeSMS screen = fill("Bob", "555 9876", "Hi", "Are you there?", "Call me");
		TestHelpers.pickAndCrop(screen);

		// The crop was written to a file with content.
		assertTrue(new File(screen.imagePath).length() > 0);
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgImage)).getDrawable()).getBitmap();
		assertEquals(shown.getWidth(), shown.getHeight());
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.btnSend).performClick();
		// The picture sent with the SMS is 250 pixels wide.
		assertEquals(250, ((Bitmap) TestHelpers.scheduledBroadcast(5000, before).getParcelableExtra("bitmap")).getWidth());
	}
}
