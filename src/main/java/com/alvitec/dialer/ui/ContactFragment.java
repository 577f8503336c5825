package com.alvitec.dialer.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvitec.dialer.Main;

/**
 * The fragment that shows a progress dialog and lets the main activity open the contacts
 */
public class ContactFragment extends a.a.a.a.f {
	private ProgressDialog progressDialog;

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		View contact = inflater.inflate(com.alvitec.dialer.R.layout.contact_fragment, container, false);
		return contact;
	}

	@Override
	public final void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		a(false);//do not show option menu
		progressDialog = new ProgressDialog(C);
		progressDialog.setMessage("Opening Contact...");
		progressDialog.setCancelable(false);
	}

	/**
	 * Shows the dialog each time the fragment starts.
	 */
	@Override
	public final void e() {
		super.e();
		if (progressDialog!=null) {
			progressDialog.show();
		}
	}
	@Override
	public final void f() {
		super.f();
		if (progressDialog!=null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	@Override
	public final void r() {
		super.r();
		((Main)C).pickContact();
	}
}
