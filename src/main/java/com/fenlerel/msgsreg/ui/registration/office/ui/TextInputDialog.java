/*
 * Shows a one-line text prompt as an alert dialog and reports the result to an OnInputListener,
 * tagging every callback with the caller command given at construction. The layout and buttons are
 * installed in onCreate, and the label and initial text are filled in onStart. Button clicks go
 * through onClick and back-press cancels go through onCancel. An optional TextInputValidator
 * decides on OK whether the text is passed on, and the OK button stays disabled while the field is
 * empty.
 */
package com.fenlerel.msgsreg.ui.registration.office.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerel.msgsreg.R;

public class TextInputDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher, DialogInterface.OnCancelListener
{
	private int _titleId;
	private int _labelId;
	private String _text;
	protected TextInputValidator _validator;
	private View _view;
	private OnInputListener _listener;
	protected int _callerCommand;
	/**
	 * String resource id for the neutral button title; 0, the default left by the shorter
	 * constructor, means no neutral button is added.
	 */
	int _neutralBtnTitle;

	public TextInputDialog(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, int titleId, int labelId, String text)
	{
		super(ctx);
		_listener = listener;
		_validator = validator;
		_titleId = titleId;
		_labelId = labelId;
		_text = text;
		_callerCommand = callerCmd;
	}
	
	public TextInputDialog(Context ctx, int callerCmd, OnInputListener listener, TextInputValidator validator, int titleId, int labelId, String text, int neutralBtnTitle)
	{
		this(ctx, callerCmd, listener, validator, titleId, labelId, text);
		_neutralBtnTitle = neutralBtnTitle;
	}
	
	/**
	 * The view, title and buttons must be set before super.onCreate, because AlertDialog lays out
	 * its content from them there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		final Context context = getContext();
		_view = LayoutInflater.from(context)
				.inflate(R.layout.text_input_dialog, null);
		setView(_view);
		setTitle(_titleId);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.common_ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.common_cancel), this);
		if(_neutralBtnTitle != 0)
			setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(_neutralBtnTitle), this);
			
		setOnCancelListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		// A label id of 0 hides the label instead of showing empty text.
		if (_labelId != 0)
		{
			inputLabel().setText(_labelId);
		}
		else
		{
			inputLabel().setVisibility(View.GONE);
		}
		inputEdit().setText(_text);
		inputEdit().addTextChangedListener(this);
		// Starting with empty text leaves OK disabled until afterTextChanged sees at least one
		// character.
		if (_text.length() == 0)
		{
			getButton(BUTTON_POSITIVE).setEnabled(false);
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Clearing the cancel listener here means a cancel after the dialog has stopped no longer
		// reaches onCancel.
		setOnCancelListener(null);
		_view = null;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		if (which == BUTTON_POSITIVE)
		{
			_text = inputEdit().getText().toString();
			// Rejected text is reported to the listener as a cancel; a null validator accepts all.
			if (_validator == null || _validator.canAcceptText(_callerCommand, _text))
			{
				_listener.onTextInput(_callerCommand, _text);
				dismiss();
			}
			else
			{
				_listener.textInputCanceled(_callerCommand);
			}
		}
		else if (which == BUTTON_NEGATIVE)
		{
			// The Cancel button and a back-press cancel both end in textInputCanceled; the back
			// press gets there through onCancel.
			_listener.textInputCanceled(_callerCommand);
		}
		else if(which == BUTTON_NEUTRAL)
		{
			_listener.onNeutralButton(_callerCommand);
		}
	}

	public void afterTextChanged(Editable s)
	{
		getButton(BUTTON_POSITIVE).setEnabled(s.toString().length() != 0);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	protected TextView inputLabel()
	{
		return (TextView) findViewById(R.id.text_input_label);
	}

	protected EditText inputEdit()
	{
		return (EditText) findViewById(R.id.text_input_edit);
	}

	public static interface OnInputListener
	{
		void onTextInput(int callerCmd, String text);
		void textInputCanceled(int callerCmd);
		void onNeutralButton(int callerCmd);
	}
	
	public static interface TextInputValidator
	{
		boolean canAcceptText(int callerCmd, String text);
		String getErrorMessage();
	}

	public void onCancel(DialogInterface dialog)
	{
		if (_listener != null)
			_listener.textInputCanceled(_callerCommand);
	}
}
