/*
 * Base activity that owns one ProjectContext per window and ties it to the Android lifecycle.
 * onCreate runs a chain of gate dialogs (office check, license, trial uninstaller, crash cleanup),
 * and only after the last one does ResolveContextTask produce a context, which arrives through
 * setProjectContext. Pause and stop save the context and record a session for reopening, while
 * resume manages ads and starts autosave. Context-change notifications are coalesced through a
 * Handler and passed to registered listeners and then to the subclass hook. Save flows ask for a
 * real directory through SaveAsDlg when none is set before running SaveProjectTask, and inserts
 * requested before any context exists are held and replayed once a context is set.
 */
package com.fenlerel.msgsreg.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.model.Directories;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.model.ProjectContextDirectoryMgr;
import com.fenlerel.msgsreg.editor.model.ProjectContextListener;
import com.fenlerel.msgsreg.editor.model.ProjectContextWrapper;
import com.fenlerel.msgsreg.editor.model.ProjectHistoryType;
import com.fenlerel.msgsreg.editor.projects.ProjectDirectories;
import com.fenlerel.msgsreg.editor.settings.FontsManager;
import com.fenlerel.msgsreg.editor.settings.FontsManagerWrapper;
import com.fenlerel.msgsreg.ui.PleaseWaitDlg;
import com.fenlerel.msgsreg.ui.ads.AdsHandler;
import com.fenlerel.msgsreg.ui.ads.InterstitialAdManager;
import com.fenlerel.msgsreg.ui.editor.Autosave;
import com.fenlerel.msgsreg.ui.exceptions.CrashCleanupDialog;
import com.fenlerel.msgsreg.ui.exceptions.ProjectContextErrorHandler;
import com.fenlerel.msgsreg.ui.main.ProjectContextResolver;
import com.fenlerel.msgsreg.ui.project.LicenseAgreement;
import com.fenlerel.msgsreg.ui.project.OfficeInstalledChecker;
import com.fenlerel.msgsreg.ui.project.PendingInsertRequest;
import com.fenlerel.msgsreg.ui.project.ReturnContentDlg;
import com.fenlerel.msgsreg.ui.project.SaveAsDlg;
import com.fenlerel.msgsreg.ui.project.TrialUninstaller;
import com.fenlerel.msgsreg.ui.registration.registration.AdsManager;
import com.fenlerel.msgsreg.ui.tasks.InsertTask;
import com.fenlerel.msgsreg.ui.tasks.ReadProjectTask;
import com.fenlerel.msgsreg.ui.tasks.ResolveContextTask;
import com.fenlerel.msgsreg.ui.tasks.SaveProjectTask;
import com.fenlerel.msgsreg.common.utils.MsgsLogger;
import com.fenlerel.msgsreg.common.utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the UI setup, the ads container, the context-replaced and context-changed
 * hooks, and back-button handling; lifecycle order and project handling stay here.
 */
