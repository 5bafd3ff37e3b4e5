/*
 * Turns selected diary entries into one spreadsheet. Each JSON object whose "checked" flag is true
 * becomes a sheet named after its reg_date, with a title block and one label/value row per field.
 * MakeExcelMgr does all the file work: doInBackground runs the loop, and onPostExecute hides the
 * optional progress dialog and passes the path to the listener. setDialogEnabled must be called
 * before execute, and the listener must be set before the task finishes. The date and weekday text
 * follow MainActivity's typeLanguage.
 */
package com.mirenia.sitepack.workdiary;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.quarevio.http.utils.HttpProgressDialog;
import com.mirenia.sitepack.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the workbook off the UI thread from a JSONArray passed as the first execute argument. It
 * hands the file path to the listener, or null when the file could not be made.
 */
public class MakeExcelTask extends AsyncTask<Object, Void, String> {

    private static final String TAG = "HttpLog";
    private static boolean debug = false;
    private Context mContext;
    private Dialog mDialog;
    private onMakeExcelResultListener mListener;
    /**
     * Off by default: the dialog is created but shown only if setDialogEnabled(true) was called
     * before execute.
     */
    private boolean isDialogEnable = false;
    private String mProjectname = null;

    public MakeExcelTask(Context c, String project_name) {
        mContext = c;
        mProjectname = project_name;
    }

    /**
     * 엑셀 결과 값을 부를 때 사용
     */
    public void setOnMakeExcelResultListener(onMakeExcelResultListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created even when it will not be shown.
        mDialog = new HttpProgressDialog(mContext);
        if (isDialogEnable) {
            mDialog.show();
        }
        super.onPreExecute();
    }

    public void setDialogEnabled(boolean isEnable) {
        isDialogEnable = isEnable;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (isDialogEnable) {
            mDialog.dismiss();
        }

        // With no listener the path is dropped, although the file has still been written.
        if (mListener != null) {
            mListener.onMakeExcelResult(result);
        }
    }

    @Override
    protected String doInBackground(Object... p) {
        // Only the first argument is read, and it must be a JSONArray; any other type throws a
        // ClassCastException on the background thread.
        return make((JSONArray) p[0]);
    }

    private String make(JSONArray data_array) {

        MakeExcelMgr xls_manager = new MakeExcelMgr(mContext, mProjectname);
        // Stops before any sheet is made, since the workbook could not be created.
        if (xls_manager.getFilePath() == null) {
            return null;
        }

        for (int i = 0; i < data_array.length(); i++) {

            // A missing or mistyped key skips only the rest of the current entry; if its sheet was
            // already made, that sheet stays in the file partly filled.
            try {
                JSONObject obj = data_array.getJSONObject(i);
                boolean isChecked = obj.getBoolean("checked");

                if (isChecked) {
                    String date_str = obj.getString("reg_date");
                    // The sheet is named with the raw reg_date string; makeSheet removes any
                    // colons.
                    xls_manager.makeSheet(date_str);

                    SimpleDateFormat plainFmt = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    try {
                        // parse reads only the leading yyyy-MM-dd part and ignores trailing text
                        // such as a time. If parsing fails, c keeps the current date and time, so
                        // the title shows today.
                        c.setTime(plainFmt.parse(date_str));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String week = getWeek(c);
                    Date cur_date = c.getTime();

                    SimpleDateFormat fmt;
                    // "english" uses yyyy-MM-dd; every other language setting uses the Korean
                    // year-month-day pattern.
                    if (MainActivity.getInstance().typeLanguage.equals("english")) {
                        fmt = new SimpleDateFormat("yyyy-MM-dd");
                    } else {
                        fmt = new SimpleDateFormat("yyyy년 MM월 dd일");
                    }
                    xls_manager.writeTitle(mProjectname
                            , fmt.format(cur_date) + " " + week);

                    String _label = obj.getString("group_label");
                    String _data = obj.getString("group_data");

                    // fields are separated by "^^|^^"
                    String[] label = _label.split("\\^\\^\\|\\^\\^");
                    // Example: "a^^|^^^^|^^" splits into just ["a"], because split drops trailing
                    // empty fields.
                    String[] data = _data.split("\\^\\^\\|\\^\\^");

                    for (int j = 0; j < label.length; j++) {
                        xls_manager.writeLabel(j, label[j]);
                        // Labels decide the row count. With 3 labels and 2 data fields, row 2 gets
                        // an empty value, and extra data fields are dropped. "#$null#$" is an empty value.
                        xls_manager.writeData(j, j < data.length && !"#$null#$".equalsIgnoreCase(data[j]) ? data[j] : "");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached after the loop whether or not any entry was checked, so the workbook is always
        // written once it exists.
        xls_manager.close();

        // Null here means the write in close failed.
        return xls_manager.getFilePath();
    }

    public String getWeek(Calendar c) {
        // Calendar numbers the days from Sunday as 1 to Saturday as 7, and the cases below follow
        // that order.
        int week_idx = c.get(Calendar.DAY_OF_WEEK);

        if (MainActivity.getInstance().typeLanguage.equals("korea")) {
            switch (week_idx) {
                case 1:
                    return "일요일";
                case 2:
                    return "월요일";
                case 3:
                    return "화요일";
                case 4:
                    return "수요일";
                case 5:
                    return "목요일";
                case 6:
                    return "금요일";
                case 7:
                    return "토요일";
            }
        } else if (MainActivity.getInstance().typeLanguage.equals("english")) {
            switch (week_idx) {
                case 1:
                    return "Sunday";
                case 2:
                    return "Monday";
                case 3:
                    return "Tuesday";
                case 4:
                    return "Wednesday";
                case 5:
                    return "Thursday";
                case 6:
                    return "Friday";
                case 7:
                    return "Saturday";
            }
        }
        // Returned when typeLanguage is neither "korea" nor "english".
        return null;
    }

    /**
     * 엑셀변환 완료 후 실행될 listener.
     */
    public interface onMakeExcelResultListener {
        /**
         * Receives the file path, or null on failure; onPostExecute calls it on the UI thread.
         */
        public void onMakeExcelResult(String result);
    }
}
