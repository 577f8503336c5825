/*
 * Shows a menu of five image buttons, all handled by one onClick that switches on the view id.
 * They reconnect the dialer and go back, dial the IVR number from settings, remove the fragment
 * tagged "More", open the about screen, or open the store page for this app. onActivityCreated
 * binds the listeners once the view exists, and onResume hides the soft keyboard each time the
 * fragment returns.
 */
package com.alvitec.dialer.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.alvitec.dialer.AboutActivity;
import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.DialerSettings;
import com.alvitec.dialer.Main;

public final class MoreFragment extends Fragment implements View.OnClickListener
{
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(com.alvitec.dialer.R.layout.more_fragment, container, false);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		final ImageButton btnReconnect = (ImageButton) getView().findViewById(com.alvitec.dialer.R.id.more_reconnect);
		final ImageButton btnIvr = (ImageButton) getView().findViewById(com.alvitec.dialer.R.id.more_ivr);
		final ImageButton btnVas = (ImageButton) getView().findViewById(com.alvitec.dialer.R.id.more_vas);
		final ImageButton btnAbout = (ImageButton) getView().findViewById(com.alvitec.dialer.R.id.more_about);
		final ImageButton btnCheckUpdate = (ImageButton) getView().findViewById(com.alvitec.dialer.R.id.more_check_update);

		btnReconnect.setOnClickListener(this);
		btnIvr.setOnClickListener(this);
		btnVas.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		btnCheckUpdate.setOnClickListener(this);
	}

	@Override
	public final void onClick(final View v)
	{
		switch(v.getId())
		{
			case com.alvitec.dialer.R.id.more_reconnect:
			{
				// Resets the listeners on the dialer first, then the activity's back handling
				// leaves this screen.
				CallEventReceiver.startDialer(getActivity()).resetListeners();
				((Main) getActivity()).onBackPressed();
			}
			break;
			case com.alvitec.dialer.R.id.more_ivr:
			{
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				final String ivr = prefs.getString(DialerSettings.dialerIvrPref, "");
				// An unset IVR preference makes this button do nothing.
				if(!ivr.equals(""))
				{
					CallEventReceiver.startDialer(getActivity()).callNumber(ivr);
				}
			}
			break;
			case com.alvitec.dialer.R.id.more_vas:
			{
				final FragmentTransaction ft = getFragmentManager().beginTransaction();
				// If no fragment holds the "More" tag, the committed transaction is empty.
				final MoreFragment prev = (MoreFragment) getFragmentManager().findFragmentByTag("More");

				if(prev != null)
				{
					ft.remove(prev);
				}

				ft.commit();
			}
			break;
			case com.alvitec.dialer.R.id.more_about:
			{
				final Intent aboutDialog = new Intent();
				aboutDialog.setClass(getActivity(), AboutActivity.class);
				startActivity(aboutDialog);
			}
			break;
			case com.alvitec.dialer.R.id.more_check_update:
			{
				try
				{
					final Intent market = new Intent(Intent.ACTION_VIEW);
					// The market scheme opens the store listing for this package; if no app
					// handles it, the exception is caught and the tap does nothing.
					market.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
					startActivity(market);
				}
				catch(final ActivityNotFoundException anfe)
				{
				}
			}
			break;
			default:
			{

			}
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
}
