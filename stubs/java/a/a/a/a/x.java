package a.a.a.a;

import android.app.FragmentTransaction;

/**
 * Stand-in for the fragment support library's fragment transaction, over the platform's.
 */
public class x {
	final FragmentTransaction transaction;

	x(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/** Adds a fragment to a container under a tag. */
	public x a(int containerId, f fragment, String tag) {
		transaction.add(containerId, fragment, tag);
		return this;
	}

	/** Adds the transaction to the back stack. */
	public x a(String name) {
		transaction.addToBackStack(name);
		return this;
	}

	/** Removes a fragment. */
	public x b(f fragment) {
		transaction.remove(fragment);
		return this;
	}

	/** Attaches a detached fragment. */
	public x c(f fragment) {
		transaction.attach(fragment);
		return this;
	}

	/** Detaches a fragment. */
	public x d(f fragment) {
		transaction.detach(fragment);
		return this;
	}

	/** Commits the transaction. */
	public int a() {
		return transaction.commit();
	}
}
