/*
 * Schedules a fake text conversation: a sender name, number, three messages and an optional
 * cropped photo go as extras on a broadcast to AlarmReceiver, with is_fake_sms true. Picking,
 * cropping and saving the photo follow the same two-step result handling as the call screen,
 * filling imagePath and bitmap. Nothing is written to the database here. Scheduling and the cancel
 * in onCreate use request code 0 and the same receiver as the call screen, so a pending fake call
 * and a pending fake SMS replace each other.
 */
package com.norlalia.fakecaller;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class CreateFakeSMS extends Activity implements AdapterView.OnItemSelectedListener {
	ImageView imageView, cameraButton;
	Bitmap bitmap = null;
	TextView testText;
	Spinner delaySpinner;
	Integer delayMillis = 5000;

	String imagePath = "";
	EditText nameInput, phoneInput, msg1Input, msg2Input, msg3Input;

	/**
	 * Read from the inputs only after each field passes its empty check in OnFakeSMSClick.
	 */
	String phoneNumber, fakeName, msg1, msg2, msg3;

	private static int sequence = 1;

	/**
	 * Stays -1 unless the starting intent has extras; here it only gates photo picking and chooses
	 * the back target.
	 */
	int selectedIndex = -1;

	/**
	 * Always stretches to 250 by 250 with separate x and y factors, so a 100 by 400 photo uses 2.5
	 * and 0.625 and its shape is not kept.
	 */
	private static Bitmap scaleBitmap(Bitmap bm) {

		int sizeInDp = 250;
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) sizeInDp) / width;
		float scaleHeight = ((float) sizeInDp) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	public void OnChooseImageClick(View v) {
		if (selectedIndex == -1) {
			Crop.pickImage(this);
		}
	}

	public void OnFakeSMSClick(View v) {

		// Name, then phone, then messages are checked; the first failure shows a toast and returns
		// before any alarm is set.
		if (!nameInput.getText().toString().equals("")) {
			fakeName = nameInput.getText().toString();
		} else {
			Toast.makeText(getApplicationContext(), "Name empty!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!phoneInput.getText().toString().equals("")) {
			phoneNumber = phoneInput.getText().toString();
		} else {
			Toast.makeText(getApplicationContext(), "Phone empty!", Toast.LENGTH_SHORT).show();
			return;
		}

		// All three messages are required; one empty field rejects the whole request.
		if (msg1Input.getText().toString().equals("") || msg2Input.getText().toString().equals("")
				|| msg3Input.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "Write all messages!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			msg1 = msg1Input.getText().toString();
			msg2 = msg2Input.getText().toString();
			msg3 = msg3Input.getText().toString();
		}

		AlarmManager am = (AlarmManager) this.getSystemService(Activity.ALARM_SERVICE);

		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("name", fakeName);
		intent.putExtra("msg1", msg1);
		intent.putExtra("msg2", msg2);
		intent.putExtra("msg3", msg3);
		intent.putExtra("phone", phoneNumber);
		intent.putExtra("is_fake_sms", true);

		// A non-null bitmap means a crop was saved, so the picture is read back from imagePath;
		// without one the blank drawable is used.
		if (bitmap == null) {
			bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_blank));
		} else {
			bitmap = scaleBitmap(BitmapFactory.decodeFile(imagePath));
		}

		// The picture travels under the "bitmap" key, while the call screen uses "image" together
		// with an isBitmap flag.
		intent.putExtra("bitmap", bitmap);

		// FLAG_CANCEL_CURRENT replaces any pending PendingIntent for the same receiver, including
		// one set by the call screen.
		PendingIntent pIntent = PendingIntent.getBroadcast(CreateFakeSMS.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pIntent);
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {

		super.onActivityResult(requestCode, resultCode, result);
		// image picked: start cropping it
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			// As on the call screen, the crop comes back with Crop.REQUEST_CROP, handled below.
			Uri source = result.getData();

			Uri output = Uri.fromFile(new File(getCacheDir(), "cropped"));
			// The crop is written to a fixed cache file and arrives back as Crop.REQUEST_CROP in
			// the branch below.
			new Crop(source).output(output).asSquare().start(this);

		// cropping finished: save the image on the SD card
		} else if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == RESULT_OK) {
				try {
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) {

						File sdDir = Environment.getExternalStorageDirectory();
						File f = new File(sdDir.getAbsolutePath() + "/FakeCallImages");
						f.mkdirs();
						// File numbers run from 1000 to 99998, as nextInt(98999) yields 0 to
						// 98998.
						int randomNumber = new Random().nextInt(98999);

						Uri imageUri = Crop.getOutput(result);

						InputStream in = getContentResolver().openInputStream(imageUri);
						imagePath = f.toString()
								+ ("/cropped_image_" + Integer.toString(randomNumber + 1000) + ".jpg");
						BufferedOutputStream bytesOut = new BufferedOutputStream(new FileOutputStream(imagePath));
						// This bitmap is the one OnFakeSMSClick checks later; it is shown in the
						// preview and then saved as a JPEG at quality 90.
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
						imageView.setImageBitmap(bitmap);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytesOut);
						bytesOut.flush();
						bytesOut.close();
					} else {
						// Without mounted storage, imagePath and bitmap keep their earlier values.
						Toast.makeText(this, "Can't Save. No SD Card.", Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					// The picture was not saved, so the blank image is used instead.
					imagePath = "";
					bitmap = null;
					Toast.makeText(this, "Can't save the picture.", Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == Crop.RESULT_ERROR) {
				// Crop reports its own failure through the result intent; a cancelled crop shows
				// nothing.
				Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		// Back goes to the option screen unless a "selected" index arrived, then to the stored
		// list.
		if (selectedIndex == -1) {
			intent = new Intent(this, ChooseOptionActivity.class);
		} else {
			intent = new Intent(this, ChooseSuggestedPrankActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_fake_sms);

		nameInput = findViewById(R.id.edtName);
		phoneInput = findViewById(R.id.edtPhone);
		msg1Input = findViewById(R.id.edtMsg1);
		msg2Input = findViewById(R.id.edtMsg2);
		msg3Input = findViewById(R.id.edtMsg3);

		imageView = findViewById(R.id.imgImage);
		cameraButton = findViewById(R.id.imgCamera);
		delaySpinner = findViewById(R.id.spinner1);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			selectedIndex = extras.getInt("selected");
		}

		delaySpinner.setOnItemSelectedListener(this);
		testText = findViewById(R.id.txtTest);

		// cancel any pending alarm
		Context context = getApplicationContext();
		// Same request code and receiver component as cancelAlarm in the call screen, so this
		// clears either kind of pending fake alarm when the screen opens.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// An item was selected. You can retrieve the selected item using
		// parent.getItemAtPosition(pos)

		switch (position) {
			// Same nine delays as the call screen: 5000 ms at position 0 up to 3600000 ms, one
			// hour, at position 8, with 5000 for anything else.
			case 0:
				delayMillis = 5000;
				System.out.print("5sec");
				break;
			case 1:
				delayMillis = 10000;
				System.out.print("10");
				break;
			case 2:
				delayMillis = 30000;
				System.out.print("30");
				break;
			case 3:
				delayMillis = 60000;
				System.out.print("1");
				break;
			case 4:
				delayMillis = 300000;
				System.out.print("5");
				break;
			case 5:
				delayMillis = 900000;
				System.out.print("15");
				break;
			case 6:
				delayMillis = 1800000;
				System.out.print("30");
				break;
			case 7:
				delayMillis = 2700000;
				System.out.print("45");
				break;
			case 8:
				delayMillis = 3600000;
				System.out.print("1h");
				break;
			default:
				delayMillis = 5000;
				System.out.print("5sec");
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
