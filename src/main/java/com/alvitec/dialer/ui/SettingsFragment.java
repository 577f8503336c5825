/*
 * Settings screen where the user enters opcode, username, password and phone number and toggles
 * echo cancellation, all kept in the default SharedPreferences. onActivityCreated looks up the
 * views and wires the clicks, onResume refills the fields from preferences, and onClick validates
 * and saves on Save. A save writes only when a value differs from what is stored; it then stops
 * the dialer and switches to the dialer tab. When DialerSettings.isNoProfile reports true, the
 * More fragment is shown on start and on Cancel. The opcode is checked and stored only while its
 * row is visible.
 */
package com.alvitec.dialer.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.DialerSettings;
import com.alvitec.dialer.Main;

import java.math.BigInteger;
import java.util.Random;

public class SettingsFragment extends Fragment implements View.OnClickListener
{

    // digits used to build a random phone number when none is entered
    private static char[] digits = "0123456879".toCharArray();
    /**
     * View references are null until onActivityCreated runs; onClick and onResume rely on it
     * having run first.
     */
    private LinearLayout opcodeLayout;
    private EditText opcodeInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText phoneInput;
    /**
     * Package-private so that EchoCancelListener can read and flip its check state.
     */
    CheckedTextView echoCancelBox;
    private Button saveButton;
    private Button cancelButton;

    /**
     * The OK button cancels the dialog through DialogCancelListener, and since the dialog is
     * cancelable, back or an outside tap also closes it.
     */
    private void showAlert(String title, String message)
    {
        (new android.app.AlertDialog.Builder(getActivity())).setMessage(message).setTitle(title).setPositiveButton("OK", new DialogCancelListener(this)).setCancelable(true).show();
    }

    private static boolean isNumeric(String s)
    {
        // The whole string must be ASCII digits. An empty string gives false, and a null argument
        // would throw.
        return s.matches("[0-9]+");
    }

    private void returnToDialerTab()
    {
        // Any exception is swallowed and the tab stays as it is, for example a host activity that
        // is not Main, or a detached fragment whose getActivity returns null.
        try
        {
            // When isNoProfile holds, Main's touch listeners are removed before switching to tab
            // index 2.
            if(DialerSettings.isNoProfile(getActivity()))
                ((Main)getActivity()).removeTouchListeners();
            ((Main)getActivity()).getTabHost().setCurrentTab(2);
            return;
        }
        catch(Exception e) { return; }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return layoutinflater.inflate(com.alvitec.dialer.R.layout.settings_fragment, viewgroup, false);
    }

