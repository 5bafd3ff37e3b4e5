/*
 * Drives the app under Robolectric from the launcher through the intro, email and Kakao login,
 * sign-up, password mail, guide and settings flows. The tests check started intents, finishing
 * activities, toasts and stored preferences. Most tests first seed the stub server with a fresh
 * account through signUp or kakaoAccount, which start StubServer and post to it. They then tap
 * views with performClick and use Steps.waitFor where the screen changes only after a server reply
 * or a page scroll. Chains such as Steps.next(Steps.next(Steps.launch())) are expected to arrive
 * at MainActivity, as the assertions after them check.
 */
package com.mirenia.sitepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kakao.Session;
import com.mirenia.sitepack.popup.PwdSettingPopup;
import com.mirenia.sitepack.util.CryptoFunction;
import com.mirenia.sitepack.util.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Start, account and settings jobs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // job 2
    @Test
    public void introDotsTurnThePagesAndSwipingPastTheLastOpensLogin() {
        StartActivity start = Steps.launch();
        ViewPager pager = start.findViewById(R.id.pager);
        Steps.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        // Tapping the third dot should turn the pager to index 2 and move the selected state from
        // the first dot to the third.
        start.findViewById(R.id.img_start3).performClick();
        Steps.waitFor(() -> pager.getCurrentItem() == 2);
        assertTrue(start.findViewById(R.id.img_start3).isSelected());
        assertFalse(start.findViewById(R.id.img_start1).isSelected());

        // A 200-pixel drag to the left on the last page must start LoginActivity and finish the
        // intro.
        swipe(pager, 300, 100);
        assertEquals(LoginActivity.class.getName(), Steps.started(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    // job 3
    @Test
    public void emailLoginOpensTheGuideFirstThenNextStartSignsInByItself() throws Exception {
        String email = Steps.newEmail();
        signUp(email, "pass-1234");
        LoginActivity login = loginFromIntro();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "pass-1234");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(AppDirections.class.getName(), Steps.started(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The preference holds the SHA-256 of the typed password rather than the password itself.
        // The server calls below receive that same hash as the password.
        assertEquals(CryptoFunction.makeSha256("pass-1234"), storedPassword());

        // A project is added directly on the server using the token from a fresh login. A new
        // start must then reach MainActivity without any typing, and that project's row must show
        // its edit icon.
        String token = new JSONObject(Steps.post("api/login", "email=" + Steps.enc(email) + "&password="
                + CryptoFunction.makeSha256("pass-1234"))).getJSONObject("data").getString("token");
        Steps.post("api/project/add", "token=" + token + "&project_name=" + Steps.enc("본사 신축"));
        MainActivity main = Steps.next(Steps.next(Steps.launch()));
        assertEquals(View.VISIBLE, row(main, "본사 신축").findViewById(R.id.img_edit).getVisibility());
    }

    @Test
    public void emailLoginChecksItsFieldsAndShowsTheServersRefusal() {
        String email = Steps.newEmail();
        signUp(email, "pass-1234");
        LoginActivity login = loginFromIntro();
        View button = login.findViewById(R.id.btn_login);
        // Each tap is checked in turn: no email, then no password, then a wrong password that the
        // server refuses. The screen must stay open throughout.
        assertEquals("이메일을 입력해 주세요.", toastAfter(button));
        type(login, R.id.et_email, email);
        assertEquals("비밀번호를 입력해 주세요.", toastAfter(button));
        type(login, R.id.et_password, "pass-9999");
        assertEquals("아이디 또는 비밀번호를 다시 확인하세요.", toastAfter(button));
        assertFalse(login.isFinishing());
    }

    // job 4
    @Test
    public void newKakaoAccountSetsItsPasswordAndNextStartSignsInByItself() throws Exception {
        // A fresh id makes this a Kakao account the stub server has not seen.
        long id = kakaoId();
        Session.setAccount(app(), id, "김현장");
        LoginActivity login = loginFromIntro();
        login.findViewById(R.id.btn_kakao).performClick();
        Intent request = Steps.started(login);
        PwdSettingPopup popup = Steps.open(request);
        // For an unknown account the popup is titled for setting a password, and it refuses a
        // repeated entry that differs.
        assertEquals("비밀번호 설정", text(popup, R.id.tv_title));
        type(popup, R.id.et_pwd, "kakao-11");
        type(popup, R.id.et_re_pwd, "kakao-12");
        assertEquals("비밀번호를 확인해 주세요.", toastAfter(popup.findViewById(R.id.btn_ok)));
        type(popup, R.id.et_re_pwd, "kakao-11");
        popup.findViewById(R.id.btn_ok).performClick();
        Steps.waitFor(popup::isFinishing);
        // Once the popup's result reaches the login screen, that screen opens the guide. id_check
        // then returning one entry shows the account now exists.
        Steps.returnResult(popup, login, request);
        assertEquals(AppDirections.class.getName(), Steps.started(login).getComponent().getClassName());
        assertEquals(1, new JSONObject(Steps.post("api/id_check", "email=" + id)).getJSONArray("data").length());
        assertEquals(CryptoFunction.makeSha256("kakao-11"), storedPassword());

        // The next start must sign in by itself and leave the stored hash unchanged.
        Activity again = Steps.next(Steps.next(Steps.launch()));
        assertEquals(MainActivity.class, again.getClass());
        assertEquals(CryptoFunction.makeSha256("kakao-11"), storedPassword());
    }

    @Test
    public void returningKakaoAccountEntersItsPassword() {
        long id = kakaoId();
        kakaoAccount(id, "박현장", "kakao-21");
        Session.setAccount(app(), id, "박현장");
        LoginActivity login = loginFromIntro();
        login.findViewById(R.id.btn_kakao).performClick();
        Intent request = Steps.started(login);
        PwdSettingPopup popup = Steps.open(request);
        // For an account registered earlier the popup asks only for the password. The repeat field
        // is hidden, and a wrong password is refused.
        assertEquals("비밀번호 입력", text(popup, R.id.tv_title));
        assertEquals(View.GONE, popup.findViewById(R.id.layout_re_pwd).getVisibility());
        type(popup, R.id.et_pwd, "kakao-99");
        assertEquals("비밀번호가 일치하지 않습니다.", toastAfter(popup.findViewById(R.id.btn_ok)));
        type(popup, R.id.et_pwd, "kakao-21");
        popup.findViewById(R.id.btn_ok).performClick();
        Steps.waitFor(popup::isFinishing);
        Steps.returnResult(popup, login, request);
        assertEquals(AppDirections.class.getName(), Steps.started(login).getComponent().getClassName());
    }

    // job 5
    @Test
    public void signUpLogsInWithTheNewAccount() throws Exception {
        String email = Steps.newEmail();
        LoginActivity login = loginFromIntro();
        login.findViewById(R.id.tv_join).performClick();
        JoinActivity join = Steps.next(login);
        type(join, R.id.et_name, "이현장");
        type(join, R.id.et_email, email);
        type(join, R.id.et_password, "join-1234");
        type(join, R.id.et_re_password, "join-1234");
        join.findViewById(R.id.btn_join).performClick();
        // Sign-up must log straight in. Logging in on the server afterwards returns the name typed
        // here.
        assertEquals(AppDirections.class.getName(), Steps.started(join).getComponent().getClassName());
        assertTrue(join.isFinishing());
        assertEquals(CryptoFunction.makeSha256("join-1234"), storedPassword());
        assertEquals("이현장", new JSONObject(Steps.post("api/login", "email=" + Steps.enc(email) + "&password="
                + CryptoFunction.makeSha256("join-1234"))).getJSONObject("data").getString("name"));
    }

    @Test
    public void signUpChecksItsFieldsAndRefusesATakenEmail() {
        String taken = Steps.newEmail();
        signUp(taken, "pass-1234");
        LoginActivity login = loginFromIntro();
        login.findViewById(R.id.tv_join).performClick();
        JoinActivity join = Steps.next(login);
        View button = join.findViewById(R.id.btn_join);
        // Each empty or wrong field gives its own toast, in order. The password toast repeats
        // while the repeat field is still empty. Only a matching pair reaches the server, which
        // then refuses the taken email.
        assertEquals("이름을 입력해 주세요.", toastAfter(button));
        type(join, R.id.et_name, "최현장");
        assertEquals("이메일을 입력해 주세요.", toastAfter(button));
        type(join, R.id.et_email, taken);
        assertEquals("비밀번호를 입력해 주세요.", toastAfter(button));
        type(join, R.id.et_password, "join-1234");
        assertEquals("비밀번호를 입력해 주세요.", toastAfter(button));
        type(join, R.id.et_re_password, "join-5678");
        assertEquals("입력하신 비밀번호가 같지 않습니다.", toastAfter(button));
        type(join, R.id.et_re_password, "join-1234");
        assertEquals("이미 등록된 아이디 입니다.", toastAfter(button));
        assertFalse(join.isFinishing());
    }

    // job 6
    @Test
    public void passwordMailIsSentOnlyForAKnownEmail() throws Exception {
        String email = Steps.newEmail();
        signUp(email, "pass-1234");
        LoginActivity login = loginFromIntro();
        login.findViewById(R.id.tv_send).performClick();
        SendActivity send = Steps.next(login);
        View button = send.findViewById(R.id.btn_send);
        assertEquals("이메일을 입력해 주세요.", toastAfter(button));
        // An unknown address is refused before a known one gets the mail.
        type(send, R.id.et_email, Steps.newEmail());
        assertEquals("등록되지 않은 이메일 입니다.", toastAfter(button));
        type(send, R.id.et_email, email);
        assertEquals("메일이 전송 되었습니다.", toastAfter(button));

        String other = Steps.newEmail();
        signUp(other, "pass-1234");
        FindPwdActivity find = Steps.open(new Intent(app(), FindPwdActivity.class));
        type(find, R.id.et_email, other);
        find.findViewById(R.id.btn_send).performClick();
        // The latest dialog after the tap is awaited until it hides, and only then is the server
        // checked.
        Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
        Steps.waitFor(() -> !progress.isShowing());
        // After the mail from FindPwdActivity, logging in with the old password gets code "400"
        // from the stub server.
        assertEquals("400", new JSONObject(Steps.post("api/login", "email=" + Steps.enc(other) + "&password="
                + CryptoFunction.makeSha256("pass-1234"))).getString("code"));
    }

    // job 7
    @Test
    public void guideAfterTheFirstLoginOpensTheListAndFromSettingsJustCloses() {
        String email = Steps.newEmail();
        signUp(email, "pass-1234");
        LoginActivity login = loginFromIntro();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "pass-1234");
        login.findViewById(R.id.btn_login).performClick();
        AppDirections guide = Steps.next(login);
        // After the first login, the guide's start button opens MainActivity and finishes the
        // guide.
        lastGuideButton(guide).performClick();
        Intent next = Steps.started(guide);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        MainActivity main = Steps.open(next);
        SettingActivity setting = settings(main);
        setting.findViewById(R.id.btn_directions).performClick();
        AppDirections again = Steps.next(setting);
        // When the guide is opened again from settings, the same button only closes it and starts
        // nothing.
        lastGuideButton(again).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // job 8
    @Test
    public void languageSwitchRelabelsSettingsTheListHeaderAndAppInfo() {
        MainActivity main = Steps.signedIn(Steps.newEmail(), "pass-1234");
        assertEquals("새 프로젝트", text(main.viewHeader, R.id.tv_title));
        main.findViewById(R.id.img_setting).performClick();
        Intent request = Steps.started(main);
        SettingActivity setting = Steps.open(request);
        // The Kakao number button stays hidden for an email account.
        assertEquals(View.GONE, setting.findViewById(R.id.btn_kakao_num).getVisibility());
        // One tap on the toggle switches to English. The new language must reach the settings
        // title, the app info title and, after returning, the list header.
        setting.findViewById(R.id.layout_toggle).performClick();
        assertEquals("Setting", text(setting, R.id.tv_title));

        setting.findViewById(R.id.btn_info).performClick();
        AppInfoActivity info = Steps.next(setting);
        assertEquals("SitePack", text(info, R.id.tv_title));
        info.findViewById(R.id.img_setting).performClick();
        assertTrue(info.isFinishing());

        setting.findViewById(R.id.img_back).performClick();
        Steps.returnResult(setting, main, request);
        assertEquals("New Project", text(main.viewHeader, R.id.tv_title));
    }

    @Test
    public void changePasswordChecksRefusesAWrongOneAndTheNewOneLogsIn() {
        MainActivity main = Steps.signedIn(Steps.newEmail(), "old-1234");
        SettingActivity setting = settings(main);
        setting.findViewById(R.id.btn_change_pwd).performClick();
        ChangePwdActivity change = Steps.next(setting);
        View button = change.findViewById(R.id.btn_edit);
        // Checks run in order: current password missing, new pair different, current password
        // wrong on the server, and finally success. Success finishes the screen and stores the new
        // hash.
        assertEquals("현재 비밀번호를 입력해 주세요.", toastAfter(button));
        type(change, R.id.et_now_pwd, "old-9999");
        type(change, R.id.et_password, "new-1234");
        type(change, R.id.et_re_password, "new-5678");
        assertEquals("입력하신 비밀번호가 같지 않습니다.", toastAfter(button));
        type(change, R.id.et_re_password, "new-1234");
        assertEquals("현재 비밀번호가 일치하지 않습니다.", toastAfter(button));
        type(change, R.id.et_now_pwd, "old-1234");
        assertEquals("비밀번호가 변경되었습니다.", toastAfter(button));
        assertTrue(change.isFinishing());
        assertEquals(CryptoFunction.makeSha256("new-1234"), storedPassword());

        // A new start must then sign in with the changed password.
        Activity again = Steps.next(Steps.next(Steps.launch()));
        assertEquals(MainActivity.class, again.getClass());
    }

    @Test
    public void kakaoNumberShowsTheKakaoAccountsCode() {
        long id = kakaoId();
        kakaoAccount(id, "정현장", "kakao-31");
        Context context = app();
        Session.setAccount(context, id, "정현장");
        Session.open(context);
        // The preferences are written directly instead of logging in through the screens. With
        // them and an open Kakao session, the start-up path is expected to reach MainActivity.
        PrefUtil pref = new PrefUtil(context);
        pref.setPrefData(context.getString(R.string.PREF_FIRST_CHECK), "yes");
        pref.setPrefData(context.getString(R.string.PREF_FIRST_LOGIN_CHECK), "no");
        pref.setPrefData(context.getString(R.string.PREF_KAKAO_STATUS), "Y");
        pref.setPrefData(context.getString(R.string.PREF_USER_PW), CryptoFunction.makeSha256("kakao-31"));
        MainActivity main = Steps.next(Steps.next(Steps.launch()));

        SettingActivity setting = settings(main);
        assertEquals("정현장", text(setting, R.id.tv_id));
        setting.findViewById(R.id.btn_kakao_num).performClick();
        KakaoNumActivity number = Steps.next(setting);
        number.findViewById(R.id.btn_number).performClick();
        // The number shown is the Kakao id itself.
        assertEquals(String.valueOf(id), text(number, R.id.tv_number));
    }

    @Test
    public void logoutForgetsTheAccountAndStartsOverWithTheIntro() {
        MainActivity main = Steps.signedIn(Steps.newEmail(), "pass-1234");
        SettingActivity setting = settings(main);
        setting.findViewById(R.id.btn_logout).performClick();
        StartActivity start = Steps.next(setting);
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());

        View pager = start.findViewById(R.id.pager);
        Steps.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        // Cleared here so the null check below sees only a dialog opened on the way from the intro
        // to login.
        ShadowAlertDialog.reset();
        start.findViewById(R.id.img_start).performClick();
        LoginActivity login = Steps.next(start);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The email field starts empty, so the logged-out address is not kept.
        assertEquals("", text(login, R.id.et_email));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String storedPassword() {
        return new PrefUtil(app()).getPrefData(app().getString(R.string.PREF_USER_PW), "");
    }

    private static long kakaoId() {
        // Adds the remainder of System.nanoTime() modulo one billion to a fixed base. Ids from
        // separate calls therefore differ unless those remainders happen to match.
        return 7000000000L + System.nanoTime() % 1000000000L;
    }

    /** An account that signed up earlier (on the web or another device). */
    private static void signUp(String email, String password) {
        StubServer.start();
        // The server receives the SHA-256 hash both as the password and as its repeat, the same
        // way the app sends it.
        String sha = CryptoFunction.makeSha256(password);
        Steps.post("api/signup", "name=" + Steps.enc("현장") + "&email=" + Steps.enc(email) + "&password=" + sha
                + "&chk_password=" + sha);
    }

    /** A Kakao account registered earlier with its password. */
    private static void kakaoAccount(long id, String nickname, String password) {
        StubServer.start();
        Steps.post("api/kakao", "name=" + Steps.enc(nickname) + "&email=" + id + "&password="
                + CryptoFunction.makeSha256(password));
    }

    /** First start on this device: the intro, then its start button. */
    private static LoginActivity loginFromIntro() {
        StartActivity start = Steps.launch();
        View pager = start.findViewById(R.id.pager);
        Steps.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        start.findViewById(R.id.img_start).performClick();
        return Steps.next(start);
    }

    private static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.img_setting).performClick();
        return Steps.next(main);
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so the same lookup serves both an activity and a plain
        // view such as main.viewHeader.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the toast it leads to (after the server's answer, if any). */
    private static String toastAfter(View view) {
        // Resetting first means a toast left from an earlier tap cannot be returned as this tap's
        // toast.
        ShadowToast.reset();
        view.performClick();
        Steps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down, move and up at the same height within 100 ms make a drag from fromX to toX. When
        // toX is smaller the drag goes left, which pages forward.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    /** Swipes the guide to its last page and returns that page's start button. */
    private static View lastGuideButton(AppDirections guide) {
        ViewPager pager = guide.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The wait expects index 3, so the guide must have four pages.
        Steps.waitFor(() -> pager.getCurrentItem() == 3);
        // The pager also holds neighbouring pages as children, so the child whose start button is
        // visible is the one taken.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_start);
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        throw new AssertionError("no start button on the last guide page");
    }

    /** The project list's row that shows the name, once the list has loaded. */
    private static View row(MainActivity main, String name) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
        // A one-element array is used because the lambda may only capture effectively final
        // locals, yet it must hand the found row out.
        View[] row = new View[1];
        // Waits until a loaded row shows the name, since the list fills only after a server reply.
        Steps.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), name)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the CharSequence from getText without converting it to a String.
        // The search then descends through every child of a group.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
