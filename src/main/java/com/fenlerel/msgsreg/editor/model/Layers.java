package com.fenlerel.msgsreg.editor.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import com.fenlerel.msgsreg.common.draw.CompositeShader;
import com.fenlerel.msgsreg.common.draw.DrawUtils;
import com.fenlerel.msgsreg.common.draw.ImageShader;
import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.common.system.error.NonFatalException;
import com.fenlerel.msgsreg.common.transform.Transformable;
import com.fenlerel.msgsreg.common.transform.TransformableGroup;
import com.fenlerel.msgsreg.common.utils.MsgsLogger;
import com.fenlerel.msgsreg.editor.layers.Data;
import com.fenlerel.msgsreg.editor.layers.Group;
import com.fenlerel.msgsreg.editor.layers.Layer;
import com.fenlerel.msgsreg.editor.layers.Mask;
import com.fenlerel.msgsreg.editor.layers.Pixels;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * holds etc. information about all rendering data
 */
public class Layers {

    public static final MsgsLogger logger = MsgsLogger.get(Layers.class);
    /** result bitmap for data and transient modifications */
    private Bitmap utilLayer;
    public static final ImageShader transparent = new ImageShader(1, 1, 0x00000000);
    public static final ImageShader black = new ImageShader(1, 1, 0xff000000);
    /** painting info for each layer ID */
    private Map<String, LayerPaint> paints = new HashMap<String, LayerPaint>();
    /** project context */
    private ProjectContext projectContext;

    /**
     * constructor
     *
     * @param projectContext this context
     */
    protected Layers(ProjectContext projectContext) {
        this.projectContext = projectContext;
        // projectContext must be set first, because rebuild reads the project size from it.
        rebuild();
    }

    /**
     * rebuild utility layer
     */
    public void rebuild() {
        // The util layer is sized to the project and must be rebuilt when that size changes.
        // Rebuilding also resets all paints, ending any edit or transform.
        utilLayer = Bitmap.createBitmap(getProjectContext().getProject().getWidth(), getProjectContext().getProject().getHeight(), Bitmap.Config.ARGB_8888);
        resetAll();
    }

    /**
     * utility layer, used to merge layers
     * @return bitmap
     */
    public final Bitmap getUtilLayer() {
        return utilLayer;
    }

    /**
     * context
     * @return context
     */
    protected final ProjectContext getProjectContext() {
        return projectContext;
    }

    /**
     * draw all layers
     * @param canvas canvas
     */
    public final void draw(Canvas canvas) {
        canvas.save();
        // Anything outside the project bounds is clipped, and layers are drawn in flat-list order,
        // later ones on top.
        canvas.clipRect(getProjectContext().getProject().getProjectBounds());
        List<Layer> flat = getProjectContext().getProject().getRoot().getFlatLayers();
        for (Layer layer : flat) {
            if (layer.isVisible()) {
                draw(canvas, layer);
            }
        }
        canvas.restore();
    }

    /**
     * draw one layer
     * @param canvas canvas
     * @param layer  layer to draw
     */
    public void draw(Canvas canvas, Layer layer) {
        getOrCreatePaint(layer).draw(canvas, layer);
    }

    public enum TransformType {
        data, mask, both;

        public boolean usesMask() {
            // Both mask and both transform the mask.
            return this != data;
        }

        public String getTitle(Context context) {
            return "";
        }
    }

    /**
     * move rotate
     */
    public interface TargetMove extends Transformable {

        /**
         * re-evaluate, i.e., re-draw view with changes after move.
         */
        void refresh();

        /**
         * permanently apply changes made
         */
        void apply();

        /**
         * undo changes made
         */
        void revert();

        /**
         * need to normalize
         *
         * @return yes / no
         */
        boolean needsNormalize();
    }

    public interface TargetDraw {

        /**
         * get canvas for transient change
         *
         * @param dirty        dirty area, having coordinates with respect to canvas
         * @param clipper      clipping area, if any, having coordinates with respect to canvas
         * @param refreshCanvas refresh canvas to reflect changes from global layer
         * @return canvas to apply changes and redering into
         */
        Canvas getCanvas(Rect dirty, Region clipper, boolean refreshCanvas);

