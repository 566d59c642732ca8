/*
 * Checks two navigation rules shared by the screens. Pressing back starts a given screen and
 * finishes the current one. Opening either create screen cancels the pending alarm, whether it was
 * set for a call or an SMS. A selected value of -1 opens a screen with no intent; 0 passes the
 * first suggestion as "selected".
 */
package com.norlalia.fakecaller;

import static com.norlalia.fakecaller.TestHelpers.alarms;
import static com.norlalia.fakecaller.TestHelpers.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackAndCancelTest {

	private static void assertBackOpens(Class<? extends Activity> screen, int selected, Class<?> target) {
		Activity activity = open(screen, selected);
		activity.onBackPressed();
		assertEquals(target.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesWhereEachScreenSays() {
		// A create screen opened from a suggestion (selected 0) goes back to the suggestions list.
		// Opened plainly (-1), it goes back to the start screen.
		assertBackOpens(ChooseSuggestedPrankActivity.class, -1, ChooseOptionActivity.class);
		assertBackOpens(CreateFakeCallActivity.class, -1, ChooseOptionActivity.class);
		assertBackOpens(CreateFakeCallActivity.class, 0, ChooseSuggestedPrankActivity.class);
		assertBackOpens(CreateFakeSMS.class, -1, ChooseOptionActivity.class);
		assertBackOpens(CreateFakeSMS.class, 0, ChooseSuggestedPrankActivity.class);
	}

	@Test
	public void openingEitherCreateScreenCancelsThePendingCallOrSms() {
		CreateFakeSMSTest.fill("Bob", "555", "a", "b", "c").findViewById(R.id.btnSend).performClick();
		// The SMS leaves exactly one alarm, and opening the call screen removes it.
		assertEquals(1, alarms().size());
		open(CreateFakeCallActivity.class, -1);
		assertTrue(alarms().isEmpty());

		// Selection 0 fills the form with the first suggestion, so create succeeds with nothing
		// typed.
		open(CreateFakeCallActivity.class, 0).findViewById(R.id.btnCreate).performClick();
		assertEquals(1, alarms().size());
		open(CreateFakeSMS.class, -1);
		assertTrue(alarms().isEmpty());
	}
}
