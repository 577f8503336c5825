/*
 * Keeps three parallel lists, one entry per tab: its tag, its fragment class, and its fragment
 * (null until first created). On a tab change it swaps the fragment shown in
 * android.R.id.tabcontent. The host listens to its own tab changes and calls a caller's listener
 * after the swap. setup must run first because it stores the context and fragment manager that the
 * tabs use. A fragment is created the first time its tab is shown and after that is only detached
 * and reattached. Swaps wait until the view is attached to a window.
 */
package com.alvitec.dialer.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are fragments: a tab change detaches the old tab's fragment and attaches
 * the new one in the tab content, adding it under its tab's tag the first time.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	private final ArrayList<String> tags = new ArrayList<String>();
	private final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private Context context;
	private FragmentManager manager;
	private OnTabChangeListener listener;
	private String shownTag;
	private boolean attached;

	public MyFragmentTabHost(Context context) {
		super(context);
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager) {
		super.setup();
		this.context = context;
		this.manager = manager;
		// Calls super directly because the override below only stores a caller's listener.
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener listener) {
		this.listener = listener;
	}

	public void addTab(TabSpec spec, Class<?> fragmentClass) {
		spec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				// Each tab's content is an empty placeholder view; the visible UI is the fragment
				// added to tabcontent.
				return new View(context);
			}
		});
		tags.add(spec.getTag());
		classes.add(fragmentClass);
		fragments.add(null);
		addTab(spec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		// Tab changes made before attachment were only forwarded to the listener, so the current
		// tab's fragment is shown here.
		showFragment(getCurrentTabTag());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (attached) {
			showFragment(tabId);
		}
		if (listener != null) {
			listener.onTabChanged(tabId);
		}
	}

	private void showFragment(String tag) {
		// Skipping the tag already shown avoids a transaction that would detach and reattach the
		// same fragment.
		if (tag == null || tag.equals(shownTag)) {
			return;
		}
		FragmentTransaction transaction = manager.beginTransaction();
		if (shownTag != null) {
			transaction.detach(fragments.get(tags.indexOf(shownTag)));
		}
		int index = tags.indexOf(tag);
		Fragment fragment = fragments.get(index);
		if (fragment == null) {
			try {
				// The fragment class needs a public no-argument constructor; any failure is
				// rethrown as an unchecked exception.
				fragment = (Fragment) classes.get(index).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			fragments.set(index, fragment);
			transaction.add(android.R.id.tabcontent, fragment, tag);
		} else {
			transaction.attach(fragment);
		}
		transaction.commit();
		shownTag = tag;
	}
}
