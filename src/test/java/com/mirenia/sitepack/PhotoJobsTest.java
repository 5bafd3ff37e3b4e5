/*
 * Robolectric tests that drive the app's photo screens end to end against StubServer and the
 * LaserMeter stub. Site seeds an account over HTTP before the device signs in: a project, a plan
 * image, one pin and its photos. It later reads the server's photos and distance lines back as
 * short strings for the asserts. Measuring builds on Site: it opens a photo, picks the meter from
 * the scan list and runs the Bluetooth service by hand. openPin, shown, find, tap, swipeLeft and
 * frame supply the navigation, view lookup, touch and drawing, while Steps handles the activity
 * hand-offs.
 */
package com.mirenia.sitepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenia.sitepack.bluetooth.BluetoothLeService;
import com.mirenia.sitepack.bluetooth.DeviceScanActivity;
import com.mirenia.sitepack.popup.DistancePopup;
import com.mirenia.sitepack.util.CryptoFunction;
import com.mirenia.sitepack.util.PinInnerView;
import com.mirenia.sitepack.util.PinView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import stubs.meter.LaserMeter;
import stubs.server.StubServer;

/** Photos at a pin, the photo pager and distances measured on a photo, from the signed-in project list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest {

    /**
     * Plain password given to Steps.signedIn; Site sends its SHA-256 from
     * CryptoFunction.makeSha256 as both password and chk_password.
     */
    private static final String PW = "pw1234";
    /**
     * Image-pixel position of the one pin on the plan; Site posts it when adding the pin and
     * listing photos, and openPin taps it after converting with sourceToViewCoord.
     */
    private static final int PIN_X = 60, PIN_Y = 40;

    @Test
    public void photosAtAPinAreListedAddedRenamedAndDeleted() throws Exception {
        String email = Steps.newEmail();
        // The account and its seeded photo exist before sign-in, so the list opened by openPin
        // already holds that photo's row.
        Site site = new Site(email, "기둥");
        MainActivity main = Steps.signedIn(email, PW);
        InnerPlanListActivity inner = openPin(main, site);
        shown(inner, "기둥");

        // The started intent is kept so Steps.returnResult can later hand the add screen's answer
        // back to the list.
        inner.findViewById(R.id.layout_add_project).performClick();
        Intent addIntent = Steps.started(inner);
        AddInnerPlanActivity add = Steps.open(addIntent);
        // A one-element array lets the lambda store the dialog it checks; ProgressDialog is
        // excluded because it extends AlertDialog, so a loading dialog could otherwise be taken
        // for the chooser.
        AlertDialog[] chooser = new AlertDialog[1];
        Steps.waitFor(() -> (chooser[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && chooser[0].isShowing()
                && !(chooser[0] instanceof ProgressDialog));
        // Item 0 leads to the camera: camera() asserts the next intent is ACTION_IMAGE_CAPTURE.
        shadowOf(chooser[0]).clickOnItem(0);
        camera(add, Steps.started(add));
        ((EditText) add.findViewById(R.id.et_plan_name)).setText("슬래브");
        ((EditText) add.findViewById(R.id.et_plan_memo)).setText("3층 타설");
        add.findViewById(R.id.btn_save).performClick();
        // Saving uploads the photo, and the screen finishes only after that; the toast is checked
        // once it has finished.
        Steps.waitFor(add::isFinishing);
        assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
        // Delivering the result to the list is what makes it show the new row.
        Steps.returnResult(add, inner, addIntent);
        shown(inner, "슬래브");
        // Each entry is name/memo, so the seeded photo with an empty memo reads "기둥/".
        assertEquals("[기둥/, 슬래브/3층 타설]", site.photos());

        // The title bar opens a separate screen that edits the pin's title; the change must show
        // both on the list and in the server's pin record.
        inner.findViewById(R.id.layout_title).performClick();
        Intent renameIntent = Steps.started(inner);
        Activity rename = Steps.open(renameIntent);
        ((EditText) rename.findViewById(R.id.et_location)).setText("A동 북측");
        rename.findViewById(R.id.btn_ok).performClick();
        Steps.waitFor(rename::isFinishing);
        Steps.returnResult(rename, inner, renameIntent);
        assertEquals("A동 북측", ((TextView) inner.findViewById(R.id.layout_title).findViewById(R.id.tv_title)).getText().toString());
        // The pin added by Site is the first entry of api/pin/list, so its floor_title holds the
        // new title.
        assertEquals("A동 북측", site.call("api/pin/list", "").getJSONArray("data").getJSONObject(0).getString("floor_title"));

        // img_delete1 is looked up inside the row that shows the photo's name, so only that photo
        // is targeted; it opens a confirmation screen.
        shown(inner, "기둥").findViewById(R.id.img_delete1).performClick();
        Intent deleteIntent = Steps.started(inner);
        Activity delete = Steps.open(deleteIntent);
        delete.findViewById(R.id.btn_ok).performClick();
        Steps.waitFor(delete::isFinishing);
        Steps.returnResult(delete, inner, deleteIntent);
        // find matches only shown views, so this waits until the reloaded list no longer shows the
        // deleted name.
        Steps.waitFor(() -> find(inner.getWindow().getDecorView(), "기둥") == null);
        shown(inner, "슬래브");
        assertEquals("[슬래브/3층 타설]", site.photos());
    }

    @Test
    public void photoPagerSwipesToTheNextPhotoAndEditsItsNameAndMemo() throws Exception {
        String email = Steps.newEmail();
        // Two photos are seeded so the pager has a second page to swipe to.
        Site site = new Site(email, "기둥", "이름없음");
        MainActivity main = Steps.signedIn(email, PW);
        InnerPlanListActivity inner = openPin(main, site);

        // layout1 is the row's clickable body; it opens the photo pager at that photo.
        shown(inner, "기둥").findViewById(R.id.layout1).performClick();
        Intent detailIntent = Steps.started(inner);
        DetailInnerActivity detail = Steps.open(detailIntent);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        View first = page(pager, 0);
        assertEquals("기둥", text(first, R.id.tv_title));
        // The swipe is sent only after the first page's image has loaded.
        Steps.waitFor(((PinInnerView) first.findViewById(R.id.img_detail))::isImageReady);

        // swipeLeft drags across 80% of the pager's width, enough to move to page 1.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        View second = page(pager, 1);
        assertEquals("이름없음", text(second, R.id.tv_title));

        second.findViewById(R.id.img_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.et_title);
        // The second photo's edit dialog opens with an empty name field even though its page title
        // shows a name.
        assertEquals("", name.getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        // An empty name is refused with a toast, and the dialog stays open for the next attempt.
        assertEquals("제목을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        name.setText("보 균열");
        ((EditText) dialog.findViewById(R.id.et_memo)).setText("폭 0.3mm");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The dialog saves and closes asynchronously, so the page texts are checked only after it
        // is gone.
        Steps.waitFor(() -> !dialog.isShowing());
        assertEquals("보 균열", text(second, R.id.tv_title));
        assertEquals("폭 0.3mm", text(second, R.id.tv_memo));
        assertEquals("[기둥/, 보 균열/폭 0.3mm]", site.photos());

        // Back returns the pager's result, and the list then shows the edited name.
        detail.onBackPressed();
        Steps.returnResult(detail, inner, detailIntent);
        shown(inner, "보 균열");
    }

    @Test
    public void distanceIsMeasuredWithTheMeterSavedDrawnEditedAndDeleted() throws Exception {
        // Measuring leaves the photo in measuring mode with the meter picked and subscribed.
        Measuring m = new Measuring();
        PinInnerView photo = m.photo;
        // The half-pixel taps come back from the server as whole numbers, 50,50-250,150.
        line(m, 50.5f, 50.5f, 250.5f, 150.5f);
        // The popup shows "0m" before any reading; 3.25 is sent and saved as "3.250m".
        measure(m, 3.25, "0m");
        assertEquals("[50,50-250,150 3.250m]", m.site.lines());
        // Drawing once runs onDraw; the view's distance and label-center lists are read after
        // that.
        frame(photo);
        assertEquals("[3.250m]", photo.getDistanceArray().toString());
        assertEquals(1, photo.getCenterArray().size());

        // (150, 100) is the line's midpoint, ((50+250)/2, (50+150)/2), where its label is tapped;
        // the popup opens with the stored 3.250m and the new reading replaces it.
        tap(photo, photo.sourceToViewCoord(new PointF(150, 100)));
        measure(m, 4.5, "3.250m");
        assertEquals("[50,50-250,150 4.500m]", m.site.lines());

        frame(photo);
        // The same label tapped again opens the popup once more, this time to delete the line.
        tap(photo, photo.sourceToViewCoord(new PointF(150, 100)));
        Intent popupIntent = Steps.started(m.detail);
        DistancePopup popup = Steps.open(popupIntent);
        popup.findViewById(R.id.btn_delete).performClick();
        Steps.waitFor(popup::isFinishing);
        Steps.returnResult(popup, m.detail, popupIntent);
        assertEquals("[]", m.site.lines());
        // The delete empties both the server's lines and the view's own list.
        assertEquals("[]", photo.getDistanceArray().toString());
    }

    @Test
    public void measuringRefusesTapsOutsideThePhotoAndDeleteDropsAnUnsavedLineEvenAfterAnEdit() throws Exception {
        Measuring m = new Measuring();
        PinInnerView photo = m.photo;
        // The test expects (half width, 1) at the view's top edge to lie outside the photo; the
        // app answers with a toast and stays on the start point.
        tap(photo, new PointF(photo.getWidth() / 2f, 1));
        Steps.waitFor(() -> "이미지 안을 클릭해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("시작점을 선택해 주세요.", text(m.page, R.id.tv_toast));
        line(m, 50.5f, 50.5f, 250.5f, 150.5f);
        measure(m, 3.25, "0m");

        frame(photo);
        // Tapping the saved line's label opens an edit screen, which here is saved without a new
        // reading.
        tap(photo, photo.sourceToViewCoord(new PointF(150, 100)));
        Intent editIntent = Steps.started(m.detail);
        Activity edit = Steps.open(editIntent);
        edit.findViewById(R.id.btn_save).performClick();
        Steps.returnResult(edit, m.detail, editIntent);

        // img_distance starts a new line, whose end tap opens a popup for a line not yet on the
        // server.
        m.page.findViewById(R.id.img_distance).performClick();
        line(m, 20.5f, 150.5f, 100.5f, 190.5f);
        Intent newIntent = Steps.started(m.detail);
        Activity unsaved = Steps.open(newIntent);
        unsaved.findViewById(R.id.btn_delete).performClick();
        Steps.waitFor(unsaved::isFinishing);
        Steps.returnResult(unsaved, m.detail, newIntent);
        // Deleting the unsaved line leaves the first line untouched on the server, and the view
        // keeps a single label center.
        assertEquals("[50,50-250,150 3.250m]", m.site.lines());
        frame(photo);
        assertEquals(1, photo.getCenterArray().size());
    }

    @Test
    public void anAlbumPictureWithNoFilePathIsDroppedAndSaveAsksForAPhoto() throws Exception {
        String email = Steps.newEmail();
        Site site = new Site(email, "기둥");
        InnerPlanListActivity inner = openPin(Steps.signedIn(email, PW), site);
        inner.findViewById(R.id.layout_add_project).performClick();
        AddInnerPlanActivity add = Steps.next(inner);
        AlertDialog[] chooser = new AlertDialog[1];
        Steps.waitFor(() -> (chooser[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && chooser[0].isShowing()
                && !(chooser[0] instanceof ProgressDialog));
        // Item 1 leads to a picker intent instead of the camera.
        shadowOf(chooser[0]).clickOnItem(1);
        Intent pick = Steps.started(add);
        // A cloud-backed picture: its provider serves the image but has no file path in the data column.
        Uri picture = Uri.parse("content://photos.example/picture/1");
        ShadowContentResolver gallery = shadowOf(add.getContentResolver());
        // The resolver serves a 400x300 JPEG for the picture, so only the path lookup fails.
        gallery.registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(jpeg(400, 300)));
        // The cursor finds a row, but every column it is asked for reads as null, so no file path
        // is found.
        gallery.setCursor(picture, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        // The pick result is delivered to the add screen, and idling the main looper runs the work
        // it posts.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("이미지를 저장하는데 실패했습니다.", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.btn_save).performClick();
        // With no photo kept, save asks for one, and the server still holds only the seeded photo.
        assertEquals("사진을 등록해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("[기둥/]", site.photos());
    }

    @Test
    public void aLabelTappedWithNoMeterSavedOpensItsOwnLineOnceAMeterIsPicked() throws Exception {
        // The meter stub is installed, but the app is not given a meter until the scan list below.
        LaserMeter.install();
        String email = Steps.newEmail();
        Site site = new Site(email, "기둥");
        // Two lines are seeded on the photo; the second one's label sits at its midpoint,
        // ((200+280)/2, (150+190)/2) = (240, 170).
        site.call("api/distance/add", "&floorpic_no=" + site.photoNo + "&x_start=20&y_start=20&x_end=60&y_end=40&distance=1.000m");
        site.call("api/distance/add", "&floorpic_no=" + site.photoNo + "&x_start=200&y_start=150&x_end=280&y_end=190&distance=2.000m");
        InnerPlanListActivity inner = openPin(Steps.signedIn(email, PW), site);
        shown(inner, "기둥").findViewById(R.id.layout1).performClick();
        DetailInnerActivity detail = Steps.next(inner);
        PinInnerView photo = (PinInnerView) page((ViewPager) detail.findViewById(R.id.pager), 0).findViewById(R.id.img_detail);
        // The tap below needs both lines loaded into the view.
        Steps.waitFor(() -> photo.isImageReady() && photo.getDistanceArray().size() == 2);
        frame(photo);
        // Tapping the second label with no meter saved opens the scan list first.
        tap(photo, photo.sourceToViewCoord(new PointF(240, 170)));
        Intent scanIntent = Steps.started(detail);
        Activity scan = Steps.open(scanIntent);
        View meterRow = shown(scan, LaserMeter.NAME);
        ListView devices = (ListView) meterRow.getParent();
        // A row click needs its adapter position, which getPositionForView derives from the row
        // view.
        devices.performItemClick(meterRow, devices.getPositionForView(meterRow), 0);
        Steps.returnResult(scan, detail, scanIntent);
        DistancePopup popup = Steps.next(detail);
        // After the meter is picked, the popup opens for the tapped line, showing 2.000m rather
        // than the first line's 1.000m.
        assertEquals("2.000m", popup.tvResult.getText().toString());

        // The meter service the app asked for has not started yet: the close icon still opens the meter list.
        popup.findViewById(R.id.img_close).performClick();
        assertEquals(DeviceScanActivity.class.getName(), Steps.started(popup).getComponent().getClassName());
        // The delete removes only the tapped line, so the server keeps the 1.000m line.
        popup.findViewById(R.id.btn_delete).performClick();
        Steps.waitFor(popup::isFinishing);
        assertEquals("[20,20-60,40 1.000m]", site.lines());
    }

    /**
     * A photo opened from the project list, measuring switched on with img_distance: with no meter saved the app asks
     * for one (DeviceScanActivity), the meter is picked and the service the app starts connects to it.
     */
    private static final class Measuring {
        /**
         * Field initializers run before the constructor body, so the meter stub is installed
         * before Site and sign-in.
         */
        final LaserMeter meter = LaserMeter.install();
        final Site site;
        final DetailInnerActivity detail;
        /**
         * The pager's first page, holding the photo, its buttons and the tv_toast hint.
         */
        final View page;
        final PinInnerView photo;

        Measuring() throws Exception {
            String email = Steps.newEmail();
            site = new Site(email, "기둥");
            MainActivity main = Steps.signedIn(email, PW);
            // Robolectric records the service intent sign-in started without running it, so the
            // service is built and given start id 1 here.
            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            ServiceController<BluetoothLeService> service = Robolectric.buildService(BluetoothLeService.class, start).create().startCommand(0, 1);
            InnerPlanListActivity inner = openPin(main, site);
            shown(inner, "기둥").findViewById(R.id.layout1).performClick();
            detail = Steps.next(inner);
            page = page((ViewPager) detail.findViewById(R.id.pager), 0);
            photo = (PinInnerView) page.findViewById(R.id.img_detail);
            Steps.waitFor(photo::isImageReady);

            // With no meter saved, switching measuring on opens DeviceScanActivity instead of
            // waiting for a start tap.
            page.findViewById(R.id.img_distance).performClick();
            Intent scanIntent = Steps.started(detail);
            assertEquals(DeviceScanActivity.class.getName(), scanIntent.getComponent().getClassName());
            Activity scan = Steps.open(scanIntent);
            View meterRow = shown(scan, LaserMeter.NAME);
            ListView devices = (ListView) meterRow.getParent();
            devices.performItemClick(meterRow, devices.getPositionForView(meterRow), 0);
            Steps.returnResult(scan, detail, scanIntent);
            // After the pick, the hint on the page asks for a start point.
            assertEquals("시작점을 선택해 주세요.", text(page, R.id.tv_toast));
            Intent next;
            // Any service starts that came from the pick are fed to the same service with start
            // ids 2, 3 and so on, until none are left.
            for (int id = 2; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; id++) {
                service.withIntent(next).startCommand(0, id);
            }
            // The meter stub must report a subscription before readings sent by measure() can
            // reach the popup.
            Steps.waitFor(meter::isSubscribed);
        }
    }

    /** Marks a start and an end point (image pixels) on the photo in measuring mode. */
    private static void line(Measuring m, float x1, float y1, float x2, float y2) {
        // The second tap is sent only after the hint has switched to asking for the end point.
        tap(m.photo, m.photo.sourceToViewCoord(new PointF(x1, y1)));
        Steps.waitFor(() -> "끝점을 선택해 주세요.".equals(text(m.page, R.id.tv_toast)));
        tap(m.photo, m.photo.sourceToViewCoord(new PointF(x2, y2)));
    }

    /** The distance popup the app opened: takes a reading of the meter and saves it. */
    private static void measure(Measuring m, double metres, String shownBefore) {
        // The end tap launched this popup; its info text is empty and its result shows the
        // previous reading.
        Intent popupIntent = Steps.started(m.detail);
        DistancePopup popup = Steps.open(popupIntent);
        assertEquals("", popup.tvInfo.getText().toString());
        assertEquals(shownBefore, popup.tvResult.getText().toString());
        m.meter.send(metres);
        // Locale.US fixes the decimal point, so 3.25 must appear as "3.250m" and 4.5 as "4.500m".
        assertEquals(String.format(Locale.US, "%.3fm", metres), popup.tvResult.getText().toString());
        // btn_re_select ends the popup; the tests then find the reading saved on the server.
        popup.findViewById(R.id.btn_re_select).performClick();
        Steps.waitFor(popup::isFinishing);
        Steps.returnResult(popup, m.detail, popupIntent);
    }

    /**
     * What the account made in an earlier session (before the device's sign-in that Steps.signedIn plays): a project
     * with a plan (an image), a pin on it and photos at the pin.
     */
    private static final class Site {
        /**
         * nanoTime in the project name makes it unlikely to repeat, since openPin finds the
         * project row by its text.
         */
        final String token, project = "현장 " + System.nanoTime(), plan = "1층 평면도";
        final String planNo, photoNo;

        /**
         * Order matters: the server is started, the account signed up and logged in for its token,
         * then the project, a 200x150 plan, the pin and one 300x200 photo per name are added.
         * photoNo is the last photo's id, or null when no names are given.
         */
        Site(String email, String... photoNames) throws Exception {
            StubServer.start();
            String password = CryptoFunction.makeSha256(PW);
            Steps.post("api/signup", "name=" + Steps.enc("현장") + "&email=" + Steps.enc(email) + "&password=" + password + "&chk_password=" + password);
            JSONObject login = new JSONObject(Steps.post("api/login", "email=" + Steps.enc(email) + "&password=" + password));
            token = login.getJSONObject("data").getString("token");
            String projectNo = new JSONObject(Steps.post("api/project/add", "token=" + token + "&project_name=" + Steps.enc(project)))
                    .getJSONObject("data").getString("project_no");
            planNo = new JSONObject(upload("api/plan/add", jpeg(200, 150), "token", token, "project_no", projectNo,
                    "floorplan_name", plan, "pic_width", "200", "pic_height", "150")).getJSONObject("data").getString("floorplan_no");
            // A plain form post to api/pin/add creates the pin itself, with an empty title.
            call("api/pin/add", "&project_no=" + projectNo + "&floor_title=&news=0&x_coordinate=" + PIN_X + "&y_coordinate=" + PIN_Y);
            String last = null;
            for (String name : photoNames) {
                // The same path, sent multipart with a photo part, adds a photo at the pin's
                // coordinates.
                last = new JSONObject(upload("api/pin/add", jpeg(300, 200), "token", token, "project_no", projectNo, "floorplan_no", planNo,
                        "floorpic_name", name, "floorpic_memo", "", "floor_title", "", "news", "",
                        "x_coordinate", "" + PIN_X, "y_coordinate", "" + PIN_Y)).getJSONObject("data").getString("id");
            }
            photoNo = last;
        }

        /**
         * Every form is prefixed with the token and plan number, so form must be empty or begin
         * with '&'.
         */
        JSONObject call(String path, String form) throws Exception {
            return new JSONObject(Steps.post(path, "token=" + token + "&floorplan_no=" + planNo + form));
        }

        /** The photos the server keeps at the pin, as name/memo. */
        String photos() throws Exception {
            // Each entry wraps its photo fields in its own "data" object.
            JSONArray data = call("api/pin/photos", "&news=&x_coordinate=" + PIN_X + "&y_coordinate=" + PIN_Y).getJSONArray("data");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < data.length(); i++) {
                JSONObject photo = data.getJSONObject(i).getJSONObject("data");
                // Entries are joined with ", ", giving for example "[기둥/, 슬래브/3층 타설]".
                out.append(i == 0 ? "" : ", ").append(photo.getString("floorpic_name")).append('/').append(photo.getString("floorpic_memo"));
            }
            return "[" + out + "]";
        }

        /** The distance lines the server keeps on the last photo. */
        String lines() throws Exception {
            // Lines come from data.bluetooth and are joined as for example "[50,50-250,150
            // 3.250m]".
            JSONArray data = call("api/distance/list", "&floorpic_no=" + photoNo).getJSONObject("data").getJSONArray("bluetooth");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < data.length(); i++) {
                JSONObject l = data.getJSONObject(i);
                out.append(i == 0 ? "" : ", ").append(l.getString("x_start")).append(',').append(l.getString("y_start")).append('-')
                        .append(l.getString("x_end")).append(',').append(l.getString("y_end")).append(' ').append(l.getString("distance"));
            }
            return "[" + out + "]";
        }
    }

    /** Project row → plan list → plan row → the plan with its pin → tap the pin → the photos at the pin. */
    private static InnerPlanListActivity openPin(MainActivity main, Site site) {
        // Rows are found by text, so this works only for a Site whose project and plan names are
        // on screen.
        shown(main, site.project).performClick();
        Activity plans = Steps.next(main);
        shown(plans, site.plan).performClick();
        PinImageActivity pins = Steps.next(plans);
        PinView plan = (PinView) pins.findViewById(R.id.img_detail);
        // The tap needs the plan image loaded and its one pin placed; before then
        // sourceToViewCoord would not match the drawn pin.
        Steps.waitFor(() -> plan.isImageReady() && plan.getPointCount() == 1);
        tap(plan, plan.sourceToViewCoord(new PointF(PIN_X, PIN_Y)));
        return Steps.next(pins);
    }

    /** The list row (or any view) showing the text, once it is on screen. */
    private static View shown(Activity activity, String text) {
        // Waits for a shown TextView with the text, then climbs to the ancestor that is a direct
        // child of a ListView, so clicks go to the whole row.
        View[] found = new View[1];
        Steps.waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        View row = found[0];
        while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // If no ListView is found among the ancestors, the TextView itself is returned.
        return row.getParent() instanceof ListView ? row : found[0];
    }

    private static View find(View view, String text) {
        // Matching is exact and depth-first in child order, so the first shown match wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        // The id must name a TextView under parent, or this throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The pager's page at a position (pages lie side by side, one pager width apart). */
    private static View page(ViewPager pager, int position) {
        // Pages sit at left = position × pager width: with a width of 480, page 1 starts at 480.
        // Width 0 means no layout yet, so the wait goes on.
        View[] page = new View[1];
        Steps.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                    page[0] = pager.getChildAt(i);
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** A finger tap at a point of the view. */
    private static void tap(View view, PointF at) {
        // Down and up at the same point 50 ms apart make a tap; idling the main looper then runs
        // what the tap posted.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragged from the right edge to the left one. */
    private static void swipeLeft(View view) {
        // Ten moves of 8% of the width each, 20 ms apart, take the finger from 90% to 10% of the
        // width, and it lifts there at 220 ms.
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - 0.08f * i), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen shows the view once (its onDraw runs). */
    private static void frame(View view) {
        // Draws into an off-screen bitmap of the view's size; the view must be laid out, since a
        // zero width or height makes createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The camera app: writes a photo where the capture intent asks, then answers OK. */
    private static void camera(Activity from, Intent capture) throws Exception {
        // The app's capture request must carry EXTRA_OUTPUT; the photo is written to that file,
        // creating its folders first.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(400, 300));
        }
        // The camera answers OK with no data, so the app has to read the file it asked for; the
        // preview must then show the full 400x300 image.
        shadowOf(from).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("이미지를 저장하는데 실패했습니다."));
        Bitmap preview = ((BitmapDrawable) ((ImageView) from.findViewById(R.id.img_picture)).getDrawable()).getBitmap();
        assertEquals("400x300", preview.getWidth() + "x" + preview.getHeight());
    }

    private static byte[] jpeg(int width, int height) {
        // A solid-colour image compressed to JPEG at quality 90, used for plans, photos and
        // pictures.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 160, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A multipart POST with one file part "photo", as the app uploads pictures. */
    private static String upload(String path, byte[] photo, String... fields) throws Exception {
        // The nanoTime boundary separates the parts; fields come as name, value pairs, so an odd
        // count throws.
        String boundary = "photo" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The file part named "photo" comes after all form fields, and the closing boundary ends
        // the body.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(photo);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://workclient.example/" + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            body.writeTo(out);
        }
        // The whole reply is read as UTF-8; an error status makes getInputStream throw.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
