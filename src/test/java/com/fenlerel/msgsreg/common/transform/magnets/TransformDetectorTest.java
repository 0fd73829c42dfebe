/*
 * Exercises the transform handles with real touch events on an Editor. A 200 x 200 project is
 * shown in a 400 x 400 view, so a world pixel is somewhat under two screen pixels, as the
 * corner-drag comment records. The helpers map world points to screen points through the editor's
 * zoom, so the drags and expected rects are written in project coordinates. One test drives the
 * clipper selection, unlocked and then locked, and checks each turn and an undo. The other drives
 * a text box's corner, side and rotator.
 */
package com.fenlerel.msgsreg.common.transform.magnets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.msgsreg.common.geometry.GeometryUtils;
import com.fenlerel.msgsreg.common.geometry.MatrixUtils;
import com.fenlerel.msgsreg.common.geometry.Size;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.editor.ToolClipper;
import com.fenlerel.msgsreg.editor.editor.ToolTexter;
import com.fenlerel.msgsreg.editor.layers.Text;
import com.fenlerel.msgsreg.editor.model.ProjectContext;
import com.fenlerel.msgsreg.editor.model.ProjectContextListener;
import com.fenlerel.msgsreg.editor.model.ProjectContextWrapper;
import com.fenlerel.msgsreg.editor.settings.FontsManager;
import com.fenlerel.msgsreg.editor.settings.FontsManagerWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The handles (corners, sides, rotator, inside) as the tools use them, through touches on an Editor. */
@RunWith(RobolectricTestRunner.class)
public class TransformDetectorTest {

    /**
     * Plays the activity's part for the Editor: it holds the project and makes fonts managers.
     * Listener registrations are dropped, so the test tells the editor about the project itself.
     */
    static class Host extends ContextWrapper implements ProjectContextWrapper, FontsManagerWrapper {
        ProjectContext pc;

        Host(Context base) {
            super(base);
        }

        @Override public ProjectContext getProjectContext() { return pc; }
        @Override public void setProjectContext(ProjectContext pc) { this.pc = pc; }
        @Override public void addListener(ProjectContextListener listener) {}
        @Override public FontsManager getFontsManager() { return new FontsManager(this); }
    }

    private Editor editor;
    private ProjectContext pc;

