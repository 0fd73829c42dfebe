/*
 * Exports the current project into a temporary directory, zips that directory into the target file
 * while a spinner is shown, and then shows a toast with the file path. executeTask does the work
 * and postExecute reports it.
 */
package com.fenlerel.msgsreg.ui.project;

import android.content.Context;
import android.widget.Toast;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.dlg.TaskWithSpinner;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.io.FileUtils;
import com.fenlerel.msgsreg.io.ZipUtility;

import java.io.File;

public class ZipProgressDlg extends TaskWithSpinner {

	private static final String TMP_SUFFIX = "__tmp";

	private File file;

	public ZipProgressDlg(Context context, File _file) {
		super(context, R.string.common_please_wait);
		file = _file;
	}

	@Override
	protected void preExecute() {
	}

	@Override
	protected void executeTask() {
		try {
			File parent = file.getParentFile();

			// Sibling of the target: for example, a target named "proj.zip" gives "proj.zip__tmp"
			// in the same folder.
			File dir = new File(parent, file.getName() + TMP_SUFFIX);
			FileUtils.assertDirectory(dir);

			try {
				ProjectContext.get(getContext()).export(dir);

				ZipUtility.zipDirectory(dir, file);
			} finally {
				FileUtils.deleteDir(dir);
			}
		} catch (Throwable err) {
			// Wrapping lets checked exceptions leave executeTask. On failure the later steps are
			// skipped; the temporary directory is deleted either way.
			throw new RuntimeException(err);
		}
	}

	@Override
	protected void postExecute() {
		// The message string must hold one %s placeholder, which takes the absolute path.
		Toast.makeText(
				getContext(),
				String.format(
						getContext().getString(
								R.string.zip_dlg_exported_message),
						file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
	}
}
