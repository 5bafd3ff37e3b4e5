/*
 * Drives the app's work-diary screens end to end under Robolectric. Each test signs in a fresh
 * account through Steps, then seeds projects and diaries straight through the server API with a
 * token from api/login. It calls resume so the main project list reloads and shows the seeded
 * project. openList taps that project's row to reach WorkDiaryListActivity, and the tests then
 * click views, wait for busy dialogs and toasts, and pass activity results back with
 * Steps.returnResult. Results are checked in the UI and, where the app writes data, again on the
 * server or in the exported .xls read with jxl.
 */
package com.mirenia.sitepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirenia.sitepack.util.CryptoFunction;
import com.mirenia.sitepack.workdiary.WorkDiaryListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** Work diary: its labels, the list by month, write / modify / delete / export, and the project's progress. */
@RunWith(RobolectricTestRunner.class)
public class WorkDiaryJobsTest {

    /**
     * Used both for the UI sign-in and for the API logins; login hashes it with SHA-256 before
     * sending, so one value serves both paths.
     */
    private static final String PW = "pw1234";
    /**
     * Joins several labels, or several values, into one group_label or group_data field; the
     * export test builds a two-label diary this way.
     */
    private static final String SEP = "^^|^^";

    @Test
    public void diaryLabelsAreEditedAndSaved() {
        // A fresh account, so the label table starts from the three labels asserted below.
        MainActivity main = Steps.signedIn(Steps.newEmail(), PW);
        main.findViewById(R.id.img_setting).performClick();
        Activity setting = Steps.next(main);
        setting.findViewById(R.id.btn_diary).performClick();
        Activity labels = Steps.next(setting);
        ViewGroup table = labels.findViewById(R.id.table_view);
        assertEquals(Arrays.asList("날씨", "작업내용", "특이사항"), labelTexts(table));

        // The last child is the "+ 항목추가" row that labelTexts skips; clicking it starts the add
        // popup.
        table.getChildAt(table.getChildCount() - 1).performClick();
        Intent add = Steps.started(labels);
        Activity popup = Steps.open(add);
        // With an empty name the popup must only toast and stay open, so validation runs before it
        // finishes.
        popup.findViewById(R.id.btn_ok).performClick();
        assertEquals("항목 이름을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isFinishing());
        ((EditText) popup.findViewById(R.id.et_title)).setText("투입인원");
        popup.findViewById(R.id.btn_ok).performClick();
        // Hands the popup's result to labels for the add request; without this the new label would
        // never reach the table.
        Steps.returnResult(popup, labels, add);

        table.getChildAt(0).findViewById(R.id.tv_title).performClick();
        Intent modify = Steps.started(labels);
        popup = Steps.open(modify);
        EditText name = popup.findViewById(R.id.et_title);
        assertEquals("날씨", name.getText().toString());
        name.setText("기상");
        popup.findViewById(R.id.btn_ok).performClick();
        Steps.returnResult(popup, labels, modify);

        // Checking row 1 ("작업내용") and deleting leaves the renamed first row, the untouched "특이사항"
        // and the added label last.
        table.getChildAt(1).findViewById(R.id.img_check).performClick();
        labels.findViewById(R.id.img_setting).performClick();
        confirm("선택한 라벨을 삭제하시겠습니까?");
        assertEquals(Arrays.asList("기상", "특이사항", "투입인원"), labelTexts(table));

        // Reopening from setting after the save shows the labels persisted rather than living only
        // in that screen.
        labels.findViewById(R.id.btn_save).performClick();
        Steps.waitFor(labels::isFinishing);
        setting.findViewById(R.id.btn_diary).performClick();
        table = Steps.next(setting).findViewById(R.id.table_view);
        assertEquals(Arrays.asList("기상", "특이사항", "투입인원"), labelTexts(table));
    }

    @Test
    public void diariesAreListedByMonth() throws Exception {
        String email = Steps.newEmail();
        MainActivity main = Steps.signedIn(email, PW);
        String token = token(email);
        // One diary dated today in a new project; resume makes main reload so the project row
        // exists before openList looks for it.
        diary(token, project(token, "월별 현장", "", ""), "날씨", "맑음");
        resume(main);
        WorkDiaryListActivity list = openList(main, "월별 현장");
        assertEquals(Arrays.asList(today()), rows(list, 1));

        EditText year = list.findViewById(R.id.et_year);
        EditText month = list.findViewById(R.id.et_month);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // An empty year only toasts; per the note below, the list is also emptied.
        year.setText("");
        list.findViewById(R.id.btn_list).performClick();
        assertEquals("년도를 입력하세요.", ShadowToast.getTextOfLatestToast());
        rows(list, 0); // the lookup emptied the list's data, and the list shows it
        year.setText(String.valueOf(thisYear));
        month.setText("");
        list.findViewById(R.id.btn_list).performClick();
        assertEquals("월을 입력하세요.", ShadowToast.getTextOfLatestToast());

        // Calendar.MONTH is zero-based, so the third month of the year gives 2 and the +1 makes
        // "3".
        month.setText(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1));
        // The same month one year back has no diaries, so the list is empty and tv_empty shows.
        // Going back to this year brings today's row back, showing the lookup uses both fields.
        year.setText(String.valueOf(thisYear - 1));
        list.findViewById(R.id.btn_list).performClick();
        assertEquals(0, rows(list, 0).size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());
        year.setText(String.valueOf(thisYear));
        list.findViewById(R.id.btn_list).performClick();
        assertEquals(Arrays.asList(today()), rows(list, 1));
    }

