/*
 * One row of the draw tool list. It inflates a title and a brush preview, then adjusts the preview
 * for the tool type given to setBrushToolType.
 */
package com.fenlerel.msgsreg.editor.toolbars.draw;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.editor.ToolDraw;
import com.fenlerel.msgsreg.editor.layout.BrushPreview;

public class DrawToolView extends FrameLayout {

	private TextView titleView;
	private BrushPreview brushPreview;

	public DrawToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.toolbar_brush_selector, this);
		titleView = (TextView)findViewById(R.id.title);
		brushPreview = (BrushPreview)findViewById(R.id.preview);
	}
	
	/**
	 * A brush shows a settings object freshly built from its preset, not the user's stored
	 * settings. The other types only differ in the color and stroke values passed to the preview.
	 */
	public void setBrushToolType(DrawTool brushToolType) {
		titleView.setText(brushToolType.getTitle());
		if (brushToolType.getType() == ToolDraw.Type.brush) {
			// Only brush-type tools carry a non-null preset, so this branch is the only place that
			// calls getDefaults().
			brushPreview.setBrush(brushToolType.getDefaults().build());
		}
		else if (brushToolType.getType() == ToolDraw.Type.erase) {
			brushPreview.setStroke(0, 20);
		}
		else if (brushToolType.getType() == ToolDraw.Type.mask) {
			brushPreview.setColor(Color.RED);
			brushPreview.setStroke(255, 20);
		}
		else {
			brushPreview.setStroke(255, 20);
		}
	}
	
	/**
	 * Removes the preview from the layout entirely, leaving only the title visible.
	 */
	public void hidePreview() {
		brushPreview.setVisibility(View.GONE);
	}
}
