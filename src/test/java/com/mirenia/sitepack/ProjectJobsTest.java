/*
 * Robolectric tests that drive the project screens from MainActivity against the stub server. They
 * cover listing own and shared projects, pull-to-refresh and the back-twice exit, adding projects
 * with a location fix, address search, coworker cards and share members, editing, read-only
 * viewing of another account's project and deleting. There is no shared session: account returns
 * {user no, token} and each server helper takes the token explicitly. Child screens are played
 * through child, which opens the screen a parent started for a result, runs the given steps, waits
 * for it to finish and hands the result back; nesting it follows screens opened from screens.
 */
package com.mirenia.sitepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirenia.sitepack.popup.DeleteProjectPopup;
import com.mirenia.sitepack.util.CryptoFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import stubs.server.StubServer;

/** Projects from the launcher: the list, adding, editing, a project shared with me, deleting. */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    /**
     * Plain password for every account made here; account sends only its SHA-256 hash.
     */
    private static final String PW = "site1234";
    /**
     * The address the tests expect for the location given to fix; seeded projects also store it
     * directly.
     */
    private static final String CITY_HALL = "서울특별시 중구 세종대로 110";

    @Test
    public void listShowsOwnAndSharedProjectsRefreshesOnPullAndExitsOnSecondBack() throws Exception {
        String me = Steps.newEmail();
        // Index 0 of each pair is the user number, index 1 the token.
        String[] mine = account(me), other = account(Steps.newEmail());
        String own = project(mine[1], "본관 신축", "&project_memo=" + Steps.enc("골조 공사"));
        // Progress 40 is what the row later shows as 40%.
        Steps.post("api/project/modify", "token=" + mine[1] + "&project_no=" + own + "&progress=40");
        // One plan makes the row's count show 1.
        Steps.post("api/plan/add", "token=" + mine[1] + "&project_no=" + own + "&floorplan_name=1F");
        // Shared with my user number, so it appears in my list as a shared project.
        project(other[1], "별관 공사", "&project_memo=" + Steps.enc("남의 메모") + "&shares=" + mine[0]);

        MainActivity main = settled(Steps.signedIn(me, PW));
        resume(main); // back on the list twice within half a second: two reloads, each answer replaces the rows
        resume(main);
        settled(main);
        // array holds exactly two projects, so the repeated reloads replaced the rows instead of
        // appending duplicates.
        assertEquals(2, main.array.size());
        // Today's ISO date with dashes turned into dots, the format the rows show.
        String today = LocalDate.now().toString().replace('-', '.');
        View row = row(main, "본관 신축");
        assertEquals("시작 " + today, text(row, R.id.tv_start_date));
        assertEquals("수정 " + today, text(row, R.id.tv_edit_date));
        assertEquals("40%", text(row, R.id.tv_status));
        assertEquals("1", text(row, R.id.tv_count));
        assertEquals("골조 공사", text(row, R.id.tv_body));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_body).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_edit).getVisibility());
        View shared = row(main, "별관 공사");
        // A shared row shows 0% progress, hides memo and edit icon, and shows the share icon.
        assertEquals("0%", text(shared, R.id.tv_status));
        assertEquals(View.GONE, shared.findViewById(R.id.layout_body).getVisibility());
        assertEquals(View.GONE, shared.findViewById(R.id.img_edit).getVisibility());
        assertEquals(View.VISIBLE, shared.findViewById(R.id.img_share).getVisibility());

        // Both new projects reach the server after the list last loaded.
        project(other[1], "주차장 증축", "&shares=" + mine[0]);
        project(mine[1], "공유 본관", "&shares=" + other[0]);
        settled(main);
        // The new shared project is not shown until a refresh.
        assertNull(find(list(main), "주차장 증축"));
        pull(main);
        row(main, "주차장 증축");
        // my own shared project now sits in the row that showed the other's: a finger on its share icon opens its plans
        View icon = row(main, "공유 본관").findViewById(R.id.img_share);
        // The icon's window position minus the list's gives its position inside the list; the tap
        // goes to the icon's centre, e.g. icon at x 300, list at 0 and width 40 give x 320.
        int[] at = new int[2], origin = new int[2];
        icon.getLocationInWindow(at);
        list(main).getLocationInWindow(origin);
        // The tap goes to the list, so the list's own touch handling decides what the finger hit.
        tap(list(main), at[0] - origin[0] + icon.getWidth() / 2f, at[1] - origin[1] + icon.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The tap opened the plan list, carrying the tapped row's project name.
        assertEquals(PlanListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("공유 본관", opened.getStringExtra("project_name"));
        // No second start, so the tap opened only the plan list and not the share view as well.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onBackPressed();
        // The first back only warns; the screen stays.
        assertEquals("뒤로 버튼을 한 번 더 누르시면 종료됩니다", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newProjectGetsAddressFromFixCoworkersByHandAndFromContactsAndShareMember() throws Exception {
        String me = Steps.newEmail(), friendEmail = Steps.newEmail();
        String[] mine = account(me), friend = account(friendEmail);
        MainActivity main = settled(Steps.signedIn(me, PW));
        main.findViewById(R.id.layout_add_project).performClick();
        child(main, (AddProjectActivity add) -> {
            // A simulated fix; the address lookup fills tv_address once it answers.
            fix(add, 37.5663, 126.9779);
            Steps.waitFor(() -> text(add, R.id.tv_address).length() > 0);
            assertEquals(CITY_HALL, text(add, R.id.tv_address));

            type(add, R.id.et_project_name, "시청 리모델링");
            // The first hand-added card, 임시, is deleted later, so the saved list starts from the
            // renamed 김현장.
            addByHand(add, "임시", "010-0000-0000");
            addByHand(add, "김현장", "010-2222-3333");
            // Item 1 of the dialog picks from the phone's contacts.
            addPerson(add, 1);
            child(add, (AddPersonActivity person) -> {
                Intent pick = Steps.started(person);
                assertEquals(Intent.ACTION_PICK, pick.getAction());
                // The contacts provider is registered just before the pick result, so it answers
                // the lookups the result triggers.
                Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
                // The picked uri ends in 12, but Contacts answers any non-e-mail query with its
                // single row, whose contact id 7 the e-mail query then matches.
                shadowOf(person).receiveResult(pick, Activity.RESULT_OK,
                        new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "12")));
                assertEquals("이협력", text(person, R.id.et_name));
                assertEquals("lee@partner.example", text(person, R.id.et_email));
                person.findViewById(R.id.btn_save).performClick();
            });
            // Deletes card 0 (임시), then renames the new card 0 (김현장) to 김반장.
            editCard(add, 0, null);
            editCard(add, 0, "김반장");
            assertEquals("김반장,이협력", cards(add));
            shareWith(add, friendEmail);
            add.findViewById(R.id.btn_save).performClick();
        });
        resume(main);
        row(main, "시청 리모델링");

        JSONObject saved = saved(mine[1], "시청 리모델링");
        assertEquals(CITY_HALL, saved.getString("project_address"));
        assertEquals("37.5663", saved.getString("lat"));
        // The coworker fields are parallel arrays in card order; the hand-added card has an empty
        // e-mail, the contact's card the address found by the e-mail query.
        assertEquals("[\"김반장\",\"이협력\"]", saved.getJSONArray("relation_name").toString());
        assertEquals("[\"010-2222-3333\",\"010-3333-4444\"]", saved.getJSONArray("relation_ph").toString());
        assertEquals("[\"\",\"lee@partner.example\"]", saved.getJSONArray("relation_email").toString());
        assertEquals("[\"\",\"\"]", saved.getJSONArray("relation_memo").toString());
        // share_info holds the friend's user number.
        assertEquals(friend[0], saved.getString("share_info"));
    }

    @Test
    public void addressSearchMovesTheMapAndATapThereNamesThePlace() throws Exception {
        String me = Steps.newEmail();
        String[] mine = account(me);
        MainActivity main = settled(Steps.signedIn(me, PW));
        main.findViewById(R.id.layout_add_project).performClick();
        child(main, (AddProjectActivity add) -> {
            add.findViewById(R.id.btn_search).performClick();
            child(add, (InputAddressActivity input) -> {
                // Saving before any place is picked is refused.
                input.findViewById(R.id.btn_save).performClick();
                assertEquals("주소를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
                type(input, R.id.et_address, "Seoul Station");
                input.findViewById(R.id.img_search).performClick();
                // Waits for the search's progress dialog to close.
                answered();
                // a tap a little up and right of the centre, where the search has put the camera
                View map = input.getSupportFragmentManager().findFragmentById(R.id.map).getView();
                tap(map, map.getWidth() / 2f + 30, map.getHeight() / 2f - 30);
                // Waits for the tap's reverse lookup to replace the typed text.
                Steps.waitFor(() -> !text(input, R.id.et_address).equals("Seoul Station"));
                assertEquals("서울특별시 중구 한강대로 405", text(input, R.id.et_address));
                input.findViewById(R.id.btn_save).performClick();
            });
            // The picked address is handed back to the add screen.
            assertEquals("서울특별시 중구 한강대로 405", text(add, R.id.tv_address));
            fix(add, 37.5663, 126.9779); // the first fix comes after the pick and leaves it
            type(add, R.id.et_project_name, "역사 보수");
            add.findViewById(R.id.btn_save).performClick();
        });
        JSONObject saved = saved(mine[1], "역사 보수");
        assertEquals("서울특별시 중구 한강대로 405", saved.getString("project_address"));
        // The saved latitude is within 0.005 of the searched place, not the later fix.
        assertEquals(37.555, Double.parseDouble(saved.getString("lat")), 0.005);
    }

    @Test
    public void addressSearchThatFindsNothingLeavesNothingToSave() throws Exception {
        String me = Steps.newEmail();
        account(me);
        MainActivity main = settled(Steps.signedIn(me, PW));
        main.findViewById(R.id.layout_add_project).performClick();
        // Opened with Steps.next rather than child, since the add screen is checked after the
        // input screen closes.
        AddProjectActivity add = Steps.next(main);
        add.findViewById(R.id.btn_search).performClick();
        child(add, (InputAddressActivity input) -> {
            type(input, R.id.et_address, "Seoul Station");
            input.findViewById(R.id.img_search).performClick();
            answered();
            // a building name in quotes, a place the lookup does not know (typed, no suggestions asked)
            ((AutoCompleteTextView) input.findViewById(R.id.et_address)).setText("Hangang-daero 416 \"Seoul Square\"", false);
            input.findViewById(R.id.img_search).performClick();
            answered();
            input.findViewById(R.id.btn_save).performClick();
            // The failed second search leaves no place to save.
            assertEquals("주소를 선택해 주세요.", ShadowToast.getTextOfLatestToast());
            // img_setting closes the input screen without a pick, so tv_address stays empty.
            input.findViewById(R.id.img_setting).performClick();
        });
        assertEquals("", text(add, R.id.tv_address));
    }

    @Test
    public void newProjectNeedsNameAndAddressAndShareSearchRefusesUnknownAndRepeatedMembers() throws Exception {
        String me = Steps.newEmail();
        account(me);
        // nanoTime gives a fresh identifier; the account registered below carries it in its email
        // field, and the share search later finds it by this value.
        String kakaoNumber = String.valueOf(System.nanoTime());
        Steps.post("api/kakao", "name=" + Steps.enc("카톡회원") + "&email=" + kakaoNumber
                + "&password=" + CryptoFunction.makeSha256(PW));
        MainActivity main = settled(Steps.signedIn(me, PW));
        main.findViewById(R.id.layout_add_project).performClick();
        AddProjectActivity add = Steps.next(main);
        // Save with no name stops at the name prompt; with a name but no address, at the address
        // prompt.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("프로젝트명을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_project_name, "주소 없는 현장");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("주소를 입력해 주세요.", ShadowToast.getTextOfLatestToast());

        // Sharing is switched on before members are added, as shareWith also does.
        add.findViewById(R.id.btn_share_on).performClick();
        add.findViewById(R.id.btn_add_share).performClick();
        child(add, (AddShareMember share) -> {
            search(share, "nobody@site.example");
            // An unknown e-mail gives the no-results text.
            assertEquals("검색결과가 없습니다.", text(share, R.id.tv_search_result));
            share.findViewById(R.id.btn_save).performClick();
            // Save with no member found is refused.
            assertEquals("공유멤버를 검색해 주세요.", ShadowToast.getTextOfLatestToast());
            search(share, kakaoNumber);
            // A found member shows its name and its identifier on two lines.
            assertEquals("카톡회원\n" + kakaoNumber, text(share, R.id.tv_search_result));
            share.findViewById(R.id.btn_save).performClick();
        });
        add.findViewById(R.id.btn_add_share).performClick();
        AddShareMember again = Steps.next(add);
        search(again, kakaoNumber);
        again.findViewById(R.id.btn_save).performClick();
        // Adding the same member twice is refused and the screen stays open.
        assertEquals("이미 추가된 멤버입니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void editProjectChangesNameCoworkersAndShareMembersAfterADeletedCard() throws Exception {
        String me = Steps.newEmail(), friendEmail = Steps.newEmail();
        String[] mine = account(me), friend = account(friendEmail);
        // Three coworkers as comma-joined parallel fields; two commas give three empty e-mails and
        // three empty memos.
        project(mine[1], "동관 보수", "&project_address=" + Steps.enc(CITY_HALL) + "&lat=37.5663&lng=126.9779"
                + "&relation_name=" + Steps.enc("갑,을,병") + "&relation_ph=" + Steps.enc("010-1111-0001,010-1111-0002,010-1111-0003")
                + "&relation_email=,,&relation_memo=,,");
        MainActivity main = settled(Steps.signedIn(me, PW));
        row(main, "동관 보수").findViewById(R.id.img_edit).performClick();
        child(main, (EditProjectActivity edit) -> {
            assertEquals("갑,을,병", cards(edit));
            // Deletes 갑, then renames 을, now first, to 을반장.
            editCard(edit, 0, null);
            editCard(edit, 0, "을반장");
            assertEquals("을반장,병", cards(edit));
            type(edit, R.id.et_project_name, "동관 보수 2차");
            shareWith(edit, friendEmail);
            edit.findViewById(R.id.btn_save).performClick();
            Steps.waitFor(edit::isFinishing);
            assertEquals("수정되었습니다.", ShadowToast.getTextOfLatestToast());
        });
        resume(main);
        row(main, "동관 보수 2차");

        JSONObject saved = saved(mine[1], "동관 보수 2차");
        assertEquals(CITY_HALL, saved.getString("project_address"));
        assertEquals("[\"을반장\",\"병\"]", saved.getJSONArray("relation_name").toString());
        // Phones follow their cards: 갑's phone is gone and 을반장 keeps 을's.
        assertEquals("[\"010-1111-0002\",\"010-1111-0003\"]", saved.getJSONArray("relation_ph").toString());
        assertEquals(friend[0], saved.getString("share_info"));
    }

    @Test
    public void projectSharedByAnotherAccountOpensReadOnly() throws Exception {
        String me = Steps.newEmail();
        String[] mine = account(me), owner = account(Steps.newEmail());
        project(owner[1], "공유 현장", "&project_address=" + Steps.enc(CITY_HALL) + "&relation_name=" + Steps.enc("정관리")
                + "&relation_ph=010-5555-6666&relation_email=&relation_memo=&shares=" + mine[0]);
        MainActivity main = settled(Steps.signedIn(me, PW));
        // The share icon starts the edit screen in share mode.
        row(main, "공유 현장").findViewById(R.id.img_share).performClick();
        Intent request = Steps.started(main);
        assertEquals("share", request.getStringExtra("type"));
        EditProjectActivity view = Steps.open(request);

        assertEquals("공유 현장", text(view, R.id.et_project_name));
        // The name cannot take focus, so it cannot be edited.
        assertFalse(view.findViewById(R.id.et_project_name).isFocusable());
        assertEquals(CITY_HALL, text(view, R.id.tv_address));
        // Every editing control is gone.
        for (int id : new int[]{R.id.btn_save, R.id.btn_delete, R.id.btn_search, R.id.btn_person, R.id.layout_memo}) {
            assertEquals(View.GONE, view.findViewById(id).getVisibility());
        }
        assertEquals("정관리", text(card(view, 0), R.id.tv_name));
        assertEquals(View.GONE, card(view, 0).findViewById(R.id.img_more).getVisibility());
        // The first share member is the viewing account, shown by e-mail with no edit icon.
        View member = ((ViewGroup) view.findViewById(R.id.layout_add_share)).getChildAt(0);
        assertEquals(me, text(member, R.id.tv_email));
        assertEquals(View.GONE, member.findViewById(R.id.img_more).getVisibility());
    }

    @Test
    public void deleteProjectFromItsEditScreen() throws Exception {
        String me = Steps.newEmail();
        String[] mine = account(me);
        project(mine[1], "철거 현장", "&project_address=" + Steps.enc(CITY_HALL));
        // A second project keeps the list non-empty after the deletion.
        project(mine[1], "남는 현장", "&project_address=" + Steps.enc(CITY_HALL));
        MainActivity main = settled(Steps.signedIn(me, PW));
        row(main, "철거 현장").findViewById(R.id.img_edit).performClick();
        child(main, (EditProjectActivity edit) -> {
            edit.findViewById(R.id.btn_delete).performClick();
            child(edit, (DeleteProjectPopup popup) -> {
                assertEquals("프로젝트 정보를 삭제하시겠습니까?\n도면 및 사진 등 모든 정보가 삭제됩니다.", text(popup, R.id.tv_delete));
                popup.findViewById(R.id.btn_ok).performClick();
            });
            assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
        });
        resume(main);
        // Waits for the body to show and the deleted row to leave, since the old row may stay
        // until the reload answers.
        Steps.waitFor(() -> main.findViewById(R.id.layout_body).isShown() && find(list(main), "철거 현장") == null);
        row(main, "남는 현장");
        // The server no longer lists the deleted project.
        assertNull(saved(mine[1], "철거 현장"));
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** What another device or an earlier session did: signs up and logs in; returns {user no, token}. */
    private static String[] account(String email) throws JSONException {
        // Starts the stub server before posting, so each test needs no separate setup.
        StubServer.start();
        // The password is hashed once and sent in all three password fields.
        String pw = CryptoFunction.makeSha256(PW);
        Steps.post("api/signup", "name=" + Steps.enc("현장") + "&email=" + Steps.enc(email) + "&password=" + pw + "&chk_password=" + pw);
        JSONObject data = new JSONObject(Steps.post("api/login", "email=" + Steps.enc(email) + "&password=" + pw)).getJSONObject("data");
        // The pair is {user no, token}.
        return new String[]{data.getString("no"), data.getString("token")};
    }

    /**
     * form is appended as is, so it must start with & and carry already-encoded values.
     */
    private static String project(String token, String name, String form) throws JSONException {
        String reply = Steps.post("api/project/add", "token=" + token + "&project_name=" + Steps.enc(name) + form);
        return new JSONObject(reply).getJSONObject("data").getString("project_no");
    }

    /** The project as the server keeps it (its list for that user), or null. */
    private static JSONObject saved(String token, String name) throws JSONException {
        // Fetches the whole list on each call and returns the first project whose name matches
        // exactly.
        JSONArray data = new JSONObject(Steps.post("api/project/list", "token=" + token)).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("project_name").equals(name)) return data.getJSONObject(i);
        }
        return null;
    }

    /**
     * Lets a screen's steps throw checked exceptions, which java.util.function types cannot.
     */
    private interface Play<T> {
        void on(T screen) throws Exception;
    }

    /** Opens the screen that parent started for a result, plays it until it finishes, hands the result back. */
    private static <T extends Activity> void child(Activity parent, Play<T> play) throws Exception {
        // The request intent is kept so the result can be routed back to the parent after the
        // child finishes.
        Intent request = Steps.started(parent);
        T screen = Steps.open(request);
        play.on(screen);
        Steps.waitFor(screen::isFinishing);
        Steps.returnResult(screen, parent, request);
    }

    /** The system brings the list back to the front once the screen above it has finished. */
    private static void resume(MainActivity main) {
        // onResume is called through instrumentation alone, leaving the rest of the lifecycle
        // untouched.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
    }

    /** Lets both loads of the list answer: onCreate's and the reload that onResume schedules 500 ms later. */
    private static MainActivity settled(MainActivity main) {
        // Advances the main looper's clock 600 ms, past the 500 ms delay, so the scheduled reload
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A further second of real time lets both replies arrive and be applied before the body
        // must also be shown.
        long quiet = System.currentTimeMillis() + 1000;
        Steps.waitFor(() -> System.currentTimeMillis() > quiet && main.findViewById(R.id.layout_body).isShown());
        return main;
    }

    private static ViewGroup list(MainActivity main) {
        // getRefreshableView gives the inner ListView, whose children are the rows.
        return ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
    }

    private static View row(MainActivity main, String title) {
        View[] found = new View[1];
        // Waits until a row with the title is on screen.
        Steps.waitFor(() -> (found[0] = find(list(main), title)) != null);
        return found[0];
    }

    private static View find(ViewGroup list, String title) {
        // Only rows currently laid out are checked, so a row scrolled out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(R.id.tv_title);
            if (t instanceof TextView && ((TextView) t).getText().toString().equals(title)) return list.getChildAt(i);
        }
        return null;
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    private static void pull(MainActivity main) {
        // Events go to the pull-to-refresh wrapper, not the inner list, since the wrapper handles
        // the pull.
        View list = main.findViewById(R.id.listview);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Twenty moves from y 40 to 420 in 20-pixel steps, 400 pixels below the down at y 20.
        for (int y = 40; y <= 420; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 420, 0));
    }

    /** The platform's location fix, as the map's my-location layer gets it. */
    private static void fix(Activity screen, double lat, double lng) {
        // The fix's time is set to now so it counts as current.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to registered listeners; idling the main looper runs
        // them.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** 관계자 추가, then the dialog's item: 0 by hand, 1 from contacts. */
    private static void addPerson(Activity project, int item) {
        project.findViewById(R.id.btn_person).performClick();
        // Clicks the item in the latest dialog, the one btn_person just showed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** 관계자 추가 → 직접 추가: name and phone typed, 등록. */
    private static void addByHand(Activity project, String name, String phone) throws Exception {
        addPerson(project, 0);
        child(project, (AddPersonActivity person) -> {
            type(person, R.id.et_name, name);
            type(person, R.id.et_phone, phone);
            person.findViewById(R.id.btn_save).performClick();
        });
    }

    /** A coworker card's edit icon, then 삭제 (name null) or a new name and 등록. */
    private static void editCard(Activity project, int index, String name) throws Exception {
        // The name is read before opening, so the edit screen's prefilled name can be checked
        // against it.
        String before = text(card(project, index), R.id.tv_name);
        card(project, index).findViewById(R.id.img_more).performClick();
        child(project, (AddPersonActivity person) -> {
            assertEquals(before, text(person, R.id.et_name));
            if (name != null) type(person, R.id.et_name, name);
            // A null name presses delete; otherwise the typed name is saved.
            person.findViewById(name == null ? R.id.btn_delete : R.id.btn_save).performClick();
        });
    }

    /** Sharing on, 공유 멤버 등록, search the member, 등록. */
    private static void shareWith(Activity project, String email) throws Exception {
        project.findViewById(R.id.btn_share_on).performClick();
        project.findViewById(R.id.btn_add_share).performClick();
        child(project, (AddShareMember share) -> {
            // Members are searched by e-mail here; the search waits for its reply.
            search(share, email);
            share.findViewById(R.id.btn_save).performClick();
        });
    }

    private static void search(AddShareMember share, String text) {
        type(share, R.id.et_search, text);
        // The search icon sends the query; answered waits for its progress dialog to close.
        share.findViewById(R.id.img_search).performClick();
        answered();
    }

    /** Waits until the progress dialog shown for a call or lookup has gone. */
    private static void answered() {
        // The dialog is taken once, right after the action, so the wait follows that dialog even
        // if another shows later.
        Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
        Steps.waitFor(() -> !progress.isShowing());
    }

    private static View card(Activity project, int index) {
        // Cards are the children of layout_add_person in display order.
        return ((ViewGroup) project.findViewById(R.id.layout_add_person)).getChildAt(index);
    }

    /** The names on the coworker cards, in order. */
    private static String cards(Activity project) {
        ViewGroup cards = project.findViewById(R.id.layout_add_person);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Names are joined by commas; three cards give e.g. 갑,을,병.
            names.append(i == 0 ? "" : ",").append(text(cards.getChildAt(i), R.id.tv_name));
        }
        return names.toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so views of any layout are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        // Returns the text as a String for plain equality checks.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The phone's contacts, as the contacts provider answers the picker's row and the e-mail query. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // E-mail queries are recognised by the /data/emails path of Email.CONTENT_URI.
            if (uri.getPath().startsWith("/data/emails")) {
                MatrixCursor emails = new MatrixCursor(new String[]{Email.DATA, Email.TYPE});
                // Only contact id 7 in the first selection argument gets an address; any other id
                // gets an empty cursor.
                if ("7".equals(args[0])) emails.addRow(new Object[]{"lee@partner.example", Email.TYPE_WORK});
                return emails;
            }
            // Every other query, including the picked phone uri, gets the one row with contact id
            // 7.
            MatrixCursor phone = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID});
            phone.addRow(new Object[]{"이협력", "010-3333-4444", 7});
            return phone;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
