package com.mirenia.sitepack.workdiary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.util.FontUtil;

import java.util.ArrayList;

/**
 * Label table of WorkDiarySettingActivity: one row per label (check toggle + label text) and a
 * last row that adds a label. Row index and index in getList() are always the same.
 */
public class WorkSettingTableView extends LinearLayout {

	public interface OnTableResultListener {
		void onAddClick();
		void onModifyClick(int index, String label);
		void onVisibleDelete(boolean onoff);
	}

	private OnTableResultListener mListener;
	private ArrayList<String> mList = new ArrayList<String>();
	private ArrayList<View> mRows = new ArrayList<View>();
	private int mCheckCount = 0;
	private LayoutInflater mInflater;
	private Typeface typeFaceNormal;

	public WorkSettingTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mInflater = LayoutInflater.from(context);
		typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(context);

		// The add row is created first and label rows are inserted before it, so it stays last.
		View addRow = mInflater.inflate(R.layout.item_work_setting_row, this, false);
		addRow.findViewById(R.id.img_check).setVisibility(View.INVISIBLE);
		TextView tvAdd = (TextView) addRow.findViewById(R.id.tv_title);
		tvAdd.setTypeface(typeFaceNormal);
		if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvAdd.setText("+ Add Item");
		} else {
			tvAdd.setText("+ 항목추가");
		}
		addRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAddClick();
			}
		});
		addView(addRow);
	}

	public void setOnTableResultListener(OnTableResultListener listener) {
		mListener = listener;
	}

	public void addLabelRowView(String label) {
		final View row = mInflater.inflate(R.layout.item_work_setting_row, this, false);
		SHolder holder = new SHolder();
		holder.saveID(R.id.img_check, row);
		holder.saveID(R.id.tv_title, row);
		row.setTag(holder);

		final ImageView imgCheck = (ImageView) holder.findViewById(R.id.img_check);
		final TextView tvLabel = (TextView) holder.findViewById(R.id.tv_title);
		tvLabel.setTypeface(typeFaceNormal);
		tvLabel.setText(label);

		imgCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgCheck.setSelected(!imgCheck.isSelected());
				setCheckCount(mCheckCount + (imgCheck.isSelected() ? 1 : -1));
			}
		});
		tvLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up at click time, because removals shift the rows below.
				int index = mRows.indexOf(row);
				mListener.onModifyClick(index, mList.get(index));
			}
		});

		addView(row, mRows.size());
		mRows.add(row);
		mList.add(label);
	}

	public void modifyRowText(int index, String label) {
		SHolder holder = (SHolder) mRows.get(index).getTag();
		((TextView) holder.findViewById(R.id.tv_title)).setText(label);
		mList.set(index, label);
	}

	/**
	 * Removes the checked rows from the table and from its list, and returns the given list
	 * without the entries at those indices.
	 */
	public ArrayList<String> checkItemRemove(ArrayList<String> list) {
		ArrayList<String> result = new ArrayList<String>(list);
		for (int i = mRows.size() - 1; i >= 0; i--) {
			SHolder holder = (SHolder) mRows.get(i).getTag();
			if (holder.findViewById(R.id.img_check).isSelected()) {
				removeView(mRows.get(i));
				mRows.remove(i);
				mList.remove(i);
				result.remove(i);
			}
		}
		setCheckCount(0);
		return result;
	}

	public ArrayList<String> getList() {
		return mList;
	}

	/**
	 * Tells the listener only when the count goes from 0 to more or back to 0.
	 */
	private void setCheckCount(int count) {
		boolean before = mCheckCount > 0;
		mCheckCount = count;
		if (before != (mCheckCount > 0)) {
			mListener.onVisibleDelete(mCheckCount > 0);
		}
	}
}
