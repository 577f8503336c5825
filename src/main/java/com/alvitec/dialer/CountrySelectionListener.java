/*
 * Fills the mobile input with the dialing code mapped to the chosen country, reading the selection
 * back from the activity's spinner rather than from the callback's position. Choosing the "Select
 * a country" placeholder clears the field, and an empty selection changes nothing.
 */
package com.alvitec.dialer;

import android.view.View;
import android.widget.AdapterView;

final class CountrySelectionListener implements AdapterView.OnItemSelectedListener {

    final DemoActivity activity;

    CountrySelectionListener(final DemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        if (!this.activity.countrySpinner.getSelectedItem().toString().equals("Select a country")) this.activity.mobileInput.setText((CharSequence) this.activity.countryPhoneCodes.get(this.activity.countrySpinner.getSelectedItem().toString()));
        else this.activity.mobileInput.setText("");
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
