/*
 * Extends the text prompt so the validator runs on every edit, not only on OK. The OK button is
 * enabled exactly when the current text is accepted, and rejected non-empty text shows the
 * validator's error message on the field.
 */
package com.fenlerel.msgsreg.ui.registration.office.ui;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.fenlerel.msgsreg.R;

public class TextInputDialogWithValidation extends TextInputDialog
{
	public TextInputDialogWithValidation(Context ctx, int callerCmd, OnInputListener listener,
			TextInputValidator validator, int titleId,
			int labelId, String text)
	{
		super(ctx, callerCmd, listener, validator, titleId, labelId, text);
	}

	public TextInputDialogWithValidation(Context ctx, int callerCmd, OnInputListener listener,
			TextInputValidator validator, int titleId,
			int labelId, String text, int neutralBtn)
	{
		super(ctx, callerCmd, listener, validator, titleId, labelId, text, neutralBtn);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Validates the initial text once, because the super class adds the watcher after setting
		// that text, so no change event fires for it.
		afterTextChanged(inputEdit().getText());
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		String text = s.toString();
		boolean validated = _validator == null || _validator.canAcceptText(_callerCommand, text);
		// Empty rejected text disables OK without showing an error; for example, clearing the
		// field shows no message, while typing rejected text shows one.
		String error = !validated && text.length() != 0 ? _validator.getErrorMessage() : null;
		((EditText) findViewById(R.id.text_input_edit)).setError(error);
		getButton(BUTTON_POSITIVE).setEnabled(validated);
	}

}
