/*
 * Lets the number field handle each touch itself, so the cursor still moves, then hides the soft
 * keyboard that the touch may have opened.
 */
package com.alvitec.dialer.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;

final class TouchKeyboardHider implements OnTouchListener
{
	final DialerFragment fragment;

	TouchKeyboardHider(final DialerFragment fragmentIn)
	{
		fragment = fragmentIn;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event)
	{
		boolean res = v.onTouchEvent(event);
		final InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.phoneInput.getWindowToken(), 0);
		// Always reports the touch as consumed, whatever the field's own handler returned.
		res = true;
		return res;
	}
}
