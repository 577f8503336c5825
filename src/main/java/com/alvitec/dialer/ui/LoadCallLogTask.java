/*
 * Loads one tab's call log entries off the UI thread and hands them to the fragment's adapter.
 * onPreExecute shows a progress dialog and opens the DAO. doInBackground trims the table and runs
 * the query chosen by its Integer parameter. onPostExecute hides the dialog, updates the list and
 * closes the DAO.
 */
package com.alvitec.dialer.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alvitec.dialer.calllog.CallLogDao;
import com.alvitec.dialer.calllog.CallLogEntry;

import java.util.Vector;

public final class LoadCallLogTask extends AsyncTask {
    final CallLogFragment fragment;
    private Context context;
    private CallLogDao dao;
    private ProgressDialog progressDialog;

    public LoadCallLogTask(CallLogFragment fragmentLog, Context context) {
        super();
        this.fragment = fragmentLog;
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Vector<CallLogEntry> value = null;
        int type = ((Integer[])params)[0];
        // Runs before every load, so after each load the table holds at most the newest 500 rows.
        dao.trimToLimit();// limit 500

        switch (type) {
        case 0:// all
            value = dao.queryAll();
            break;
        case 1:// dialed
            value = dao.queryDialed();
            break;

        case 2:// missed
            value = dao.queryMissed();
            break;
        }

        // A type other than 0, 1 or 2 returns null, and onPostExecute then leaves the list
        // unchanged.
        return value;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Vector<CallLogEntry> array = (Vector<CallLogEntry>) result;
        progressDialog.cancel();
        if (array != null) {
            if (fragment.adapter != null) {
                fragment.adapter.setEntries(array);
                // Needed so the ListView redraws with the new vector, since setEntries alone does
                // not refresh it.
                fragment.adapter.notifyDataSetChanged();
            }
        }
        dao.close();
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        dao = new CallLogDao(context);
        dao.open();
    }
}
