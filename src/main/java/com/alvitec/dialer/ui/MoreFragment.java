package com.alvitec.dialer.ui;

import a.a.a.a.x;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.alvitec.dialer.AboutActivity;
import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.DialerSettings;
import com.alvitec.dialer.Main;

/**
 * Holds the secondary actions: reconnect, IVR call, VAS, about and update check.
 */
public final class MoreFragment extends a.a.a.a.f implements View.OnClickListener
{
	@Override
	public final View a(final LayoutInflater inflater, final ViewGroup container)
	{
		return inflater.inflate(com.alvitec.dialer.R.layout.more_fragment, container, false);
	}

	@Override
	public final void c(final Bundle savedInstanceState)
	{
		super.c(savedInstanceState);
		a(true);

		final ImageButton btnReconnect = (ImageButton) R.findViewById(com.alvitec.dialer.R.id.more_reconnect);
		final ImageButton btnIvrnect = (ImageButton) R.findViewById(com.alvitec.dialer.R.id.more_ivr);
		final ImageButton btnVasnect = (ImageButton) R.findViewById(com.alvitec.dialer.R.id.more_vas);
		final ImageButton btnAboutnect = (ImageButton) R.findViewById(com.alvitec.dialer.R.id.more_about);
		final ImageButton btnCheckUpdatenect = (ImageButton) R.findViewById(com.alvitec.dialer.R.id.more_check_update);

		btnReconnect.setOnClickListener(this);
		btnIvrnect.setOnClickListener(this);
		btnVasnect.setOnClickListener(this);
		btnAboutnect.setOnClickListener(this);
		btnCheckUpdatenect.setOnClickListener(this);
	}

	@Override
	public final void onClick(final View v)
	{
		switch(v.getId())
		{
			// Resets listeners and leaves via back navigation.
			case com.alvitec.dialer.R.id.more_reconnect:
			{
				CallEventReceiver.startDialer(C).resetListeners();
				((Main) C).onBackPressed();
			}
			break;
			case com.alvitec.dialer.R.id.more_ivr:
			{
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(C);
				final String ivr = prefs.getString(DialerSettings.dialerIvrPref, "");
				// Does nothing when no IVR number is configured.
				if(!ivr.equals(""))
				{
					CallEventReceiver.startDialer(C).callNumber(ivr);
				}
			}
			break;
			case com.alvitec.dialer.R.id.more_vas:
			{
				final x ft = B.a();
				// Removes any fragment tagged "More" before committing the transaction.
				final MoreFragment prev = (MoreFragment) B.a("More");

				if(prev != null)
				{
					ft.b(prev);
				}

				ft.a();
			}
			break;
			case com.alvitec.dialer.R.id.more_about:
			{
				final Intent aboutDialog = new Intent();
				aboutDialog.setClass(C, AboutActivity.class);
				a(aboutDialog);
			}
			break;
			case com.alvitec.dialer.R.id.more_check_update:
			{
				try
				{
					final Intent market = new Intent(Intent.ACTION_VIEW);
					market.setData(Uri.parse("market://details?id=" + C.getPackageName()));
					a(market);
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

	/**
	 * Hides the soft keyboard whenever this fragment resumes.
	 */
	@Override
	public final void r()
	{
		super.r();

		final InputMethodManager imm = (InputMethodManager) C.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(R.getWindowToken(), 0);
	}
}
