package com.pelretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelretor.R;
import com.pelretor.utils.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/**
 * What the tests do as the person and the device: wait for the app's calls to the stand-in
 * server, type and tap, grant permissions, give a location, read the SMS outbox, and make accounts.
 */
public final class Phone {
    private static final Random RANDOM = new Random();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread until the condition holds; the app's calls run on real threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what the main thread has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void tap(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.CAMERA);
    }

    /** The GPS provider's last fix, as the device would have it. */
    public static void locate(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The text of that view in each row the list's adapter shows, joined by ";". */
    public static String rows(AdapterView<?> list, int textId) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            rows.append(((TextView) row.findViewById(textId)).getText()).append(';');
        }
        return rows.toString();
    }

    /** The view of the fragment of that type the activity shows, among its fragments' own too. */
    public static View fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        View view = fragment(activity.getSupportFragmentManager().getFragments(), type);
        if (view == null) throw new AssertionError("no " + type.getSimpleName() + " shown");
        return view;
    }

    private static View fragment(List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment f : fragments) {
            View view = type.isInstance(f) ? f.getView() : fragment(f.getChildFragmentManager().getFragments(), type);
            if (view != null) return view;
        }
        return null;
    }

    /** The dialog showing last of those that hold a view with that id; else null. */
    public static View dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d.getWindow().getDecorView();
        }
        return null;
    }

    /** Taps resend in the OTP dialog shown and waits for the one it opens, which must show alone. */
    public static void resendOtp() {
        View first = dialogWith(R.id.otp_resend);
        tap(first, R.id.otp_resend);
        waitFor("the resent OTP's dialog", () -> dialogWith(R.id.otp_resend) != first);
        assertEquals(1, shown(R.id.otp_resend));
    }

    /** Sets the device's active network, null for none; returns the one it had. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo had = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return had;
    }

    /** Whether that service is the next one started, once the others started before it are passed over. */
    public static boolean startsNext(Class<?> service) {
        Intent started = shadowOf(app()).peekNextStartedService();
        while (started != null && !service.getName().equals(started.getComponent().getClassName())) {
            shadowOf(app()).getNextStartedService();
            started = shadowOf(app()).peekNextStartedService();
        }
        return started != null;
    }

    /** How many dialogs that hold a view with that id are showing. */
    public static int shown(int id) {
        int count = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) count++;
        return count;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Picks a picture in the device's gallery for the image chooser shown last: taps "Gallery" and
     * returns the gallery app's answer, a content Uri of a 300x200 PNG.
     */
    public static void pickFromGallery(FragmentActivity screen) throws Exception {
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = chooser.getListView();
        assertTrue(items.performItemClick(items, 1, 1));
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(Intent.ACTION_GET_CONTENT.equals(gallery.intent.getAction()));
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    /** The gallery's content provider: one picture, with its file path in "_data". */
    public static class Gallery extends ContentProvider {
        static File picture() throws IOException {
            File file = File.createTempFile("picture", ".png");
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file);
            return file;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
                cursor.addRow(new Object[]{picture().getPath()});
                return cursor;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                return ParcelFileDescriptor.open(picture(), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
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

    /** A mobile number no other test uses. */
    public static String newMobile() {
        return "9" + (100000000L + RANDOM.nextInt(899999999));
    }

    /** A form POST to the stand-in server, as its operator or the phone network would make it. */
    public static JSONObject server(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** The calls the stand-in server has logged so far, one a line: "<scheme> <method> <target> ...". */
    public static List<String> served() throws IOException {
        return Files.readAllLines(Paths.get("target/server/server.log"));
    }

    /** Whether, of the calls logged after the first {@code from}, one went to that path over HTTPS. */
    public static boolean overHttps(int from, String path) throws IOException {
        List<String> calls = served();
        return calls.subList(from, calls.size()).stream().anyMatch(call -> call.startsWith("https POST " + path + " "));
    }

    /** The OTP of the last text message the server sent to that mobile. */
    public static String otp(String mobile) throws Exception {
        JSONArray messages = server("/sms?mobile=" + mobile, null).getJSONArray("messages");
        return messages.getString(messages.length() - 1).replaceAll(".*?(\\d{4,})$", "$1");
    }

    /** Signs up and verifies an account on the server, returning its id. */
    public static int account(String name, String mobile, String password) throws Exception {
        JSONObject signup = server("/api/v1/signup", "name=" + name + "&mobile=" + mobile + "&password=" + password);
        int id = signup.getJSONArray("user_data").getJSONObject(0).getInt("id");
        server("/api/v1/verify_otp", "otp=" + otp(mobile) + "&userId=" + id);
        return id;
    }

    /** An account made with that mobile, logged in on the phone as Login would leave it; its id. */
    public static int signedIn(String name, String mobile) throws Exception {
        int id = account(name, mobile, "pass123");
        loggedIn(id, name, mobile);
        return id;
    }

    /** The app's login preferences for that account, as Login stores them. */
    public static void loggedIn(int id, String name, String mobile) {
        app().getSharedPreferences(Global.PREF_LOGIN, Context.MODE_PRIVATE).edit()
                .putInt(Global.USER_ID, id).putString(Global.USER_NAME, name).putString(Global.USER_MOBILE, mobile).commit();
    }

    /** Starts the screen the activity started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + " to start", next != null
                && expected.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