    @Test
    public void todaysDiaryIsWrittenThenModifiedAndViewed() throws Exception {
        String email = Steps.newEmail();
        MainActivity main = Steps.signedIn(email, PW);
        project(token(email), "작성 현장", "", "");
        resume(main);
        WorkDiaryListActivity list = openList(main, "작성 현장");
        // The new project has no diaries yet, so the list waits for zero rows.
        rows(list, 0);

        // With no diary of today, component_add opens a writer with the default labels. The second
        // tap, once today's diary exists, opens that diary with its saved values and layout_bot
        // visible.
        list.findViewById(R.id.component_add).performClick();
        Intent write = Steps.started(list);
        Activity writer = Steps.open(write);
        ViewGroup table = writer.findViewById(R.id.table_view);
        assertEquals(Arrays.asList("날씨", "작업내용", "특이사항"), labelTexts(table));
        value(table, 0).setText("맑음");
        value(table, 1).setText("기초 타설");
        writer.findViewById(R.id.btn_modi).performClick();
        // The save finishes the writer only after it completes, so the test waits before returning
        // the result that refreshes the list.
        Steps.waitFor(writer::isFinishing);
        Steps.returnResult(writer, list, write);
        assertEquals(Arrays.asList(today()), rows(list, 1));

        list.findViewById(R.id.component_add).performClick();
        Intent modify = Steps.started(list);
        Activity detail = Steps.open(modify);
        table = detail.findViewById(R.id.table_view);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_bot).getVisibility());
        assertEquals("기초 타설", value(table, 1).getText().toString());
        // Row 2 ("특이사항") was left blank when writing and comes back as an empty string.
        assertEquals("", value(table, 2).getText().toString());
        value(table, 2).setText("우천 대비");
        detail.findViewById(R.id.btn_modi).performClick();
        Steps.waitFor(detail::isFinishing);
        Steps.returnResult(detail, list, modify);
        rows(list, 1);

        // Tapping the date opens a read-only view: layout_bot and the editable et_memo are gone,
        // values sit in tv_body, and tv_fix_data_1 holds the project name.
        rowView(list, 0).findViewById(R.id.et_label_name).performClick();
        Activity view = Steps.next(list);
        table = view.findViewById(R.id.table_view);
        assertEquals(View.GONE, view.findViewById(R.id.layout_bot).getVisibility());
        assertEquals(View.GONE, table.getChildAt(0).findViewById(R.id.et_memo).getVisibility());
        assertEquals(Arrays.asList("맑음", "기초 타설", "우천 대비"), Arrays.asList(text(table, 0), text(table, 1), text(table, 2)));
        assertEquals("작성 현장", ((TextView) view.findViewById(R.id.tv_fix_data_1)).getText().toString());
    }

    @Test
    public void checkedDiariesAreDeleted() throws Exception {
        String email = Steps.newEmail();
        MainActivity main = Steps.signedIn(email, PW);
        String token = token(email);
        String projectNo = project(token, "삭제 현장", "", "");
        // Two diaries of today, "비" registered before "맑음".
        diary(token, projectNo, "날씨", "비");
        diary(token, projectNo, "날씨", "맑음");
        resume(main);
        WorkDiaryListActivity list = openList(main, "삭제 현장");
        rows(list, 2);

        // Delete with nothing checked only toasts.
        list.findViewById(R.id.img_del).performClick();
        assertEquals("작업 일지를 선택하세요.", ShadowToast.getTextOfLatestToast());
        // Deleting the first row leaves "맑음" on the server, so row 0 was the "비" diary.
        rowView(list, 0).findViewById(R.id.img_check0).performClick();
        list.findViewById(R.id.img_del).performClick();
        confirm("선택한 항목을 삭제하시겠습니까?");
        rows(list, 1);

        // Checked on the server as well, not only in the list.
        JSONArray left = serverDiaries(token, projectNo);
        assertEquals(1, left.length());
        assertEquals("맑음", left.getJSONObject(0).getString("group_data"));
    }

    @Test
    public void checkedDiariesAreExportedToExcelAndMailedToCoworkers() throws Exception {
        String email = Steps.newEmail();
        MainActivity main = Steps.signedIn(email, PW);
        String token = token(email);
        // Names and emails are comma-separated in matching order; the chooser's recipients below
        // come from these emails.
        String projectNo = project(token, "엑셀 현장", "김반장,이기사", "kim@site.example,lee@site.example");
        diary(token, projectNo, "날씨" + SEP + "작업내용", "맑음" + SEP + "철근 배근");
        Thread.sleep(1100); // a sheet is named after its diary's time, to the second
        diary(token, projectNo, "날씨" + SEP + "작업내용", "흐림" + SEP + "#$null#$"); // an empty 작업내용, as the app saves it
        resume(main);
        WorkDiaryListActivity list = openList(main, "엑셀 현장");
        rows(list, 2);

        // Send with nothing checked only toasts.
        list.findViewById(R.id.img_send).performClick();
        assertEquals("작업 일지를 선택하세요.", ShadowToast.getTextOfLatestToast());
        rowView(list, 0).findViewById(R.id.img_check0).performClick();
        rowView(list, 1).findViewById(R.id.img_check0).performClick();
        list.findViewById(R.id.img_send).performClick();

        // The export wraps an ACTION_SEND_MULTIPLE mail in a chooser titled "메일 보내기".
        Intent chooser = Steps.started(list);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("메일 보내기", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(Arrays.asList("kim@site.example", "lee@site.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first stream is the workbook under SITEPACK/WorkDaily, named after the project plus
        // "_".
        File xls = new File(files.get(0).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SITEPACK/WorkDaily").getPath(), xls.getParent());
        assertTrue(xls.getName(), xls.getName().startsWith("엑셀 현장_") && xls.getName().endsWith(".xls"));

        JSONArray diaries = serverDiaries(token, projectNo);
        Workbook book = Workbook.getWorkbook(xls);
        // One sheet per checked diary, in the server's list order.
        assertEquals(2, book.getNumberOfSheets());
        String[][] values = {{"맑음", "철근 배근"}, {"흐림", ""}};
        for (int i = 0; i < 2; i++) {
            Sheet sheet = book.getSheet(i);
            // A sheet's name is the diary's reg_date with colons removed, so a reg_date ending
            // "09:05:07" gives a name ending "090507".
            assertEquals(diaries.getJSONObject(i).getString("reg_date").replace(":", ""), sheet.getName());
            // Cell (1,3) holds the project name, and (1,4) starts with today as yyyy년 MM월 dd일.
            assertEquals("엑셀 현장", sheet.getCell(1, 3).getContents());
            assertTrue(sheet.getCell(1, 4).getContents().startsWith(new SimpleDateFormat("yyyy년 MM월 dd일").format(Calendar.getInstance().getTime())));
            // Labels sit in column 0 and values in column 1 from row 6 on; the "#$null#$" value
            // exports as an empty cell.
            assertEquals(Arrays.asList("날씨", values[i][0], "작업내용", values[i][1]), Arrays.asList(sheet.getCell(0, 6).getContents(),
                    sheet.getCell(1, 6).getContents(), sheet.getCell(0, 7).getContents(), sheet.getCell(1, 7).getContents()));
        }
        book.close();
    }

    @Test
    public void exportWhoseFileCannotBeMadeSaysSo() throws Exception {
        String email = Steps.newEmail();
        MainActivity main = Steps.signedIn(email, PW);
        String token = token(email);
        diary(token, project(token, "1/2공구 현장", "", ""), "날씨", "맑음"); // its file name names a folder that is not there
        resume(main);
        WorkDiaryListActivity list = openList(main, "1/2공구 현장");
        rows(list, 1);
        rowView(list, 0).findViewById(R.id.img_check0).performClick();
        list.findViewById(R.id.img_send).performClick();
        // The toast is waited for instead of asserted at once; the export's failure shows only
        // there.
        Steps.waitFor(() -> "엑셀 파일을 만들 수 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // No chooser was started, so nothing goes to mail after the failure.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void progressIsSavedOnLeavingAndShownInTheList() throws Exception {
        String email = Steps.newEmail();
        MainActivity main = Steps.signedIn(email, PW);
        project(token(email), "진행 현장", "", "");
        resume(main);
        WorkDiaryListActivity list = openList(main, "진행 현장");
        // The project was created with progress=0, so the list opens at "0%".
        assertEquals("0%", ((TextView) list.findViewById(R.id.tv_percent)).getText().toString());

        // Choosing img_pg3 shows 60% at once, before anything is saved.
        list.findViewById(R.id.img_pg3).performClick();
        assertEquals("60%", ((TextView) list.findViewById(R.id.tv_percent)).getText().toString());
        ((EditText) list.findViewById(R.id.et_memo)).setText("골조 공사중");
        // Leaving sends progress and memo; the main row's tv_status then reads "60%".
        leave(main, list);
        Steps.waitFor(() -> "60%".equals(((TextView) row(main, "진행 현장").findViewById(R.id.tv_status)).getText().toString()));

        // Reopening shows the saved memo, with img_pg3 selected and img_pg4, a higher step, not
        // selected.
        list = openList(main, "진행 현장");
        assertEquals("골조 공사중", ((EditText) list.findViewById(R.id.et_memo)).getText().toString());
        assertTrue(list.findViewById(R.id.img_pg3).isSelected());
        assertFalse(list.findViewById(R.id.img_pg4).isSelected());
    }

    @Test
    public void sharedProjectProgressIsReadOnly() throws Exception {
        String email = Steps.newEmail();
        String owner = Steps.newEmail();
        MainActivity main = Steps.signedIn(email, PW);
        // The user's own "no" from login is passed as shares, so the owner's project appears in
        // this user's list.
        String myNo = login(email).getString("no");
        // Signup sends both password and chk_password hashed the same way login hashes them.
        Steps.post("api/signup", "name=" + Steps.enc("소유자") + "&email=" + Steps.enc(owner) + "&password=" + CryptoFunction.makeSha256(PW)
                + "&chk_password=" + CryptoFunction.makeSha256(PW));
        String ownerToken = token(owner);
        Steps.post("api/project/add", "token=" + ownerToken + "&project_name=" + Steps.enc("공유 현장") + "&progress=40&progress_memo="
                + Steps.enc("기초 완료") + "&shares=" + myNo);
        resume(main);

        WorkDiaryListActivity list = openList(main, "공유 현장");
        // For a shared project the memo editor is hidden and tv_memo shows the owner's memo;
        // tapping img_pg5 leaves the percentage at 40%.
        assertEquals(View.GONE, list.findViewById(R.id.et_memo).getVisibility());
        assertEquals("기초 완료", ((TextView) list.findViewById(R.id.tv_memo)).getText().toString());
        list.findViewById(R.id.img_pg5).performClick();
        assertEquals("40%", ((TextView) list.findViewById(R.id.tv_percent)).getText().toString());
        // Leaving still sends a save; the log check below and the owner's project list show the
        // progress and memo unchanged.
        leave(main, list);
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream() // what was sent keeps the memo shown
                .anyMatch(log -> log.msg.startsWith("params = > ") && log.msg.contains("progress_memo=기초 완료")));

        JSONObject project = new JSONObject(Steps.post("api/project/list", "token=" + ownerToken)).getJSONArray("data").getJSONObject(0);
        assertEquals("40", project.getString("progress"));
        assertEquals("기초 완료", project.getString("progress_memo"));
    }

    // ---------------------------------------------------------------------------------------------

    private static JSONObject login(String email) throws Exception {
        // The reply's data object carries both the token and the user's "no".
        String reply = Steps.post("api/login", "email=" + Steps.enc(email) + "&password=" + CryptoFunction.makeSha256(PW));
        return new JSONObject(reply).getJSONObject("data");
    }

    private static String token(String email) throws Exception {
        return login(email).getString("token");
    }

    /** What an earlier session made: a project with these coworkers; returns its project_no. */
    private static String project(String token, String name, String coworkers, String emails) throws Exception {
        // relation_ph and relation_memo get only the commas of coworkers: "김반장,이기사" gives ",", two
        // empty slots, while "" gives "".
        String reply = Steps.post("api/project/add", "token=" + token + "&project_name=" + Steps.enc(name) + "&relation_name="
                + Steps.enc(coworkers) + "&relation_email=" + Steps.enc(emails) + "&relation_ph=" + coworkers.replaceAll("[^,]", "")
                + "&relation_memo=" + coworkers.replaceAll("[^,]", "") + "&progress=0&progress_memo=&shares=");
        // project_no is read from the reply's data object and used in later calls.
        return new JSONObject(reply).getJSONObject("data").getString("project_no");
    }

    /** What an earlier session wrote: a diary of today. */
    private static void diary(String token, String projectNo, String labels, String values) {
        // Every seeded diary has the same subject; labels and values are URL-encoded with
        // Steps.enc.
        Steps.post("api/workdaily/register", "token=" + token + "&project_no=" + projectNo + "&subject=" + Steps.enc("공사작업일지")
                + "&group_label=" + Steps.enc(labels) + "&group_data=" + Steps.enc(values));
    }

    private static JSONArray serverDiaries(String token, String projectNo) throws Exception {
        // search_date is the current month as yyyy-MM, which holds the diaries seeded today.
        String month = new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime());
        String reply = Steps.post("api/workdaily/list", "project_no=" + projectNo + "&token=" + token + "&search_date=" + month);
        return new JSONObject(reply).getJSONObject("data").getJSONArray("list_data");
    }

    /** The project's row in the main list, once the list shows it. */
    private static View row(MainActivity main, String name) {
        // PullToRefreshListView wraps a ListView; getRefreshableView gives the one holding the
        // rows.
        ListView listView = ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
        // A one-element array lets the lambda hand the matching row out, since captured locals
        // must be effectively final.
        View[] found = new View[1];
        Steps.waitFor(() -> {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View row = listView.getChildAt(i);
                TextView title = row.findViewById(R.id.tv_title);
                // Rows without layout_status are skipped, so only project rows with that name
                // match.
                if (row.findViewById(R.id.layout_status) != null && name.equals(title.getText().toString())) {
                    // Stores the row and yields true, which ends the wait.
                    return (found[0] = row) != null;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the row's "공사현황" and opens the work-diary list it starts. */
    private static WorkDiaryListActivity openList(MainActivity main, String name) {
        row(main, name).findViewById(R.id.layout_status).performClick();
        return Steps.next(main);
    }

    /** Back from the diary list: it closes once the save it sends returns, hands its result back, the list comes to the front. */
    private static void leave(MainActivity main, WorkDiaryListActivity list) {
        // Back does not finish the list at once; it finishes only after the save it sent returns,
        // with RESULT_OK.
        list.findViewById(R.id.img_back).performClick();
        assertFalse(list.isFinishing());
        Steps.waitFor(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The busy dialog must be hidden before the result is handed to main.
        Steps.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The list's own intent serves as the request whose result main receives.
        Steps.returnResult(list, main, list.getIntent());
        resume(main);
    }

    /** The system's part when the project list comes to the front again (it reloads on resume). */
    private static void resume(MainActivity main) {
        // Robolectric's instrumentation runs pause then resume, which is where main reloads its
        // list.
        Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnResume(main);
    }

    /** Waits until the server answered and the diary list shows n rows; returns their dates. */
    private static List<String> rows(WorkDiaryListActivity list, int n) {
        ListView listView = list.findViewById(R.id.list_view);
        Steps.waitFor(() -> {
            // The wait needs both the busy dialog gone and exactly n rows, so a row count left
            // over from before a request cannot end it early.
            Dialog busy = ShadowDialog.getLatestDialog();
            return (busy == null || !busy.isShowing()) && listView.getChildCount() == n;
        });
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each row's date is the text of its et_label_name.
            dates.add(((TextView) rowView(list, i).findViewById(R.id.et_label_name)).getText().toString());
        }
        return dates;
    }

    private static View rowView(WorkDiaryListActivity list, int i) {
        // getChildAt reaches only rows currently laid out, which covers the few rows these tests
        // make.
        return ((ListView) list.findViewById(R.id.list_view)).getChildAt(i);
    }

    private static String today() {
        // yyyy-MM-dd is the form the list rows show their dates in.
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    /** The label texts of a label table (the settings table's last row is "+ 항목추가"). */
    private static List<String> labelTexts(ViewGroup table) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            String text = ((TextView) table.getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
            // Skipping "+ 항목추가" lets this helper read the writer's table too.
            if (!text.equals("+ 항목추가")) texts.add(text);
        }
        return texts;
    }

    private static EditText value(ViewGroup table, int row) {
        // et_memo is the editable value of a row in the writer and modify screens.
        return table.getChildAt(row).findViewById(R.id.et_memo);
    }

    private static String text(ViewGroup table, int row) {
        // tv_body holds a row's value in the read-only view.
        return ((TextView) table.getChildAt(row).findViewById(R.id.tv_body)).getText().toString();
    }

    /** Answers the confirm dialog (MsgDialog) that shows the message with OK. */
    private static void confirm(String message) {
        // Takes the latest dialog as the confirm, checks its message, taps OK and waits until it
        // is dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        Steps.waitFor(() -> !dialog.isShowing());
    }
}
