/*
 * Caches the five child views of one call log row so getView need not look them up again.
 */
package com.alvitec.dialer.calllog;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
    ImageView typeIconView;
    TextView dateView;
    TextView nameView;
    TextView numberView;
    TextView durationView;
}
