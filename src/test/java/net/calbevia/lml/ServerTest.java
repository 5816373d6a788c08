/*
 * Gives each test class a lookup server and each test a fresh database and device identity. The
 * server accepts the subscriber number added to its keys, and the app finds the server through the
 * lml.server system property. Tests start MainActivity with startMain and drain the main looper
 * with idle or waitUntil.
 */
package net.calbevia.lml;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.db.DatabaseManager;

import net.calbevia.lml.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.LookupServer;

/**
 * Runs the lookup server stand-in for a test class and points the app at it. The device sends
 * subscriber-number codes, which the server decodes with the same number.
 */
public abstract class ServerTest {
    protected static final String DEVICE_ID = "device-1";
    protected static final String SUB_NUMBER = "0912345678";
    protected static LookupServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LookupServer().start(0);
        server.keys.add("sub:" + SUB_NUMBER);
        // Set before any test in the class runs, so every activity it starts sees this address.
        System.setProperty("lml.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each test gets the database of its own application: DatabaseManager keeps the first one it
     * was given for the whole process.
     */
    @Before
    public void registerDevice() throws Exception {
        // Clearing the private singleton field through reflection makes initialize take the new
        // application.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseManager.initialize(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the identity is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit()
                .putString("sub_number", SUB_NUMBER).putString("guid", DEVICE_ID).commit();
    }

    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The HTTP client answers on its own threads and posts to the main looper.
     */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, so about five seconds. When time runs out it returns
        // silently, and the caller's assertions report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One more drain runs whatever the last finished callback posted.
        idle();
    }
}
