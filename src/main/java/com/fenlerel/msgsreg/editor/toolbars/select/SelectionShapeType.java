/*
 * Maps each selection shape offered in the clipper toolbar to its icon, its ShapeType and its
 * title. The declaration order sets the carousel order, because SelectionShapeAdapter indexes
 * values() by position.
 */
package com.fenlerel.msgsreg.editor.toolbars.select;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.settings.ShapeType;

public enum SelectionShapeType {
    rectangle(R.drawable.clipper_shape_rect, ShapeType.rectangle, R.string.tb_clipper_shape_rect),
    roundRect(R.drawable.clipper_shape_round_rect, ShapeType.rounded_rectangle, R.string.tb_clipper_shape_round_rect),
    ellipse(R.drawable.clipper_shape_oval, ShapeType.oval, R.string.tb_clipper_shape_oval),
    lasso(R.drawable.clipper_shape_lasso, ShapeType.lasso, R.string.tb_clipper_shape_lasso);

    /**
     * Drawable resource id for the icon, returned by getDrawable.
     */
    private int res;
    private ShapeType shapeType;
    private int title;

    SelectionShapeType(final int res, final ShapeType shapeType, final int title) {
        this.res = res;
        this.shapeType = shapeType;
        this.title = title;
    }

    public int getDrawable() {
        return res;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public int getTitle() {
        return title;
    }
}
