package com.fenlerel.msgsreg.editor.model;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.editor.layers.Data;
import com.fenlerel.msgsreg.editor.layers.Group;
import com.fenlerel.msgsreg.editor.layers.Layer;

import java.io.Serializable;
import java.util.List;

/**
 * the artboard: its size and the layers
 */
public class Project implements Serializable {

    private static final long serialVersionUID = 1L;

    private int width;
    private int height;
    private final Group root = new Group("root");
    private int images, shapes, texts;

    public Project(Size size) {
        width = size.getWidth();
        height = size.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Size getSize() {
        return new Size(width, height);
    }

    public Rect getProjectBounds() {
        return new Rect(0, 0, width, height);
    }

    public Group getRoot() {
        return root;
    }

    /**
     * new size; every layer's data and mask are moved by matrix (old world to new world)
     */
    public void crop(int w, int h, Matrix matrix) {
        width = w;
        height = h;
        for (Layer layer : root.getFlatLayers()) {
            move(layer.getData(), matrix);
            if (layer.getMask() != null) move(layer.getMask(), matrix);
        }
    }

    private static void move(Data data, Matrix matrix) {
        Matrix m = data.getDataOnWorld();
        m.postConcat(matrix);
        data.setDataOnWorld(m);
    }

    public String createImageName() {
        return "Image " + (++images);
    }

    public String createShapeName() {
        return "Shape " + (++shapes);
    }

    public String createTextName() {
        return "Text " + (++texts);
    }

    /** world bounds of all the layers' data within the project (may be empty) */
    public Rect getLargestRect(List<Layer> layers) {
        Rect result = new Rect();
        for (Layer layer : layers) result.union(getLargestRect(layer.getData()));
        return result;
    }

    /** world bounds of the data within the project (may be empty) */
    public Rect getLargestRect(Data data) {
        Rect bounds = data.getWorldBounds();
        if (!bounds.intersect(getProjectBounds())) bounds.setEmpty();
        return bounds;
    }
}
