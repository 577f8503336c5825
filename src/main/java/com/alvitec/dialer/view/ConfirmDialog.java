/*
 * A fragment dialog whose title, message and button texts are kept in its arguments bundle;
 * newInstance stores them and onCreateDialog reads them back. Both buttons report to onClick.
 */
package com.alvitec.dialer.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog asking to confirm an action: the positive button calls the callback, the negative one
 * closes the dialog.
 */
public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {
	private CloseCallback callback;

	public static ConfirmDialog newInstance(String title, String message, String positiveText, String negativeText, CloseCallback callback) {
		ConfirmDialog dialog = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positiveText);
		args.putString("negative", negativeText);
		dialog.setArguments(args);
		// The callback lives in a plain field rather than in the arguments, so a dialog that the
		// framework recreates through the no-argument constructor has none.
		dialog.callback = callback;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setMessage(args.getString("message"))
				.setPositiveButton(args.getString("positive"), this)
				.setNegativeButton(args.getString("negative"), this)
				.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A positive click with no callback goes to dismiss(), the same as the negative button.
		// With a callback set, only the callback runs here.
		if (which == DialogInterface.BUTTON_POSITIVE && callback != null) {
			callback.onClose();
		} else {
			dismiss();
		}
	}
}
