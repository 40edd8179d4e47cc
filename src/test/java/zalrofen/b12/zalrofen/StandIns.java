package zalrofen.b12.zalrofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.repository.local.LocalPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandinServer;

/**
 * The stand-ins on this machine for the tests (the API and sign-in server in-process, Azurite as a
 * child process), waiting under Robolectric's paused looper, and a signed-in session.
 */
public final class StandIns {

    public static final String APPROVER = "layla.haddad@school.example";
    public static final String TEACHER = "omar.nasser@school.example";

    public static StandinServer server;
    private static Process azurite;

    /** A fresh stand-in server, with its first state, on the port the app's settings name. */
    public static StandinServer restart() throws IOException {
        // Each graphics mode has its own sandbox with its own copy of this class, so the last
        // server's stop is kept where every sandbox sees it.
        Runnable stop = (Runnable) System.getProperties().get("standin.stop");
        if (stop != null) stop.run();
        startAzurite();
        server = new StandinServer().start(StandinServer.DEFAULT_PORT);
        System.getProperties().put("standin.stop", (Runnable) server::stop);
        // Robolectric creates no manifest providers; Picasso's gives it its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    private static void startAzurite() throws IOException {
        if (azurite != null || isListening(10000) || !new File("node_modules/.bin/azurite-blob").exists()) return;
        azurite = new ProcessBuilder("node_modules/.bin/azurite-blob", "--blobHost", "127.0.0.1", "--blobPort", "10000",
                "--location", "target/azurite", "--silent", "--skipApiVersionCheck", "--loose", "--disableTelemetry")
                .redirectErrorStream(true).redirectOutput(new File("target/azurite.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(azurite::destroy));
        long end = System.currentTimeMillis() + 20000;
        while (!isListening(10000) && System.currentTimeMillis() < end) sleep(100);
    }

    private static boolean isListening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds; IO work runs on real threads meanwhile. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** The next activity that the given one started, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Signs in as the browser and the token exchange would, and keeps the tokens where the sign-in
     * screen keeps them.
     */
    public static void signIn(String email) throws IOException {
        String redirect = "zalrofen.b12.zalrofen:/oauth2redirect";
        HttpURLConnection authorize = (HttpURLConnection) new URL(base() + "connect/authorize?response_type=code&client_id=school-app"
                + "&redirect_uri=" + URLEncoder.encode(redirect, "UTF-8") + "&login_hint=" + URLEncoder.encode(email, "UTF-8")).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String location = authorize.getHeaderField("Location");
        String code = location.substring(location.indexOf("code=") + 5);
        JsonObject tokens = post("connect/token", "grant_type=authorization_code&code=" + code
                + "&redirect_uri=" + URLEncoder.encode(redirect, "UTF-8"));
        LocalPreferences preferences = new LocalPreferences(context());
        preferences.saveUserEmail(email);
        preferences.saveAccessToken(tokens.get("access_token").getAsString());
        preferences.saveRefreshToken(tokens.get("refresh_token").getAsString());
    }

    /** Signs in and runs the welcome chain, which stores the user's configs, until it opens home. */
    public static void signInAndWelcome(String email) throws IOException {
        signIn(email);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        nextStarted(welcome);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String base() {
        return "http://127.0.0.1:" + StandinServer.DEFAULT_PORT + "/";
    }

    private static JsonObject post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }
}
