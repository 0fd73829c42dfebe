/*
 * Drives MainActivity as a user would. The tests launch it with ACTION_MAIN, ACTION_VIEW or
 * ACTION_GET_CONTENT intents, answer the latest dialog, click menu items and deliver picker
 * results. They then check the open ProjectContext, its files on disk, toasts and the activity's
 * result. Most tests begin with ready, which stores the licence as accepted and, through shown,
 * waits until a project is loaded and the content is visible. waitFor keeps idling the main looper
 * between checks so that posted work arrives. Each instance saves the default uncaught-exception
 * handler and puts it back after the test, because the crash test replaces it.
 */
package com.fenlerel.msgsreg.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.common.ui.options.OptionSelectValue;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.model.ProjectContextDirectoryMgr;
import com.fenlerel.msgsreg.editor.projects.ProjectDirectories;
import com.fenlerel.msgsreg.ui.ads.AdsNetworkStateReceiver;
import com.fenlerel.msgsreg.ui.ads.InterstitialAdManager;
import com.fenlerel.msgsreg.ui.editor.Autosave;
import com.fenlerel.msgsreg.ui.exceptions.ProjectContextErrorHandler;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start and the project flows, through the launcher as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captured when the test instance is built, before the test body runs, so restoreHandler can
     * put it back.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /**
     * Polls every 10 ms for up to 60 seconds, idling the main looper before each check so posted
     * callbacks run; it fails with "timed out" if the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        // setup takes the activity through create, start and resume, so the start flow and any
        // first dialog have already run.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** a start past the gates, the licence accepted before */
    private static ActivityController<MainActivity> ready(Intent intent) throws InterruptedException {
        // Writes the accepted flag that the licence prompt checks, so the launch skips that
        // dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("license_agreement", Context.MODE_PRIVATE)
                .edit().putBoolean("accepted", true).commit();
        return shown(launch(intent));
    }

    private static ActivityController<MainActivity> shown(ActivityController<MainActivity> controller) throws InterruptedException {
        final MainActivity activity = controller.get();
        // A loaded project and visible content mark the end of the start flow; until then the
        // content is kept invisible, as the licence test checks.
        waitFor(() -> activity.getProjectContext() != null && content(activity).getVisibility() == View.VISIBLE);
        return controller;
    }

    private static ViewGroup content(Activity activity) {
        // The activity's root view: the tests read child 0 as the MainActivityLayout and child 1
        // as the frame holding the ads.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static AlertDialog alert() {
        // The latest dialog Robolectric recorded, as an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        alert().getButton(button).performClick();
        // Idles the main looper so the button's handler, and whatever it posts, has run before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File png(int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // A temporary file outside the app's directories, as a picked image from elsewhere would
        // be.
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static List<Layer> layers(MainActivity activity) {
        return activity.getProjectContext().getProject().getRoot().getFlatLayers();
    }

    /** through the menu and the picker's result, as a user inserts an image */
    private static void insert(final MainActivity activity, File image) throws Exception {
        final int before = layers(activity).size();
        // The insert item must start a GET_CONTENT request for any image type. The result hands
        // back the file's Uri, and the import may finish later, so the wait is for one more layer.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_INSERT);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> layers(activity).size() == before + 1);
    }

    /** an item of the options menu as the action bar holds it now */
    private static MenuItem actionBarItem(Activity activity, int id) {
        // Reads the options panel state through reflection without creating a new one, so the
        // enabled state checked is that of the menu the action bar holds.
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        return ((Menu) ReflectionHelpers.getField(panel, "menu")).findItem(id);
    }

    /**
     * Fills the name field of the latest dialog and confirms it.
     */
    private static void typeName(String name) {
        ((EditText) alert().findViewById(R.id.text_input_edit)).setText(name);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void withoutStorageTheWindowClosesAndSetsNothingElseUp() throws Exception {
        // A plain file where the projects directory belongs makes storage unusable.
        File projects = ProjectDirectories.getProjectsDirectory(RuntimeEnvironment.getApplication());
        projects.getParentFile().mkdirs();
        assertTrue(projects.createNewFile());
        // Only create runs: the activity must finish at once, show the storage error toast and
        // open no dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.err_storage_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstStartAsksForTheLicenceAutosavesAndALaterStartReopensTheLastSession() throws Exception {
        // Declining the licence finishes the activity before any project exists.
        MainActivity declined = launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(declined.getString(R.string.start_license_title), shadowOf(alert()).getTitle());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
        assertNull(declined.getProjectContext());

        ActivityController<MainActivity> first = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = first.get();
        // The content stays invisible until the licence is accepted.
        assertEquals(View.INVISIBLE, content(activity).getVisibility());
        click(AlertDialog.BUTTON_POSITIVE);
        shown(first);
        ProjectContext blank = activity.getProjectContext();
        assertEquals(1, layers(activity).size());
        // A blank start has one white layer and no unsaved changes.
        assertEquals(Color.WHITE, blank.getWorkingLayer().getData().getAsDataPixels().getBitmap().getPixel(0, 0));
        assertFalse(blank.isDirty());

        File image = png(20, 10, Color.BLUE);
        insert(activity, image);
        Layer top = layers(activity).get(1);
        // The inserted image becomes the top layer and the working layer. The picked file stays
        // where it was, and nothing is left under the cache's insert directory.
        assertSame(top, blank.getWorkingLayer());
        assertEquals(Color.BLUE, top.getData().getAsDataPixels().getBitmap().getPixel(5, 5));
        assertTrue(image.exists());
        assertEquals(0, new File(activity.getCacheDir(), "insert").list().length);
        File workingDir = blank.getWorkingDirectory();
        // Reading the working directory from disk still shows one layer, because the insert is not
        // written yet. Advancing the clock by Autosave.INTERVAL_MS lets the autosave write it, so
        // a second read shows two.
        assertEquals(1, ProjectContext.reopen(activity, workingDir).getProject().getRoot().getFlatLayers().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Autosave.INTERVAL_MS));
        assertEquals(2, ProjectContext.reopen(activity, workingDir).getProject().getRoot().getFlatLayers().size());
        first.pause().stop().destroy();

        // After the first window is destroyed, a later start reopens the same working directory
        // with both layers.
        MainActivity later = ready(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(workingDir, later.getProjectContext().getWorkingDirectory());
        assertEquals(2, layers(later).size());
    }

    @Test
    public void undoFollowsAnAdjustmentStepAtOnceAndUndoesIt() throws Exception {
        MainActivity activity = ready(new Intent(Intent.ACTION_MAIN)).get();
        MainActivityLayout layout = (MainActivityLayout) content(activity).getChildAt(0);
        // Undo starts disabled, with nothing done yet.
        assertFalse(actionBarItem(activity, MainActivity.MENU_UNDO).isEnabled());
        layout.onToolPicked(MainActivityLayout.StateToolbar.adjustment);
        OptionSelectValue brightness = OptionSelectValue.find(layout.getToolbar(MainActivityLayout.StateToolbar.adjustment), R.id.adjust_brightness);
        // Opening the brightness popup, setting 40 and closing it is one adjustment step. Once the
        // looper runs, the working layer has an effect and undo is enabled with no further action;
        // a click on undo then removes the effect.
        brightness.showPopupWindow();
        brightness.setValue(40);
        brightness.hidePopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        Layer layer = activity.getProjectContext().getWorkingLayer();
        assertNotNull(layer.getEffect());
        assertTrue(actionBarItem(activity, MainActivity.MENU_UNDO).isEnabled());
        shadowOf(activity).clickMenuItem(MainActivity.MENU_UNDO);
        assertNull(layer.getEffect());
    }

    @Test
    public void anImageStartedWithIsSavedSavedAsAndOpenedAgain() throws Exception {
        // Starting with ACTION_VIEW on a 12×6 green PNG opens a project the size of the image.
        final MainActivity activity = ready(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(png(12, 6, Color.GREEN)), "image/*")).get();
        final File projects = ProjectDirectories.getProjectsDirectory(activity);
        assertEquals(12, activity.getProjectContext().getProject().getWidth());
        // Save on a never-saved project asks for a name. The directory Mine then becomes a
        // project, and the window title follows.
        shadowOf(activity).clickMenuItem(MainActivity.MENU_SAVE);
        typeName("Mine");
        waitFor(() -> ProjectContext.isProjectDirectory(new File(projects, "Mine")));
        waitFor(() -> "Mine".equals(activity.getTitle().toString()));

        shadowOf(activity).clickMenuItem(MainActivity.MENU_SAVE_AS);
        ((EditText) alert().findViewById(R.id.text_input_edit)).setText("Mine");
        // Save As refuses a name already taken: OK stays disabled while the field holds Mine.
        assertFalse(alert().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        typeName("Copy");
        // After Save As, the context's real directory is Copy and it has no unsaved changes.
        waitFor(() -> new File(projects, "Copy").equals(activity.getProjectContext().getRealDirectory())
                && !activity.getProjectContext().isDirty());
        assertTrue(ProjectContext.isProjectDirectory(new File(projects, "Copy")));

        // A project path that does not exist shows a toast that names the path.
        activity.onReadProject(new Intent().putExtra(MsgsActivity.INTENT_EXTRA_PROJECT, "/no/such/project"));
        assertEquals(activity.getString(R.string.toast_project_does_not_exist, "/no/such/project"), ShadowToast.getTextOfLatestToast());

        final ProjectContext before = activity.getProjectContext();
        shadowOf(activity).clickMenuItem(MainActivity.MENU_OPEN);
        // Item 1 of the open list is expected to be Mine. The wait is for a new context to replace
        // the current one, and that context holds Mine's single green layer.
        shadowOf(alert()).clickOnItem(1);
        waitFor(() -> activity.getProjectContext() != before);
        assertEquals(new File(projects, "Mine"), activity.getProjectContext().getRealDirectory());
        assertEquals(1, layers(activity).size());
        assertEquals(Color.GREEN, layers(activity).get(0).getData().getAsDataPixels().getBitmap().getPixel(1, 1));
    }

    @Test
    public void closingOneWindowKeepsAnotherWindowsFilesAndCleansAClosedUnstoredSession() throws Exception {
        ActivityController<MainActivity> first = ready(new Intent(Intent.ACTION_MAIN));
        // A second window is opened from a green image, and a red image is then inserted into it.
        ActivityController<MainActivity> second = shown(launch(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(png(12, 6, Color.GREEN)), "image/*")));
        insert(second.get(), png(8, 8, Color.RED));
        // Closing the first window must leave the second window's files alone: undo in the second
        // still works and takes it back to one layer.
        first.pause().stop().destroy();
        shadowOf(second.get()).clickMenuItem(MainActivity.MENU_UNDO);
        assertEquals(1, layers(second.get()).size());

        // A window started for a result keeps no session, so closing it deletes its working
        // directory.
        ActivityController<MainActivity> picker = ready(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        File pickerDir = picker.get().getProjectContext().getWorkingDirectory();
        picker.pause().stop().destroy();
        second.pause().stop().destroy();
        assertFalse(pickerDir.exists());
    }

    @Test
    public void backWithUnsavedChangesAsksToSave() throws Exception {
        final MainActivity activity = ready(new Intent(Intent.ACTION_MAIN)).get();
        insert(activity, png(8, 8, Color.RED));
        // Back with unsaved changes asks whether to save. The negative button keeps the window
        // open and clears the exit warning.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.start_save_changes_title), shadowOf(alert()).getTitle());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertFalse(activity.getExitWarning());

        activity.onBackPressed();
        // The positive button asks for a name, saves the project under Kept and only then
        // finishes.
        click(AlertDialog.BUTTON_POSITIVE);
        typeName("Kept");
        waitFor(activity::isFinishing);
        assertTrue(ProjectContext.isProjectDirectory(new File(ProjectDirectories.getProjectsDirectory(activity), "Kept")));
    }

    /** a start for a result keeps no session: only the saved instance state brings it back */
    @Test
    public void startedForAResultSurvivesARecreateAndReturnsTheEditedImage() throws Exception {
        // New projects are made 30×20, so the height check and the returned image's width show
        // that the preferred size was used.
        Editor.setPreferedProjectSize(RuntimeEnvironment.getApplication(), new Size(30, 20));
        ActivityController<MainActivity> controller = ready(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        File workingDir = controller.get().getProjectContext().getWorkingDirectory();
        assertEquals(20, controller.get().getProjectContext().getProject().getHeight());
        // After recreate, the window must come back to the same working directory.
        MainActivity activity = shown(controller.recreate()).get();
        assertEquals(workingDir, activity.getProjectContext().getWorkingDirectory());
        activity.onBackPressed();
        // Confirming on back finishes with RESULT_OK and a Uri to a file; decoding that file's
        // bytes gives the 30-wide white image.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] bytes = Files.readAllBytes(new File(shadowOf(activity).getResultIntent().getData().getPath()).toPath());
        Bitmap returned = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(30, returned.getWidth());
        assertEquals(Color.WHITE, returned.getPixel(0, 0));
    }

    @Test
    public void afterAMarkedCrashTheCleanupPromptDeletesTheWorkingFiles() throws Exception {
        final AtomicInteger handedOn = new AtomicInteger();
        // Counts how often the crash is handed on to the handler that was the default before the
        // activity started.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.incrementAndGet());
        MainActivity first = ready(new Intent(Intent.ACTION_MAIN)).get();
        File workingDir = first.getProjectContext().getWorkingDirectory();
        // The activity's handler, installed during start, receives the exception, marks the crash
        // and passes it on exactly once.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        assertEquals(1, handedOn.get());
        // the crash ends the process, and its windows with it
        ProjectContextDirectoryMgr.WINDOWS.clear();

        // The next start finds the crash mark and asks about cleanup before loading any project.
        // Confirming deletes the old working directory, opens a new project and clears the mark in
        // the error handler's preferences.
        final MainActivity next = launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(next.getString(R.string.start_crash_title), shadowOf(alert()).getTitle());
        assertNull(next.getProjectContext());
        click(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> next.getProjectContext() != null);
        assertFalse(workingDir.exists());
        assertNotEquals(workingDir, next.getProjectContext().getWorkingDirectory());
        assertFalse(next.getSharedPreferences(ProjectContextErrorHandler.PREFS, Context.MODE_PRIVATE)
                .getBoolean(ProjectContextErrorHandler.KEY_CRASHED, false));
    }

    @Test
    public void bannerFallsBackToItsImageAndReloadsOnANetworkAndEveryInterstitialCallContinues() throws Exception {
        // Receivers left subscribed by earlier tests would also react to the broadcast and change
        // the log count.
        AdsNetworkStateReceiver.subscribers.clear();
        // After a recreate, the ad frame must show the fallback image with the banner view gone.
        MainActivity activity = shown(ready(new Intent(Intent.ACTION_MAIN)).recreate()).get();
        FrameLayout ads = (FrameLayout) content(activity).getChildAt(1);
        assertEquals(View.GONE, ((AdView) ads.getChildAt(0)).getVisibility());
        assertEquals(View.VISIBLE, ((ImageView) ads.getChildAt(1)).getVisibility());

        // only the live banner asks again (the stand-in logs each request under "Ads")
        ShadowLog.clear();
        // A broadcast saying connectivity is back makes the live banner request once, which is one
        // log under the Ads tag.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());

        final AtomicInteger continued = new AtomicInteger();
        // Each of ten interstitial calls must run its continuation exactly once by the time the
        // looper idles.
        for (int call = 1; call <= 10; call++) {
            InterstitialAdManager.get().showAdIfNecessary(continued::incrementAndGet);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(call, continued.get());
        }
    }
}
