/*
 * Checks ToolUtil's static helpers and CheckAppEnv's emulator score against a running app.
 * Robolectric shadows supply telephony, settings, display, storage, connectivity and a media
 * provider, and a local JDK HttpServer answers the web calls. Cached device-id state is reset by
 * hand between cases so that one GetDeviceUUID result cannot decide the next.
 */
package com.privirix.wjdmx.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.privirix.sdk.Toolkit.CheckAppEnv;
import com.privirix.sdk.Toolkit.KeyValuePair;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** ToolUtil's helpers and the emulator score, with the app started. */
public class ToolUtilTest extends GameTest {



    private TelephonyManager telephony() {
        // Grants READ_PHONE_STATE before handing out the manager, so tests can set a device id or
        // line-1 number on its shadow and the code under test can read them.
        shadowOf(game.activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        return (TelephonyManager) game.activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void appAndDeviceInfo() throws Exception {
        // These values come from the app's manifest and resources: version 1.0, version code 1,
        // the package name, the label and a meta-data entry. A key that is absent gives null.
        assertEquals("1.0", ToolUtil.GetBundleVersion());
        assertEquals(1, ToolUtil.GetBundleVersionCode());
        assertEquals("com.privirix.wjdmx.uc", ToolUtil.GetBundleIdentifier());
        assertEquals("wjdmx", ToolUtil.getApplicationName());
        assertEquals("20087", ToolUtil.FindManifestData("UC_CPID"));
        assertNull(ToolUtil.FindManifestData("missing"));

        // With ANDROID_ID cleared, the expected UUID is the name-based one built from the device
        // id's UTF-8 bytes.
        Settings.Secure.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        shadowOf(telephony()).setDeviceId("860000000000001");
        assertEquals(UUID.nameUUIDFromBytes("860000000000001".getBytes(StandardCharsets.UTF_8)).toString(), ToolUtil.GetDeviceUUID());
        // The private static field uuid and the device_id.xml preferences are both cleared, so the
        // next call cannot reuse the device-id result from either of them.
        Field cached = ToolUtil.class.getDeclaredField("uuid");
        cached.setAccessible(true);
        cached.set(null, null);
        game.activity.getSharedPreferences("device_id.xml", 0).edit().clear().commit();

        // Once ANDROID_ID is set, the UUID comes from that string instead, and a second call must
        // return the same value.
        Settings.Secure.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String uuid = ToolUtil.GetDeviceUUID();
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes(StandardCharsets.UTF_8)).toString(), uuid);
        assertEquals(uuid, ToolUtil.GetDeviceUUID());

        shadowOf(telephony()).setLine1Number("13912345678");
        assertEquals("13912345678", ToolUtil.GetPhoneNum());
    }

    @Test
    public void jsonMapRoundTrip() {
        Map<String, String> map = new HashMap<String, String>();
        // The non-ASCII name and the embedded quote check that escaping and Unicode text both
        // survive the round trip.
        map.put("name", "赵云");
        map.put("quote", "a\"b");
        assertEquals(map, ToolUtil.ParseJsonToMap(ToolUtil.ParseMapToJson(map)));
        // Input that cannot be parsed gives an empty map, not null or an exception.
        assertTrue(ToolUtil.ParseJsonToMap("not json").isEmpty());
    }

