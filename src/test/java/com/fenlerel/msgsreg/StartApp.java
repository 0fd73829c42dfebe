/*
 * Starts MainActivity under Robolectric with a launcher intent, or a view intent when an image
 * path is given, and clicks through any showing first-start dialog. It then polls the main looper
 * until a project is loaded and the content frame's first child is visible. Finally it draws the
 * decor view into a bitmap, writes it out as a PNG and prints the project size.
 */
package com.fenlerel.msgsreg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerel.msgsreg.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the normal test run): starts the launcher under Robolectric as a
 * user would (its log on standard output), accepts the licence agreement of a first start, waits
 * for the editor and saves a PNG of the screen as start-screen.png in the build directory.
 *   mvn -B test -Dtest=StartApp [-Dimage=/path/to/picture.png]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // An empty default means no image was asked for, and the launcher intent is kept.
        String image = System.getProperty("image", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!image.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(image).getAbsoluteFile()), "image/*");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Only the most recent dialog is looked at. If it is a showing AlertDialog, its positive
        // button is pressed; otherwise nothing is clicked.
        Dialog licence = ShadowDialog.getLatestDialog();
        if (licence instanceof AlertDialog && licence.isShowing()) {
            ((AlertDialog) licence).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Polls for at most 120000 ms. Each pass runs the pending main-looper work, where the
        // background tasks' UI-thread callbacks land, then sleeps 20 ms so worker threads can
        // progress.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Ready means a project context exists and the first child of the content frame is
            // visible. On timeout the loop just ends and the screenshot is still taken.
            if (activity.getProjectContext() != null && ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getVisibility() == View.VISIBLE) {
                break;
            }
            Thread.sleep(20);
        }
        // One more idle, so work posted by the last callback is in place before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The buildDir property defaults to target; mkdirs creates the directory when it does not
        // exist yet.
        File out = new File(System.getProperty("buildDir", "target"), "start-screen.png");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // Prints none when no project was loaded in time; otherwise it prints the project's size.
        System.out.println("project " + (activity.getProjectContext() == null ? "none" : activity.getProjectContext().getProject().getSize())
                + ", screen saved to " + out.getAbsolutePath());
    }
}
