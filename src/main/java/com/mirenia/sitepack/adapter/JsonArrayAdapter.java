/*
 * Feeds a list widget from a list of JSON objects: the item count and item lookup come from that
 * list, and each row view is built by a callback the caller supplies.
 */
package com.mirenia.sitepack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirenia.sitepack.util.CustomLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonArrayAdapter extends BaseAdapter implements View.OnClickListener  {

	public interface CustomJsonListView {
		public View listLayout(int position, View convertView, ViewGroup parent);
	}
	/**
	 * Holds the caller's list by reference rather than a copy, so changes made through the
	 * caller's list or through clear() are seen by both.
	 */
	ArrayList<JSONObject> jsonArray;
	protected final CustomJsonListView customListViewLayout;
	
	public JsonArrayAdapter(Context context, ArrayList<JSONObject> obj,
			CustomJsonListView assetListView) {
		jsonArray = obj;
		this.customListViewLayout = assetListView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomLog.d("get View " + position);

		return this.customListViewLayout.listLayout(position, convertView,
				parent);
	}

	@Override
	public int getCount() {
		return jsonArray.size();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the list passed to the constructor and tells attached views that the data is no
	 * longer valid.
	 */
	public void clear() {
		jsonArray.clear();
		notifyDataSetInvalidated();
	}

	@Override
	public void onClick(View v) {

	}
}
