/*
 * Builds each list row from a FakeCall and picks the picture source by its type. A type 1
 * suggestion looks up its imagePath as a drawable name in this package, so "prank_mom" gives
 * R.drawable.prank_mom. A saved call with a null or empty path shows img_blank, and any other path
 * is decoded as a file. Rows are recycled through convertView, so every field is set again on each
 * call.
 */
package com.norlalia.fakecaller;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One row per prank call: its picture, name and number. The adapter shows the caller's list
 * itself, so removing from that list and notifying is enough.
 */
public class PrankListAdapter extends ArrayAdapter<FakeCall> {

	public PrankListAdapter(Context context, List<FakeCall> calls) {
		super(context, R.layout.row_prank, calls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The parent is passed only for layout params; attachToRoot false leaves adding the
			// row to the list view.
			row = LayoutInflater.from(getContext()).inflate(R.layout.row_prank, parent, false);
		}
		FakeCall call = getItem(position);
		ImageView image = row.findViewById(R.id.imgRowImage);
		if (call.type == 1) {
			// getIdentifier returns 0 when no drawable has that name.
			image.setImageResource(getContext().getResources().getIdentifier(call.imagePath, "drawable",
					getContext().getPackageName()));
		} else if (call.imagePath == null || call.imagePath.equals("")) {
			image.setImageResource(R.drawable.img_blank);
		} else {
			// decodeFile yields null if the file can't be read or decoded.
			image.setImageBitmap(BitmapFactory.decodeFile(call.imagePath));
		}
		((TextView) row.findViewById(R.id.txtRowName)).setText(call.name);
		((TextView) row.findViewById(R.id.txtRowPhone)).setText(call.phone);
		return row;
	}
}
