/*
 * Robolectric tests that drive the plan screens end to end against the stub server. Each test
 * first seeds an account, projects, plans and pins directly over HTTP through the helpers. It then
 * signs in through the app and clicks through MainActivity, PlanListActivity, the add, edit and
 * delete plan screens and PinImageActivity, checking toasts, visibility and what the server
 * reports afterwards. The static token and userNo are shared state: signUp overwrites them, and
 * project, plan, pin and pinsOnServer all post with whichever session was set last. Camera
 * captures are played by writing a generated JPEG to the intent's EXTRA_OUTPUT file, and list rows
 * are found by searching the window's view tree for an exact text.
 */
package com.mirenia.sitepack;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirenia.sitepack.util.CryptoFunction;
import com.mirenia.sitepack.util.CustomListView;
import com.mirenia.sitepack.util.PinView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.server.StubServer;

/** Plans of a project, the quick plan list, pins on a plan and the camera-to-pin flow. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {

    /**
     * Plain password shared by every account these tests create; signUp sends only its SHA-256
     * hash, while tests pass it unhashed to Steps.signedIn.
     */
    private static final String PW = "plan1234";
    /** Session of the signed-in user, for what an earlier session put on the server. */
    private static String token;
    /**
     * Account number of the latest signUp; a test that needs an earlier account's number must copy
     * it before signing up again, because the next signUp overwrites it.
     */
    private static String userNo;

    /**
     * Plays the system's media provider, which Intent asks to index a capture's EXTRA_OUTPUT file that
     * exists already (MediaStore.scanFile, apps below targetSdk 30); it answers with the file's own uri.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The scanned path comes back as a file uri under EXTRA_STREAM, so the caller gets a
            // uri for the very file it asked to index.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready, so setupContentProvider can register
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The remaining operations are not used by the capture flow; they answer null or zero
            // only to satisfy the abstract ContentProvider contract.
            return null;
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

    /** The device's shared storage has its camera folder, and its media provider runs. */
    @Before
    public void device() {
        // mkdirs also makes missing parents; its result is ignored, so a folder left by an earlier
        // test is fine.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // Registered under MediaStore.AUTHORITY, so media store resolver calls reach MediaProvider
        // instead of finding no provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void plansAreListedAddedEditedAndDeletedSeveral() throws Exception {
        // signUp sets the shared token, so the project and plan created next belong to this
        // account.
        String email = signUp();
        String projectNo = project("도면 현장", "");
        plan(projectNo, "2층", 200, 150);
        MainActivity main = Steps.signedIn(email, PW);
        row(main, "도면 현장").performClick();
        PlanListActivity plans = Steps.next(main);
        // The seeded 2층 row must be on screen before the list is used further.
        row(plans, "2층");

        // The add button starts AddPlanActivity for a result; the request intent is kept so the
        // result can later be routed back to plans.
        plans.findViewById(R.id.layout_add_project).performClick();
        Intent request = Steps.started(plans);
        ActivityController<AddPlanActivity> adding = Robolectric.buildActivity(AddPlanActivity.class, request).setup();
        // Item 0 of the image chooser starts the camera capture intent.
        choose(0);
        Intent capture = Steps.started(adding.get());
        adding.recreate(); // the system recreates the screen while the camera app is open
        AddPlanActivity add = adding.get();
        // The intent captured before recreate is used, since the recreated screen has not started
        // a new capture; a 200x150 picture is written to its EXTRA_OUTPUT.
        camera(capture, add, 200, 150);
        ((EditText) add.findViewById(R.id.et_plan_name)).setText("1층");
        add.findViewById(R.id.btn_save).performClick();
        // Saving uploads in the background, so the test waits until the screen finishes before
        // reading the toast.
        Steps.waitFor(add::isFinishing);
        assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
        // Handing the result back through the original request lets the list reload and show the
        // new 1층 row.
        Steps.returnResult(add, plans, request);

        // The row's more icon opens the edit screen for that plan.
        row(plans, "1층").findViewById(R.id.img_more).performClick();
        request = Steps.started(plans);
        ActivityController<EditPlanActivity> editing = Robolectric.buildActivity(EditPlanActivity.class, request).setup();
        editing.get().findViewById(R.id.img_picture).performClick();
        choose(0);
        capture = Steps.started(editing.get());
        editing.recreate();
        EditPlanActivity edit = editing.get();
        // A 300x200 picture replaces the 200x150 one; the server check below expects pic_width
        // 300, showing the new picture's width was sent.
        camera(capture, edit, 300, 200);
        ((EditText) edit.findViewById(R.id.et_plan_name)).setText("1층 수정");
        edit.findViewById(R.id.btn_save).performClick();
        Steps.waitFor(edit::isFinishing);
        Steps.returnResult(edit, plans, request);
        row(plans, "1층 수정");
        // The regex needs pic_width to follow floorplan_name in the same JSON object, because
        // [^}]* cannot cross a closing brace.
        assertTrue(Steps.post("api/plan/list", "token=" + token + "&project_no=" + projectNo)
                .matches(".*\"floorplan_name\":\"1층 수정\"[^}]*\"pic_width\":\"300\".*"));

        // The setting icon opens the delete list for a result.
        plans.findViewById(R.id.img_setting).performClick();
        request = Steps.started(plans);
        DeletePlanListActivity delete = Steps.open(request);
        // Clicking two rows selects both plans, so a single delete removes several.
        row(delete, "1층 수정").performClick();
        row(delete, "2층").performClick();
        delete.findViewById(R.id.btn_delete).performClick();
        Steps.waitFor(delete::isFinishing);
        assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
        Steps.returnResult(delete, plans, request);
        // layout_space turning visible marks the empty list once both plans are gone.
        Steps.waitFor(() -> plans.findViewById(R.id.layout_space).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(Steps.post("api/plan/list", "token=" + token + "&project_no=" + projectNo)).length());
    }

    @Test
    public void planFormsAskForNamePictureAndSelection() throws Exception {
        String email = signUp();
        String projectNo = project("빈칸 현장", "");
        plan(projectNo, "지하", 200, 150);
        // A plan added with a plain form post has no picture; the edit screen is later opened on
        // it.
        Steps.post("api/plan/add", "token=" + token + "&project_no=" + projectNo + "&floorplan_name=" + Steps.enc("창고"));
        MainActivity main = Steps.signedIn(email, PW);
        row(main, "빈칸 현장").performClick();
        // Building with create alone leaves the list before onStart and onResume; the rest of the
        // lifecycle runs further down.
        ActivityController<PlanListActivity> opening = Robolectric.buildActivity(PlanListActivity.class, Steps.started(main)).create();
        PlanListActivity plans = opening.get();
        plans.findViewById(R.id.img_setting).performClick(); // before the plan list has answered
        DeletePlanListActivity early = Steps.next(plans);
        // The delete screen opened that early shows its empty-state layout.
        assertEquals(View.VISIBLE, early.findViewById(R.id.layout_space).getVisibility());
        opening.start().resume().visible();
        row(plans, "지하");

        row(plans, "창고").findViewById(R.id.img_more).performClick(); // a plan without a picture
        EditPlanActivity edit = Steps.next(plans);
        // The edit screen shows its body even for a plan without a picture.
        Steps.waitFor(() -> edit.findViewById(R.id.layout_body).getVisibility() == View.VISIBLE);

        plans.findViewById(R.id.layout_add_project).performClick();
        AddPlanActivity add = Steps.next(plans);
        // Save with no name stops at the name prompt; with a name but no picture, at the picture
        // prompt.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("도면명을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_plan_name)).setText("옥상");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("사진을 등록해 주세요.", ShadowToast.getTextOfLatestToast());

        plans.findViewById(R.id.img_setting).performClick();
        DeletePlanListActivity delete = Steps.next(plans);
        // Delete with no row selected gives the selection prompt.
        delete.findViewById(R.id.btn_delete).performClick();
        assertEquals("도면을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedProjectIsReadOnlyForItsMembers() throws Exception {
        String email = signUp();
        // The next signUp overwrites userNo, so the first account's number is kept before the
        // second account is made.
        String memberNo = userNo;
        signUp();
        // The second account now holds the token, so it owns the project and shares it with the
        // first, which then signs in as a member.
        plan(project("남의 현장", memberNo), "1층", 200, 150);
        MainActivity main = Steps.signedIn(email, PW);

        row(main, "남의 현장").performClick();
        PlanListActivity plans = Steps.next(main);
        View planRow = row(plans, "1층");
        // As a member, the plan row has no more icon and the delete-list button is hidden, though
        // it keeps its space.
        assertEquals(View.GONE, planRow.findViewById(R.id.img_more).getVisibility());
        assertEquals(View.INVISIBLE, plans.findViewById(R.id.img_setting).getVisibility());
        plans.findViewById(R.id.layout_add_project).performClick();
        // The add button still responds, but only with the no-permission toast.
        assertEquals("권한이 없습니다.", ShadowToast.getTextOfLatestToast());

        planRow.performClick();
        // Opening the plan shows its pins without the add and delete buttons.
        PinImageActivity pins = Steps.next(plans);
        assertEquals(View.GONE, pins.findViewById(R.id.img_add_location).getVisibility());
        assertEquals(View.GONE, pins.findViewById(R.id.img_del).getVisibility());

        // The camera-to-pin flow from the main screen, checked from the member's side.
        main.findViewById(R.id.img_pic).performClick();
        PinImageActivity shot = Steps.next(main);
        camera(shot, 400, 300);
        shot.findViewById(R.id.btn_select).performClick();
        Activity picker = Steps.next(shot);
        pick(row(picker, "남의 현장"));
        assertEquals("공유받은 프로젝트에는 사진을 추가할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the picker open for another choice.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void quickPlanListOpensThePlanWithItsPins() throws Exception {
        String email = signUp();
        String projectNo = project("빠른 현장", "");
        String planNo = plan(projectNo, "3층", 200, 150);
        pin(planNo, 50, 60);
        // Fourteen more small plans, B2 to B15, make fifteen plans in all.
        for (int i = 2; i <= 15; i++) {
            plan(projectNo, "B" + i, 20, 15);
        }
        MainActivity main = Steps.signedIn(email, PW);
        row(main, "빠른 현장").findViewById(R.id.layout_plan).performClick();
        Activity popup = Steps.next(main);
        row(popup, "3층");
        CustomListView list = popup.findViewById(R.id.listview);
        list.onMore(); // the user scrolls to the end of the fifteen plans
        // A fixed 1.5 s wait lets the load started by onMore answer, rather than a condition on
        // the screen.
        long settled = System.currentTimeMillis() + 1500;
        Steps.waitFor(() -> System.currentTimeMillis() > settled);
        // getCount includes footer views, so fifteen plans with one footer give 16.
        assertEquals(15 + list.getFooterViewsCount(), list.getCount());
        row(popup, "3층").performClick();
        PinImageActivity pins = Steps.next(popup);
        // Choosing a plan in the popup closes the popup.
        assertTrue(popup.isFinishing());
        PinView view = pins.findViewById(R.id.img_detail);
        // The pin is read only after the picture has loaded and the one seeded pin is present.
        Steps.waitFor(() -> view.isImageReady() && view.getPointCount() == 1);
        // The pin comes back at the same source coordinates it was seeded with, (50, 60).
        assertEquals(new PointF(50, 60), view.getPin().get(0));
    }

    @Test
    public void pinsAreAddedMovedAndDeletedByTouch() throws Exception {
        String email = signUp();
        String planNo = plan(project("핀 현장", ""), "4층", 200, 150);
        pin(planNo, 40, 40);
        MainActivity main = Steps.signedIn(email, PW);
        row(main, "핀 현장").performClick();
        PlanListActivity plans = Steps.next(main);
        row(plans, "4층").performClick();
        PinImageActivity pins = Steps.next(plans);
        PinView view = pins.findViewById(R.id.img_detail);
        Steps.waitFor(() -> view.isImageReady() && view.getPointCount() == 1);

        // Add mode: the next tap on the picture places a pin.
        pins.findViewById(R.id.img_add_location).performClick();
        // Tapping at 160.5, 40.5 in picture coordinates; the assertion below shows the server then
        // holds 160,40.
        touch(view, MotionEvent.ACTION_DOWN, 160.5f, 40.5f);
        touch(view, MotionEvent.ACTION_UP, 160.5f, 40.5f);
        Steps.waitFor(() -> view.getPointCount() == 2);
        assertEquals("40,40 160,40", pinsOnServer(planNo));

        // A down on the existing pin at 40,40 starts a move, which the app announces with a toast
        // before the move events are sent.
        touch(view, MotionEvent.ACTION_DOWN, 40, 40);
        Steps.waitFor(() -> "위치를 이동해주세요.".equals(ShadowToast.getTextOfLatestToast()));
        touch(view, MotionEvent.ACTION_MOVE, 40.5f, 120.5f);
        touch(view, MotionEvent.ACTION_UP, 40.5f, 120.5f);
        // The moved pin keeps its place first in the server's list and the new pin stays second:
        // 40,120 then 160,40.
        Steps.waitFor(() -> pinsOnServer(planNo).equals("40,120 160,40"));

        // Delete mode: tapping the pin at 160,40 asks for confirmation on a screen of its own.
        pins.findViewById(R.id.img_del).performClick();
        touch(view, MotionEvent.ACTION_DOWN, 160, 40);
        touch(view, MotionEvent.ACTION_UP, 160, 40);
        Activity ask = Steps.next(pins);
        assertEquals("마커를 삭제하시겠습니까?\n함께 기록된 사진정보도 모두 삭제됩니다.",
                ((TextView) ask.findViewById(R.id.tv_delete)).getText().toString());
        ask.findViewById(R.id.btn_ok).performClick();
        // Waits for both the confirmation to close and the view to drop to one pin.
        Steps.waitFor(() -> ask.isFinishing() && view.getPointCount() == 1);
        assertEquals("40,120", pinsOnServer(planNo));
        assertEquals(new PointF(40, 120), view.getPin().get(0));
    }

    @Test
    public void cameraPhotoIsSavedAtThePickedPin() throws Exception {
        String email = signUp();
        String planNo = plan(project("사진 현장", ""), "5층", 200, 150);
        pin(planNo, 70, 80);
        MainActivity main = Steps.signedIn(email, PW);
        // img_pic starts a capture right away; camera answers it with a 400x300 picture.
        main.findViewById(R.id.img_pic).performClick();
        PinImageActivity pins = Steps.next(main);
        camera(pins, 400, 300);

        // btn_select opens the picker for a result: a project group first, then one of its plans.
        pins.findViewById(R.id.btn_select).performClick();
        Intent request = Steps.started(pins);
        Activity picker = Steps.open(request);
        // pick is needed because the picker's rows have no click listeners of their own.
        pick(row(picker, "사진 현장"));
        pick(row(picker, "5층"));
        // Choosing a plan finishes the picker; its result loads that plan into the pin screen.
        assertTrue(picker.isFinishing());
        Steps.returnResult(picker, pins, request);
        PinView view = pins.findViewById(R.id.img_detail);
        Steps.waitFor(() -> view.isImageReady() && view.getPointCount() == 1);

        // Tapping the seeded pin at 70,80 asks whether to save the photo there; OK saves it and
        // opens that pin's photos.
        touch(view, MotionEvent.ACTION_DOWN, 70, 80);
        touch(view, MotionEvent.ACTION_UP, 70, 80);
        Activity ask = Steps.next(pins);
        ask.findViewById(R.id.btn_ok).performClick();
        Activity photos = Steps.next(ask);
        assertEquals("사진이 등록되었습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());
        // The new photo shows under the default name 이름없음.
        row(photos, "이름없음");
        // The server's photo list for the pin at 70,80 holds exactly one entry.
        JSONArray stored = rows(Steps.post("api/pin/photos", "token=" + token + "&floorplan_no=" + planNo
                + "&x_coordinate=70&y_coordinate=80&news="));
        assertEquals(1, stored.length());
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** A new account and its session (token, userNo), for what an earlier session put on the server. */
    private static String signUp() throws Exception {
        // Each signUp starts the stub server before posting, so tests need no separate setup step.
        StubServer.start();
        String email = Steps.newEmail();
        // Both password fields carry the same SHA-256 hash of PW, the value login sends too.
        Steps.post("api/signup", "name=" + Steps.enc("현장") + "&email=" + Steps.enc(email) + "&password="
                + CryptoFunction.makeSha256(PW) + "&chk_password=" + CryptoFunction.makeSha256(PW));
        JSONObject me = data(Steps.post("api/login", "email=" + Steps.enc(email) + "&password=" + CryptoFunction.makeSha256(PW)));
        // These overwrite the shared session; every later helper posts with this token.
        token = me.getString("token");
        userNo = me.getString("no");
        return email;
    }

    /**
     * shares is appended unencoded; the tests pass an empty string for unshared projects and a
     * user number to share with that user. Returns the new project_no.
     */
    private static String project(String name, String shares) throws Exception {
        return data(Steps.post("api/project/add", "token=" + token + "&project_name=" + Steps.enc(name)
                + "&shares=" + shares)).getString("project_no");
    }

    /** A plan with a picture, uploaded as the app does (multipart, field "photo"). */
    private static String plan(String projectNo, String name, int w, int h) throws Exception {
        // nanoTime makes each request's boundary distinct.
        String boundary = "plan" + System.nanoTime();
        // A plain HttpURLConnection is used because this upload is multipart rather than a
        // url-encoded form.
        HttpURLConnection c = (HttpURLConnection) new URL("http://workclient.example/api/plan/add").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            String[][] fields = {{"token", token}, {"project_no", projectNo}, {"floorplan_name", name},
                    {"pic_width", "" + w}, {"pic_height", "" + h}};
            // Each text field becomes one part: dashes, boundary, CRLF, the Content-Disposition
            // header, a blank line, the value and CRLF.
            for (String[] f : fields) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n"
                        + f[1] + "\r\n").getBytes(UTF_8));
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"plan.jpg\"\r\n\r\n")
                    .getBytes(UTF_8));
            // The JPEG has the same w x h as the pic_width and pic_height fields sent above.
            out.write(jpeg(w, h));
            // The closing delimiter starts with CRLF to end the photo part and ends with two
            // dashes to close the body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
        }
        // The new plan's number is read from the reply's data object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONObject("data")
                .getString("floorplan_no");
    }

    private static void pin(String planNo, int x, int y) {
        // Every seeded pin sends news=0 and an empty floor_title.
        Steps.post("api/pin/add", "token=" + token + "&floorplan_no=" + planNo + "&x_coordinate=" + x
                + "&y_coordinate=" + y + "&news=0&floor_title=");
    }

    /** The plan's pins as the server keeps them: "x,y x,y". */
    private static String pinsOnServer(String planNo) {
        // Any failure from the post or the JSON becomes an AssertionError, so this can run inside
        // wait conditions without a throws clause.
        try {
            JSONArray pins = rows(Steps.post("api/pin/list", "token=" + token + "&floorplan_no=" + planNo));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < pins.length(); i++) {
                // Pairs are joined by single spaces in server order; two pins give 40,40 160,40.
                out.append(i == 0 ? "" : " ").append(pins.getJSONObject(i).getString("x_coordinate"))
                        .append(',').append(pins.getJSONObject(i).getString("y_coordinate"));
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject data(String reply) throws Exception {
        // Replies wrap their payload in data; this reads it as an object.
        return new JSONObject(reply).getJSONObject("data");
    }

    private static JSONArray rows(String reply) throws Exception {
        // Same as data, for replies whose data is an array.
        return new JSONObject(reply).getJSONArray("data");
    }

    private static byte[] jpeg(int w, int h) {
        // A uniform light grey bitmap of the requested size, compressed at quality 90; the tests
        // check only its size.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Plays the camera app: writes a picture to the capture intent's EXTRA_OUTPUT and returns RESULT_OK. */
    private static void camera(Activity activity, int w, int h) throws Exception {
        // Answers the capture intent that Steps.started reports for the activity.
        camera(Steps.started(activity), activity, w, h);
    }

    /** Plays the camera app for a capture the screen asked for, maybe before the system recreated it. */
    private static void camera(Intent capture, Activity activity, int w, int h) throws Exception {
        // Fails at once if the screen started anything other than an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The file is taken from EXTRA_OUTPUT, so the picture lands where the screen will read it.
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(w, h));
        }
        // The result carries no data intent; the screen must read the picture from the file it
        // named.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // Idling the main looper runs the screen's handling of the result before the toast check.
        shadowOf(Looper.getMainLooper()).idle();
        // The save-failure toast must not have shown.
        assertFalse(ShadowToast.showedToast("이미지를 저장하는데 실패했습니다."));
    }

    /** Picks an entry of the image chooser dialog once it shows. */
    private static void choose(int which) {
        // Only a showing dialog that is not a progress dialog counts, so a spinner shown first is
        // not clicked instead.
        Steps.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** A touch on the plan at a source (picture) point, as the finger would give it in view coordinates. */
    private static void touch(PinView view, int action, float sx, float sy) {
        // sourceToViewCoord maps picture coordinates through the view's current scale and offset,
        // so tests use the same coordinates the server stores.
        PointF p = view.sourceToViewCoord(new PointF(sx, sy));
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, p.x, p.y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, returning it to MotionEvent's pool.
        event.recycle();
    }

    /** Taps a row of an expandable list (it has no click listeners of its own). */
    private static void pick(View row) {
        // The row's parent is the list; performItemClick with the row's position and id reaches
        // the list's item listener the way a tap would.
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The list row that shows the text, once the screen has it. */
    private static View row(Activity activity, String text) {
        // A one-element array lets the lambda store the found view, since a captured local must be
        // effectively final.
        View[] found = new View[1];
        Steps.waitFor(() -> (found[0] = row(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    private static View row(View view, String text) {
        // Only visible groups are searched; a hidden view or a leaf yields null, so rows behind a
        // gone layout never match.
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Directly under an AdapterView each child is a whole row, returned if any text inside
            // it matches; anywhere else the search goes one level deeper.
            View found = view instanceof AdapterView ? (shows(child, text) ? child : null) : row(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            // The text must match exactly; contentEquals compares the CharSequence without
            // converting it first.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first: the first descendant showing the text decides.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
