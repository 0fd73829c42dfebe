/*
 * Hosts the layout under test: onCreate builds the fonts, a new 200x100 project and the
 * MainActivityLayout, shows the layout and tells it the project is in place. Each project change
 * is passed to the layout by a task posted on the main looper, and tests run those tasks with
 * idle(). The package-level fields let the test reach the project, fonts and layout directly.
 */
package com.fenlerel.msgsreg.editor.layout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.model.ProjectContextListener;
import com.fenlerel.msgsreg.editor.model.ProjectContextWrapper;
import com.fenlerel.msgsreg.editor.settings.FontsManager;
import com.fenlerel.msgsreg.editor.settings.FontsManagerWrapper;

/** Test host: an activity holding a new 200x100 project and the MainActivityLayout (as MainActivity does). */
public class UiTestActivity extends Activity implements ProjectContextWrapper, FontsManagerWrapper {
    ProjectContext projectContext;
    FontsManager fonts;
    MainActivityLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fonts = new FontsManager(this);
        projectContext = ProjectContext.createNew(this, new Size(200, 100));
        layout = new MainActivityLayout(this);
        setContentView(layout);
        // Runs once the layout is the content view, because the project was created before the
        // layout existed.
        layout.onProjectContextReplaced();
        projectContext.addListener(new ProjectContextListener() {
            @Override
            public void onProjectContextChange() {
                // on the UI thread, as MsgsActivity does
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        layout.onProjectContextChange();
                    }
                });
            }
        });
    }

    @Override
    public ProjectContext getProjectContext() {
        return projectContext;
    }

    @Override
    public void setProjectContext(ProjectContext projectContext) {
        // Only replaces the field; the layout is not told about the new project here.
        this.projectContext = projectContext;
    }

    @Override
    public void addListener(ProjectContextListener listener) {}

    @Override
    public FontsManager getFontsManager() {
        return fonts;
    }
}
