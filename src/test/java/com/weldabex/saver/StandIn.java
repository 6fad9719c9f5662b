package com.weldabex.saver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.weldabex.saver.core.SmuleCore;
import com.weldabex.saver.core.TukangDandaniDonlot;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app at the stand-in server of stubs/, starting it once for the run; helpers to start
 * screens and wait on the app's background work.
 */
public class StandIn extends ExternalResource {
    public static final int PORT = 8765;
    public static final String HOST = "http://localhost:" + PORT;

    @Override
    protected void before() throws Throwable {
        start();
    }

    /**
     * Points the app at the server and starts it, unless one already answers; null then.
     */
    public static Process start() throws Exception {
        System.setProperty(SmuleCore.HOST_PROPERTY, HOST);
        if (answers()) {
            return null;
        }
        final Process process = new ProcessBuilder("python3", "stubs/server.py", String.valueOf(PORT))
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 10000;
        while (!answers()) {
            if (System.currentTimeMillis() > end) fail("stand-in server did not start");
            Thread.sleep(100);
        }
        return process;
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
     * Starts a screen as the app does, with key, value, key, value ... extras.
     */
    public static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds; at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The next screen the activity started, or null.
     */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * The list of the pager's fragment at the position.
     */
    public static RecyclerView tabList(FragmentActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().getInt("type") == position && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.nekRaSalah_iki_lodeng);
            }
        }
        return null;
    }

    /**
     * Hands the intents started for the download service to it, as the system does; the service
     * is created on its first intent.
     */
    public static TukangDandaniDonlot runService(TukangDandaniDonlot service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(TukangDandaniDonlot.class).create().get();
            service.onStartCommand(intent, 0, 1);
        }
        return service;
    }

    /**
     * Taps the button of the screen's floating menu that has the label.
     */
    public static void tapMenuButton(Activity activity, String label) {
        ViewGroup menu = activity.findViewById(R.id.menuneNgopsen);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                return;
            }
        }
        fail("no menu button " + label);
    }

    /**
     * Scrolls to the end and lets the list come to rest, as a user's swipe does.
     */
    public static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(rows(list) - 1);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
