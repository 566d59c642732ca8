/*
 * Exercises the prank list against the real database helper. Table creation seeds the nine
 * suggestions and the tests add one saved call, giving ten rows with the saved call at position 9.
 * Rows are built through the list's adapter with no recycled view, and taps go through
 * performItemClick. Removal is simulated by calling onContextItemSelected with a menu item whose
 * menu info names the pressed row.
 */
package com.norlalia.fakecaller;

import static com.norlalia.fakecaller.TestHelpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseSuggestedPrankActivityTest {

	private static ChooseSuggestedPrankActivity listWithSavedCall() {
		// The insert happens before the activity is set up so that the list reads it. After the
		// nine seeded rows it gets id 10 and position 9.
		new CallDatabaseHelper(RuntimeEnvironment.getApplication()).insert(new FakeCall("Alice", "555 1234", "", 0));
		return Robolectric.setupActivity(ChooseSuggestedPrankActivity.class);
	}

	private static View row(ChooseSuggestedPrankActivity list, int position) {
		// A null convertView makes the adapter inflate a new row every time.
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	private static String rowText(ChooseSuggestedPrankActivity list, int position) {
		View row = row(list, position);
		// getCreatedFromResId gives the drawable id shown, both for a suggestion and for the blank
		// picture of a saved call.
		int picture = shadowOf(((ImageView) row.findViewById(R.id.imgRowImage)).getDrawable()).getCreatedFromResId();
		return ((TextView) row.findViewById(R.id.txtRowName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.txtRowPhone)).getText() + " " + picture;
	}

	@Test
	public void theNineSuggestionsComeFirstThenTheSavedCalls() {
		ChooseSuggestedPrankActivity list = listWithSavedCall();
		FakeCall saved = new CallDatabaseHelper(list).getAll().get(9);
		// The empty imagePath leaves two spaces between the phone and the type 0.
		assertEquals("10 Alice 555 1234  0", saved.id + " " + saved.name + " " + saved.phone + " " + saved.imagePath
				+ " " + saved.type);
		assertEquals(10, list.getListAdapter().getCount());
		assertEquals("Mom +1 555 0100 " + R.drawable.prank_mom, rowText(list, 0));
		assertEquals("Alice 555 1234 " + R.drawable.img_blank, rowText(list, 9));
	}

	/** Taps the row and opens the call screen that the tap starts. */
	private static CreateFakeCallActivity tap(ChooseSuggestedPrankActivity list, int position) {
		// The position is passed as both the position and the id.
		list.getListView().performItemClick(row(list, position), position, position);
		assertTrue(list.isFinishing());
		Intent open = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(CreateFakeCallActivity.class, open).setup().get();
	}

	@Test
	public void aTapOpensThePrefilledCallScreenWhoseCreateDoesNotSaveAgain() {
		CreateFakeCallActivity create = tap(listWithSavedCall(), 2);
		assertEquals("Pizza Delivery +1 555 0102", text(create, R.id.edtName) + " " + text(create, R.id.edtPhoneNumber));
		// A suggestion's form hides the camera button.
		assertEquals(View.GONE, create.findViewById(R.id.imgCamera).getVisibility());
		long before = System.currentTimeMillis();
		create.findViewById(R.id.btnCreate).performClick();
		// There are still ten rows, so creating from a listed call doesn't store a copy.
		assertEquals(10, new CallDatabaseHelper(create).getAll().size());
		// 5000 ms is the delay used when the spinner is left untouched.
		Intent broadcast = TestHelpers.scheduledBroadcast(5000, before);
		assertEquals(R.drawable.prank_pizza, broadcast.getIntExtra("image", 0));
		// false tells IncomingCallActivity to read image as a drawable id. The default true makes
		// the check fail if the extra is missing.
		assertFalse(broadcast.getBooleanExtra("isBitmap", true));

		// A saved call sends its picture as a Bitmap.
		create = tap(Robolectric.setupActivity(ChooseSuggestedPrankActivity.class), 9);
		create.findViewById(R.id.btnCreate).performClick();
		// Opening the call screen cancelled the earlier alarm, so there is again exactly one.
		assertTrue(TestHelpers.scheduledBroadcast(5000, before).getParcelableExtra("image") instanceof Bitmap);
	}

	/** Remove on the context menu of a long-pressed row. */
	private static void remove(ChooseSuggestedPrankActivity list, int position) {
		// Builds the menu info that a long press would attach, with the position used as both
		// position and id.
		final ContextMenu.ContextMenuInfo pressed = new AdapterView.AdapterContextMenuInfo(row(list, position),
				position, position);
		// Overriding getMenuInfo lets the activity see which row was pressed. A true return means
		// the item was handled.
		assertTrue(list.onContextItemSelected(new RoboMenuItem(R.id.remove_item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return pressed;
			}
		}));
	}

	@Test
	public void removeDeletesASavedCallAfterYesButRefusesASuggestion() {
		ChooseSuggestedPrankActivity list = listWithSavedCall();
		// Position 8 is the last suggestion: a toast refuses it and no dialog opens.
		remove(list, 8);
		assertEquals("Suggested items can't be removed", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		remove(list, 9);
		// The dialog button's reply is delivered through the main looper, so the looper is idled
		// before the counts are checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both the adapter and the table drop back to the nine suggestions.
		assertEquals(9, list.getListAdapter().getCount());
		assertEquals(9, new CallDatabaseHelper(list).getAll().size());
	}
}
