/*
 * Keeps an ordered list of layers, bottom first, and keeps each layer's parent link in step with
 * membership. add detaches a layer from any earlier group, and remove and clear reset the link.
 * Readers get copies of the list, so changing them does not change the group.
 */
package com.fenlerel.msgsreg.editor.layers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ordered layers, bottom first
 */
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final ArrayList<Layer> layers = new ArrayList<Layer>();

    public Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** direct children, a copy */
    public List<Layer> getLayers() {
        return new ArrayList<Layer>(layers);
    }

    public int size() {
        return layers.size();
    }

    /** all layers, bottom first, in a fresh list */
    public List<Layer> getFlatLayers() {
        return getLayers();
    }

    public List<Layer> getFlatVisible() {
        List<Layer> result = new ArrayList<Layer>();
        for (Layer layer : layers) {
            if (layer.isVisible()) result.add(layer);
        }
        return result;
    }

    public void add(Layer layer) {
        add(layer, layers.size());
    }

    public void add(Layer layer, int index) {
        if (layer.getParent() != null) layer.getParent().remove(layer);
        // The index is clamped into 0..size, so 10 in a three-layer group appends and -2 inserts
        // at the bottom. When a layer is re-added to the same group, the index applies after the
        // removal above.
        layers.add(Math.max(0, Math.min(index, layers.size())), layer);
        layer.setParent(this);
    }

    public void remove(Layer layer) {
        if (layers.remove(layer)) layer.setParent(null);
    }

    public void clear() {
        for (Layer layer : layers) layer.setParent(null);
        layers.clear();
    }

    int indexOf(Layer layer) {
        return layers.indexOf(layer);
    }
}
