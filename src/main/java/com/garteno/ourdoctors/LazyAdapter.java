/*
 * Feeds a ListView from a list of maps, one map per doctor. The row position indexes the list
 * directly, and getItemId returns that same position. getView fills a recycled or newly inflated
 * list_row with the name, specialty and hospital fields, then hands the picture URL to the image
 * view. The list is kept by reference, so the adapter shows whatever the list holds when the
 * ListView asks.
 */
package com.garteno.ourdoctors;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the search results: row i shows doctor i of the list, so positions match
 * SearchResults.doctorsResults. Pictures load in the background behind a placeholder.
 */
public class LazyAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		this.inflater = activity.getLayoutInflater();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Reuses the row the ListView passes back when there is one, so only a null convertView
		// costs an inflation. attachToRoot is false because the ListView adds the row itself.
		if (row == null) {
			row = inflater.inflate(R.layout.list_row, parent, false);
		}
		HashMap<String, String> doctor = data.get(position);

		((TextView) row.findViewById(R.id.name)).setText(doctor.get(SearchResults.TAG_NAME));
		((TextView) row.findViewById(R.id.specialty)).setText(doctor.get(SearchResults.TAG_SPECIALTY));
		((TextView) row.findViewById(R.id.hospital)).setText(doctor.get(SearchResults.TAG_HOSPITAL));
		SmartImageView picture = (SmartImageView) row.findViewById(R.id.list_image);
		// The placeholder resource is shown in the image view until the picture at the URL has
		// loaded.
		picture.setImageUrl(doctor.get(SearchResults.TAG_PROFILE_PIC), R.drawable.placeholder);

		return row;
	}
}
