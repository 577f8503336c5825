/*
 * Toggles the echo-cancellation box in SettingsFragment and stores its new state. It writes the
 * inverse of the current check, commits, then flips the box, so the saved preference and the shown
 * check end up equal.
 */
package com.alvitec.dialer.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.alvitec.dialer.DialerSettings;

final class EchoCancelListener implements View.OnClickListener
{
    final SettingsFragment fragment;
    private final android.content.SharedPreferences.Editor editor;

    EchoCancelListener(SettingsFragment settingsfragment, android.content.SharedPreferences.Editor editor)
    {
        fragment = settingsfragment;
        this.editor = editor;
    }

    @Override
    public final void onClick(View view)
    {
        editor.putBoolean(DialerSettings.echoOption2Pref, !fragment.echoCancelBox.isChecked());
        editor.commit();
        fragment.echoCancelBox.setChecked(!fragment.echoCancelBox.isChecked());
    }
}
