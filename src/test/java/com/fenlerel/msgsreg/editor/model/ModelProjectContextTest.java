/*
 * Tests ProjectContext across its life cycle. A project saved to a directory and then read back,
 * or reopened from its working directory, must draw the same merged bitmap. History pushes must
 * undo and redo whole states and survive a reopen, and discarding must go back to the last save.
 * Images can open a project or be inserted as a layer. The last test checks that
 * ProjectContext.get finds the context held by a wrapper in a Context chain, and that the
 * directory cleanup keeps the directories an activity or the preferences still name while removing
 * another.
 */
package com.fenlerel.msgsreg.editor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.common.serialize.SerializablePaint;
import com.fenlerel.msgsreg.common.serialize.SerializablePath;
import com.fenlerel.msgsreg.common.serialize.SerializableRegion;
import com.fenlerel.msgsreg.editor.layers.Effect;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Mask;
import com.fenlerel.msgsreg.editor.layers.Pixels;
import com.fenlerel.msgsreg.editor.layers.Shape;
import com.fenlerel.msgsreg.editor.layers.Text;
import com.fenlerel.msgsreg.editor.layers.TextBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ModelProjectContextTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** the activity's part: holds the open project */
    private static class Holder extends ContextWrapper implements ProjectContextWrapper {
        ProjectContext pc;
        Holder(Context base) { super(base); }
        public ProjectContext getProjectContext() { return pc; }
        public void setProjectContext(ProjectContext pc) { this.pc = pc; }
        /**
         * Registers nothing: the holder only needs to hand out its context.
         */
        public void addListener(ProjectContextListener listener) { }
    }

    private File dir(String name) { return new File(app.getFilesDir(), name); }

    /**
     * Flattens the layer stack with merge and copies it to ARGB_8888, so sameAs compares bitmaps
     * of one config and each snapshot is its own bitmap.
     */
    private static Bitmap draw(ProjectContext pc) { return pc.getLayers().merge().copy(Bitmap.Config.ARGB_8888, false); }

    @Test
    public void projectSavedAndReadBackDrawsTheSame() throws Exception {
        ProjectContext pc = ProjectContext.createNew(app, new Size(120, 60));
        // Red pixels over columns 0..39 carry a 20×20 black hiding mask and a saturation-0 effect,
        // so data, mask and effect all pass through saving.
        Layer pixels = new Layer("p", new Pixels(new Rect(0, 0, 40, 60), Color.RED));
        Bitmap maskBits = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        maskBits.eraseColor(Color.BLACK);
        pixels.setMask(new Mask(Mask.Type.hiding, maskBits));
        Effect effect = new Effect(new ColorMatrix());
        effect.setSaturation(0);
        pixels.setEffect(effect);
        Shape shape = new Shape();
        // The shape region is 45..75 by 5..55, with a blue fill and a 4-wide green stroke; (60,
        // 30) lies well inside the stroke, so it must read pure blue.
        shape.setRegion(new SerializableRegion(new SerializablePath(new RectF(45, 5, 75, 55))));
        shape.setFill(SerializablePaint.fill(Color.BLUE));
        shape.setStroke(SerializablePaint.stroke(Color.GREEN, 4, Paint.Join.MITER));
        Text text = new Text();
        text.setText("Hi\nyo");
        text.setTextBounds(new TextBounds.TextAnchor(new PointF(80, 25)));
        // Two lines of text anchored at (80, 25), turned into a text box.
        text.convertToTextBox();
        for (Layer layer : new Layer[] {pixels, new Layer("s", shape), new Layer("t", text)})
            pc.getProject().getRoot().add(layer);
        Bitmap before = draw(pc);
        assertEquals(Color.BLUE, before.getPixel(60, 30));
        int inked = 0;
        // Counts the non-white pixels in columns 80..119, where the text is placed; more than 20
        // shows the text was rendered.
        for (int x = 80; x < 120; x++) for (int y = 0; y < 60; y++) if (before.getPixel(x, y) != Color.WHITE) inked++;
        assertTrue(inked > 20);

        File saved = dir("saved");
        // Saving names the project after its directory, so the title is "saved" with no mark of
        // unsaved changes.
        pc.saveAs(saved);
        assertTrue(ProjectContext.isProjectDirectory(saved));
        assertEquals("saved", pc.getProjectTitleIfSaved().toString());

        // Reading a saved directory gives a context with its own working directory that remembers
        // the saved one as its real directory. Both that context and a reopen of the original
        // working directory must draw the same pixels.
        ProjectContext read = ProjectContext.read(app, saved);
        assertNotEquals(pc.getWorkingDirectory(), read.getWorkingDirectory());
        assertEquals(saved, read.getRealDirectory());
        assertTrue(draw(read).sameAs(before));
        assertTrue(draw(ProjectContext.reopen(app, pc.getWorkingDirectory())).sameAs(before));
    }

    @Test
    public void undoAndRedoRestoreEarlierStates() throws Exception {
        ProjectContext pc = ProjectContext.createNew(app, new Size(40, 30));
        // The counter lives in an array so the lambda can increment it.
        int[] told = {0};
        pc.addListener(() -> told[0]++);
        // This first push is the baseline state: it leaves the context clean and gives nothing to
        // undo.
        pc.pushHistory(ProjectHistoryType.project_context_changed);
        assertFalse(pc.isDirty());
        assertFalse(pc.canUndo());

        Layer added = new Layer("a", new Pixels(new Rect(0, 0, 10, 10), Color.RED));
        pc.getProject().getRoot().add(added);
        pc.setWorkingLayer(added);
        pc.pushHistory(HistoryType.draw);
        // Crops to 20×10. rebuild brings the layers' util layer to the new size, and undo must
        // take it back to 40.
        pc.getProject().crop(20, 10, new Matrix());
        pc.getLayers().rebuild();
        pc.pushHistory(HistoryType.crop);
        assertTrue(pc.isDirty());

        pc.undo();
        assertEquals(40, pc.getProject().getWidth());
        assertEquals(40, pc.getLayers().getUtilLayer().getWidth());
        // The working layer comes back with the same id as the added one.
        assertEquals(added.getId(), pc.getWorkingLayer().getId());
        pc.undo();
        assertEquals(1, pc.getProject().getRoot().size());
        // The baseline is the oldest state, so after two undos nothing more can be undone. redo
        // adds the layer again while the crop can still be redone.
        assertFalse(pc.canUndo());
        pc.redo();
        assertEquals(2, pc.getProject().getRoot().size());
        assertTrue(pc.canRedo());

        // the history survives a reopen; a new change drops what could be redone
        pc.saveProjectContext(false);
        ProjectContext again = ProjectContext.reopen(app, pc.getWorkingDirectory());
        assertEquals(pc, again);
        assertTrue(again.canUndo() && again.canRedo());
        // A new push on the reopened context cuts off the redo branch.
        again.pushHistory(HistoryType.fill);
        assertFalse(again.canRedo());
        assertEquals(7, told[0]);
    }

    @Test
    public void discardChangesDropsUnsavedWork() throws Exception {
        ProjectContext unsaved = ProjectContext.createNew(app, new Size(20, 20));
        // A context that was never saved and then discarded leaves no working directory, even
        // after saveProjectContext is called.
        unsaved.discardChanges();
        unsaved.saveProjectContext(false);
        assertFalse(unsaved.getWorkingDirectory().exists());

        ProjectContext pc = ProjectContext.createNew(app, new Size(20, 20));
        pc.saveAs(dir("kept"));
        pc.getProject().getRoot().add(new Layer("x", new Pixels()));
        pc.pushHistory(HistoryType.draw);
        // The leading * marks unsaved changes in a saved project's title.
        assertEquals("*kept", pc.getProjectTitleIfSaved().toString());
        // Discarding goes back to the saved state: one layer, a plain title and an empty history.
        // Reopening the working directory from disk shows the same single layer.
        pc.discardChanges();
        assertEquals(1, pc.getProject().getRoot().size());
        assertEquals("kept", pc.getProjectTitleIfSaved().toString());
        assertFalse(pc.canUndo());
        assertEquals(1, ProjectContext.reopen(app, pc.getWorkingDirectory()).getProject().getRoot().size());
    }

    @Test
    public void imagesSessionsAndOrphanedDirectories() throws Exception {
        Bitmap image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        File png = dir("in.png");
        // Writes a 30×20 blue PNG into the app's files directory as the input for both import
        // paths.
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Opening from an image sizes the project to the image.
        ProjectContext open = ProjectContext.fromImage(app, png);
        assertEquals(new Size(30, 20), open.getProject().getSize());
        ProjectContext small = ProjectContext.createNew(app, new Size(10, 40));
        Layer inserted = small.insertImage(png);
        assertSame(inserted, small.getWorkingLayer());
        // Inserting into a 10×40 project shrinks the 30×20 image to the 10-pixel width, so it is
        // about 7 rows tall, and places it at rows 16..23. The new layer becomes the working layer
        // and the context turns dirty.
        assertEquals(new Rect(0, 16, 10, 23), inserted.getData().getWorldBounds());
        assertTrue(small.isDirty());

        Holder holder = new Holder(app);
        holder.setProjectContext(open);
        // get goes from the outer ContextWrapper to the holder and returns the context it holds.
        assertSame(open, ProjectContext.get(new ContextWrapper(holder)));
        // stored is named only by the working-directory entry in the manager's preferences.
        ProjectContext stored = ProjectContext.createNew(app, new Size(5, 5));
        app.getSharedPreferences(ProjectContextDirectoryMgr.PREFS, 0).edit()
                .putString(ProjectContextDirectoryMgr.KEY_WORKING_DIR, stored.getWorkingDirectory().getPath()).commit();
        // Cleanup keeps the directory the holder's context uses and the one the preferences name,
        // and removes small's, which neither refers to.
        ProjectContextDirectoryMgr.cleanOrphanedWorkingDirectories(holder);
        assertTrue(open.getWorkingDirectory().exists() && stored.getWorkingDirectory().exists());
        assertFalse(small.getWorkingDirectory().exists());
    }
}
