package com.weldabex.saver;

import android.os.Looper;

import com.weldabex.saver.core.SmuleCore;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server of stubs/ for a test class (unless one already answers) and points
 * the app at it; waits on the app's background work.
 */
public class StandIn extends ExternalResource {
    public static final int PORT = 8765;
    public static final String HOST = "http://localhost:" + PORT;
    private Process process;

    @Override
    protected void before() throws Throwable {
        process = start();
    }

    /**
     * Points the app at the server and starts it; null when one already answers.
     */
    public static Process start() throws Exception {
        System.setProperty(SmuleCore.HOST_PROPERTY, HOST);
        if (answers()) {
            return null;
        }
        Process process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(PORT))
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        long end = System.currentTimeMillis() + 10000;
        while (!answers()) {
            if (System.currentTimeMillis() > end) fail("stand-in server did not start");
            Thread.sleep(100);
        }
        return process;
    }

    @Override
    protected void after() {
        if (process != null) process.destroy();
    }

    private static boolean answers() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HOST + "/settings").openConnection();
            conn.setConnectTimeout(500);
            return conn.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}
