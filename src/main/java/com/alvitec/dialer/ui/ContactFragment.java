/*
 * Shows a non-cancelable "Opening Contact..." dialog while visible and asks the Main activity to
 * pick a contact each time it resumes. The dialog is built in onActivityCreated, shown in onStart
 * and cancelled in onStop.
 */
package com.alvitec.dialer.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvitec.dialer.Main;

/**
 * The fragment that shows a progress dialog and lets the main activity open the contacts
 */
public class ContactFragment extends Fragment {
	private ProgressDialog progressDialog;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contact = inflater.inflate(com.alvitec.dialer.R.layout.contact_fragment, container, false);
		return contact;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);//do not show option menu
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Opening Contact...");
		progressDialog.setCancelable(false);
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (progressDialog!=null) {
			progressDialog.show();
		}
	}
	@Override
	public final void onStop() {
		super.onStop();
		if (progressDialog!=null) {
			progressDialog.cancel();
			// Once the field is null, later onStart calls show no dialog until onActivityCreated
			// builds a new one.
			progressDialog = null;
		}
	}
	@Override
	public final void onResume() {
		super.onResume();
		((Main)getActivity()).pickContact();
	}
}
