/*
 * Tests the call-creating screen through its views. A valid form saves a type 0 call, schedules
 * one alarm to AlarmReceiver after the chosen delay, and finishes. Empty fields are refused with
 * toasts. A picked and cropped picture is written as a JPEG under FakeCallImages in external
 * storage, and storage or crop failures each show a toast. Sharing opens a plain-text chooser.
 * fill is also used by AlarmReceiverTest.
 */
package com.norlalia.fakecaller;

import static com.norlalia.fakecaller.TestHelpers.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateFakeCallActivityTest {

	static CreateFakeCallActivity fill(String name, String phone) {
		return TestHelpers.fill(CreateFakeCallActivity.class, new int[]{R.id.edtName, R.id.edtPhoneNumber}, name, phone);
	}

	@Test
	public void createSavesTheCallSetsOneAlarmAfterTheDelayAndCloses() {
		CreateFakeCallActivity screen = fill("Alice", "555 1234");
		Spinner delays = screen.findViewById(R.id.spinner1);
		// The spinner offers nine delays, and position 8 is "1 hour". The looper is idled after
		// setSelection, before the selection is read or used.
		assertEquals(9, delays.getCount());
		delays.setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 hour", delays.getSelectedItem());
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.btnCreate).performClick();

		// Saved calls follow the nine suggestions, so the new call is at index 9.
		FakeCall saved = new CallDatabaseHelper(screen).getAll().get(9);
		assertEquals("Alice 555 1234 0", saved.name + " " + saved.phone + " " + saved.type);
		// 1 hour is 3600000 ms. The trigger must fall between before plus that delay and now plus
		// that delay.
		Intent broadcast = TestHelpers.scheduledBroadcast(3600000, before);
		// Opposite defaults make each boolean check fail if its extra is missing: is_fake_sms must
		// be false and isBitmap true.
		assertEquals("Alice 555 1234 false true", broadcast.getStringExtra("name") + " " + broadcast.getStringExtra("phone")
				+ " " + broadcast.getBooleanExtra("is_fake_sms", true) + " " + broadcast.getBooleanExtra("isBitmap", false));
		// A Bitmap is sent even though no picture was picked.
		assertTrue(broadcast.getParcelableExtra("image") instanceof Bitmap);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEmptyNameOrNumberShowsAToastAndNothingIsSavedOrScheduled() {
		// Each empty field gets its own toast. The name is tested on a form where only the name is
		// empty.
		fill("", "555 1234").findViewById(R.id.btnCreate).performClick();
		assertEquals("Name is empty!", ShadowToast.getTextOfLatestToast());
		CreateFakeCallActivity screen = fill("Alice", "");
		screen.findViewById(R.id.btnCreate).performClick();
		assertEquals("Phone number is empty!", ShadowToast.getTextOfLatestToast());
		// Only the nine suggestions remain, and no alarm was set.
		assertEquals(9, new CallDatabaseHelper(screen).getAll().size());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void theCroppedPictureIsSavedAsJpegAndShown() throws Exception {
		// With storage mounted, the cropped picture can be written to a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CreateFakeCallActivity screen = fill("Alice", "555 1234");
		TestHelpers.pickAndCrop(screen);

		File saved = new File(screen.imagePath);
		// The file sits directly in FakeCallImages, is named cropped_image_, digits and .jpg, and
		// is not empty.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "FakeCallImages"), saved.getParentFile());
		assertTrue(saved.getName().matches("cropped_image_\\d+\\.jpg") && saved.length() > 0);
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgImage)).getDrawable()).getBitmap();
		// The crop is square, so the shown picture has equal sides even though the picked one was
		// 300x200.
		assertEquals(shown.getWidth(), shown.getHeight());
	}

	@Test
	public void withNoSdCardACropErrorOrAFailedSaveAToastSaysSo() throws Exception {
		// Storage is left unmounted here, so the crop result gives the no-SD-card toast and
		// imagePath stays empty.
		CreateFakeCallActivity screen = fill("Alice", "555 1234");
		TestHelpers.pickAndCrop(screen);
		assertEquals("No SD card available. This call will not be saved!", ShadowToast.getTextOfLatestToast());
		assertEquals("", screen.imagePath);

		// A crop error carries its Throwable in the "error" extra, and the Throwable's message
		// becomes the toast.
		screen.onActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR, new Intent().putExtra("error", new RuntimeException("Crop failed")));
		assertEquals("Crop failed", ShadowToast.getTextOfLatestToast());

		// A file in place of FakeCallImages: the picture can't be saved, so the call is saved and
		// reopened with the blank image.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		new File(Environment.getExternalStorageDirectory(), "FakeCallImages").createNewFile();
		TestHelpers.pickAndCrop(screen);
		assertEquals("Can't save the picture.", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btnCreate).performClick();
		// Opens the call just saved, at position 9; setup must cope with the picture that was
		// never written.
		TestHelpers.open(CreateFakeCallActivity.class, 9);
	}

	@Test
	public void shareOpensAChooserForAPlainTextSend() {
		// Share needs no filled fields.
		CreateFakeCallActivity screen = fill("", "");
		screen.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check this App out"));
	}
}
