package com.fenlerel.msgsreg.common.transform.rect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovingRectTest {

    @Test
    public void anchorsMoveCornersSidesAndWholeWithinTheMaximum() {
        MovingRect r = new MovingRect(new RectF(100, 100, 300, 200), 400);
        assertNull(r.anchor(new PointF(500, 500), 10));

        // bottom-right corner, dragged past the maximum size: the top-left stays
        r.anchor(new PointF(305, 195), 10).set(new PointF(900, 250));
        assertEquals(new RectF(100, 100, 500, 250), new RectF(r));
        // left side, dragged past the right side: at least one pixel wide
        r.anchor(new PointF(102, 180), 10).set(new PointF(800, 0));
        assertEquals(new RectF(499, 100, 500, 250), new RectF(r));

        // inside: the whole rect follows the finger
        r.set(100, 100, 300, 200);
        r.anchor(new PointF(150, 150), 10).set(new PointF(160, 170));
        assertEquals(new RectF(110, 120, 310, 220), new RectF(r));

        // locked: the 2:1 ratio holds, and the maximum bounds the longer side
        r.set(100, 100, 300, 200);
        r.setLocked(true);
        r.anchor(new PointF(100, 100), 10).set(new PointF(-100, 90));
        assertEquals(new RectF(-100, 0, 300, 200), new RectF(r));
        r.set(100, 100, 300, 200);
        r.anchor(new PointF(300, 150), 10).set(new PointF(1000, 150));
        assertEquals(new RectF(100, 50, 500, 250), new RectF(r));
    }
}
