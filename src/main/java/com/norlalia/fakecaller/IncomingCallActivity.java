package com.norlalia.fakecaller;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The fake incoming call: shows the caller's name, number and picture and rings until it is
 * answered or declined.
 */
public class IncomingCallActivity extends Activity {
	Ringtone ringtone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incoming_call);

		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.txtName)).setText(extras.getString("name"));
		((TextView) findViewById(R.id.txtPhone)).setText(extras.getString("phone"));
		ImageView imageView = findViewById(R.id.imgCaller);
		// "image" is a Bitmap for a new or saved call, and a drawable id for a suggestion.
		if (extras.getBoolean("isBitmap")) {
			imageView.setImageBitmap(extras.getParcelable("image"));
		} else {
			imageView.setImageResource(extras.getInt("image"));
		}

		ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	public void OnAnswerClick(View v) {
		stopRinging();
	}

	public void OnDeclineClick(View v) {
		stopRinging();
		finish();
	}

	private void stopRinging() {
		if (ringtone != null) {
			ringtone.stop();
		}
	}
}
