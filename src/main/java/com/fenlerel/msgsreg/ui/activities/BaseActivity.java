package com.fenlerel.msgsreg.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenlerel.msgsreg.ui.PleaseWaitDlg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the app's activities: back goes through onBackButton, the content view stays hidden
 * until showContent, and an image picked through REQUEST_PICK_IMAGE is handed to onInsertFile.
 */
public abstract class BaseActivity extends Activity {

    public static final int REQUEST_PICK_IMAGE = 2;

    /** @return true if the back press was handled */
    public abstract boolean onBackButton();

    public abstract void onReadProject(Intent data);

    public abstract void onInsertFile(File directory, String fileName, boolean remove);

    @Override
    public void onBackPressed() {
        if (!onBackButton()) {
            super.onBackPressed();
        }
    }

    public void showContent() {
        PleaseWaitDlg.dismiss();
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File file = copyToFile(this, data.getData(), new File(getCacheDir(), "insert"));
                onInsertFile(file.getParentFile(), file.getName(), true);
            } catch (IOException ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Copies the content at uri to a new file in dir. */
    public static File copyToFile(Context context, Uri uri, File dir) throws IOException {
        String name = uri.getLastPathSegment() == null ? "image" : uri.getLastPathSegment().replaceAll("[^\\w.-]", "_");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
