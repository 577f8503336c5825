/*
 * Tab indicator view that inflates the tab indicator layout into itself and sets the icon inside
 * it to the drawable resource passed as i.
 */
package com.alvitec.dialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class TabIndicatorView extends LinearLayout {
    final Main mainActivity;

  public TabIndicatorView(Main mainActivity, Context context, int i) {
  	super(context);
  	this.mainActivity = mainActivity;
  	LayoutInflater layoutinflater = LayoutInflater.from(context);
  	((ImageView)layoutinflater.inflate(R.layout.tab_indicator_layout, this).findViewById(R.id.tab_icon)).setImageResource(i);
  }
}
