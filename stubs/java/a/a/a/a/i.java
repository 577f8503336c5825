package a.a.a.a;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the fragment support library's fragment activity: hands on to the platform's own
 * fragments.
 */
public class i extends Activity {
	/** The fragment manager, ready once onCreate has run. */
	public n b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b = new n(getFragmentManager());
	}

	/** Invalidates the options menu. */
	public void b() {
		invalidateOptionsMenu();
	}
}