        /**
         * permanently apply changes to data
         *
         * @param exactNewArea    new area to apply changes
         * @param addNewBounds          add area to bounds of data
         */
        void apply(Rect exactNewArea, boolean addNewBounds);
    }

    /**
     * change data
     * @param layer layer to draw to canvas when needed
     * @return target to draw into
     */
    public TargetDraw editData(Layer layer) {
        return setPaint(layer, new LayerPaintEditData(layer));
    }

    /**
     * change mask
     * @param layer layer to draw to canvas when needed
     * @return target to draw into
     */
    public TargetDraw editMask(Layer layer) {
        return setPaint(layer, new LayerPaintEditMask(layer));
    }

    /**
     * change origin data
     *
     * @param layer  layer to transform
     * @param type   which data to transform
     * @return target to move layer
     */
    public TargetMove transform(Layer layer, TransformType type) {
        return setPaint(layer, new LayerPaintTransform(layer, type));
    }

    /**
     * change clipper
     * @param layer  layer to transform
     * @param clipper the region to cut and move
     * @return target to move
     */
    public TargetMove transform(Layer layer, Region clipper) {
        return setPaint(layer, new LayerPaintEditClipper(layer, clipper));
    }

    /**
     * add paint
     * @param layer layer
     * @param paint paint to add
     * @return set paint
     */
    private <T extends LayerPaint> T setPaint(Layer layer, T paint) {
        // Each layer id has at most one paint; a new edit or transform replaces the previous one.
        paints.put(layer.getId(), paint);
        return paint;
    }

    /**
     * reset layer canvas
     * @param layer layer spec
     */
    public void resetLayer(Layer layer) {
        paints.put(layer.getId(), new LayerPaint());
    }

    /**
     * reset all layers canvas
     */
    public final void resetAll() {
        List<Layer> flat = getProjectContext().getProject().getRoot().getFlatLayers();
        for (Layer layer : flat) resetLayer(layer);
    }

    /**
     * merge all layers into new image
     *
     * @return merged layers
     */
    public final Bitmap merge() {
        // This is the shared util layer, not a new bitmap. The next merge, edit or transform
        // overwrites it, and erasing it here also wipes any in-progress edit drawn from it.
        Bitmap target = getUtilLayer();
        target.eraseColor(0);
        Canvas canvas = new Canvas(target);
        draw(canvas);
        return target;
    }


    /**
     * merge all layers into new thumbnail image
     *
     * @param size thumbnail size
     * @return merged layers
     */
    public final Bitmap mergeThumbnail(Size size) {

        Bitmap target = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);

        Rect src = getProjectContext().getProject().getProjectBounds();
        Rect dst = new Rect(0, 0, target.getWidth(), target.getHeight());
        // The fit matrix scales the project bounds into the thumbnail size.
        Matrix matrix = GeometryUtils.findFit(src, dst);

        Canvas canvas = new Canvas(target);
        canvas.setMatrix(matrix);

