package a.a.a.a;

import android.app.Dialog;
import android.app.DialogFragment;

/**
 * Stand-in for the fragment support library's dialog fragment, over the platform's.
 */
public class e extends DialogFragment {
	/** Shows the dialog under a tag. */
	public void a(n manager, String tag) {
		show(manager.manager, tag);
	}

	/** The dialog, once shown. */
	public Dialog b() {
		return getDialog();
	}
}
