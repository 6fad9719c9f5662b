/*
 * Runs one app screen off-device and reports what it shows. main passes the command-line words to
 * the Robolectric test through a system property, starts StandIn, runs show through JUnitCore and
 * exits with 0 or 1 based on the JUnit result. show builds the named activity with string extras
 * and lets it settle for five seconds. It then prints the visible text, the toolbar menu titles,
 * any showing dialog, the latest toast and the next started activity, and hands the window and
 * dialog content to save, which renders them into one PNG.
 */
package com.weldabex.saver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the stand-in server, then the launcher activity (or the named
 * one with key=value extras) under Robolectric. Prints what the screen shows and saves a picture
 * of it to target/screen.png. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mulai {
    public static void main(String[] args) throws Exception {
        // JUnitCore.runClasses cannot pass arguments to a test method, so the words travel as one
        // newline-joined system property that show splits again.
        System.setProperty("mulai.args", String.join("\n", args));
        // The returned process may be null; it is destroyed below only when non-null.
        Process server = StandIn.start();
        Result result = JUnitCore.runClasses(Mulai.class);
        // Only failure traces are printed; a passing run prints nothing here.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        if (server != null) server.destroy();
        // The exit code is 1 when any failure was recorded, and System.exit ends the JVM even if
        // other threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void show() throws Exception {
        // With no arguments the property is empty and the split yields one empty string, so
        // MainActivity is used. With "PerpommeSengGawe accountId=1001" the name is
        // PerpommeSengGawe and one extra follows. Splitting on any whitespace means an extra's
        // value cannot contain spaces.
        String[] args = System.getProperty("mulai.args", "").trim().split("\\s+");
        String name = args[0].isEmpty() ? "MainActivity" : args[0];
        // The name is resolved inside the activity package, so it must be a simple class name; an
        // unknown name fails the run with ClassNotFoundException.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName("com.weldabex.saver.activity." + name);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (int i = 1; i < args.length; i++) {
            // The split limit of 2 keeps any later '=' signs in the value. Every extra is stored
            // as a String, and each word needs an '=' or pair[1] is out of bounds.
            String[] pair = args[i].split("=", 2);
            intent.putExtra(pair[0], pair[1]);
        }
        // setup drives create, start and resume and makes the activity visible before the settling
        // loop runs.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // For five seconds of real time, each pass runs main-looper tasks due in the next 50 ms of
        // simulated time. It then sleeps 50 ms so background threads can post their results,
        // giving roughly 100 passes.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // isFinishing flags a screen that called finish while settling.
        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Toolbar toolbar = activity.findViewById(R.id.tolbar);
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            StringBuilder items = new StringBuilder("menu:");
            for (int i = 0; i < menu.size(); i++) items.append(" [").append(menu.getItem(i).getTitle()).append("]");
            System.out.println(items);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so only
        // the first started activity is printed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("started: " + next.getComponent().getShortClassName() + " " + next.getExtras());
        // The dialog's content view is passed only while the dialog is showing; otherwise save
        // draws the activity alone.
        save(root, dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.content) : null);
    }

    /**
     * Walks the tree depth-first and skips any view that is not VISIBLE together with all its
     * children. It prints each non-empty TextView's text, with continuation lines indented the
     * same way. Children keep the caller's indent, so the output is flat rather than nested.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }

    /**
     * Measures and lays out the decor view at exactly the display size, so the bitmap covers one
     * full screen.
     */
    private static void save(View root, View dialog) throws Exception {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The first draw starts the image cross-fades; the second shows them done.
        root.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(canvas);
        if (dialog != null) {
            // The dialog gets nine tenths of the width and at most the screen height; for example,
            // 972 px of 1080, which puts it 54 px from each side once centred.
            int dialogWidth = width * 9 / 10;
            dialog.measure(View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dialog.layout(0, 0, dialogWidth, dialog.getMeasuredHeight());
            Paint dim = new Paint();
            // 0x80000000 is black at about half alpha, dimming the screen under the dialog.
            dim.setColor(0x80000000);
            canvas.drawRect(0, 0, width, height, dim);
            canvas.translate((width - dialogWidth) / 2f, (height - dialog.getMeasuredHeight()) / 2f);
            // Clipping to the dialog's box keeps the white fill from covering the whole screen, so
            // the dialog is drawn on a white card.
            canvas.clipRect(0, 0, dialogWidth, dialog.getMeasuredHeight());
            canvas.drawColor(Color.WHITE);
            dialog.draw(canvas);
        }
        // The path is relative to the working directory, so a target folder must exist there. The
        // quality argument has no effect on lossless PNG.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }
}
