/*
 * Turns a tapped call log row into a request to save a contact, reading the name and number back
 * from the row's text views and passing them to the Main activity's saveContact.
 */
package com.alvitec.dialer.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvitec.dialer.Main;
import com.alvitec.dialer.R;

/**
 * The OnItemClickListener for the CallLogFragment.
 */
final class CallLogItemClickListener implements AdapterView.OnItemClickListener {
    final CallLogFragment fragment;
    
    CallLogItemClickListener(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView numberView = (TextView) view.findViewById(R.id.number);
        TextView nameView = (TextView) view.findViewById(R.id.line1);
        String number = numberView.getText().toString().trim();
        String name = nameView.getText().toString().trim();
        // A nameless entry shows its number on both lines, so a name equal to the number is sent
        // as empty; for example, "555" and "555" gives name "".
        name = name.equals(number) ? "" : name;
        Main callDetailsActivity = (Main) fragment.getActivity();
        callDetailsActivity.saveContact(name, number);
    }
}
