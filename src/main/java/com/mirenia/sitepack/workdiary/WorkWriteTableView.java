package com.mirenia.sitepack.workdiary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.sitepack.R;
import com.mirenia.sitepack.util.FontUtil;

import java.util.ArrayList;

/**
 * Work diary table: one row per label, in the order added, with the value either read-only
 * (addLabelRowView) or editable (addDetailRowView).
 */
public class WorkWriteTableView extends LinearLayout {

	/**
	 * Separator and empty-value marker the readers split on and map back to "".
	 */
	private static final String SEPARATOR = "^^|^^";
	private static final String NULL_VALUE = "#$null#$";

	private ArrayList<TextView> mValueViews = new ArrayList<TextView>();
	private LayoutInflater mInflater;
	private Typeface typeFaceNormal;

	public WorkWriteTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mInflater = LayoutInflater.from(context);
		typeFaceNormal = FontUtil.getInstance().getNanumGothNormal(context);
	}

	public void addLabelRowView(String label, String value) {
		View row = mInflater.inflate(R.layout.item_work_write_row, this, false);
		TextView tvValue = (TextView) row.findViewById(R.id.tv_body);
		addRow(row, label, tvValue, value);
	}

	public void addDetailRowView(String label, String value) {
		View row = mInflater.inflate(R.layout.item_work_write_row, this, false);
		row.findViewById(R.id.tv_body).setVisibility(View.GONE);
		EditText etValue = (EditText) row.findViewById(R.id.et_memo);
		etValue.setVisibility(View.VISIBLE);
		addRow(row, label, etValue, value);
	}

	private void addRow(View row, String label, TextView tvValue, String value) {
		TextView tvLabel = (TextView) row.findViewById(R.id.tv_title);
		tvLabel.setTypeface(typeFaceNormal);
		tvLabel.setText(label);
		tvValue.setTypeface(typeFaceNormal);
		tvValue.setText(value);
		addView(row);
		mValueViews.add(tvValue);
	}

	/**
	 * The values joined with "^^|^^" in row order, an empty value written as "#$null#$"; null when
	 * the table has no rows.
	 */
	public String getReqData() {
		if (mValueViews.size() == 0) {
			return null;
		}
		StringBuffer buff_str = new StringBuffer();
		for (int i = 0; i < mValueViews.size(); i++) {
			String value = mValueViews.get(i).getText().toString();
			buff_str.append(value.length() == 0 ? NULL_VALUE : value);
			if (i < mValueViews.size() - 1)
				buff_str.append(SEPARATOR);
		}
		return buff_str.toString();
	}
}
