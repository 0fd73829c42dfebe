/*
 * Chooses one of two flows in show(): Save goes straight to a name prompt, while NotificationOnly
 * shows a save, discard or cancel alert. Every answer ends in one of the three Listener callbacks.
 * In the prompt, a name is accepted only if, once trimmed, it is non-empty, has no leading dot and
 * no path separator, and names nothing that already exists in the projects directory. The prompt
 * opens with the first default name that is not taken.
 */
package com.fenlerel.msgsreg.ui.project;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.projects.ProjectDirectories;
import com.fenlerel.msgsreg.ui.registration.android.ui.dialogs.HackAlertDialog;
import com.fenlerel.msgsreg.ui.registration.office.ui.TextInputDialog;
import com.fenlerel.msgsreg.ui.registration.office.ui.TextInputDialogWithValidation;

import java.io.File;

/**
 * Save: asks for a new project name in the projects directory. NotificationOnly: asks whether to
 * save the unsaved changes (save, discard or cancel); onSaveAs then gets the current location, or
 * nulls when there is none yet.
 */
public class SaveAsDlg {

    public enum Type {
        NotificationOnly, Save
    }

    public interface Listener {
        void onSaveAs(String name, File parentFile);
        void onCancel();
        void onDiscard();
    }

    private final Activity activity;
    private final Type type;
    private final Listener listener;

    public SaveAsDlg(Activity activity, Type type, Listener listener) {
        this.activity = activity;
        this.type = type;
        this.listener = listener;
    }

    public void show() {
        if (type == Type.Save) {
            showNameInput();
            return;
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ProjectContext context = ProjectContext.get(activity);
                    // Either step can give null: there may be no context, or the project may have
                    // no real directory yet. Both arguments are then null, so onSaveAs must handle
                    // a null name and parent.
                    File real = context == null ? null : context.getRealDirectory();
                    listener.onSaveAs(real == null ? null : real.getName(), real == null ? null : real.getParentFile());
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.onDiscard();
                } else {
                    listener.onCancel();
                }
            }
        };
        HackAlertDialog.createBuilder(activity)
                .setTitle(R.string.start_save_changes_title)
                .setMessage(R.string.start_save_changes_msg)
                .setPositiveButton(R.string.start_save, answer)
                .setNeutralButton(R.string.start_discard, answer)
                .setNegativeButton(R.string.common_cancel, answer)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back or a touch outside the dialog cancels it without a button click, so
                    // onCancel is called here as well.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                }).show();
    }

    private void showNameInput() {
        // This parent is read once and shared by the validator, the listener and the default-name
        // loop, so all three check and save against the same directory.
        final File parent = ProjectDirectories.getProjectsDirectory(activity);
        final TextInputDialog.TextInputValidator validator = new TextInputDialog.TextInputValidator() {
            @Override
            public boolean canAcceptText(int callerCmd, String text) {
                String name = text.trim();
                // Examples: "  .old" trims to ".old" and is refused, "a/b" is refused, and the
                // name of an existing file or folder is refused.
                return name.length() > 0 && !name.startsWith(".") && !name.contains(File.separator)
                        && !new File(parent, name).exists();
            }

            @Override
            public String getErrorMessage() {
                return activity.getString(R.string.start_save_as_err_name);
            }
        };
        TextInputDialog.OnInputListener input = new TextInputDialog.OnInputListener() {
            @Override
            public void onTextInput(int callerCmd, String text) {
                // The text is trimmed again here because the validator checked only the trimmed
                // form, so the name saved is exactly the name that was checked.
                listener.onSaveAs(text.trim(), parent);
            }

            @Override
            public void textInputCanceled(int callerCmd) {
                listener.onCancel();
            }

            @Override
            public void onNeutralButton(int callerCmd) {
            }
        };
        String name = activity.getString(R.string.start_project_default_name);
        String free = name;
        // If the default is "Project" and both "Project" and "Project 2" exist, the loop stops at
        // "Project 3". The count starts at 2, so no name gets a " 1" suffix.
        for (int i = 2; new File(parent, free).exists(); i++) {
            free = name + " " + i;
        }
        // Caller command 0 comes back as callerCmd, which the validator and listener here ignore.
        new TextInputDialogWithValidation(activity, 0, input, validator, R.string.start_save_as_title,
                R.string.start_save_as_label, free).show();
    }
}
