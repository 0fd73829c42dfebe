package com.fenlerel.msgsreg.common.transform.magnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.transform.Transformable;
import com.fenlerel.msgsreg.common.transform.motion.DetectorEvent;
import com.fenlerel.msgsreg.editor.editor.Editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransformDetectorTest {
    private final List<PointF> vectors = new ArrayList<>();
    private int applied;

    private static void drag(TransformDetector d, float... xy) {
        d.detect(new DetectorEvent(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length - 2; i += 2)
            d.detect(new DetectorEvent(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        d.detect(new DetectorEvent(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
    }

    private static void assertMaps(Transformable t, float x, float y, float ex, float ey) {
        PointF p = MatrixUtils.transform(new PointF(x, y), t.getPosition());
        assertEquals(ex, p.x, 1e-2);
        assertEquals(ey, p.y, 1e-2);
    }

    @Test
    public void movesScalesTheMoverOrReportsAVector() {
        Editor editor = new Editor(RuntimeEnvironment.getApplication());
        Matrix twice = new Matrix();
        twice.setScale(2, 2);
        editor.getZoom().setPosition(twice);
        TransformationSettings settings = new TransformationSettings(true, TransformationSettings.Type.unlocked);
        TransformEnvironment env = new TransformEnvironment(settings);
        env.setZoom(editor.getZoom());
        env.setUnzoomedTreshold(24);
        env.setListener(() -> applied++);
        TransformDetector d = new TransformDetector(env, true, true);
        d.setNotificator(editor.getToolsController().getToolClipper());
        d.setVectorListener((a, b) -> vectors.add(b));
        Transformable mover = new Transformable.Simple(new RectF(0, 0, 100, 100), new Matrix());
        env.setMover(mover);

        drag(d, 50, 50, 55, 60, 60, 70);
        assertMaps(mover, 0, 0, 10, 20);
        assertEquals(1, applied);

        // 11 world px off the corner = 22 screen px, within tolerance: scales about the opposite one
        drag(d, 121, 120, 210, 220);
        assertMaps(mover, 0, 0, 10, 20);
        assertMaps(mover, 100, 100, 210, 220);
        assertEquals(2, applied);

        settings.setType(TransformationSettings.Type.locked);
        drag(d, 210, 220, 260, 220);
        assertMaps(mover, 100, 100, 235, 245);

        // 15 world px off = 30 screen px: outside, so a vector
        drag(d, 250, 260, 280, 300, 300, 260);
        assertEquals(3, applied);
        assertFalse(d.isVectoring());
        assertEquals(1, vectors.size());
        assertEquals(new PointF(300, 260), vectors.get(0));
        assertEquals(new RectF(250, 260, 300, 300), d.getActorVector().getFreeHandPath().getBounds());
        assertTrue(d.getInvalidVectorArea().contains(new RectF(250, 260, 300, 300)));

        // a detector without vectors ignores drags off the mover
        env.setMover(null);
        TransformDetector noVector = new TransformDetector(env, false);
        drag(noVector, 10, 10, 40, 40);
        assertNull(noVector.getActorVector());
        assertEquals(3, applied);
    }
}
