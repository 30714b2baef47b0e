package com.selvatro.admin.selvatro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/* What the tests and the start share: the stand-in back end, and waiting for the app's background work */
public final class Harness {
    private static final AtomicLong mobiles = new AtomicLong(System.currentTimeMillis() % 100000000L * 10);

    /* Starts stubs/BackEnd.java as its own process unless it already answers; it stops with this JVM */
    public static synchronized void startBackEnd() throws Exception {
        if (answers(80) && answers(443)) {
            return;
        }
        File dir = new File(System.getProperty("stubs.dir", "stubs/run"));
        dir.mkdirs();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        final Process backEnd = new ProcessBuilder(java, "stubs/BackEnd.java", dir.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(backEnd::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!(answers(80) && answers(443))) {
            if (!backEnd.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the stand-in back end did not start: see " + dir + "/backend.log");
            }
            Thread.sleep(200);
        }
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /* Runs the main looper until the condition holds (AsyncTasks answer from other threads) */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(50);
        }
    }

    /* Posts a form to the stand-in and returns its answer */
    public static String post(String url, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /* A mobile number that no user of the stand-in has yet */
    public static String newMobile() {
        return String.format("9%09d", mobiles.incrementAndGet() % 1000000000L);
    }

    /* A new user on the stand-in, logged in through the Login screen; returns its mobile number */
    public static String logIn() throws Exception {
        startBackEnd();
        String mobile = newMobile();
        post("http://shop.example/api/registration.php", "name", "Test User", "email", "test@example.com",
                "mobile", mobile, "password", "secret1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.input_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.input_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        until(login::isFinishing);
        return mobile;
    }

    /* Points an url field of the app at a closed port of the same host, so that its request fails */
    public static void breakUrl(Object owner, String field) throws Exception {
        Field url = owner.getClass().getDeclaredField(field);
        url.setAccessible(true);
        url.set(owner, ((String) url.get(owner)).replace(".example/", ".example:1/"));
    }

    /* The text of a TextView below root */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /* The id that Login stored for the user */
    public static String cid() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.spref_name), Context.MODE_PRIVATE).getString("id", "");
    }

    /* The user's favourite cars, as the stand-in lists them */
    public static String favourites(String cid) {
        try {
            return post("http://dealer.example/cars/favourite_list.php?cid=" + cid);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
