/*
 * Describes one layer: its content, optional mask, colour effect, blend mode, opacity and
 * visibility, plus a link to its group. Setters other than setName restamp lastPaintModified from
 * the same counter Data uses, so a renderer can compare both stamps to know when cached output is
 * stale. The stamp is transient and renewed after reading. cutAndPaste, and convertToImageLayer
 * for non-pixel data, replace the data with new Pixels.
 */
package com.fenlerel.msgsreg.editor.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgsreg.common.geometry.Size;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * one layer: data, optional mask and how it is painted
 */
public class Layer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Random at creation and serialized with the layer, so it stays the same across save and load.
     */
    private final String id = UUID.randomUUID().toString();
    private String name;
    private boolean visible = true;
    private int opacity = 100;
    private Blend blend = Blend.normal;
    private Effect effect;
    private Data data;
    private Mask mask;
    private boolean maskEnabled = true;
    private Group parent;
    private transient long lastPaintModified = Data.stamp();

    public Layer(String name, Data data) {
        this.name = name;
        this.data = data;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        lastPaintModified = Data.stamp();
    }

    private void touch() {
        lastPaintModified = Data.stamp();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        touch();
    }

    public Group getParent() {
        return parent;
    }

    void setParent(Group parent) {
        // Package-private: Group sets it while adding or removing, keeping it in step with the
        // group's list.
        this.parent = parent;
    }

    public int getInParentIndex() {
        return parent == null ? -1 : parent.indexOf(this);
    }

    /** the layer just below this one in its group, or null */
    public Layer getBottomLayer() {
        int index = getInParentIndex();
        // Index 0 is the bottom of the group, so it gets null, as does a layer without a group.
        return index > 0 ? parent.getLayers().get(index - 1) : null;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
        touch();
    }

    /** renders shape or text data into pixels */
    public void convertToImageLayer() {
        // Only non-pixel data is rasterized, over its whole world bounds since the clip is null.
        if (data.getAsDataPixels() == null) setData(data.rasterize(null));
    }

    public Mask getMask() {
        return mask;
    }

    public void setMask(Mask mask) {
        this.mask = mask;
        touch();
    }

    public void setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
        touch();
    }

    public boolean hasMask() {
        return mask != null;
    }

    public boolean useMask() {
        return mask != null && maskEnabled;
    }

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
        touch();
    }

    public boolean useEffect() {
        return effect != null;
    }

    public Blend getBlend() {
        return blend;
    }

    public void setBlend(Blend blend) {
        this.blend = blend;
        touch();
    }

    public boolean useBlend() {
        return blend != null && blend != Blend.normal;
    }

    /** opacity in percent */
    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        this.opacity = Math.max(0, Math.min(100, opacity));
        touch();
    }

    public boolean useOpacity() {
        return opacity < 100;
    }

    public long getLastPaintModified() {
        return lastPaintModified;
    }

    /**
     * moves the selected piece of the data by transform; the rest stays
     *
     * @param projectSize project size, the result is cut to it
     * @param clipper     selection in world
     * @param transform   move of the piece in world
     */
    public void cutAndPaste(Size projectSize, Region clipper, Matrix transform) {
        Rect bounds = data.getWorldBounds();
        RectF moved = new RectF(clipper.getBounds());
        transform.mapRect(moved);
        Rect movedOut = new Rect();
        moved.roundOut(movedOut);
        // The result must hold both the untouched content and the moved piece. Data at 0,0-100,100
        // with a 10,10-20,20 selection moved by 200,0 gives 0,0-220,100, which a 150 by 150
        // project cuts to 0,0-150,100.
        bounds.union(movedOut);
        if (!bounds.intersect(projectSize.getRect())) bounds.setEmpty();
        Pixels result = new Pixels(bounds, Color.TRANSPARENT);
        if (result.getBitmap() != null) {
            Path path = clipper.getBoundaryPath();
            Canvas canvas = new Canvas(result.getBitmap());
            // Shifts world coordinates so that bounds.left,top lands on the bitmap origin,
            // matching the translation the Pixels constructor stores.
            canvas.translate(-bounds.left, -bounds.top);
            canvas.save();
            canvas.clipOutPath(path);
            data.draw(canvas);
            // The first pass draws everything outside the selection; restore drops that clip
            // before the transform is applied.
            canvas.restore();
            canvas.concat(transform);
            // After concat the path is clipped in transformed space, so the second pass draws only
            // the selected piece, at its moved place.
            canvas.clipPath(path);
            data.draw(canvas);
        }
        setData(result);
    }
}
