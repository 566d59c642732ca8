/*
 * Collects a caller name, number, photo and delay, then schedules a broadcast to AlarmReceiver
 * that carries them as extras. It runs in two modes keyed by selectedIndex: -1 for a new call,
 * which can pick and crop a photo and is saved to the database, or an index from the stored list,
 * which prefills the fields and hides the photo picker. The cropped photo flows into imagePath and
 * bitmap, which OnCreatePrankCall reads to choose the image extra. Alarms use request code 0 and
 * the AlarmReceiver component, so a new one replaces any pending one.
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
import java.util.List;
import java.util.Random;

public class CreateFakeCallActivity extends Activity implements AdapterView.OnItemSelectedListener {
	ImageView imageView;
	Bitmap bitmap;
	TextView testText;
	Spinner delaySpinner;
	/**
	 * Milliseconds to wait before the alarm fires; set by onItemSelected from the spinner and five
	 * seconds until then.
	 */
	Integer delayMillis = 5000;

	/**
	 * Path of the saved cropped photo; empty until a crop is written to external storage, and
	 * reset to empty if that write fails.
	 */
	String imagePath = "";
	EditText nameInput, phoneInput;
	ImageView cameraButton;

	/**
	 * Refers to this activity only between onStart and onStop, and is null otherwise.
	 */
	private static CreateFakeCallActivity currentInstance;
	private static int sequence = 1;
	String phoneNumber;
	String fakeName = "hidden name";

	private List<FakeCall> prankItems;
	Integer imageResId;
	/**
	 * -1 means a new call; any other value is the index into prankItems taken from the "selected"
	 * extra.
	 */
	int selectedIndex = -1;

	/**
	 * Stretches bm to exactly newWidth by newHeight with separate x and y factors, so aspect ratio
	 * is not kept: a 500 by 250 image scaled to 250, 250 uses factors 0.5 and 1.0. The height
	 * argument comes before the width.
	 */
	private static Bitmap scaleBitmap(Bitmap bm, int newHeight, int newWidth) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	public static void cancelAlarm(Context context) {

		Intent intent = new Intent(context, AlarmReceiver.class);
		// Request code 0 and the AlarmReceiver component match the PendingIntent built when
		// scheduling; PendingIntent matching ignores extras, so this finds the pending alarm
		// whatever it carries.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

		// And cancel the alarm.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	public void OnChooseImageClick(View v) {
		// A suggested call keeps its own picture, so picking is allowed only for a new call.
		if (selectedIndex == -1) {
			Crop.pickImage(this);
		}
	}

	public void OnCreatePrankCall(View v) {

		// Name is checked before phone; the first empty field shows a toast and returns before
		// anything is saved or scheduled.
		if (!nameInput.getText().toString().equals("")) {
			fakeName = nameInput.getText().toString();
		} else {
			Toast.makeText(getApplicationContext(), "Name is empty!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!phoneInput.getText().toString().equals("")) {
			phoneNumber = phoneInput.getText().toString();
		} else {
			Toast.makeText(getApplicationContext(), "Phone number is empty!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only a new call is stored, with type 0; a suggested call already has its row.
		if (selectedIndex == -1) {
			CallDatabaseHelper dbHelper = new CallDatabaseHelper(this);
			dbHelper.insert(new FakeCall(fakeName, phoneNumber, imagePath, 0));
		}

		AlarmManager am = (AlarmManager) this.getSystemService(Activity.ALARM_SERVICE);

		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("name", fakeName);
		intent.putExtra("is_fake_sms", false);
		intent.putExtra("phone", phoneNumber);

		if (selectedIndex == -1) {
			// For a new call, a non-null bitmap means a crop was saved, so the picture is decoded
			// again from imagePath; otherwise the blank drawable is used. Both are scaled to 250
			// by 250.
			if (bitmap == null) {
				bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_blank), 250, 250);
			} else {
				bitmap = scaleBitmap(BitmapFactory.decodeFile(imagePath), 250, 250);
			}
			intent.putExtra("image", bitmap);
			intent.putExtra("isBitmap", true);
		} else {
			// Type 1 entries name a drawable, so only its resource id is sent, and isBitmap false
			// marks that the extra is not a Bitmap.
			if (prankItems.get(selectedIndex).type == 1) { // static
				intent.putExtra("image", imageResId);
				intent.putExtra("isBitmap", false);
			} else {
				if (bitmap == null) {
					// Other stored calls reuse the bitmap decoded in onCreate; this 200 by 200
					// blank is used only when that bitmap is null.
					bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_blank), 200, 200);
				}
				intent.putExtra("image", bitmap);
				intent.putExtra("isBitmap", true);
			}
		}

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this receiver, so the extras set
		// above are the ones delivered.
		PendingIntent pIntent = PendingIntent.getBroadcast(CreateFakeCallActivity.this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP counts from wall-clock time and wakes the device; with the default delay the
		// broadcast fires five seconds after the tap.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pIntent);
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {

		super.onActivityResult(requestCode, resultCode, result);
		// image picked: start cropping it
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			// start(this) opens CropImageActivity with Crop.REQUEST_CROP, handled below.
			Uri source = result.getData();

			// The crop writes into one fixed cache file, so each crop overwrites the last; the
			// copy that is kept is the one saved below.
			Uri output = Uri.fromFile(new File(getCacheDir(), "cropped"));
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
						// nextInt(98999) gives 0 to 98998, so after adding 1000 the number in the
						// file name runs from 1000 to 99998.
						int randomNumber = new Random().nextInt(98999);

						Uri imageUri = Crop.getOutput(result);

						InputStream in = getContentResolver().openInputStream(imageUri);
						imagePath = f.toString()
								+ ("/cropped_image_" + Integer.toString(randomNumber + 1000) + ".jpg");
						BufferedOutputStream bytesOut = new BufferedOutputStream(new FileOutputStream(imagePath));
						// This bitmap is the one OnCreatePrankCall checks later; it is shown in
						// the preview first, then written to imagePath as a JPEG at quality 90.
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
						imageView.setImageBitmap(bitmap);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytesOut);
						bytesOut.flush();
						bytesOut.close();
					} else {
						// Without mounted storage, imagePath and bitmap keep their earlier values.
						Toast.makeText(this, "No SD card available. This call will not be saved!", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (IOException e) {
					// The picture was not saved, so the blank image is used instead.
					imagePath = "";
					bitmap = null;
					Toast.makeText(this, "Can't save the picture.", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == Crop.RESULT_ERROR) {
				// Crop reports its own failure through the result intent; a cancelled crop shows
				// no message.
				Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent;
		// Back returns to the screen this mode came from: the option screen for a new call, the
		// stored list for a suggested one.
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
		setContentView(R.layout.activity_create_fake_call);

		nameInput = findViewById(R.id.edtName);
		phoneInput = findViewById(R.id.edtPhoneNumber);
		imageView = findViewById(R.id.imgImage);
		cameraButton = findViewById(R.id.imgCamera);
		delaySpinner = findViewById(R.id.spinner1);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when extras exist without this key, so -1 survives only when the
			// starting intent has no extras at all.
			selectedIndex = extras.getInt("selected");
		}

		CallDatabaseHelper dbHelper = new CallDatabaseHelper(this);
		// The list is loaded in both modes but indexed only for a suggested call, by the position
		// the list screen sent.
		prankItems = dbHelper.getAll();
		// only if selected a suggested call.
		if (selectedIndex != -1) {
			fakeName = prankItems.get(selectedIndex).name;
			nameInput.setText(fakeName);
			phoneNumber = prankItems.get(selectedIndex).phone;
			phoneInput.setText(phoneNumber);
			if (prankItems.get(selectedIndex).type == 1) {
				// For type 1 the stored imagePath holds a drawable name, turned here into the
				// resource id that OnCreatePrankCall sends unchanged.
				imageResId = getResources().getIdentifier(prankItems.get(selectedIndex).imagePath, "drawable",
						this.getPackageName());
				imageView.setImageResource(imageResId);
			} else {
				if (prankItems.get(selectedIndex).imagePath == null || prankItems.get(selectedIndex).imagePath.equals("")) {
					bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_blank), 250, 250);
				} else {
					bitmap = scaleBitmap(BitmapFactory.decodeFile(prankItems.get(selectedIndex).imagePath), 250, 250);
				}
				imageView.setImageBitmap(bitmap);
			}
			cameraButton.setVisibility(View.GONE);
		}

		delaySpinner.setOnItemSelectedListener(this);
		testText = findViewById(R.id.txtTest);
		// Opening the editor cancels any fake alarm still pending, so only one scheduled from here
		// onward can fire.
		cancelAlarm(getApplicationContext());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// An item was selected. You can retrieve the selected item using
		// parent.getItemAtPosition(pos)

		switch (position) {
			// Maps the spinner position to a delay, from 5000 ms at position 0 to 3600000 ms, one
			// hour, at position 8; position 4 gives 300000 ms, five minutes. Any other position
			// falls back to 5000.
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

	public void OnShareClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String shareBody = "Check this App out, it's Awesome!  https://play.google.com/store/apps";
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this Fake Caller and Text App");
		intent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(intent, "Share via"));
	}

	@Override
	public void onStart() {
		super.onStart();
		currentInstance = this;
	}

	@Override
	protected void onStop() {
		super.onStop();
		currentInstance = null;
	}

}
