/*
 * Wraps an Android Bitmap that holds an image at reduced pixel resolution while callers work in a
 * larger logical width×height space. The toBitmap matrix links the two spaces. buildCanvas draws
 * through its inverse, drawOn and getAlphaBorders map pixels out through it, and getColor inverts
 * a logical point to read a pixel. Every static factory adds the logical area to a class-wide
 * tally, and recycle subtracts it again, so each instance should be recycled exactly once.
 */
package com.fenlerel.msgsreg.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.fenlerel.msgsreg.geometry.CannyEdgeDetector;
import com.fenlerel.msgsreg.geometry.MatrixUtils;
import com.fenlerel.msgsreg.geometry.Size;
import com.fenlerel.msgsreg.io.FileUtils;
import com.fenlerel.msgsreg.serialize.SerializablePath;
import com.fenlerel.msgsreg.size.Preset;
import com.fenlerel.msgsreg.size.Resolution;
import com.fenlerel.msgsreg.size.SizeCalculator;
import com.fenlerel.msgsreg.utils.MsgsLogger;

import java.io.File;
import java.util.List;

public class CustomBitmap {
    
    public static final MsgsLogger logger = MsgsLogger.get(CustomBitmap.class);

    private String name;

    private int width;

    private int height;

    private Bitmap bitmap;

    /**
     * Treated by the code as mapping pixel coordinates of bitmap onto the logical space; it is the
     * identity for instances that wrap an existing Bitmap.
     */
    private Matrix toBitmap;

