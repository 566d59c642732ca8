package com.norlalia.fakecaller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the prank calls in the table "call". A new table starts with the nine suggested pranks,
 * so they are always the first nine rows.
 */
public class CallDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "fakecaller.db";
	private static final int DATABASE_VERSION = 1;

	/** Name, number and bundled drawable of each suggested prank. */
	private static final String[][] SUGGESTED_PRANKS = {
			{"Mom", "+1 555 0100", "prank_mom"},
			{"Boss", "+1 555 0101", "prank_boss"},
			{"Pizza Delivery", "+1 555 0102", "prank_pizza"},
			{"Doctor", "+1 555 0103", "prank_doctor"},
			{"Bank", "+1 555 0104", "prank_bank"},
			{"Police", "+1 555 0105", "prank_police"},
			{"Santa Claus", "+1 555 0106", "prank_santa"},
			{"School Principal", "+1 555 0107", "prank_school"},
			{"Landlord", "+1 555 0108", "prank_landlord"}};

	public CallDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE call (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, "
				+ "image_path TEXT, type INTEGER)");
		for (String[] prank : SUGGESTED_PRANKS) {
			db.insert("call", null, toValues(new FakeCall(prank[0], prank[1], prank[2], 1)));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	/** Every stored call, ordered by id, so the suggestions come first and positions stay stable. */
	public List<FakeCall> getAll() {
		List<FakeCall> calls = new ArrayList<FakeCall>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("call", new String[]{"id", "name", "phone", "image_path", "type"}, null, null,
				null, null, "id");
		while (cursor.moveToNext()) {
			FakeCall call = new FakeCall(cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getInt(4));
			call.id = cursor.getInt(0);
			calls.add(call);
		}
		cursor.close();
		db.close();
		return calls;
	}

	public void insert(FakeCall call) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert("call", null, toValues(call));
		db.close();
	}

	private static ContentValues toValues(FakeCall call) {
		ContentValues values = new ContentValues();
		values.put("name", call.name);
		values.put("phone", call.phone);
		values.put("image_path", call.imagePath);
		values.put("type", call.type);
		return values;
	}
}
