/*
 * Lists the tools offered in the draw toolbar, each pairing a ToolDraw.Type with a string resource
 * id for its title and, only for brush-type entries, a BrushSettingsDefaults preset. Declaration
 * order matters because DrawToolViewAdapter turns list positions into entries through values() and
 * back through ordinal().
 */
package com.fenlerel.msgsreg.editor.toolbars.draw;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.editor.editor.ToolDraw;
import com.fenlerel.msgsreg.editor.settings.BrushSettingsDefaults;

public enum DrawTool {
	simple(ToolDraw.Type.simple, R.string.tb_brush_name_simple), 
	
	pencil(ToolDraw.Type.brush, R.string.tb_brush_name_pencil, BrushSettingsDefaults.pencil), 
	inkpen(ToolDraw.Type.brush, R.string.tb_brush_name_inkpen, BrushSettingsDefaults.inkpen), 
	brushpen(ToolDraw.Type.brush, R.string.tb_brush_name_brushpen, BrushSettingsDefaults.brushpen), 
	crayon(ToolDraw.Type.brush, R.string.tb_brush_name_crayon, BrushSettingsDefaults.crayon), 
	airbrush(ToolDraw.Type.brush, R.string.tb_brush_name_airbrush, BrushSettingsDefaults.airbrush), 
	watercolor(ToolDraw.Type.brush, R.string.tb_brush_name_watercolor, BrushSettingsDefaults.watercolor), 

	erase(ToolDraw.Type.erase, R.string.tb_brush_name_erase),
	mask(ToolDraw.Type.mask, R.string.tb_brush_name_mask);
	
	DrawTool(ToolDraw.Type type, int title, BrushSettingsDefaults defaults) {
		this.type = type;
		this.title = title;
		this.defaults = defaults;
	}

	/**
	 * Used by simple, erase and mask, so getDefaults() returns null for them; check getType()
	 * before using the preset, as DrawToolView does.
	 */
	DrawTool(ToolDraw.Type type, int title) {
		this(type, title, null);
	}
	
	private ToolDraw.Type type;
	private int title;
	private BrushSettingsDefaults defaults = null;

	public ToolDraw.Type getType() {
		return type;
	}
	
	public int getTitle() {
		return title;
	}
	
	public BrushSettingsDefaults getDefaults() {
		return defaults;
	}
}
