package com.alvitec.dialer.view;

/**
 * Called when the user confirms a ConfirmDialog.
 */
public interface CloseCallback {
	/**
	 * Runs instead of the dialog's own dismiss call, so the callback decides what closes.
	 */
	public void onClose();
}
