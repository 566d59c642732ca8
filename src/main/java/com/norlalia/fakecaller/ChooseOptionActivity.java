package com.norlalia.fakecaller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The app's start: opens the fake call, fake SMS or suggested pranks screen and finishes itself,
 * as those screens do when they come back here.
 */
public class ChooseOptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_option);
	}

	public void OnFakeCallClick(View v) {
		open(CreateFakeCallActivity.class);
	}

	public void OnFakeSMSClick(View v) {
		open(CreateFakeSMS.class);
	}

	public void OnSuggestedPranksClick(View v) {
		open(ChooseSuggestedPrankActivity.class);
	}

	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
		finish();
	}
}
