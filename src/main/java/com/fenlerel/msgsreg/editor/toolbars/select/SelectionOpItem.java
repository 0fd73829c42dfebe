/*
 * Lists the five ways a new selection combines with the old one. Each pairs an icon and a title
 * resource with the android.graphics.Region.Op it applies. The option lists show the constants in
 * declaration order, and find maps the clipper's current Op back to its constant.
 */
package com.fenlerel.msgsreg.editor.toolbars.select;

import android.content.Context;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.ui.dlg.TitleAndDrawable;

public enum SelectionOpItem implements TitleAndDrawable {
    replace(R.drawable.shape_op_new, R.string.tb_clipper_op_new, Region.Op.REPLACE),
    union(R.drawable.shape_op_union, R.string.tb_clipper_op_add, Region.Op.UNION),
    difference(R.drawable.shape_op_diff, R.string.tb_clipper_op_difference, Region.Op.DIFFERENCE),
    intersect(R.drawable.shape_op_intersection, R.string.tb_clipper_op_intersect, Region.Op.INTERSECT),
    /**
     * XOR keeps only the areas that lie in exactly one of the old and new selections.
     */
    exclude(R.drawable.shape_op_xor, R.string.tb_clipper_op_xor, Region.Op.XOR);
    private Region.Op op;
    private int drawable;
    private int title;

    SelectionOpItem(final int drawable, final int title, final Region.Op op) {
        this.drawable = drawable;
        this.title = title;
        this.op = op;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getTitle() {
        return title;
    }

    public Region.Op getOp() {
        return op;
    }

    @Override
    public String getTitle(final Context context) {
        return context.getString(title);
    }

    @Override
    public Drawable getDrawable(final Context context) {
        return context.getResources().getDrawable(drawable);
    }

    /**
     * Searches the five constants for a matching Op. An Op with no constant, such as
     * REVERSE_DIFFERENCE, returns null, so callers must handle null.
     */
    public static SelectionOpItem find(final Region.Op op) {
        for (SelectionOpItem item : values()) {
            if (item.op == op) {
                return item;
            }
        }
        return null;
    }
}