        draw(canvas);
        return target;
    }

    /**
     * merge given layers.
     *
     * @param layer layer to merge with layer below
     * @return merged layer, which is inserted instead of existing two layers
     */
    public final Layer mergeDown(Layer layer) {
        Layer base = layer.getBottomLayer();
        // Mergedown needs a layer beneath; the bottom-most layer throws.
        if (base == null)
            throw new NonFatalException();
        // Base is drawn first and the upper layer over it.
        Layer merged = merge(base, layer);
        // replace base and layer with layer
        int position = base.getInParentIndex();
        Group parent = layer.getParent();
        parent.remove(layer);
        parent.remove(base);
        parent.add(merged, position);
        return merged;
    }

    /**
     * merge visible layers
     *
     * @param group group to merge in
     * @return merged layer
     */
    public final Layer mergeVisibleKeepRest(Group group) {
        List<Layer> visibleLayers = group.getFlatVisible();
        Layer merged = merge(visibleLayers);
        for (Layer visible : visibleLayers) {
            group.remove(visible);
        }
        // Hidden layers stay in the group, and the merged layer is added at the end.
        group.add(merged);
        return merged;
    }

    /**
     * merge visible layers
     *
     * @param group group to merge in
     * @return merged layer
     */
    public final Layer mergeVisibleDelRest(Group group) {
        List<Layer> visibleLayers = group.getFlatVisible();
        Layer merged = merge(visibleLayers);
        // Hidden layers are discarded along with the merged ones.
        group.clear();
        group.add(merged);
        return merged;
    }

    /**
     * merge given layers.
     *
     * @param layers layers to merge
     * @return merged layer, which is <i>not</i> inserted
     */
    private Layer merge(Layer... layers) {
        return merge(Arrays.asList(layers));
    }

    /**
     * merge given layers.
     *
     * @param layers layers to merge
     * @return merged layer, which is <i>not</i> inserted
     */
    private Layer merge(List<Layer> layers) {

        // The target covers the largest rect of all given layers. The worldOnData matrix lets
        // layers drawn in world coordinates land inside that bitmap.
        Rect srcBounds = getProjectContext().getProject().getLargestRect(layers);
        Pixels target = new Pixels(srcBounds, Color.TRANSPARENT);
        Canvas canvas = new Canvas(target.getBitmap());
        canvas.setMatrix(target.getWorldOnData());
        for (Layer layer : layers) {
            // Hidden layers in the list are skipped, so they add bounds but no pixels.
            if (layer.isVisible()) draw(canvas, layer);
        }

        return new Layer(getProjectContext().getProject().createImageName(), target);
    }

    private LayerPaint getOrCreatePaint(Layer layer) {
        // Layers added since the last reset get a plain paint on first draw.
        if (!paints.containsKey(layer.getId())) resetLayer(layer);
        return paints.get(layer.getId());
    }

    /**
     * data for painting a given layer
     */
    private class LayerPaint extends Paint {

        private ImageShader dataShader;
        private ImageShader maskShader;
        private long lastPaintModified;
        private long lastDataModified;
        private long lastMaskModified;

        protected void applyPaint(Layer layer) {
            setColorFilter(layer.useEffect() ? new ColorMatrixColorFilter(layer.getEffect()) : null);
            setXfermode(layer.useBlend() ? new PorterDuffXfermode(layer.getBlend().getMode()) : null);
            // Opacity is a percentage scaled to 0..255 with integer division. For example, 50
            // gives 50*255/100 = 127, and 100 gives 255.
            setAlpha(layer.useOpacity() ? layer.getOpacity() * 255 / 100 : 255);
            lastPaintModified = layer.getLastPaintModified();
        }

        public ImageShader getDataShader() {
            return dataShader;
        }


        public ImageShader getMaskShader() {
            return maskShader;
        }

        protected void applyData(Layer layer) {
            // Pixel data is used directly. Other data is rendered into a bitmap of its largest
            // rect first.
            Pixels pixelData = layer.getData().getAsDataPixels();
            if (pixelData != null) {
                dataShader = new ShaderBuilder().create(pixelData);
            } else {
                dataShader = new ShaderBuilder().create(layer.getData());
            }
        }

        protected void applyMask(Layer layer) {
            Mask mask = layer.getMask();
            maskShader = new ShaderBuilder().create(layer.getData(), mask);
            lastMaskModified = mask.getLastModified();
            resetShader(layer);
        }

        protected void resetShader(Layer layer) {
            setShader(new ShaderBuilder().merge(layer, dataShader, maskShader));
        }

        public void draw(Canvas canvas, Layer layer) {
            // paint changed?
            if (lastPaintModified != layer.getLastPaintModified()) {
                applyPaint(layer);
            }

            // first invoke or data changed?
            if (lastDataModified != layer.getData().getLastModified()) {
                applyData(layer);
                lastDataModified = layer.getData().getLastModified();
                resetShader(layer);
            }

            // remove mask shader if the mask is no longer used
            if (maskShader != null && !layer.useMask()) {
                maskShader = null;
                resetShader(layer);
            }

            // populate mask shader if the mask is used
            if (maskShader == null && layer.useMask()) {
                applyMask(layer);
                resetShader(layer);
            }

            // mask modified?
            if (layer.useMask() && layer.getMask().getLastModified() != lastMaskModified) {
                // applyMask records the mask's stamp. So after the populate step above, this check
                // is false in the same call, and the mask is not rebuilt twice.
                applyMask(layer);
            }

            // perform rendering
            canvas.drawRect(getDrawBounds(layer), this);
        }

        protected Rect getDrawBounds(Layer layer) {
            return layer.getData().getWorldBounds();
        }

        public Matrix getShaderMatrix() {
            // This returns null when no shader is set; otherwise it is a new matrix holding the
            // shader's local matrix.
            Shader shader = getShader();
            Matrix matrix;
            if (shader == null) {
                matrix = null;
            } else {
                matrix = new Matrix();
                shader.getLocalMatrix(matrix);
            }
            return matrix;
        }
    }

    /**
     * builder of shaders
     */
    public class ShaderBuilder {

        /**
         * merge shaders
         *
         * @param layer         layer to merge
         * @param dataShader    data shader
         * @param maskShader    mask shader
         * @return combined shader
         */
        private Shader merge(Layer layer, Shader dataShader, Shader maskShader) {
            Shader shader;
            if (dataShader == null && maskShader == null) {
                shader = null;
            } else if (dataShader == null || maskShader == null) {
                // When only one shader exists, the result is the data shader. A mask with no data
                // shader yields no shader and draws nothing; data with no mask draws unmasked.
                shader = dataShader;
            } else {
                // The mask type's mode decides how the mask shader combines with the data shader.
                shader = CompositeShader.create(dataShader, maskShader, layer.getMask().getType().getMode());
            }
            return shader;
        }

        /**
         * create shader for given mask
         *
         * @param data data to paint
         * @param mask mask to paint
         * @return image shader
         */
        private ImageShader create(Data data, Mask mask) {
            ImageShader shader;
            if (mask.getBitmap() == null) {
                // fully transparent mask
                shader = transparent;
            } else {
                // create mask bitmap
                Rect dstDataBounds = getProjectContext().getProject().getLargestRect(data);
                // An empty rect would mean a zero-sized bitmap, which createBitmap rejects, so the
                // result falls back to the transparent shader.
                if (dstDataBounds.isEmpty()) {
                    shader = transparent;
                } else {
                    Bitmap maskBitmap = Bitmap.createBitmap(dstDataBounds.width(), dstDataBounds.height(), Bitmap.Config.ARGB_8888);
                    Matrix dataOnMask;
                    {
                        Canvas canvas = new Canvas(maskBitmap);
                        // This maps the world bounds onto the bitmap origin. For example, bounds
                        // (100,50)-(300,150) give a 200x100 bitmap, with world point (100,50)
                        // landing on pixel (0,0). The inverse lets the shader place the bitmap
                        // back in world coordinates.
                        dataOnMask = MatrixUtils.poly2poly(dstDataBounds, new Rect(0, 0, dstDataBounds.width(), dstDataBounds.height()));
                        canvas.setMatrix(dataOnMask);
                        mask.draw(canvas);
                    }

                    Matrix maskOnData = MatrixUtils.invert(dataOnMask);
                    shader = new ImageShader(maskBitmap, maskOnData);
                }
            }
            return shader;
        }

        /**
         * create shader for given data
         *
         * @param dataPixels pixels
         * @return image shader
         */
        private ImageShader create(Pixels dataPixels) {
            // Pixels without a bitmap draw nothing.
            return dataPixels.getBitmap() == null ? transparent : new ImageShader(dataPixels.getBitmap(), dataPixels.getDataOnWorld());
        }

        /**
         * create shader for given data, if no bitmap data is provided.
         *
         * @param data data
         * @return image shader
         */
        private ImageShader create(Data data) {
            ImageShader shader;
            Rect dstDataBounds = getProjectContext().getProject().getLargestRect(data);
            if (dstDataBounds.isEmpty()) {
                shader = transparent;
            } else {
                Bitmap dataBitmap = Bitmap.createBitmap(dstDataBounds.width(), dstDataBounds.height(), Bitmap.Config.ARGB_8888);
                Matrix dataOnBitmap;
                {
                    Canvas canvas = new Canvas(dataBitmap);
                    dataOnBitmap = MatrixUtils.poly2poly(dstDataBounds, new Rect(0, 0, dstDataBounds.width(), dstDataBounds.height()));
                    canvas.setMatrix(dataOnBitmap);
                    data.draw(canvas);
                }
                Matrix bitmapOnData = MatrixUtils.invert(dataOnBitmap);
                shader = new ImageShader(dataBitmap, bitmapOnData);
            }
            return shader;
        }
    }

    /**
     * draw utility paint
     */
    private abstract class LayerPaintEditPixels extends LayerPaint implements TargetDraw {

        private Layer layer;

        /**
         * constructor
         *
         * @param layer layer to draw
         */
        protected LayerPaintEditPixels(Layer layer) {
            this.layer = layer;
            // The util layer is shared by every editing paint, every transform and merge().
            // Starting an edit erases it and fills it with the current data, so only one edit or
            // transform can hold it at a time.
            getUtilLayer().eraseColor(0);
            getData().draw(new Canvas(getUtilLayer()));
        }

        @Override
        protected void resetShader(Layer layer) {
            setShader(new ShaderBuilder().merge(layer, getEditingDataShader(), getEditingMaskShader()));
        }

        @Override
        public Canvas getCanvas(Rect dirty, Region clipper, boolean refreshCanvas) {
            Canvas canvas = new Canvas(getUtilLayer());
            canvas.clipRect(dirty);
            if (clipper != null)
                canvas.clipPath(clipper.getBoundaryPath());
            if (refreshCanvas) {
                // SRC with a transparent color clears only the clipped dirty area. Redrawing the
                // data then discards transient changes inside it while keeping strokes outside it.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                getData().draw(canvas);
            }
            return canvas;
        }

        @Override
        public void apply(Rect exactNewArea, boolean addNewBounds) {

            // determine new bounds
            Rect dataBounds = getData().getWorldBounds();
            if (addNewBounds) {
                Region regionClipper = Layers.this.getProjectContext().getRegionClipper();
                if (regionClipper != null) {
                    // The new area only counts where it overlaps the project's region clipper, so
                    // painting outside the selection does not grow the data bounds.
                    regionClipper.op(exactNewArea, Region.Op.INTERSECT);
                    exactNewArea = regionClipper.getBounds();
                }

                dataBounds.union(exactNewArea);
            }

            // copy bitmap data
            if (!dataBounds.isEmpty()) {
                ImageShader shader = new ImageShader(getUtilLayer());
                shader = shader.subshader(dataBounds);
                setPixels(shader.getBitmap(), shader.getPosition());
            }

            // restore
            getUtilLayer().eraseColor(0x00000000);
            // Replacing this paint with a plain LayerPaint ends the edit session. The next draw
            // rebuilds shaders from the newly stored data or mask.
            resetLayer(layer);
        }

        /**
         * layer
         *
         * @return layer
         */
        public Layer getLayer() {
            return layer;
        }

        /**
         * draw bounds
         *
         * @param layer layer in question
         * @return draw bounds
         */
        @Override
        protected Rect getDrawBounds(Layer layer) {
            // The editing shader is the util layer itself, which spans the whole project, so the
            // full bitmap rectangle is drawn rather than the data bounds.
            return new Rect(0, 0, getUtilLayer().getWidth(), getUtilLayer().getHeight());
        }

        protected abstract Shader getEditingDataShader();

        protected abstract Shader getEditingMaskShader();

        /**
         * data to edit, e.g. data or mask
         *
         * @return data
         */
        protected abstract Data getData();

        /**
         * set pixel data
         *
         * @param pixels pixel data
         * @param dataOnWorld data on world pos
         */
        protected abstract void setPixels(Bitmap pixels, Matrix dataOnWorld);
    }

    /**
     * edit data of layer
     */
    private class LayerPaintEditData extends LayerPaintEditPixels {

        /**
         * constructor
         * @param layer layer to edit
         */
        protected LayerPaintEditData(Layer layer) {
            super(layer);
        }

        @Override
        protected Shader getEditingDataShader() {
            // The util layer holds the edited data and is still shown through the layer's existing
            // mask.
            return new ImageShader(getUtilLayer());
        }

        @Override
        protected Shader getEditingMaskShader() {
            return getMaskShader();
        }

        @Override
        protected Data getData() {
            return getLayer().getData();
        }

        @Override
        protected void setPixels(Bitmap pixels, Matrix dataOnWorld) {
            getLayer().setData(new Pixels(pixels, dataOnWorld));
        }
    }

    /**
     * edit mask of layer
     */
    private class LayerPaintEditMask extends LayerPaintEditPixels {

        /**
         * constructor
         * @param layer layer to edit
         */
        protected LayerPaintEditMask(Layer layer) {
            super(layer);
        }

        @Override
        protected Shader getEditingDataShader() {
            return getDataShader();
        }


        @Override
        protected Shader getEditingMaskShader() {
            // The util layer holds the edited mask and is applied over the layer's existing data.
            return new ImageShader(getUtilLayer());
        }

        @Override
        protected Data getData() {
            return getLayer().getMask();
        }

        @Override
        protected void setPixels(Bitmap pixels, Matrix dataOnWorld) {
            // The new mask keeps the old mask's type.
            Mask newMask = new Mask(getLayer().getMask().getType(), pixels);
            newMask.setDataOnWorld(dataOnWorld);
            getLayer().setMask(newMask);
        }
    }

    /**
     * information used for transformable layer
     */
    private class LayerPaintTransform extends LayerPaint implements TargetMove {

        private Layer layer;
        private final Transformable transformable;
        private Matrix originalPosition;
        private TransformType type;
        private Rect dirtyBounds;

        /**
         * constructor
         *
         * @param layer layer to transform
         * @param type  type
         */
        private LayerPaintTransform(Layer layer, TransformType type) {
            this.type = type;
            this.layer = layer;
            getUtilLayer().eraseColor(0);
            transformable = createTransformable();
            // The position is captured before any move, so revert() can put the transformable
            // back.
            originalPosition = transformable.getPosition();
            dirtyBounds = null;
        }

        @Override
        protected void resetShader(Layer layer) {
            setShader(new ImageShader(getUtilLayer()));
            refresh();
        }

        @Override
        protected void applyData(Layer layer) {
            // Unlike the base class, no data shader is built. Data changes are re-rendered into
            // the util layer, which serves as the shader (see resetShader).
            refresh();
        }

        /**
         * create transformable
         *
         * @return transformable, which is transformed
         */
        private Transformable createTransformable() {
            Transformable transformable;
            // A layer without a mask always transforms its data, whatever the requested type.
            if (this.layer.getMask() == null) {
                transformable = this.layer.getData().buildNewTransformable();
            } else {
                // transformation of data or mask?
                switch (type) {
                    case data: {
                        transformable = this.layer.getData().buildNewTransformable();
                    }
                    break;
                    case mask: {
                        transformable = this.layer.getMask().buildNewTransformable();
                    }
                    break;
                    case both: {
                        transformable = new TransformableGroup(this.layer.getData().buildNewTransformable(), this.layer.getMask().buildNewTransformable()) {
                            // Bounds are taken once from the data's world bounds and do not follow
                            // later setPosition calls.
                            final RectF bounds = new RectF(LayerPaintTransform.this.layer.getData().getWorldBounds());

                            @Override
                            public RectF getAbsoluteBounds() {
                                return bounds;
                            }
                        };
                    }
                    break;
                    default: {
                        transformable = null;
                    }
                    break;
                }
            }
            return transformable;
        }

        @Override
        protected Rect getDrawBounds(Layer layer) {
            return new Rect(0, 0, getUtilLayer().getWidth(), getUtilLayer().getHeight());
        }

        @Override
        public void revert() {
            transformable.setPosition(originalPosition);
            // resetAll replaces every paint, including this one, so this target must not be used
            // after reverting.
            resetAll();
        }

        @Override
        public void apply() {
            Rect newBounds = getProjectContext().getProject().getProjectBounds();
            if (layer.getMask() == null) {
                layer.setData(layer.getData().normalize(newBounds));
            } else {
                switch (type) {
                    case data: {
                        layer.setData(layer.getData().normalize(newBounds));
                    }
                    break;
                    case mask: {
                        layer.setMask(layer.getMask().normalize(newBounds));
                    }
                    break;
                    case both: {
                        layer.setData(layer.getData().normalize(newBounds));
                        layer.setMask(layer.getMask().normalize(newBounds));
                     }
                    break;
                }
            }
            // This drops the transform paint, so the next draw renders from the normalized data or
            // mask.
            resetLayer(layer);
        }

        @Override
        public void refresh() {
            Mask mask;
            {
                mask = layer.useMask() ? layer.getMask() : null;
            }

            // draw data into global canvas
            getUtilLayer().eraseColor(0x00000000);
            Canvas canvas = new Canvas(getUtilLayer());

            // restrict range by data to speedup process
            {
                canvas.clipRect(layer.getData().getWorldBounds());
                // For hiding masks, nothing outside the mask bitmap's transformed outline may
                // show. The outline is a path, so rotated masks clip correctly. A hiding mask
                // without a bitmap hides all: its outline is empty.
                if (mask != null && mask.getType() == Mask.Type.hiding) {
                    Path maskWorldBounds = mask.getBitmap() == null ? new Path() : MatrixUtils.transform(new RectF(0, 0, mask.getBitmap().getWidth(), mask.getBitmap().getHeight()), mask.getDataOnWorld());
                    canvas.clipPath(maskWorldBounds);
                }
            }

            // draw data
            this.layer.getData().draw(canvas);

            // mask if required
            if (mask != null && mask.getBitmap() != null) {
                // The mask bitmap is composited over the drawn data using its type's Porter-Duff
                // mode, so the util layer holds the final masked pixels.
                canvas.drawBitmap(mask.getBitmap(), mask.getDataOnWorld(), DrawUtils.mode(mask.getType().getMode()));
            }
        }

        @Override
        public boolean needsNormalize() {
            boolean needsNormalize = false;
            Rect newBounds = getProjectContext().getProject().getProjectBounds();

            if (this.layer.getMask() == null) {
                needsNormalize = this.layer.getData().needsNormalize(newBounds);
            } else {
                // transformation of data or mask?
                switch (type) {
                    case data: {
                        needsNormalize = this.layer.getData().needsNormalize(newBounds);
                    }
                    break;
                    case mask: {
                        needsNormalize = this.layer.getMask().needsNormalize(newBounds);
                    }
                    break;
                    case both: {
                        // Both parts are checked; either one needing it is enough.
                        needsNormalize = this.layer.getData().needsNormalize(newBounds) || this.layer.getMask().needsNormalize(newBounds);
                    }
                    break;
                }
            }
            return needsNormalize;
        }

        // Transformable interface

        @Override
        public RectF getAbsoluteBounds() {
            return transformable.getAbsoluteBounds();
        }

        @Override
        public Matrix getPosition() {
            return transformable.getPosition();
        }

        @Override
        public void setPosition(Matrix relative) {
            transformable.setPosition(relative);
        }
    }

    /**
     * change clipper
     */
    private class LayerPaintEditClipper extends LayerPaintEditData implements TargetMove {

        private Region clipper;
        private RectF bounds;
        private Path clipperPath;
        private Matrix transform;

        /**
         * constructor
         * @param layer layer to edit
         * @param clipper region clipper
         */
        protected LayerPaintEditClipper(Layer layer, Region clipper) {
            super(layer);
            transform = new Matrix();
            this.clipper = clipper;
            // Bounds come from the selection as it was at creation and stay fixed while the piece
            // moves.
            bounds = new RectF(clipper.getBounds());
            clipperPath = clipper.getBoundaryPath();
        }

        @Override
        public void revert() {
            resetAll();
        }

        @Override
        public void apply() {

            // The cut and paste is committed to the layer, the project's selection is cleared, and
            // every paint is rebuilt.
            getLayer().cutAndPaste(getProjectContext().getProject().getSize(), clipper, transform);
            getProjectContext().setClipper(null);
            resetAll();
         }

        @Override
        public void refresh() {

            // initialize to reflect global change
            getUtilLayer().eraseColor(0x00000000);
            Canvas canvasCut = new Canvas(getUtilLayer());
            // First pass: the data everywhere except the selected region, leaving a hole where the
            // piece was cut out.
            canvasCut.clipPath(clipperPath, Region.Op.DIFFERENCE);
            getData().draw(canvasCut);

            // draw pasted data
            Canvas canvasPaste = new Canvas(getUtilLayer());
            // The clip path is also transformed by this matrix, so the pasted piece and its
            // outline move together.
            canvasPaste.setMatrix(transform);
            canvasPaste.clipPath(clipperPath);
            getData().draw(canvasPaste);
        }

        @Override
        public boolean needsNormalize() {
            // Cutting and pasting never needs normalizing.
            return false;
        }

        @Override
        public RectF getAbsoluteBounds() {
            return bounds;
        }

        @Override
        public Matrix getPosition() {
            return transform;
        }

        @Override
        public void setPosition(Matrix relative) {
            // The caller's matrix is stored as is, and getPosition returns the same object, so
            // changes to it move the pasted piece.
            this.transform = relative;
        }
    }
}
