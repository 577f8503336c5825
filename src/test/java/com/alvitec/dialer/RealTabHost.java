package com.alvitec.dialer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, tab indicators and touches included, in place of Robolectric's
 * ShadowTabHost, which keeps no indicator views.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/** Lets TabSpec run its own code as well. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
