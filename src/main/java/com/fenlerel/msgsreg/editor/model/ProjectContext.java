/*
 * Keeps one open project as model, selection and working layer, persisted under a working
 * directory. The model file holds a serialized State that adds session fields, and the history
 * subdirectory holds snapshot files h<id>, listed oldest first in history with historyPos as the
 * current entry. Factories make a working directory and push the first snapshot; tool changes push
 * snapshots; undo and redo load them and rebuild Layers; saving writes the model file and copies
 * it to the real directory. Every file write goes to a temporary file that is then renamed. Once
 * discarded is set, pushes and saveProjectContext do nothing.
 */
package com.fenlerel.msgsreg.editor.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Region;

import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.common.serialize.SerializableRegion;
import com.fenlerel.msgsreg.editor.layers.Group;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Pixels;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One open project: the model, its layers renderer, the selection, the working layer and the
 * global history (snapshots, the first one taken when the project is opened). The working
 * directory is always current (model file and history snapshots); the real directory holds the
 * copy the user saved.
 */
public class ProjectContext {

    /**
     * Same file name in the working directory and in the real directory.
     */
    private static final String MODEL = "project.ser";
    private static final String HISTORY = "history";
    /**
     * Most entries kept; push drops the oldest beyond this.
     */
    private static final int MAX_HISTORY = 20;
    /**
     * Appended to working directory names so two made in the same millisecond still differ.
     */
    private static final AtomicInteger DIRS = new AtomicInteger();

    private final Context context;
    private final File workingDir;
    private File realDir;
    private Project project;
    private final Layers layers;
    private final SelectionUtil selectionUtil = new SelectionUtil(this);
    private SerializableRegion clipper;
    private Layer workingLayer;
    /**
     * Set by changing pushes and by every undo or redo; cleared by saving to the real directory
     * and by discardChanges.
     */
    private boolean dirty;
    /**
     * Set only by discardChanges on a never-saved project.
     */
    private boolean discarded;
    /**
     * Snapshot ids, oldest first; after trimming they need not start at 0. historyPos is -1 while
     * the list is empty.
     */
    private ArrayList<Integer> history = new ArrayList<Integer>();
    private int historyPos = -1;
    /**
     * Only ever incremented here, so snapshot ids keep growing within a working directory.
     */
    private int nextSnapshot;
    /**
     * Copy-on-write, so listeners can be added while notifyListeners iterates.
     */
    private final List<ProjectContextListener> listeners = new CopyOnWriteArrayList<ProjectContextListener>();

    /** what is written: the model, plus the session data in the model file */
    private static class State implements Serializable {
        private static final long serialVersionUID = 1L;
        Project project;
        SerializableRegion clipper;
        String workingLayerId;
        /**
         * Only the model file fills the fields from here on; snapshots leave them at their
         * defaults and restore never reads them.
         */
        String realDir;
        boolean dirty;
        ArrayList<Integer> history;
        int historyPos;
        int nextSnapshot;
    }

    private ProjectContext(Context context, File workingDir, Project project) {
        // Keeps the application context when there is one.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.workingDir = workingDir;
        this.project = project;
        layers = new Layers(this);
    }