    @Test
    public void webCallsReturnTheLocalServersAnswer() throws Exception {
        // The expected width of 48 depends on this drawable file in the project.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        // Port 0 lets the system choose a free port; the port is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // /icon.png serves the PNG. Any other path echoes the method, the query and the
                // body, separated by single spaces, so each expected string shows exactly what
                // ToolUtil sent.
                byte[] body = exchange.getRequestURI().getPath().equals("/icon.png") ? png
                        : (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                                .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<NameValuePair> params = Arrays.<NameValuePair>asList(new KeyValuePair("y", "2 3"));
            // GET appends the params to the url's existing query, giving x=1&y=2+3 with the space
            // form-encoded as +, and nothing follows the last space because the body is empty. The
            // lower-case method name is accepted.
            assertEquals("GET x=1&y=2+3 ", ToolUtil.ToWebService(base + "/echo?x=1", "get", params));
            // POST sends the params form-encoded in the body, so the query prints as null.
            assertEquals("POST null y=2+3", ToolUtil.ToWebService(base + "/echo", "POST", params));
            // A method other than GET or POST gives null.
            assertNull(ToolUtil.ToWebService(base + "/echo", "PUT", params));
            Bitmap icon = ToolUtil.GetWebPng(base + "/icon.png");
            assertEquals(48, icon.getWidth());
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void md5IsLowercaseHex() {
        // Pins both the digest and its form: 32 lowercase hex digits with leading zeros kept.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", ToolUtil.stringToMD5(""));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenFromDisplayMetrics() {
        // 10 dip at density 2 is 20 px. 31 px is 15.5 dip, which must come out as 16, so the
        // conversion rounds rather than truncates.
        assertEquals(20, ToolUtil.dip2px(10));
        assertEquals(16, ToolUtil.px2dip(31));
        Point size = ToolUtil.getScreenMetrics();
        assertEquals(720, size.x);
        assertEquals(1280, size.y);
        // The rate is height over width, 1280/720, about 1.778.
        assertEquals(1280f / 720f, ToolUtil.getScreenRate(), 0.0001f);
    }

    /** The device's media store, holding one image row. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The last cursor handed out, kept so the test can check that uri2File closed it.
         */
        static Cursor last;

        public boolean onCreate() {
            return true;
        }

        /**
         * One single-value row is returned for any projection, so a query that asks for more than
         * one column would fail in addRow.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"/sdcard/DCIM/shot.png"});
            last = cursor;
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void storageAndMedia() {
        // Unmounted storage gives null; mounted storage gives the external storage directory's
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(ToolUtil.getSDCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), ToolUtil.getSDCardPath());

        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        assertEquals("/sdcard/DCIM/shot.png", ToolUtil.uri2File(Uri.parse("content://media/external/images/media/5")));
        // uri2File must return the row's path and must also have closed the cursor it queried.
        assertTrue(MediaStoreProvider.last.isClosed());
    }

    @Test
    public void uiHelpers() {
        // An array holds the thread, because the anonymous Runnable can capture only final locals.
        final Thread[] ranOn = new Thread[1];
        ToolUtil.runOnUIThread(new Runnable() {
            public void run() {
                ranOn[0] = Thread.currentThread();
            }
        });
        ToolUtil.ShowMessage("hello");
        // runOnUIThread must post rather than run inline, so nothing has run until the looper is
        // drained; after that it must have run on the main looper's thread.
        assertNull(ranOn[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a connected network counts: CONNECTED gives true, CONNECTING gives false, and no
        // active network gives false rather than an exception.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ToolUtil.isNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(ToolUtil.isNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ToolUtil.isNetworkAvailable());
    }

    @Test
    public void emulatorScoreCountsBuiltInAndServerTraits() {
        // Grants the phone-state permission before the baseline is taken, so the baseline and
        // every later score see the same access.
        telephony();
        // The baseline is whatever this Robolectric device already matches with no server traits;
        // each later case checks only the count added on top of it.
        int builtIn = CheckAppEnv.getEmulatorFeaturesAmount("{}");
        // Unparsable json adds nothing, just like an empty object.
        assertEquals(builtIn, CheckAppEnv.getEmulatorFeaturesAmount("not json"));
        // Each server list is comma-separated. build_model x,MODEL matches through its second
        // entry and build_device matches the device, giving 2 more.
        assertEquals(builtIn + 2, CheckAppEnv.getEmulatorFeaturesAmount(
                "{\"build_model\":\"x," + Build.MODEL + "\",\"build_device\":\"" + Build.DEVICE + "\"}"));
        assertEquals(builtIn + 1, CheckAppEnv.getEmulatorFeaturesAmount("{\"known_qemu_drivers\":\"/dev/tty\"}"));
        // An existing file's absolute path, here the project's pom.xml, listed under known_files
        // adds one.
        assertEquals(builtIn + 1, CheckAppEnv.getEmulatorFeaturesAmount("{\"known_files\":\"" + Paths.get("pom.xml").toAbsolutePath() + "\"}"));

        shadowOf(telephony()).setLine1Number("15555215554");
        // known_numbers matches the line-1 number set on the shadow, adding one.
        assertEquals(builtIn + 1, CheckAppEnv.getEmulatorFeaturesAmount("{\"known_numbers\":\"15555215554\"}"));
    }
}
