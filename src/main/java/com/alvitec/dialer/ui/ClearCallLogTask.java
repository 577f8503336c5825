/*
 * Deletes call log rows of one kind off the UI thread, then reloads the fragment's All tab. The
 * DAO is opened in onPreExecute before doInBackground runs and is closed in onPostExecute. The
 * single Integer parameter is one of CallLogFragment's menu ids.
 */
package com.alvitec.dialer.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.alvitec.dialer.calllog.CallLogDao;

public final class ClearCallLogTask extends AsyncTask {
    final CallLogFragment fragment;

    private Context context;
    private CallLogDao dao;

    public ClearCallLogTask(CallLogFragment fragmentLog, Context context) {
        super();
        this.fragment = fragmentLog;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        int id = ((Integer[])params)[0];
        // An id that matches no case deletes nothing, yet the fragment is still reloaded.
        switch (id){
            case CallLogFragment.CONTEXT_MENU_CLEAR_CALL_LOG:
                dao.deleteAll();
                break;
            case CallLogFragment.CONTEXT_MENU_CLEAR_DIALED:
                dao.deleteDialed();
                break;
            case CallLogFragment.CONTEXT_MENU_CLEAR_RECEIVED:
                dao.deleteReceived();
                break;
            case CallLogFragment.CONTEXT_MENU_CLEAR_MISSED:
                dao.deleteMissed();
                break;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        dao.close();
        fragment.selectTab(0);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        dao = new CallLogDao(context);
        dao.open();
    }

}
