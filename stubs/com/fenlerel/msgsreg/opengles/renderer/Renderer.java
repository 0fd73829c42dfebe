/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

import java.util.ArrayList;
import java.util.List;

/** The rendering tree: items drawn in order. */
public class Renderer {
    private final List<RendererLayer> items = new ArrayList<RendererLayer>();

    public void addItem(RendererLayer layer) {
        items.add(layer);
    }

    List<RendererLayer> getItems() {
        return items;
    }
}