    /**
     * Reuses the "More" fragment when the manager already has one and it is detached; otherwise
     * adds a new one over this view's parent container and pushes it on the back stack under
     * "More".
     */
    public final void showMoreFragment()
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        MoreFragment tmpfragment = (MoreFragment)getFragmentManager().findFragmentByTag("More");
        if(tmpfragment != null && tmpfragment.isDetached())
        {
            transaction.attach(tmpfragment);
        } else
        {
            MoreFragment morefragment = new MoreFragment();
            transaction.add(((ViewGroup)getView().getParent()).getId(), morefragment, "More");
            transaction.addToBackStack("More");
        }
        transaction.commit();
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
        opcodeLayout = (LinearLayout)getView().findViewById(com.alvitec.dialer.R.id.opcodeLayout);
        opcodeInput = (EditText)getView().findViewById(com.alvitec.dialer.R.id.opcode);
        usernameInput = (EditText)getView().findViewById(com.alvitec.dialer.R.id.username);
        passwordInput = (EditText)getView().findViewById(com.alvitec.dialer.R.id.password);
        phoneInput = (EditText)getView().findViewById(com.alvitec.dialer.R.id.phone);
        echoCancelBox = (CheckedTextView)getView().findViewById(com.alvitec.dialer.R.id.echoCancel);
        saveButton = (Button)getView().findViewById(com.alvitec.dialer.R.id.save);
        cancelButton = (Button)getView().findViewById(com.alvitec.dialer.R.id.cancel);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ((Button)getView().findViewById(com.alvitec.dialer.R.id.requestDemoButton)).setOnClickListener(this);
        // One editor is created here and reused by EchoCancelListener for every toggle of the box.
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        echoCancelBox.setOnClickListener(new EchoCancelListener(this, editor));
        // On first showing with no profile, the More fragment is pushed over this one.
        if(DialerSettings.isNoProfile(getActivity()))
            showMoreFragment();
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId()) {
            default: break;
            case com.alvitec.dialer.R.id.save:
                // Checks run in the order opcode, username, password. The first failure shows its
                // alert and skips the rest, so at most one alert appears per tap.
                boolean valid = true;
                if(opcodeLayout.getVisibility() == View.VISIBLE)
                    if(opcodeInput.getText().toString().length() <= 0) {
                        showAlert("Error", "Please enter Opcode");
                        valid = false;
                    } else if (!isNumeric(opcodeInput.getText().toString())) {
                        showAlert("Error", "Opcode must be numeric");
                        valid = false;
                    } else if (new BigInteger(opcodeInput.getText().toString()).bitLength() > 31) {
                        showAlert("Error", "Opcode is too large");
                        valid = false;
                    }
                if(valid)
                    if(usernameInput.getText().toString().length() <= 0) {
                        showAlert("Error", "Please enter Username");
                        valid = false;
                    } else if(passwordInput.getText().toString().length() <= 0) {
                        showAlert("Error", "Please enter Password");
                        valid = false;
                    }
                if(valid) {
                    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // changed stays true unless every field in use equals its stored value; the
                    // phone field is compared exactly as typed.
                    boolean changed = true;
                    int savedOpcode = sharedpreferences.getInt(DialerSettings.opcodePref, 0);
                    String savedUsername = sharedpreferences.getString(DialerSettings.usernamePref, "");
                    String savedPassword = sharedpreferences.getString(DialerSettings.passwordPref, "");
                    String savedPhone = sharedpreferences.getString(DialerSettings.phoneNoPref, "");
                    if(opcodeLayout.getVisibility() == View.VISIBLE) {
                        // parseInt cannot fail here because the opcode was checked as non-empty
                        // digits within int range.
                        if(Integer.parseInt(opcodeInput.getText().toString()) == savedOpcode && usernameInput.getText().toString().equals(savedUsername) && passwordInput.getText().toString().equals(savedPassword) && phoneInput.getText().toString().equals(savedPhone))
                            changed = false;
                    } else if(usernameInput.getText().toString().equals(savedUsername) && passwordInput.getText().toString().equals(savedPassword) && phoneInput.getText().toString().equals(savedPhone))
                        changed = false;
                    // Unchanged input writes nothing and does not stop the dialer.
                    if(changed) {
                        SharedPreferences sharedpreferences1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        sharedpreferences1.getBoolean(DialerSettings.dialerOpcodeEditPref, DialerSettings.ringing);
                        // Like the checks, the opcode is read only while its row is visible;
                        // otherwise the stored opcode stays.
                        if(opcodeLayout.getVisibility() == View.VISIBLE)
                            editor.putInt(DialerSettings.opcodePref, Integer.parseInt(opcodeInput.getText().toString()));
                        editor.putString(DialerSettings.usernamePref, usernameInput.getText().toString());
                        editor.putString(DialerSettings.passwordPref, passwordInput.getText().toString());
                        // A typed phone wins; otherwise a numeric username is reused; otherwise
                        // nine random digits are drawn from digits. Username "alice" with an empty
                        // phone gets a random 9-digit number, while username "5551234" gets
                        // "5551234".
                        String phoneNumber = usernameInput.getText().toString();
                        String enteredPhone = phoneInput.getText().toString();
                        if(enteredPhone.length() > 0)
                            phoneNumber = enteredPhone;
                        else if(!isNumeric(phoneNumber)) {
                            Random random = new Random();
                            char[] chars = new char[9];
                            for(int index = 0; index < 9; index++)
                                chars[index] = digits[random.nextInt(digits.length)];
                            phoneNumber = new String(chars);
                        }
                        editor.putString(DialerSettings.phoneNoPref, phoneNumber);
                        // Putting the chosen number in the field keeps it equal to the stored
                        // value, so saving again without edits counts as unchanged.
                        phoneInput.setText(phoneNumber);
                        // noProfilePref is set to true on every save that changes something.
                        editor.putBoolean(DialerSettings.noProfilePref, true);
                        // commit writes synchronously, so the new values are stored before
                        // stopDialer runs.
                        editor.commit();
                        Toast toast = Toast.makeText(getActivity(), "Settings Updated", Toast.LENGTH_SHORT);
                        toast.show();
                        CallEventReceiver.stopDialer();
                        returnToDialerTab();
                    } else {
                        returnToDialerTab();
                    }
                }
                break;
            case com.alvitec.dialer.R.id.cancel:
                // Cancel does nothing unless isNoProfile holds, and then it shows the More
                // fragment again; typed edits are not reverted.
                if(DialerSettings.isNoProfile(getActivity()))
                    showMoreFragment();
                break;
            case com.alvitec.dialer.R.id.requestDemoButton:
                // Opens the demo request page in whatever app handles ACTION_VIEW; with no such
                // app, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://vendor.example/request-demo/"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedpreferences.getBoolean(DialerSettings.noProfilePref, false);
        int savedOpcode = sharedpreferences.getInt(DialerSettings.opcodePref, 0);
        String savedUsername = sharedpreferences.getString(DialerSettings.usernamePref, "");
        String savedPassword = sharedpreferences.getString(DialerSettings.passwordPref, "");
        String savedPhone = sharedpreferences.getString(DialerSettings.phoneNoPref, "");
        boolean echoCancel = sharedpreferences.getBoolean(DialerSettings.echoOption2Pref, DialerSettings.connected);
        // A stored opcode of 0, the default when none is saved, shows as an empty field. So saving
        // "0" stores 0, the field comes back empty, and the next save with the opcode row visible
        // fails with "Please enter Opcode".
        EditText edittext = opcodeInput;
        String opcodeText;
        if(savedOpcode == 0)
            opcodeText = "";
        else
            opcodeText = Integer.toString(savedOpcode);
        edittext.setText(opcodeText);
        // This runs on every resume, so unsaved typing is replaced by the stored values whenever
        // the fragment comes back.
        usernameInput.setText(savedUsername);
        passwordInput.setText(savedPassword);
        phoneInput.setText(savedPhone);
        // The box shows the stored echo option, with DialerSettings.connected as the default when
        // none is stored.
        echoCancelBox.setChecked(echoCancel);
    }
}
