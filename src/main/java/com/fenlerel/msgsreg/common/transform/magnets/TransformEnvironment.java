/*
 * Mutable context a TransformDetector reads. The settings are fixed at construction; the owner
 * sets the zoom, the tolerance, the listener and the mover. The detector reads the mover and zoom
 * afresh at each down and the mover at each move, so a mover swapped between gestures applies from
 * the next touch. A null mover leaves only vectors possible.
 */
package com.fenlerel.msgsreg.common.transform.magnets;

import com.fenlerel.msgsreg.common.transform.Transformable;
import com.fenlerel.msgsreg.editor.editor.Zoom;

/**
 * What a TransformDetector works on: the mover, the zoom, the touch tolerance in screen px and
 * the listener told when a transformation ends.
 */
public class TransformEnvironment {

    public interface Listener {
        void onApply();
    }

    private final TransformationSettings settings;
    private Zoom zoom;
    /**
     * Hit tolerance in screen px, applied to corners and sides.
     */
    private float unzoomedTreshold;
    private Listener listener;
    private Transformable mover;

    public TransformEnvironment(TransformationSettings settings) {
        this.settings = settings;
    }

    public TransformationSettings getSettings() {
        return settings;
    }

    public Zoom getZoom() {
        return zoom;
    }

    public void setZoom(Zoom zoom) {
        this.zoom = zoom;
    }

    public float getUnzoomedTreshold() {
        return unzoomedTreshold;
    }

    public void setUnzoomedTreshold(float unzoomedTreshold) {
        this.unzoomedTreshold = unzoomedTreshold;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Transformable getMover() {
        return mover;
    }

    public void setMover(Transformable mover) {
        this.mover = mover;
    }
}
