/*
 * Feeds the DrawTool values to an option list, with list positions equal to enum ordinals. It also
 * holds the current selection, which starts at simple. Selecting a position updates the selection
 * and then notifies the listener, which can read the result through getSelection.
 */
package com.fenlerel.msgsreg.editor.toolbars.draw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.fenlerel.msgsreg.R;
import com.fenlerel.msgsreg.common.ui.options.OptionListAdapter;

public class DrawToolViewAdapter implements OptionListAdapter {

	private Context context;
	private DrawTool selection = DrawTool.simple;
	private Listener listener;
	
	public DrawToolViewAdapter(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}
	
    public Context getContext() {
		return context;
	}
    
    public DrawTool getItem(int pos) {
    	// pos must lie between 0 and getCount() - 1; any other value throws
    	// ArrayIndexOutOfBoundsException.
    	return DrawTool.values()[pos];
    }
    
	@Override
    public int getCount() {
        return DrawTool.values().length;
    }

    @Override
    public View buildView(int pos) {
    	DrawToolView view = new DrawToolView(getContext(), null);
    	view.setBrushToolType(getItem(pos));
    	return view;
    }
    
	@Override
	public String getTitle(int pos) {
		return getContext().getString(DrawTool.values()[pos].getTitle());
	}

	@Override
	public Drawable getDrawable(int pos) {
		// Every position returns the same drawable, whatever tool it holds.
		return getContext().getResources().getDrawable(R.drawable.tool_brush);
	}

	@Override
	public void setSelectedItem(int pos) {
		// The field is set before the callback, so a listener calling getSelection already sees
		// the new tool.
		selection = getItem(pos);
		listener.onDrawTypeChanged();
	}

	@Override
	public boolean isEnabled(int pos) {
		return true;
	}

	@Override
	public int getSelectedItem() {
		// Matches getItem's indexing because both follow the values() declaration order.
		return selection.ordinal();
	}
	
	public DrawTool getSelection() {
		return selection;
	}
	
	public interface Listener {
		
		void onDrawTypeChanged();
	}

}