    private CustomBitmap(String name, int width, int height, Bitmap bitmap, Matrix toBitmap) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.toBitmap = toBitmap;
    }

    public Matrix getCb2b() {
        return toBitmap;
    }

    public Bitmap getPixelsBitmap() {
        return bitmap;
    }

    protected int getPixelsWidth() {
        return bitmap.getWidth();
    }

    protected int getPixelsHeight() {
        return bitmap.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Canvas buildCanvas() {
        return buildCanvas(new Matrix());
    }

    /**
     * The canvas writes straight into the pixels, with g2Custom combined with the inverse of
     * toBitmap, so callers draw in logical units.
     */
    public Canvas buildCanvas(Matrix g2Custom) {
        Canvas holderCanvas = new Canvas(bitmap);
        holderCanvas.setMatrix(MatrixUtils.concat(g2Custom, MatrixUtils.invert(toBitmap)));
        return holderCanvas;
    }

    public void drawOn(Canvas canvas) {
        drawOn(canvas, new Matrix(), CustomBitmapUtil.smooth());
    }

    /**
     * The pixels go through toBitmap combined with g2custom, so the image appears at its logical
     * size on the target canvas.
     */
    public void drawOn(Canvas canvas, Matrix g2custom, Paint paint) {
        canvas.drawBitmap(bitmap, MatrixUtils.concat(toBitmap, g2custom), paint);
    }

    public void eraseColor(int color) {
        bitmap.eraseColor(color);
    }

    public void recycle() {
        add(name, width, height, true);
        bitmap.recycle();
    }

    /**
     * Points outside the pixel grid return 0 (fully transparent) instead of reaching getPixel.
     * Fractions are truncated, so pixel location (3.9, 0.2) reads pixel (3, 0).
     */
    public int getColor(PointF p) {
        PointF loc = MatrixUtils.invert(p, toBitmap);
        if (loc.x < 0 || loc.y < 0 || loc.x >= bitmap.getWidth() || loc.y >= bitmap.getHeight()) {
            return 0;
        }
        return bitmap.getPixel((int) loc.x, (int) loc.y);
    }

    /**
     * The copy comes from the default factory, so its pixel resolution is recomputed from the
     * logical size rather than taken from this instance.
     */
    public CustomBitmap copy() {
        CustomBitmap scaled = createBitmap("Copy of " + name, width, height, Bitmap.Config.ARGB_8888);
        drawOn(scaled.buildCanvas(new Matrix()), new Matrix(), CustomBitmapUtil.smooth());
        return scaled;
    }

    /**
     * Sum of logical width×height over live instances; both counters change only inside add, under
     * the class lock.
     */
    private static long total = 0;

    private static int totalImages = 0;

    /**
     * inverse=true reverses a creation: a 100×50 image adds 5000 when created and removes 5000
     * when recycled.
     */
    private static void add(String name, int width, int height, boolean inverse) {
        synchronized (CustomBitmap.class) {
            total += (inverse ? -1 : 1) * width * height;
            totalImages += inverse ? -1 : 1;
            logger.debug((inverse ? "[-]" : "[+] ") + totalImages + " " + name + "[" + width + "," + height + "] "
                    + total);
        }
    }

    public static CustomBitmap createBitmap(String name, int width, int height, Bitmap.Config config) {
        return createBitmap(name, width, height, config, 4);
    }

    /**
     * Pixel size starts at the logical size divided by scale, with truncation (2001 / 4 = 500),
     * and is then limited by Size.scaleToMaxArea against getMaxSize. custom2bmp relates the pixel
     * rectangle to the logical one, so later drawing can ignore the reduction.
     */
    public static CustomBitmap createBitmap(String name, int width, int height, Bitmap.Config config, int scale) {
        add(name, width, height, false);

        int scaledWidth = width / scale;
        int scaledHeight = height / scale;
        Size newSize = Size.scaleToMaxArea(new Size(scaledWidth, scaledHeight), getMaxSize());

        Bitmap bitmap = Bitmap.createBitmap(newSize.getWidth(), newSize.height(), config);

        Matrix custom2bmp = MatrixUtils.poly2poly(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0,
                width,
                height));

        return new CustomBitmap(name, width, height, bitmap, custom2bmp);
    }

    public static CustomBitmap createBitmap(Bitmap bitmap) {
        // The logical size equals the pixel size here, hence the identity matrix.
        String name = "" + System.currentTimeMillis();
        // Counted like the other factories, so recycle() has an increment to undo.
        add(name, bitmap.getWidth(), bitmap.getHeight(), false);
        return new CustomBitmap(name, bitmap.getWidth(), bitmap.getHeight(), bitmap,
                new Matrix());
    }

    public static CustomBitmap createBitmap(File file) {
        return createBitmap(file, 2048, 2048);
    }

    public static CustomBitmap createBitmap(File file, int maxWidth, int maxHeight) {
        final Size originalSize = FileUtils.getSize(file);
        final Size maxSize = new Size(maxWidth, maxHeight);
        // inSampleSize lets the decoder shrink large files while reading. decodeFile returns null
        // when the file cannot be decoded, and srcbmp.getWidth() would then throw.
        final int samplerSize = Size.getSamplerSize(originalSize, maxSize);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = samplerSize;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap srcbmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        // The decoded size becomes the logical size. The default factory stores it at reduced
        // resolution, and buildCanvas scales the decoded pixels down into it.
        final CustomBitmap bitmap = createBitmap(file.getName(), srcbmp.getWidth(), srcbmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        bitmap.buildCanvas().drawBitmap(srcbmp, new Matrix(), CustomBitmapUtil.smooth());
        return bitmap;
    }

    /**
     * Pixel area of an A4 page at Resolution.b's dpi, used as the cap on stored pixel area.
     */
    public static int getMaxSize() {
        float w = SizeCalculator.mmToPx(Preset.A4.getWidthInMM(), Resolution.b.getDpi());
        float h = SizeCalculator.mmToPx(Preset.A4.getHeightInMM(), Resolution.b.getDpi());
        return (int) (w * h);
    }

    public SerializablePath getAlphaBorders() {
        // Edge paths come out in pixel coordinates. Merging them and transforming by toBitmap
        // yields one path in logical coordinates. The local total hides the static counter.
        List<SerializablePath> follow = new CannyEdgeDetector(bitmap).follow();

        SerializablePath total = new SerializablePath();
        for (SerializablePath path : follow) {
            total.addPath(path);
        }
        total.transform(toBitmap);

        return total;
    }

}
