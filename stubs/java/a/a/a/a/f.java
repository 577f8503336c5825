package a.a.a.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the fragment support library's fragment: a platform fragment whose lifecycle calls
 * the methods its subclasses override.
 */
public class f extends Fragment {
	/** The activity. */
	public i C;
	/** The fragment's view, set before c runs. */
	public View R;
	/** The fragment manager. */
	public n B;
	/** Added, hidden, detached, has an options menu. */
	public boolean u, I, J, M;

	/** Makes the view. */
	public View a(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	/** Activity created. */
	public void c(Bundle savedInstanceState) {
	}

	/** Start. */
	public void e() {
	}

	/** Stop. */
	public void f() {
	}

	/** View destroyed. */
	public void g() {
	}

	/** Resume. */
	public void r() {
	}

	/** Pause. */
	public void s() {
	}

	/** Creates the options menu. */
	public void a(Menu menu, MenuInflater inflater) {
	}

	/** Option selected. */
	public boolean a(MenuItem item) {
		return false;
	}

	/** Has an options menu. */
	public void a(boolean hasMenu) {
		M = hasMenu;
		setHasOptionsMenu(hasMenu);
	}

	/** Starts an activity. */
	public void a(Intent intent) {
		startActivity(intent);
	}

	public i j() {
		return (i) getActivity();
	}

	public Resources k() {
		return getResources();
	}

	/** Is removed (a removed fragment on the back stack is still found by its tag). */
	public boolean l() {
		return isRemoving();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		C = (i) activity;
		B = C.b;
		u = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		C = null;
		u = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		J = false;
		R = a(inflater, container);
		return R;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		c(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		e();
	}

	@Override
	public void onResume() {
		super.onResume();
		r();
	}

	@Override
	public void onPause() {
		s();
		super.onPause();
	}

	@Override
	public void onStop() {
		f();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		g();
		J = isDetached();
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		I = hidden;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		a(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return a(item);
	}
}