    @Before
    public void setUp() {
        Host host = new Host(Robolectric.buildActivity(Activity.class).setup().get());
        // The same project is kept both in the host and in the test, so assertions read the
        // editor's edits directly.
        host.pc = pc = ProjectContext.createNew(host, new Size(200, 200));
        editor = new Editor(host);
        // Measured and laid out by hand, without a window, so the zoom has a 400 x 400 view before
        // onProjectContextReplaced is called.
        editor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 400, 400);
        editor.onProjectContextReplaced();
    }

    private PointF screen(float x, float y) {
        // getWorldOnScreen maps project coordinates to view coordinates.
        return MatrixUtils.transform(new PointF(x, y), editor.getZoom().getWorldOnScreen());
    }

    private void touch(int action, PointF p) {
        long now = SystemClock.uptimeMillis();
        // Each event is a new single-pointer MotionEvent stamped with the current uptime.
        editor.onTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
    }

    /** Drags through screen points. */
    private void dragOnScreen(PointF... ps) {
        touch(MotionEvent.ACTION_DOWN, ps[0]);
        for (int i = 1; i < ps.length; i++)
            touch(MotionEvent.ACTION_MOVE, ps[i]);
        // UP repeats the last point, so the release adds no movement of its own.
        touch(MotionEvent.ACTION_UP, ps[ps.length - 1]);
    }

    /** Drags through world points (x, y pairs). */
    private void drag(float... xy) {
        // A trailing odd value is dropped by the integer division.
        PointF[] ps = new PointF[xy.length / 2];
        for (int i = 0; i < ps.length; i++)
            ps[i] = screen(xy[i * 2], xy[i * 2 + 1]);
        dragOnScreen(ps);
    }

    /** From the rotator of a box (centre, half height, turned by deg) an eighth turn further. */
    private void turnBy45(float cx, float cy, float half, double deg) {
        PointF c = screen(cx, cy);
        // The rotator's distance from the centre on screen: the box's half height converted to
        // screen pixels, plus ICON_SIZE * 1.5.
        float r = editor.getZoom().fromWorldToScreen(half) + GeometryUtils.ICON_SIZE * 1.5f;
        double a = Math.toRadians(deg), b = Math.toRadians(deg + 45);
        // Angles are measured from straight up: x adds sin, and y subtracts cos because screen y
        // grows downward. The drag starts on the rotator at deg and ends 200 px from the centre at
        // deg + 45.
        dragOnScreen(new PointF(c.x + r * (float) Math.sin(a), c.y - r * (float) Math.cos(a)),
                new PointF(c.x + 200 * (float) Math.sin(b), c.y - 200 * (float) Math.cos(b)));
    }

    @Test
    public void selectionMovesFromInsideScalesFromACornerAndTurnsFromTheRotator() {
        ToolClipper clipper = editor.getToolsController().getToolClipper();
        editor.getToolsController().startTool(clipper);
        // The first drag draws the selection from 20,20 to 80,80. The second starts inside it and
        // moves it by 20,10, to 40,30 through 100,90.
        drag(20, 20, 50, 50, 80, 80);
        drag(50, 50, 60, 55, 70, 60);
        assertEquals(new Rect(40, 30, 100, 90), pc.getClipper().getBounds());
        // 5 world px (9 screen px) off the corner: scaled about the opposite one
        drag(105, 95, 110, 100, 120, 110);
        // The drag starts near the 100,90 corner and ends at 120,110. That corner ends under the
        // finger while 40,30 stays, so the bounds become 40,30 to 120,110.
        assertEquals(new Rect(40, 30, 120, 110), pc.getClipper().getBounds());
        // locked: the square stays square
        clipper.getTransformSettings().setType(TransformationSettings.Type.locked);
        drag(120, 110, 130, 120, 160, 130);
        // Unlocked, a finger at 160,130 would give 120 x 100. Locked, the result is 110 x 110,
        // still a square anchored at 40,30.
        assertEquals(new Rect(40, 30, 150, 140), pc.getClipper().getBounds());

        // the second turn starts where the first one left the rotator
        turnBy45(95, 85, 55, 0);
        // The 110 x 110 square is turned 45 degrees about its centre 95,85. Its half diagonal is
        // about 77.8, so the bounds grow to 18,8 through 172,162.
        assertEquals(new Rect(18, 8, 172, 162), pc.getClipper().getBounds());
        // The rotator now sits at 45 degrees, so this turn starts there. The total of 90 degrees
        // brings the square's bounds back to 40,30 through 150,140.
        turnBy45(95, 85, 55, 45);
        assertEquals(new Rect(40, 30, 150, 140), pc.getClipper().getBounds());
        // Undo reverts only the second turn, back to the diamond's bounds.
        editor.undo();
        assertEquals(new Rect(18, 8, 172, 162), pc.getClipper().getBounds());
    }

    @Test
    public void textBoxResizesFromItsCornersAndSidesAndTurnsFromTheRotator() {
        ToolTexter texter = editor.getToolsController().getToolText();
        // A one-element array lets the anonymous text editor hand its listener back to the test.
        final ToolTexter.EditTextListener[] editing = new ToolTexter.EditTextListener[1];
        texter.setTextEditor(new ToolTexter.TextEditor() {
            @Override public void editTextLayer(String text, ToolTexter.EditTextListener listener) { editing[0] = listener; }
            @Override public boolean isShowing() { return true; }
        });
        editor.getToolsController().startTool(texter);
        // With the text tool, the drag makes a box from 20,20 to 120,60, and OK fills it with
        // Hello.
        drag(20, 20, 60, 40, 120, 60);
        editing[0].onTextEditOK("Hello");
        Text text = pc.getWorkingLayer().getData().getAsDataText();

        // The 120,60 corner is dragged to 150,80. The left side at 20,50 is then dragged to 5,50,
        // widening the box to 5 through 150 while the top stays at 20 and the bottom at 80.
        drag(120, 60, 140, 70, 150, 80);
        drag(20, 50, 10, 50, 5, 50);
        assertEquals(new Rect(5, 20, 150, 80), GeometryUtils.toOutRect(text.getAbsoluteBounds()));
        // Centre 77.5,50 and half height 30 describe the 145 x 60 box.
        turnBy45(77.5f, 50, 30, 0);
        // The right side's midpoint 150,50 lies 72.5 from the centre. Turned 45 degrees about
        // 77.5,50, it moves by about 51.3 along each axis, to roughly 128.8,101.3.
        PointF right = MatrixUtils.transform(new PointF(150, 50), text.getPosition());
        assertEquals(128.8f, right.x, 0.5);
        assertEquals(101.3f, right.y, 0.5);
    }
}
