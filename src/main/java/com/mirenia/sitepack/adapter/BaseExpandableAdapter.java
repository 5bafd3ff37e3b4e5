/*
 * Feeds an expandable list from two parallel lists: groupArray holds one JSONObject per group, and
 * childArray at the same index holds that group's children. Counts and items are read straight
 * from the lists on every call. Row views are recycled, and only the title's typeface and text are
 * rewritten. A missing name key logs the exception and blanks the title instead of failing the
 * row.
 */
package com.mirenia.sitepack.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mirenia.sitepack.R;
import com.mirenia.sitepack.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Projects as groups (project_name) and their floor plans as children (floorplan_name). Both lists
 * are kept by reference: the caller fills them after construction and calls notifyDataSetChanged.
 */
public class BaseExpandableAdapter extends BaseExpandableListAdapter {

	ArrayList<JSONObject> groupArray;
	ArrayList<ArrayList<JSONObject>> childArray;
	LayoutInflater inflater;
	Typeface typeFaceNormal;

	public BaseExpandableAdapter(Context context, ArrayList<JSONObject> groups, ArrayList<ArrayList<JSONObject>> children) {
		groupArray = groups;
		childArray = children;
		inflater = LayoutInflater.from(context);
		typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(context);
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childArray needs an entry for every group index, even if it is an empty list; a shorter
		// childArray throws here for the first group that has no entry.
		return childArray.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childArray.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they change whenever the caller refills the lists.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids above are positions rather than identities of the JSON objects.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated against parent for its layout params but not attached, as the
			// list attaches it itself.
			convertView = inflater.inflate(R.layout.item_expand_group, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvTitle.setTypeface(typeFaceNormal);
		try {
			tvTitle.setText(groupArray.get(groupPosition).getString("project_name"));
		} catch (JSONException e) {
			e.printStackTrace();
			// The text is blanked because a recycled view would otherwise keep the previous
			// project's name.
			tvTitle.setText("");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_expand_child, parent, false);
		}
		TextView tvPlanTitle = (TextView) convertView.findViewById(R.id.tv_plan_title);
		tvPlanTitle.setTypeface(typeFaceNormal);
		try {
			tvPlanTitle.setText(childArray.get(groupPosition).get(childPosition).getString("floorplan_name"));
		} catch (JSONException e) {
			e.printStackTrace();
			// The text is blanked for the same reason as in getGroupView, since recycled child
			// rows keep their old text.
			tvPlanTitle.setText("");
		}
		return convertView;
	}

	/**
	 * True, otherwise the list never reports child clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
