/*
 * Binds a vector of call log entries to list rows for a ListView. Entries arrive through
 * setEntries, and the caller then asks the list to redraw. getCount reports zero until a vector is
 * set. getView inflates a row once, keeps its child views in a ViewHolder stored as the row's tag,
 * and fetches them back from the tag when a row is reused. It then fills in the name, number,
 * duration, relative date and call-type icon.
 */
package com.alvitec.dialer.calllog;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvitec.dialer.R;

import java.util.Vector;

public final class CallLogAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Null until setEntries runs; it holds the caller's vector itself rather than a copy.
     */
    private Vector<CallLogEntry> entries;

    public CallLogAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; the list does not refresh until notifyDataSetChanged is called, as
     * LoadCallLogTask does right after.
     */
    public final void setEntries(Vector<CallLogEntry> callLogEntries) {
        entries = callLogEntries;
    }

    @Override
    public final int getCount() {
        return entries != null ? entries.size(): 0;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = null;

        if (entries == null) {
            view = null;
        } else {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.call_list, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder.nameView = (TextView) view.findViewById(R.id.line1);
                holder.durationView = (TextView) view.findViewById(R.id.duration);
                holder.numberView = (TextView) view.findViewById(R.id.number);
                holder.dateView = (TextView) view.findViewById(R.id.date);
                holder.typeIconView = (ImageView) view.findViewById(R.id.call_type_icon);
                view.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Setup the views in the entry.
            holder.nameView.setText("");
            holder.durationView.setText("");
            holder.numberView.setText("");
            holder.dateView.setText("");

            long date = entries.elementAt(position).date;
            long duration = entries.elementAt(position).duration;
            int type = entries.elementAt(position).type;

            String name = entries.elementAt(position).name;
            String number = entries.elementAt(position).number;

            // With an empty name the number goes in the name slot instead; for example, name ""
            // and number "555" shows "555" here.
            if (!name.equals("")) {
                holder.nameView.setText(name);
            } else {
            	holder.nameView.setText(number);
            }

            // The stored duration is divided by 1000 into whole seconds, then split into hours,
            // minutes and seconds. For example, 3725000 gives 3725 seconds: 1 hour, 3725 % 3600 =
            // 125 so 2 minutes, and 125 % 60 = 5 seconds, shown as "01:02:05".
            long ms = duration / 1000;
            long hours = ms / 3600;
            long min = ms % 3600;
            min = min / 60;
            long sec = ms % 3600;
            sec = sec % 60;
            String dr = String.format("%02d:%02d:%02d", hours, min, sec);
        	holder.durationView.setText(dr);

            long now = System.currentTimeMillis();
            // The one-minute resolution means times under a minute old are shown as zero minutes
            // rather than seconds.
            CharSequence v = DateUtils.getRelativeTimeSpanString(date, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
            holder.dateView.setText(v);

            // Types 1, 2 and 3 pick the incoming, outgoing and missed icons.
            switch (type) {
                case 1:
                    holder.typeIconView.setImageResource(android.R.drawable.sym_call_incoming);
                    break;
                case 2:
                    holder.typeIconView.setImageResource(android.R.drawable.sym_call_outgoing);
                    break;
                case 3:
                    holder.typeIconView.setImageResource(android.R.drawable.sym_call_missed);
                    break;
            }

            // For a nameless entry the number differs from the empty name, so both lines show the
            // number; CallLogItemClickListener relies on this to tell that no name was stored.
            if (!number.equals(name)) {
            	holder.numberView.setText(number);
            }
        }
        return view;
    }
}
