package com.norlalia.fakecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** What the tests of several screens share. */
final class TestHelpers {

	static <T extends Activity> T open(Class<T> screen, int selected) {
		Intent start = selected < 0 ? null : new Intent().putExtra("selected", selected);
		return Robolectric.buildActivity(screen, start).setup().get();
	}

	/** Opens the screen and types the values into the fields, in order. */
	static <T extends Activity> T fill(Class<T> screen, int[] fields, String... values) {
		T activity = open(screen, -1);
		for (int i = 0; i < fields.length; i++) {
			((TextView) activity.findViewById(fields[i])).setText(values[i]);
		}
		return activity;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static List<ScheduledAlarm> alarms() {
		Context context = RuntimeEnvironment.getApplication();
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The broadcast of the one alarm set, which goes off the delay after {@code before}. */
	static Intent scheduledBroadcast(long delay, long before) {
		assertEquals(1, alarms().size());
		long trigger = alarms().get(0).triggerAtTime;
		assertTrue(trigger >= before + delay && trigger <= System.currentTimeMillis() + delay);
		Intent broadcast = shadowOf(alarms().get(0).operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
		return broadcast;
	}

	/**
	 * Taps the camera, picks a 300x200 picture, runs android-crop's CropImageActivity on it as the
	 * screen asks, and hands the crop's result back to the screen.
	 */
	static void pickAndCrop(Activity screen) throws Exception {
		screen.findViewById(R.id.imgCamera).performClick();
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_PICK, pick.requestCode);
		File picture = new File(screen.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// The crop loads and saves on background threads that post to the main looper. Done is
		// ignored until the crop area is set, so it is tapped until the screen finishes.
		for (int wait = 0; wait < 500 && !cropper.isFinishing(); wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
			Thread.sleep(10);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
	}
}
