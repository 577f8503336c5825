package a.a.a.a;

import android.app.FragmentManager;

/**
 * Stand-in for the fragment support library's fragment manager, over the platform's.
 */
public class n {
	final FragmentManager manager;

	n(FragmentManager manager) {
		this.manager = manager;
	}

	/** Begins a transaction. */
	public x a() {
		return new x(manager.beginTransaction());
	}

	/** Finds a fragment by its tag. */
	public f a(String tag) {
		return (f) manager.findFragmentByTag(tag);
	}
}
