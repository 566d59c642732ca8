/*
 * Lists the stored fake calls, lets the user long-press a row to delete it and tap a row to open
 * the call editor. onCreate loads every FakeCall through CallDatabaseHelper into prankItems and
 * gives that same list to the adapter, so a list position is also an index into prankItems. A
 * deletion removes the database row, then the list entry, then refreshes the adapter.
 */
package com.norlalia.fakecaller;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

public class ChooseSuggestedPrankActivity extends ListActivity {
	PrankListAdapter adapter;
	List<FakeCall> prankItems;
	CallDatabaseHelper dbHelper;

	@Override
	public void onBackPressed() {
		// Back goes explicitly to the option screen and finishes this one, instead of returning to
		// whatever sits below it in the task.
		Intent intent = new Intent(this, ChooseOptionActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.remove_item:
				int position = info.position;
				// the first nine items are the suggested ones
				if (position > 8) {
					AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
					alert_box.setTitle("Delete").setMessage("Are you sure to delete?")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dlg, int i) {
									// The position from the context menu indexes prankItems
									// directly because the adapter shows that list in the same
									// order.
									FakeCall call = prankItems.get(position);
									SQLiteDatabase db = dbHelper.getWritableDatabase();
									// Deletes by the stored id, not by position; the row goes
									// first, then the in-memory entry, and notifyDataSetChanged
									// keeps the view in step with the list.
									db.delete("call", "id = ?", new String[]{String.valueOf(call.id)});
									db.close();
									prankItems.remove(position);
									adapter.notifyDataSetChanged();
								}
							}).setNegativeButton("No", null).show();
				} else {
					Toast.makeText(this, "Suggested items can't be removed", Toast.LENGTH_SHORT).show();
				}
				return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_suggested_calll);

		dbHelper = new CallDatabaseHelper(this);
		prankItems = dbHelper.getAll();

		adapter = new PrankListAdapter(this, prankItems);
		this.setListAdapter(adapter);

		// Without this registration a long-press on a row would not open the list_menu context
		// menu handled above.
		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.list_menu, menu);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent fakeCallIntent = new Intent(this, CreateFakeCallActivity.class);
		// Only the row position is passed. CreateFakeCallActivity reloads the list with getAll and
		// indexes it by this number, so both loads must return the rows in the same order.
		fakeCallIntent.putExtra("selected", position);
		startActivity(fakeCallIntent);
		finish();
	}

}
