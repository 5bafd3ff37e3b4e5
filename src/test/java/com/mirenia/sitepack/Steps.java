package com.mirenia.sitepack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mirenia.sitepack.util.CryptoFunction;
import com.mirenia.sitepack.util.PrefUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Test helper: plays the system's part between the app's own screens (runs the main looper while the
 * server answers, starts the activity that the app asked for, hands a result back).
 */
final class Steps {

    private static final AtomicInteger accounts = new AtomicInteger();

    private Steps() {
    }

    /** Starts the app as a launcher does: the launch intent resolved from the manifest. */
    static <T extends Activity> T launch() {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** A new e-mail address for this test run (the server keeps its accounts while the JVM runs). */
    static String newEmail() {
        return "user" + accounts.incrementAndGet() + "." + System.nanoTime() + "@site.example";
    }

    /**
     * Plays an earlier session: the account exists on the server and this device saved it at its last login,
     * so the app started from its launcher logs in by itself and opens the project list.
     */
    static MainActivity signedIn(String email, String password) {
        StubServer.start();
        post("api/signup", "name=" + enc("현장") + "&email=" + enc(email) + "&password=" + CryptoFunction.makeSha256(password)
                + "&chk_password=" + CryptoFunction.makeSha256(password));
        Context context = RuntimeEnvironment.getApplication();
        PrefUtil pref = new PrefUtil(context);
        pref.setPrefData(context.getString(R.string.PREF_FIRST_CHECK), "yes");
        pref.setPrefData(context.getString(R.string.PREF_FIRST_LOGIN_CHECK), "no");
        pref.setPrefData(context.getString(R.string.PREF_KAKAO_STATUS), "N");
        pref.setPrefData(context.getString(R.string.PREF_USER_ID), email);
        pref.setPrefData(context.getString(R.string.PREF_USER_PW), CryptoFunction.makeSha256(password));
        Activity login = next(launch());
        return next(login);
    }

    /** A form POST straight to the server, for what another user or an earlier session did. */
    static String post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://workclient.example/" + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Runs the main looper until the condition holds (server calls answer on worker threads); the looper's
     * clock moves on with the real one, so delayed posts run as on a device.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the activity started last, waiting for it if a server call comes first. */
    static Intent started(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates and shows the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the activity started last. */
    static <T extends Activity> T next(Activity from) {
        return open(started(from));
    }

    /** Hands a finished child's result back to the activity that started it for a result. */
    static void returnResult(Activity child, Activity parent, Intent request) {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
