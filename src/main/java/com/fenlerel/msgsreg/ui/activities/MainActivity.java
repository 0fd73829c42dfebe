package com.fenlerel.msgsreg.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.layout.MainActivityLayout;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.projects.ProjectDirectories;
import com.fenlerel.msgsreg.ui.ads.InterstitialAdManager;
import com.fenlerel.msgsreg.ui.main.ProjectContextResolver;
import com.fenlerel.msgsreg.ui.project.ReturnContentDlg;
import com.fenlerel.msgsreg.ui.project.SaveAsDlg;
import com.fenlerel.msgsreg.ui.registration.android.ui.dialogs.HackAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher: the editor layout with the ads banner below it, and a menu for undo, redo, save,
 * save as, open project and insert image.
 */
public class MainActivity extends MsgsActivity {

    public static final int MENU_UNDO = 1, MENU_REDO = 2, MENU_SAVE = 3, MENU_SAVE_AS = 4, MENU_OPEN = 5, MENU_INSERT = 6;

    private MainActivityLayout layout;
    private FrameLayout adsContainer;

    @Override
    protected void prepareActivityUI() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        layout = new MainActivityLayout(this);
        root.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        adsContainer = new FrameLayout(this);
        root.addView(adsContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // shown by showContent once there is a project
        root.setVisibility(View.INVISIBLE);
        setContentView(root);
    }

    @Override
    protected FrameLayout getAdsContainer() {
        return adsContainer;
    }

    @Override
    protected void onProjectContextReplaced() {
        layout.onProjectContextReplaced();
        getProjectContext().addListener(this);
        updateTitle();
    }

    @Override
    public void handleContextChange() {
        layout.onProjectContextChange();
        updateTitle();
        invalidateOptionsMenu();
    }

    /** Started for a result, offers to return the image; else asks to save unsaved changes once. */
    @Override
    public boolean onBackButton() {
        ProjectContext context = getProjectContext();
        if (context != null && ProjectContextResolver.isResultRequest(getIntent())) {
            new ReturnContentDlg(this, this).show();
        } else if (context != null && context.isDirty() && !getExitWarning()) {
            setExitWarning(true);
            saveDirtyProject();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_UNDO, 0, R.string.start_menu_undo).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_REDO, 1, R.string.start_menu_redo).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_SAVE, 2, R.string.start_menu_save);
        menu.add(Menu.NONE, MENU_SAVE_AS, 3, R.string.start_menu_save_as);
        menu.add(Menu.NONE, MENU_OPEN, 4, R.string.start_menu_open);
        menu.add(Menu.NONE, MENU_INSERT, 5, R.string.start_menu_insert);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean open = getProjectContext() != null;
        Editor editor = layout.getEditor();
        menu.findItem(MENU_UNDO).setEnabled(open && editor.canUndo());
        menu.findItem(MENU_REDO).setEnabled(open && editor.canRedo());
        menu.findItem(MENU_SAVE).setEnabled(open);
        menu.findItem(MENU_SAVE_AS).setEnabled(open);
        menu.findItem(MENU_INSERT).setEnabled(open);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getProjectContext() == null && item.getItemId() != MENU_OPEN) {
            return true;
        }
        switch (item.getItemId()) {
            case MENU_UNDO:
                layout.getEditor().undo();
                break;
            case MENU_REDO:
                layout.getEditor().redo();
                break;
            case MENU_SAVE:
                saveProject();
                InterstitialAdManager.get().showAdIfNecessary(null);
                break;
            case MENU_SAVE_AS:
                saveAs();
                break;
            case MENU_OPEN:
                openProject();
                break;
            case MENU_INSERT:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK_IMAGE);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        invalidateOptionsMenu();
        return true;
    }

    private void saveAs() {
        new SaveAsDlg(this, SaveAsDlg.Type.Save, new SaveAsDlg.Listener() {
            @Override
            public void onSaveAs(String name, File parentFile) {
                try {
                    saveAsProject(new File(parentFile, name));
                } catch (Throwable ex) {
                    logger.error(ex);
                    Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDiscard() {
            }
        }).show();
    }

    /** A list of the saved projects; the one picked is read through onReadProject. */
    private void openProject() {
        final List<File> projects = new ArrayList<>();
        File[] dirs = ProjectDirectories.getProjectsDirectory(this).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (ProjectContext.isProjectDirectory(dir)) {
                    projects.add(dir);
                }
            }
        }
        if (projects.isEmpty()) {
            Toast.makeText(this, R.string.start_open_none, Toast.LENGTH_SHORT).show();
            return;
        }
        Collections.sort(projects);
        String[] names = new String[projects.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = projects.get(i).getName();
        }
        HackAlertDialog.createBuilder(this)
                .setTitle(R.string.start_open_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onReadProject(new Intent().putExtra(INTENT_EXTRA_PROJECT, projects.get(which).getAbsolutePath()));
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
