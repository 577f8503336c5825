/*
 * Shows the call history in a list with three tabs, all, dialed and missed, plus an options menu
 * that clears calls by kind. onActivityCreated wires the list to a CallLogItemClickListener and a
 * CallLogAdapter, then selects the first tab. Selecting a tab recolours the headers and starts a
 * LoadCallLogTask, which later fills the adapter. Menu items start a ClearCallLogTask, which
 * deletes rows and then selects the first tab again.
 */
package com.alvitec.dialer.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvitec.dialer.calllog.CallLogAdapter;

/**
 * The CallLogFragment that displays the history of previous phone calls
 */
public class CallLogFragment extends Fragment implements View.OnClickListener {
	private ListView logList;

	private LinearLayout allLogLayout;
	private LinearLayout dialedLogLayout;
	private LinearLayout missedLogLayout;

	private TextView allTitle;
	private TextView dialedTitle;
	private TextView missedTitle;

	private View allIndicator;
	private View dialedIndicator;
	private View missedIndicator;

	/**
	 * Package-visible so LoadCallLogTask can hand it new entries; null until onActivityCreated.
	 */
	CallLogAdapter adapter = null;
	/**
	 * Index of the highlighted tab: 0 all, 1 dialed, 2 missed.
	 */
	private int selectedTab = 0;
	private boolean loaded = false;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View calllog = inflater.inflate(com.alvitec.dialer.R.layout.calllog_fragment, container, false);

		return calllog;
	}

	/**
	 * The tab index doubles as the query type LoadCallLogTask expects, so 0, 1 and 2 load all,
	 * dialed and missed calls. Each call starts a new load even for the tab already shown, which
	 * is how ClearCallLogTask refreshes the list.
	 */
	public final void selectTab(int tabNo) {
		selectedTab = tabNo;
		// Walks all three tabs so the chosen one gets the selected colour on its title and
		// indicator and the other two revert to the unselected colours.
		for (int idx = 0; idx < 3; idx++) {
			if (tabNo == idx) { // selecting
				int color = getResources().getColor(com.alvitec.dialer.R.color.callog_selected);
				if (idx == 0) {
					allTitle.setTextColor(color);
					allIndicator.setBackgroundColor(color);
					new LoadCallLogTask(this, getActivity()).execute(new Integer[]{0});
				} else if (idx == 1) {
					dialedTitle.setTextColor(color);
					dialedIndicator.setBackgroundColor(color);
					new LoadCallLogTask(this, getActivity()).execute(new Integer[]{1});
				} else if (idx == 2) {
					missedTitle.setTextColor(color);
					missedIndicator.setBackgroundColor(color);
					new LoadCallLogTask(this, getActivity()).execute(new Integer[]{2});
				}
			} else { // unselecting
				int colorBackgroud = getResources().getColor(
						com.alvitec.dialer.R.color.callog_unselected);
				int colorText = getResources().getColor(
						com.alvitec.dialer.R.color.callog_unselected_text);

				if (idx == 0) {
					allTitle.setTextColor(colorText);
					allIndicator.setBackgroundColor(colorBackgroud);
				} else if (idx == 1) {
					dialedTitle.setTextColor(colorText);
					dialedIndicator.setBackgroundColor(colorBackgroud);
				} else if (idx == 2) {

					missedTitle.setTextColor(colorText);
					missedIndicator.setBackgroundColor(colorBackgroud);
				}
			}
		}
	}

	/**
	 * These item ids are also passed as the ClearCallLogTask parameter, whose switch matches on
	 * the same constants.
	 */
	final static int CONTEXT_MENU_CLEAR_CALL_LOG = 2;
	final static int CONTEXT_MENU_CLEAR_DIALED = 3;
	final static int CONTEXT_MENU_CLEAR_RECEIVED = 4;
	final static int CONTEXT_MENU_CLEAR_MISSED = 5;

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menu.add(0, CONTEXT_MENU_CLEAR_CALL_LOG, 0, "Clear All");
		menu.add(0, CONTEXT_MENU_CLEAR_DIALED, 0, "Clear Dialed");
		menu.add(0, CONTEXT_MENU_CLEAR_RECEIVED, 0, "Clear Received");
		menu.add(0, CONTEXT_MENU_CLEAR_MISSED, 0, "Clear Missed");
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case CONTEXT_MENU_CLEAR_CALL_LOG:
			new ClearCallLogTask(this, getActivity()).execute(new Integer[]{CONTEXT_MENU_CLEAR_CALL_LOG});
			break;
		case CONTEXT_MENU_CLEAR_DIALED:
			new ClearCallLogTask(this, getActivity()).execute(new Integer[]{CONTEXT_MENU_CLEAR_DIALED});
			break;
		case CONTEXT_MENU_CLEAR_RECEIVED:
			new ClearCallLogTask(this, getActivity())
					.execute(new Integer[]{CONTEXT_MENU_CLEAR_RECEIVED});
			break;
		case CONTEXT_MENU_CLEAR_MISSED:
			new ClearCallLogTask(this, getActivity()).execute(new Integer[]{CONTEXT_MENU_CLEAR_MISSED});
			break;
		default:
			handled = false;
			break;
		}
		// Returning false for other ids leaves them to other handlers.
		return handled;

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called for the fragment, so the clear items
		// never appear.
		setHasOptionsMenu(true);// option menu

		logList = (ListView) getView().findViewById(com.alvitec.dialer.R.id.log_list);
		logList.setOnItemClickListener(new CallLogItemClickListener(this));
		// The adapter must be attached before selectTab(0) below, since the load task updates the
		// list only when adapter is non-null.
		adapter = new CallLogAdapter(getActivity());

		logList.setAdapter(adapter);

		allLogLayout = (LinearLayout) getView().findViewById(com.alvitec.dialer.R.id.allLog);
		dialedLogLayout = (LinearLayout) getView().findViewById(com.alvitec.dialer.R.id.dialedLog);
		missedLogLayout = (LinearLayout) getView().findViewById(com.alvitec.dialer.R.id.missedLog);

		allTitle = (TextView) getView().findViewById(com.alvitec.dialer.R.id.callLogTitleAll);
		dialedTitle = (TextView) getView().findViewById(com.alvitec.dialer.R.id.callLogTitleDialed);
		missedTitle = (TextView) getView().findViewById(com.alvitec.dialer.R.id.callLogTitleMissed);

		allIndicator = getView().findViewById(com.alvitec.dialer.R.id.callLogStateAll);
		dialedIndicator = getView().findViewById(com.alvitec.dialer.R.id.callLogStateDialed);
		missedIndicator = getView().findViewById(com.alvitec.dialer.R.id.callLogStateMissed);

		allLogLayout.setOnClickListener(this);
		dialedLogLayout.setOnClickListener(this);
		missedLogLayout.setOnClickListener(this);
		selectTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.alvitec.dialer.R.id.allLog:
			// Tapping the tab already selected does nothing, so it does not trigger a reload.
			if (selectedTab != 0)
				selectTab(0);
			break;

		case com.alvitec.dialer.R.id.dialedLog:
			if (selectedTab != 1)
				selectTab(1);
			break;

		case com.alvitec.dialer.R.id.missedLog:
			if (selectedTab != 2)
				selectTab(2);
			break;
		}
	}
}
