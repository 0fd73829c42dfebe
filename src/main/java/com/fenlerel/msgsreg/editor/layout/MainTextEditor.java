/*
 * Edits a text layer's text in a transparent, full-width popup over the editor, with a text field
 * pinned to its bottom. Each keystroke is sent to the listener as a preview. Done, a touch outside
 * the field and the back key all close the editor, the last two by taking focus away from the
 * field. closeEdit reports OK or cancel, and isShowing makes sure it runs only once per session.
 */
package com.fenlerel.msgsreg.editor.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlerel.msgsreg.common.ui.utils.SafeEditText;
import com.fenlerel.msgsreg.editor.editor.Editor;
import com.fenlerel.msgsreg.editor.editor.ToolTexter;

public class MainTextEditor implements ToolTexter.TextEditor
{
	public boolean isShowing = false;
	private Context context;
	private Editor editor;
	private final InputMethodManager inputMethodManager;
	
	/**
	 * Reset on each edit and set only by the text watcher; setText runs before the watcher is
	 * added, so the starting text does not count as a change.
	 */
	public boolean textChangedAtLeastOnce;

	public MainTextEditor(Context context, Editor editor)
	{
		this.context = context;
		this.editor = editor;
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public Context getContext()
	{
		return context;
	}

	@Override
	public void editTextLayer(String startingText, final ToolTexter.EditTextListener listener)
	{
		isShowing = true;
		textChangedAtLeastOnce = false;
		final RelativeLayout layout = new RelativeLayout(getContext());
		layout.setBackgroundColor(0);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		final PopupWindow popupWindow = buildPopupWindow(layout);
		// Placed at the top-left of the window holding the editor view.
		popupWindow.showAtLocation(editor, Gravity.NO_GRAVITY, 0, 0);
		final PreviewEditText previewEditText = buildPreviewEditText();
		previewEditText.setText(startingText);
		previewEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				textChangedAtLeastOnce = true;
				listener.onTextEditPreview(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		previewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returns false so the Done action still gets its default handling after the
				// close.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					if (isShowing())
					{
						closeEdit(previewEditText, listener, popupWindow);
					}
				}
				return false;
			}
		});
		previewEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Focus loss is the shared path for outside touches and the back key; the
				// isShowing check stops a second close.
				if (!hasFocus && isShowing())
				{
					closeEdit(previewEditText, listener, popupWindow);
				}
			}
		});
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Consumes every touch on the overlay, so nothing below it receives the touch
				// while editing.
				previewEditText.clearFocus();
				return true;
			}
		});
		RelativeLayout.LayoutParams etParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		etParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(previewEditText, etParams);
		// Focusing the field brings up the keyboard through PreviewEditText.onLayout.
		previewEditText.requestFocus();
	}

	private void closeEdit(PreviewEditText editText, ToolTexter.EditTextListener listener, PopupWindow window)
	{
		// OK requires text that is both non-empty and changed. For example, opening with "Hi" and
		// pressing Done without typing sends onTextEditCancel(false).
		if (!editText.getText().toString().equals("") && textChangedAtLeastOnce)
			listener.onTextEditOK(editText.getText().toString());
		else
			listener.onTextEditCancel(editText.getText().toString().equals(""));
		// Cleared before the keyboard hides and the popup dismisses, so a focus change they cause
		// cannot re-enter closeEdit.
		isShowing = false;
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		if (window.isShowing())
			window.dismiss();
	}

	@Override public boolean isShowing()
	{
		return isShowing;
	}

	protected PreviewEditText buildPreviewEditText()
	{
		PreviewEditText editText = new PreviewEditText(getContext());
		// A single-line field with no suggestions. The no-extract flag below stops the full-screen
		// landscape editor from covering the preview.
		editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.setBackgroundColor(Color.BLACK);
		editText.setTextColor(Color.WHITE);
		editText.setHint("Type text here");
		editText.setCursorVisible(true);
		editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		return editText;
	}

	private class PreviewEditText extends SafeEditText
	{
		public PreviewEditText(Context context)
		{
			super(context);
		}

		/**
		 * Asks for the soft keyboard on every layout pass, so it stays up while the popup resizes.
		 */
		@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom)
		{
			((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
			super.onLayout(changed, left, top, right, bottom);
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event)
		{
			// On back-key down, focus is cleared so the focus listener closes the editor; the key
			// still passes on to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				this.clearFocus();
			}

			return super.onKeyPreIme(keyCode, event);
		}
	}

	protected PopupWindow buildPopupWindow(RelativeLayout layout)
	{
		((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, editor.getHeight());
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The popup must be focusable for the field to take keyboard input, and touches outside it
		// are not delivered outside.
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		return window;
	}

	/**
	 * Receives the result of a keyboard show request and calls onShown only when the keyboard was
	 * shown or was already showing.
	 */
	private abstract static class IMMResult extends ResultReceiver
	{

		public IMMResult()
		{
			super(null);
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData)
		{
			if (resultCode == InputMethodManager.RESULT_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN)
			{
				onShown();
			}
		}

		protected abstract void onShown();
	}
}
