/*
 * Checks that the launcher entry resolves to ChooseOptionActivity under FakeCallSMSApplication. It
 * also checks that each of the three buttons starts its own screen and finishes the start screen.
 */
package com.norlalia.fakecaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseOptionActivityTest {

	/** The app's start: Android resolves MAIN/LAUNCHER from the manifest and launches it. */
	@Test
	public void launcherOpensEachOfTheThreeScreens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof FakeCallSMSApplication);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		// The resolved class name is turned into the class that is built below, so the test
		// launches what the manifest names.
		Class<? extends Activity> start = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		assertEquals(ChooseOptionActivity.class, start);

		int[] buttons = {R.id.btnFakeCall, R.id.btnFakeSMS, R.id.btnSuggestedPranks};
		Class<?>[] screens = {CreateFakeCallActivity.class, CreateFakeSMS.class, ChooseSuggestedPrankActivity.class};
		// A fresh start screen is built for each button, because each click finishes the screen it
		// came from.
		for (int i = 0; i < buttons.length; i++) {
			Activity main = Robolectric.buildActivity(start, launch).setup().get();
			main.findViewById(buttons[i]).performClick();
			// Buttons and screens are paired by index: buttons[i] must start screens[i].
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertTrue(main.isFinishing());
		}
	}
}