public abstract class MsgsActivity extends BaseActivity implements FontsManagerWrapper,
        ProjectContextListener, ProjectContextWrapper, Autosave.Listener, ReturnContentDlg.Listener, InsertTask.Listener {

    public interface SimpleCallBack {
        void onCallBack();
    }

    /**
     * Intent extra key read by onReadProject; its value is taken as the path of a project
     * directory.
     */
    public static final String INTENT_EXTRA_PROJECT = "project";

    public static final MsgsLogger logger = MsgsLogger.get(MsgsActivity.class);

    /**
     * Created in onCreate, so it is null until then.
     */
    private FontsManager fontsManager;
    /**
     * Null until setProjectContext runs; lifecycle and insert methods check for null before using
     * it.
     */
    private ProjectContext projectContext;
    private AdsHandler adsHandler;
    /**
     * Holds one insert that arrived before any context existed; a later request overwrites an
     * earlier one, and handlePendingInsert consumes it.
     */
    private PendingInsertRequest pendingInsertRequest;

    /**
     * Only read and written through the accessors; every cancel path of the save dialogs resets it
     * to false.
     */
    private boolean exitWarning = false;
    public final LicenseAgreement agreement = new LicenseAgreement(this);
    /**
     * Started in onResume once the office check passes and stopped in onStop; it reports back
     * through onAutoSave.
     */
    private final Autosave autosave = new Autosave(this, this);
    private final TrialUninstaller trialUninstaller = new TrialUninstaller(this);
    /**
     * Built during activity construction, so it posts to the main looper; the runnable below is
     * the single instance used for coalescing.
     */
    private Handler projectContextChangedHandler = new Handler();
    private Runnable projectContextChangedRunnable = new Runnable() {
        @Override
        public void run() {
            triggerListeners();
        }
    };
    /**
     * Listeners are only ever added, never removed, and are called in registration order.
     */
    private List<ProjectContextListener> contextListeners = new ArrayList<ProjectContextListener>();

    @Override
    public FontsManager getFontsManager() {
        return fontsManager;
    }

    @Override
    public ProjectContext getProjectContext() {
        return projectContext;
    }

    /**
     * Synchronized and callable from a background task, which is why UI work is posted with
     * runOnUiThread. Buffers are initialised before the swap, then the new context selects its top
     * item, optimises its history and records a project_context_changed entry. A null argument
     * fails at selectTop, and like any other failure it surfaces as a RuntimeException.
     */
    @Override
    public synchronized void setProjectContext(ProjectContext projectContext) {
        try {
            logger.debug("setting project context ... ");

            ProjectContext oldProjectContext = this.projectContext;

            Directories.initBuffers(this);
            this.projectContext = projectContext;
            this.projectContext.getSelectionUtil().selectTop();
            this.projectContext.optimizeProjectUp2History();
            this.projectContext.pushHistory(ProjectHistoryType.project_context_changed);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onProjectContextReplaced();
                    showContent();
                }
            });

            // The old context's changes are dropped only when a different context replaces it, so
            // setting the same context again keeps its edits.
            if (oldProjectContext != null && ! this.projectContext.equals(oldProjectContext)) {
                oldProjectContext.discardChanges();
            }

            // Replayed only after the new context is in place, so the InsertTask runs against it.
            handlePendingInsert();

            // Records the session against the launching intent, as onPause does as well.
            ProjectContextResolver resolver = new ProjectContextResolver(this);
            resolver.storeSessionForReopen(getIntent());

            logger.debug("project context is now set");

        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void addListener(ProjectContextListener listener) {
        contextListeners.add(listener);
    }

    /**
     * Final, so subclasses hook in through prepareActivityUI instead. The window is registered in
     * WINDOWS here and removed in onDestroy, and the uncaught-exception handler is installed for
     * the whole process.
     */
    @Override
    public final void
    onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        ProjectContextDirectoryMgr.WINDOWS.add(this);

        Thread.setDefaultUncaughtExceptionHandler(new ProjectContextErrorHandler(this));

        fontsManager = new FontsManager(this);

        //Check if the orientation should switch
        if (ViewUtils.checkAndSwitchOrientation(this)) {
            finish();
            return;
        }

        logger.debug("onCreate msgs activity ....... ");

        // Without project storage nothing below can work, so the activity shows a toast and
        // closes.
        if (!ProjectDirectories.initializeProjectDirectories(this)) {
            Toast.makeText(this, getString(R.string.err_storage_unavailable), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        /** Hook up the UI events **/
        prepareActivityUI();

        InterstitialAdManager.create(this);
        InterstitialAdManager.get().initializeAdIfNecessary();

        // Each gate starts the next one from its completion Runnable, so context resolution begins
        // only after every dialog has passed; the saved bundle is handed on so that state can be
        // restored.
        new OfficeInstalledChecker(this).showIfOfficeRequired(new OfficeInstalledChecker.Listener() {
            @Override
            public void onOfficeInstalled() {
                //Show License Agreement
                agreement.show(new Runnable() {
                    @Override
                    public void run() {
                        trialUninstaller.show(new Runnable() {
                            @Override
                            public void run() {
                                CrashCleanupDialog crashCleanupDialog =
                                        new CrashCleanupDialog(MsgsActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                //Initialize project context
                                                new ResolveContextTask(MsgsActivity.this, MsgsActivity.this, bundle).start();
                                            }
                                        });

                                crashCleanupDialog.showIfNeedsCleanup();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The ads handler is created at most once, lazily; later resumes only hide it or forward
     * onResume to it.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();

        logger.debug("onResume msgs activity ...");

        InterstitialAdManager.get().initializeAdIfNecessary();

        if (AdsManager.shouldShowAds(this) && adsHandler == null) {

            //Create ads handler
            AdsHandler.AdType adType = AdsHandler.AdType.PHONE;
            // The screen-size bucket picks the ad layout: SMALL or NORMAL gives PHONE, any other
            // size such as LARGE gives TABLET. The initial PHONE value is overwritten in both
            // branches.
            int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL || size == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                adType = AdsHandler.AdType.PHONE;
            } else {
                adType = AdsHandler.AdType.TABLET;
            }
            adsHandler = new AdsHandler(this, getAdsContainer(), adType);

        } else if (! AdsManager.shouldShowAds(this) && adsHandler != null) {
            adsHandler.hideAdds();
        }

        if (adsHandler != null) {
            adsHandler.onResume();
        }

        // Resuming the context and starting autosave both wait for the office check; errors while
        // resuming the context are logged rather than thrown.
        new OfficeInstalledChecker(this).showIfOfficeRequired(new OfficeInstalledChecker.Listener() {
            @Override
            public void onOfficeInstalled() {
                if (getProjectContext() != null) {
                    try {
                        getProjectContext().onResume();
                    } catch (Throwable ex) {
                        logger.error(ex);
                    }
                }

                autosave.start();
            }
        });
    }

    /**
     * Container in which AdsHandler places ads; it is asked for only when the handler is first
     * created.
     */
    abstract protected FrameLayout getAdsContainer();

    @Override
    public void onPause() {

        // Ads are paused before super.onPause, while onDestroy likewise tears them down before
        // super.
        if (adsHandler != null) {
            adsHandler.onPause();
        }

        super.onPause();
        /** Dismiss any open wait dialog. */
        PleaseWaitDlg.dismiss();

        logger.debug("onPause msgs activity ....... ");

        // Saves with the false flag and refreshes the reopen session, so a process killed after
        // pausing can restore the latest state.
        if (getProjectContext() != null) {
            getProjectContext().saveProjectContext(false);

            ProjectContextResolver resolver = new ProjectContextResolver(this);
            resolver.storeSessionForReopen(getIntent());
        }
    }

    /**
     * Can only hide ads; showing them again depends on onResume creating a handler, which happens
     * only while adsHandler is null.
     */
    public void invalidateAds() {
        if (adsHandler != null) {
            if (! AdsManager.shouldShowAds(this)) {
                adsHandler.hideAdds();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        logger.debug("onStop msgs activity ....... ");

        try {
            // Autosave is stopped before the final save, and also when no context was resolved.
            autosave.stop();
            // The context is saved once more after autosave has stopped; any failure is rethrown
            // as a RuntimeException.
            if (projectContext != null) {
                getProjectContext().saveProjectContext(false);
            }
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onDestroy() {

        if (adsHandler != null) {
            adsHandler.onDestroy();
        }

        super.onDestroy();

        logger.debug("onDestroy msgs activity ....... ");
        // The window is removed from WINDOWS before the cleanup runs, so the cleanup no longer
        // sees this window among the open ones.
        ProjectContextDirectoryMgr.WINDOWS.remove(this);

        if (projectContext != null) {
            ProjectContextDirectoryMgr.cleanOrphanedWorkingDirectories(this);
        }

    }

    /**
     * Null data or data without the project extra is ignored. Otherwise there are three cases: a
     * missing directory shows a toast, the directory already open as the working directory just
     * shows the content, and any other directory is read by ReadProjectTask.
     */
    @Override
    public void onReadProject(Intent data) {
        if (data != null && data.hasExtra(INTENT_EXTRA_PROJECT)) {

            File projectDir = new File(data.getExtras().getString(INTENT_EXTRA_PROJECT));

            if (! projectDir.exists()) {
                Toast.makeText(this,
                        String.format(getString(R.string.toast_project_does_not_exist), projectDir.getAbsolutePath()),
                        Toast.LENGTH_SHORT).show();
            } else if (projectContext != null && projectContext.getWorkingDirectory().equals(projectDir)) {
                showContent();
            } else {
                new ReadProjectTask(this, this, projectDir, new ReadProjectTask.Listner() {
                    @Override
                    public void onProjectReadSuccess() { showContent(); }
                }).start();
            }
        }
    }

    /**
     * With a context the insert runs at once; without one the request is parked and
     * setProjectContext replays it after the context is resolved.
     */
    @Override
    public void onInsertFile(File directory, String fileName, boolean remove) {

        logger.debug("onInsertFile");

        if (getProjectContext() != null) {
            logger.debug("(getProjectContext() != null)");
            InsertTask task = new InsertTask(this, directory, fileName, remove, this);
            task.start();
        } else {
            logger.debug("(getProjectContext() == null)");
            pendingInsertRequest = new PendingInsertRequest(fileName, directory, remove);
            showContent();
        }
    }

    /**
     * Two-stage exit flow: a notification dialog comes first, and choosing save then needs a real
     * directory, so a second Save-type dialog asks for a location if none is set. Either save path
     * finishes the activity when SaveProjectTask completes, cancel clears the exit warning, and
     * discard drops changes and finishes without saving.
     */
    protected void saveDirtyProject() {

        SaveAsDlg dlg = new SaveAsDlg(this, SaveAsDlg.Type.NotificationOnly, new SaveAsDlg.Listener() {
            @Override
            public void onSaveAs(String name, File parentFile) {

                if (getProjectContext().getRealDirectory() == null) {
                    //We need to set the real directory on here ...
                    SaveAsDlg dlg = new SaveAsDlg(MsgsActivity.this, SaveAsDlg.Type.Save, new SaveAsDlg.Listener() {
                        @Override
                        public void onSaveAs(String name, File parentFile) {
                            getProjectContext().setRealDirectory(new File(parentFile, name));

                            SaveProjectTask task = new SaveProjectTask(MsgsActivity.this, true, new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            task.execute();
                        }

                        @Override
                        public void onCancel() {
                            setExitWarning(false);
                        }

                        @Override
                        public void onDiscard() {
                            getProjectContext().discardChanges();
                            finish();
                        }
                    });
                    dlg.show();
                } else {
                    SaveProjectTask task = new SaveProjectTask(MsgsActivity.this, true, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    task.execute();
                }
            }

            @Override
            public void onCancel() {
                setExitWarning(false);
            }

            @Override
            public void onDiscard() {
                getProjectContext().discardChanges();
                finish();
            }
        });

        dlg.show();
    }

    @Override
    public synchronized void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.debug("onSaveInstanceState");
        // Instance state is written by ProjectContextResolver, the same class that stores the
        // reopen session.
        ProjectContextResolver resolver = new ProjectContextResolver(this);
        resolver.saveInstanceState(outState);
    }

    /**
     * Removing before posting coalesces bursts: three changes in a row before the looper runs give
     * one triggerListeners call.
     */
    @Override
    public void onProjectContextChange() {
        projectContextChangedHandler.removeCallbacks(projectContextChangedRunnable);
        projectContextChangedHandler.post(projectContextChangedRunnable);
    }

    @Override
    public void onAutoSave() {
        // The title depends on whether the project is saved, so it is refreshed after each
        // autosave.
        updateTitle();
    }

    /**
     * RESULT_OK returns the file's URI, when a file is given, to the caller, discards the working
     * changes and finishes; any other result goes into the save-or-discard flow. A context is
     * expected to exist here.
     */
    @Override
    public void onFinishWithFileResult(int result, File file) {
        if (result == RESULT_OK) {
            Intent intent = new Intent();
            if (file != null) {
                intent.setData(Uri.fromFile(file));
            }
            setResult(result, intent);
            getProjectContext().discardChanges();
            finish();
        } else {
            saveDirtyProject();
        }
    }

    protected void handlePendingInsert() {
        if (pendingInsertRequest != null) {
            // The request is copied and the field cleared before posting, so a second call cannot
            // replay the same insert.
            final PendingInsertRequest request = pendingInsertRequest.copy();
            pendingInsertRequest = null;
            //Run the insert on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InsertTask task = new InsertTask(MsgsActivity.this, request.getDirectory(), request.getName(), request.isRemove(), MsgsActivity.this);
                    task.start();
                }
            });
        }
    }

    /**
     * Registered listeners are called first, then the subclass hook handleContextChange.
     */
    public void triggerListeners() {
        for (ProjectContextListener listener : contextListeners) {
            listener.onProjectContextChange();
        }
        handleContextChange();
    }

    /** Subclasses must implement this **/
    protected abstract void onProjectContextReplaced();
    /**
     * Called once from onCreate, after the storage check and before ads and the gate dialogs.
     */
    protected abstract void prepareActivityUI();
    public abstract void handleContextChange();
    @Override
    public abstract boolean onBackButton();

    /**
     * Uses ProjectContext.get rather than the field, and does nothing when that returns null.
     * Without a real directory the user picks one and the copy to it runs as an additional task of
     * SaveProjectTask; cancel here leaves the exit warning unchanged. With a real directory the
     * copy, toast and title update run in the completion callback.
     */
    public void saveProject() {

        final ProjectContext context;

        try {
            context = ProjectContext.get(this);

            if (context == null) {
                return;
            }
            // No real directory means the project has not been saved to a chosen location yet, so
            // one is chosen first.
            if (context.getRealDirectory() == null) {

                SaveAsDlg dlg = new SaveAsDlg(this, SaveAsDlg.Type.Save, new SaveAsDlg.Listener() {
                    @Override
                    public void onSaveAs(String name, File parentFile) {
                        context.setRealDirectory(new File(parentFile, name));

                        SaveProjectTask task = new SaveProjectTask(MsgsActivity.this , false, new Runnable() {
                            @Override
                            public void run() {
                                updateTitle();
                            }
                        });

                        task.setAdditionalTasksToDo(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A checked IOException cannot leave a Runnable, so it is
                                    // wrapped in a RuntimeException.
                                    context.saveProjectContextToReal();
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });

                        task.execute();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDiscard() {
                        getProjectContext().discardChanges();
                        finish();
                    }
                });
                dlg.show();
            } else {
                SaveProjectTask t = new SaveProjectTask(this, false, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            context.saveProjectContextToReal();
                            // The toast formats the real directory into the saved-to message.
                            Toast.makeText(MsgsActivity.this, String.format(getString(R.string.toast_project_saved_to), context.getRealDirectory()), Toast.LENGTH_SHORT).show();
                            updateTitle();
                        } catch (Throwable ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                });

                t.execute();
            }
        } catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }

    public void updateTitle() {
        // With no context the title falls back to the application label.
        CharSequence value = getProjectContext() == null ? getApplicationInfo().loadLabel(getPackageManager())
                : getProjectContext().getProjectTitleIfSaved();
        setTitle(value);
    }

    public AdsHandler getAdsHandler() {
        return adsHandler;
    }

    @Override
    public void onFileInserted() {
        showContent();
    }

    /**
     * saveAs to the new directory runs as an additional task; the completion callback then marks
     * the context not dirty, refreshes the title and reports the real directory in a toast.
     */
    public void saveAsProject(final File newdr) throws Throwable {

        SaveProjectTask t = new SaveProjectTask(this, false, new Runnable() {
            @Override
            public void run() {
                try {
                    getProjectContext().setNotDirty();
                    updateTitle();
                    Toast.makeText(MsgsActivity.this, String.format(getString(R.string.toast_project_saved_to),
                            getProjectContext().getRealDirectory()), Toast.LENGTH_SHORT).show();
                } catch (Throwable ex) {
                    throw new RuntimeException(ex);
                }
            }
        });

        t.setAdditionalTasksToDo(new Runnable() {
            @Override
            public void run() {
                try {
                    getProjectContext().saveAs(newdr);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        t.execute();
    }

    /**
     * Nothing in this class sets the flag to true; subclasses can use these accessors.
     */
    public boolean getExitWarning() {
        return exitWarning;
    }

    public void setExitWarning(boolean exitWarning) {
        this.exitWarning = exitWarning;
    }
}