    /** the project of the nearest ProjectContextWrapper around context, or null */
    public static ProjectContext get(Context context) {
        // Follows base contexts down the ContextWrapper chain until a ProjectContextWrapper or a
        // non-wrapper is reached.
        while (context != null) {
            if (context instanceof ProjectContextWrapper) return ((ProjectContextWrapper) context).getProjectContext();
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    /** a blank project with one white layer */
    public static ProjectContext createNew(Context context, Size size) {
        Project project = new Project(size);
        try {
            // A failure to make the working directory or write to it surfaces as
            // IllegalStateException.
            return create(context, project, new Pixels(project.getProjectBounds(), Color.WHITE));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a project sized to the image (within Pixels.MAXIMUM) holding it as its layer */
    public static ProjectContext fromImage(Context context, File image) throws IOException {
        // A larger image is scaled down to Pixels.MAXIMUM and the project takes the scaled size.
        Bitmap bitmap = decode(image, Pixels.MAXIMUM);
        return create(context, new Project(new Size(bitmap.getWidth(), bitmap.getHeight())), new Pixels(bitmap, new Matrix()));
    }

    private static ProjectContext create(Context context, Project project, Pixels pixels) throws IOException {
        Layer layer = new Layer(project.createImageName(), pixels);
        project.getRoot().add(layer);
        ProjectContext pc = new ProjectContext(context, newWorkingDirectory(context), project);
        pc.workingLayer = layer;
        // Records the opening snapshot as entry 0 without marking the project dirty, then writes a
        // model file that lists it.
        pc.push(false);
        pc.writeModel();
        return pc;
    }

    /** opens a copy of a saved project in a new working directory */
    public static ProjectContext read(Context context, File savedDir) throws IOException {
        // Only the model file is copied, never the saved history; the copy starts a fresh
        // one-entry history, clean, with realDir pointing at the saved directory.
        if (!isProjectDirectory(savedDir)) throw new IOException("no project in " + savedDir);
        File dir = newWorkingDirectory(context);
        Directories.copy(new File(savedDir, MODEL), new File(dir, MODEL));
        ProjectContext pc = open(context, dir);
        // The history read from the copied file names snapshot files that the new directory does
        // not have.
        pc.history.clear();
        pc.historyPos = -1;
        pc.realDir = savedDir;
        pc.dirty = false;
        pc.push(false);
        pc.writeModel();
        return pc;
    }

    /** opens a working directory in place, with its history */
    public static ProjectContext reopen(Context context, File workingDir) throws IOException {
        if (!isProjectDirectory(workingDir)) throw new IOException("no project in " + workingDir);
        return open(context, workingDir);
    }

    private static ProjectContext open(Context context, File dir) throws IOException {
        // Model, selection and working layer come from restore; the session fields are then taken
        // from the same State.
        State s = (State) readObject(new File(dir, MODEL));
        ProjectContext pc = new ProjectContext(context, dir, s.project);
        pc.restore(s);
        pc.realDir = s.realDir == null ? null : new File(s.realDir);
        pc.dirty = s.dirty;
        pc.history = s.history;
        pc.historyPos = s.historyPos;
        pc.nextSnapshot = s.nextSnapshot;
        return pc;
    }

    public static boolean isProjectDirectory(File dir) {
        return dir != null && new File(dir, MODEL).isFile();
    }

    private static File newWorkingDirectory(Context context) throws IOException {
        // For example w<millis>_3 for the third directory made in this process.
        File dir = new File(Directories.getBuffersDirectory(context), "w" + System.currentTimeMillis() + "_" + DIRS.incrementAndGet());
        if (!dir.mkdirs()) throw new IOException("cannot create " + dir);
        return dir;
    }

    private static Bitmap decode(File image, Size max) throws IOException {
        // The whole file is read into memory, then decoded as a mutable bitmap.
        byte[] bytes = new byte[(int) image.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(image));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) throw new IOException("cannot read image " + image);
        // Fits both limits. Example: 4000x3000 into 2000x2000 gives min(0.5, 0.667) = 0.5, so
        // 2000x1500. Images already within the limits are never enlarged, and each side stays at
        // least 1.
        float scale = Math.min((float) max.getWidth() / bitmap.getWidth(), (float) max.getHeight() / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /** new image layer above the working layer (centered, fitted into the project) */
    public synchronized Layer insertImage(File image) throws IOException {
        Bitmap bitmap = decode(image, project.getSize());
        Matrix position = new Matrix();
        // Centres by integer division. Example: a 600x400 image in a 1000x800 project is
        // translated by (200, 200).
        position.setTranslate((project.getWidth() - bitmap.getWidth()) / 2, (project.getHeight() - bitmap.getHeight()) / 2);
        Layer layer = new Layer(project.createImageName(), new Pixels(bitmap, position));
        // Inserted at the index just after the working layer in its parent; with no working layer,
        // or one without a parent, it goes to the root.
        if (workingLayer != null && workingLayer.getParent() != null) {
            workingLayer.getParent().add(layer, workingLayer.getInParentIndex() + 1);
        } else {
            project.getRoot().add(layer);
        }
        // Set before push so the snapshot records the new layer as the working one.
        workingLayer = layer;
        push(true);
        return layer;
    }

    public Project getProject() {
        return project;
    }

    public Layers getLayers() {
        return layers;
    }

    public SelectionUtil getSelectionUtil() {
        return selectionUtil;
    }

    /** the selection, null when none */
    public SerializableRegion getClipper() {
        return clipper;
    }

    public void setClipper(SerializableRegion clipper) {
        this.clipper = clipper;
        notifyListeners();
    }

    /** the selection within the project, a new region; null when none */
    public Region getRegionClipper() {
        // Limited to the project bounds and wrapped in a new Region on every call.
        return clipper == null ? null : new Region(clipper.getRegion(project.getProjectBounds()));
    }

    public Layer getWorkingLayer() {
        return workingLayer;
    }

    public void setWorkingLayer(Layer layer) {
        workingLayer = layer;
        notifyListeners();
    }

    public String getContextGroup() {
        // The working layer's parent, or the root when there is no working layer or it has no
        // parent.
        Group group = workingLayer != null && workingLayer.getParent() != null ? workingLayer.getParent() : project.getRoot();
        return group.getName();
    }

    public Group getGroup(String name) {
        Group root = project.getRoot();
        // Only the root can be found by name; any other name gives null.
        return root.getName().equals(name) ? root : null;
    }

    public void addListener(ProjectContextListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners() {
        for (ProjectContextListener listener : listeners) listener.onProjectContextChange();
    }

    // history

    /** a change made by a tool */
    public void pushHistory(HistoryType type) {
        // Drops any redo entries, adds a snapshot and marks the project dirty.
        push(true);
    }

    /** records the current state as the current entry, without making the project dirty */
    public synchronized void pushHistory(ProjectHistoryType type) {
        // With no history yet this adds the first entry. Otherwise it overwrites the current
        // entry's snapshot file in place, so the length and position stay the same.
        if (historyPos < 0) {
            push(false);
        } else if (!discarded) {
            try {
                writeObject(snapshotFile(history.get(historyPos)), snapshot());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            notifyListeners();
        }
    }

    private synchronized void push(boolean change) {
        if (discarded) return;
        try {
            while (history.size() > historyPos + 1) snapshotFile(history.remove(history.size() - 1)).delete();
            int id = nextSnapshot++;
            writeObject(snapshotFile(id), snapshot());
            history.add(id);
            historyPos = history.size() - 1;
            // Example: 21 entries at position 20 lose the oldest and become 20 entries at position
            // 19.
            while (history.size() > MAX_HISTORY) {
                snapshotFile(history.remove(0)).delete();
                historyPos--;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Only ever sets dirty, so a non-changing push leaves the flag as it was.
        if (change) dirty = true;
        notifyListeners();
    }

    public synchronized boolean canUndo() {
        return historyPos > 0;
    }

    public synchronized boolean canRedo() {
        // False with an empty history, where historyPos is -1.
        return historyPos >= 0 && historyPos < history.size() - 1;
    }

    public synchronized void undo() {
        if (canUndo()) load(historyPos - 1);
    }

    public synchronized void redo() {
        if (canRedo()) load(historyPos + 1);
    }

    /**
     * History, position and nextSnapshot stay as they are, so moving back and forth keeps every
     * entry. Layers is rebuilt because the project object was replaced, and any load marks the
     * project dirty, even one that returns to the saved state.
     */
    private void load(int index) {
        try {
            restore((State) readObject(snapshotFile(history.get(index))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        historyPos = index;
        dirty = true;
        layers.rebuild();
        notifyListeners();
    }

    /**
     * drops history entries whose snapshots are gone (the whole history then), keeps at most
     * MAX_HISTORY and deletes snapshot files no entry uses
     */
    public synchronized void optimizeProjectUp2History() {
        // used holds the file names of listed snapshots; if one is missing, history and used are
        // both emptied, so every file in the history directory is deleted below.
        Set<String> used = new HashSet<String>();
        for (int id : history) used.add(snapshotFile(id).getName());
        for (int id : history) {
            if (!snapshotFile(id).isFile()) {
                history.clear();
                historyPos = -1;
                used.clear();
                break;
            }
        }
        // Trims only while the current entry is not the first, so it is never removed. Example: 25
        // entries at position 2 lose two and become 23 at position 0.
        while (history.size() > MAX_HISTORY && historyPos > 0) {
            used.remove(snapshotFile(history.remove(0)).getName());
            historyPos--;
        }
        // Any file not named by a kept entry goes, leftover .tmp files included.
        File[] files = historyDir().listFiles();
        if (files != null) for (File file : files) if (!used.contains(file.getName())) file.delete();
    }

    private File historyDir() {
        return new File(workingDir, HISTORY);
    }

    private File snapshotFile(int id) {
        return new File(historyDir(), "h" + id);
    }

    /**
     * Holds the live project and selection, not copies; callers serialize it straight away. The
     * working layer is stored by id.
     */
    private State snapshot() {
        State s = new State();
        s.project = project;
        s.clipper = clipper;
        s.workingLayerId = workingLayer == null ? null : workingLayer.getId();
        return s;
    }

    /**
     * The working layer is found by id among the flattened layers; it stays null with no match,
     * and the last match wins if ids repeat.
     */
    private void restore(State s) {
        project = s.project;
        clipper = s.clipper;
        workingLayer = null;
        for (Layer layer : project.getRoot().getFlatLayers()) {
            if (layer.getId().equals(s.workingLayerId)) workingLayer = layer;
        }
    }

    // saving

    public synchronized boolean isDirty() {
        return dirty;
    }

    public synchronized void setNotDirty() {
        dirty = false;
    }

    /** the saved project's name (starred when changed since), or the app name if never saved */
    public synchronized CharSequence getProjectTitleIfSaved() {
        // Example: a real directory named Trip shows as *Trip after a change.
        if (realDir == null) return context.getApplicationInfo().loadLabel(context.getPackageManager());
        return (dirty ? "*" : "") + realDir.getName();
    }

    public File getWorkingDirectory() {
        return workingDir;
    }

    public synchronized File getRealDirectory() {
        return realDir;
    }

    public synchronized void setRealDirectory(File realDir) {
        this.realDir = realDir;
    }

    /**
     * writes the model to the working directory
     *
     * @param toReal also copy it to the real directory (if one is set)
     */
    public synchronized void saveProjectContext(boolean toReal) {
        // With toReal but no real directory, only the working model is written.
        if (discarded) return;
        try {
            if (toReal && realDir != null) saveProjectContextToReal();
            else writeModel();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** writes the model and copies it to the real directory */
    public synchronized void saveProjectContextToReal() throws IOException {
        if (realDir == null) throw new IOException("no directory to save to");
        // Cleared before writing so the written model records a clean state; the old flag comes
        // back on failure.
        boolean wasDirty = dirty;
        dirty = false;
        try {
            writeModel();
            // Creates the real directory if needed; only the model file is copied, never the
            // history.
            realDir.mkdirs();
            Directories.copy(new File(workingDir, MODEL), new File(realDir, MODEL));
        } catch (IOException e) {
            dirty = wasDirty;
            throw e;
        }
    }

    /** saves to a new real directory */
    public synchronized void saveAs(File dir) throws IOException {
        // A failed save-as restores the previous real directory, and the inner call restores
        // dirty.
        File old = realDir;
        realDir = dir;
        try {
            saveProjectContextToReal();
        } catch (IOException e) {
            realDir = old;
            throw e;
        }
    }

    /**
     * drops unsaved work: back to the last saved state, or, if never saved, the working directory
     * is deleted and nothing is written any more
     */
    public synchronized void discardChanges() {
        // A project with no saved model file is deleted outright and marked discarded.
        if (!isProjectDirectory(realDir)) {
            discarded = true;
            Directories.delete(workingDir);
            return;
        }
        try {
            // Loads the saved model, deletes every snapshot and starts a one-entry history from
            // that state; writeObject creates the history directory again.
            restore((State) readObject(new File(realDir, MODEL)));
            Directories.delete(historyDir());
            history.clear();
            historyPos = -1;
            dirty = false;
            layers.rebuild();
            push(false);
            writeModel();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the working directory is made again if something removed it meanwhile */
    public synchronized void onResume() {
        // Writes the model again only when its file is missing; writeObject recreates the
        // directory, not the snapshots.
        if (!discarded && !isProjectDirectory(workingDir)) {
            try {
                writeModel();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The model file is a snapshot plus the session fields, with history written as a copy of the
     * list.
     */
    private void writeModel() throws IOException {
        State s = snapshot();
        s.realDir = realDir == null ? null : realDir.getAbsolutePath();
        s.dirty = dirty;
        s.history = new ArrayList<Integer>(history);
        s.historyPos = historyPos;
        s.nextSnapshot = nextSnapshot;
        writeObject(new File(workingDir, MODEL), s);
    }

    /**
     * Writes name.tmp and renames it over the target, so a failed write leaves the old file in
     * place; renameTo reports failure by returning false, which is turned into an IOException.
     */
    private static void writeObject(File file, Serializable object) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
    }

    /**
     * A missing class during deserialization is rethrown as IOException.
     */
    private static Object readObject(File file) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the working directories have the same absolute path, which hashCode uses too.
        return o instanceof ProjectContext && ((ProjectContext) o).workingDir.getAbsoluteFile().equals(workingDir.getAbsoluteFile());
    }

    @Override
    public int hashCode() {
        return workingDir.getAbsoluteFile().hashCode();
    }
}
