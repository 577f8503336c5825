/*
 * Drives the dial screen: a custom dialpad feeds key presses into the number field. The dial key
 * then runs a hidden service code, places a call through CallEventReceiver, or refills the last
 * saved contact. Call-state updates arrive through onStateChanged, which turns them into delayed
 * Messages for messageHandler, a StateHandler that rewrites the status label, balance, error panel
 * and contact fields. onActivityCreated must run before any handler message or key press, since it
 * binds the views, animations and tone generator these use. The last contact and number live in
 * default SharedPreferences, written by saveContact and read back by restoreSavedContact.
 */
package com.alvitec.dialer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.component.CallState;
import com.alvitec.dialer.CallController;
import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.DialerSettings;
import com.alvitec.dialer.Main;
import com.alvitec.dialer.PrefsHelper;
import com.alvitec.dialer.StateListener;
import com.alvitec.dialer.view.Dialpad;
import com.alvitec.dialer.view.OnDialpadKeyListener;

public class DialerFragment extends Fragment implements StateListener, OnDialpadKeyListener
{
	TextView stateText;
	private TextView nameText;
	TextView errorText;
	TextView balanceText;
	TextView contactText;
	TextView footerText;
	/**
	 * Position of the next footer message; FooterRotator wraps it to 0 once it passes the end of
	 * footerMessages, and restarting the rotation does not reset it.
	 */
	int footerIndex = 0;
	/**
	 * Filled by startFooterRotation and read by FooterRotator, so the rotation must not run before
	 * that method has set it.
	 */
	String[] footerMessages;
	FrameLayout errorLayout;
	EditText phoneInput;
	private Animation slideInAnimation;
	private Animation fadeOutAnimation;
	/**
	 * Carries only the footer rotation and is separate from messageHandler, so onPause does not
	 * stop the footer.
	 */
	final Handler uiHandler = new Handler();
	final Runnable footerRotator = new FooterRotator(this);

	@SuppressLint("HandlerLeak")
	public final Handler messageHandler = new StateHandler(this);

	/**
	 * Blanks the name, footer, balance, contact and number fields and stops the footer rotation;
	 * used when the view is torn down and when authentication starts.
	 */
	final void clearInputs()
	{
		nameText.setText("");
		uiHandler.removeCallbacks(footerRotator);
		footerText.setText("");
		balanceText.setText("");
		contactText.setText("");
		phoneInput.getText().clear();
	}

	/**
	 * Reads back the pair written by saveContact under the same two keys; with nothing stored,
	 * both fields are set to empty text.
	 */
	private void restoreSavedContact()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final String name = prefs.getString("dialerContactName", "");
		final String number = prefs.getString("dialerContactNumber", "");

		contactText.setText(name);
		phoneInput.setText(number);
	}

	private ToneGenerator toneGenerator;

	/**
	 * Sends the key to the number field as a synthetic key-down, so the EditText edits at its own
	 * cursor. A plus is dropped when the field is non-empty, has no plus yet and the cursor is not
	 * at the start: with "123" and the cursor at the end the press is ignored, and with the cursor
	 * at 0 it gives "+123". Once a plus is present, further plus presses are passed through.
	 */
	private void pressKey(final int keyCode)
	{
		if(keyCode == KeyEvent.KEYCODE_PLUS &&
			!phoneInput.getText().toString().contains("+"))
		{
			if(!phoneInput.getText().toString().equals("") &&
				phoneInput.getSelectionStart() != 0)
			{
				return;
			}
		}

		final KeyEvent e = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		phoneInput.onKeyDown(keyCode, e);
	}

	/**
	 * Does nothing while the fragment is detached (getActivity() is null). The footer preference is
	 * split on '|', so "a|b" gives two messages; an empty preference gives one empty message.
	 */
	final void startFooterRotation()
	{
		if(getActivity() != null)
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			final String name = prefs.getString(DialerSettings.dialerNamePref, "");
			final String footer = prefs.getString(DialerSettings.dialerFooterPref, "");
			footerMessages = footer.split("\\|");
			uiHandler.removeCallbacks(footerRotator); // avoid scheduling the rotation twice
			nameText.setText(name);
			// The first message appears after one second; FooterRotator then reschedules itself
			// every ten seconds.
			uiHandler.postDelayed(footerRotator, 1000);
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(com.alvitec.dialer.R.layout.dialer_fragment, container, false);
	}

	/**
	 * Only a panel that is GONE is shown and animated, so repeated calls while it is visible do
	 * not restart the slide-in.
	 */
	public final void showErrorPanel()
	{
		if(errorLayout.getVisibility() == View.GONE)
		{
			errorLayout.setVisibility(View.VISIBLE);
			errorLayout.startAnimation(slideInAnimation);
		}
	}

	@Override
	public final void onStateChanged(final CallState state, final String message)
	{
		// The state code goes in what and the text in obj, which StateHandler reads back from the
		// message.
		final Message msg = Message.obtain();
		msg.what = state.getCode();
		msg.obj = message;

		// Contact and authenticating states arrive after 100 ms and every other state after one
		// second, so a later fast state can be handled before an earlier slow one.
		if(state == CallState.JContact || state == CallState.EAuthenticating)
		{
			messageHandler.sendMessageDelayed(msg, 100);
		}
		else
		{
			messageHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * Does nothing while detached; commit() writes synchronously, so the values are stored before
	 * onDestroyView goes on to clear the fields.
	 */
	public final void saveContact(final String name, final String number)
	{
		if(getActivity() != null)
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString("dialerContactName", name);
			editor.putString("dialerContactNumber", number);
			editor.commit();
		}
	}

	public final void hideErrorPanel()
	{
		// The panel stays on screen during the fade, and ErrorAnimationListener sets it GONE and
		// clears the text when the fade ends. Each call attaches a new listener, replacing the
		// previous one.
		if(errorLayout.getVisibility() == View.VISIBLE)
		{
			fadeOutAnimation.setAnimationListener(new ErrorAnimationListener(this));
			errorLayout.startAnimation(fadeOutAnimation);
		}
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		stateText = (TextView) getView().findViewById(com.alvitec.dialer.R.id.dialerState);
		nameText = (TextView) getView().findViewById(com.alvitec.dialer.R.id.dialerName);
		errorText = (TextView) getView().findViewById(com.alvitec.dialer.R.id.dialerError);
		balanceText = (TextView) getView().findViewById(com.alvitec.dialer.R.id.dialerBalance);
		contactText = (TextView) getView().findViewById(com.alvitec.dialer.R.id.dialerContact);
		footerText = (TextView) getView().findViewById(com.alvitec.dialer.R.id.dialerFooter);
		errorLayout = (FrameLayout) getView().findViewById(com.alvitec.dialer.R.id.errorLayout);
		phoneInput = (EditText) getView().findViewById(com.alvitec.dialer.R.id.EditTextPhoneNumber);

		// Touches on the number field still place the cursor but do not leave the soft keyboard
		// open; input comes from the dialpad.
		phoneInput.setOnTouchListener(new TouchKeyboardHider(this));

		// The animations are fields, so they are loaded once per fragment instance and reused when
		// the view is recreated; the keyboard mode is set only on that first load.
		if(slideInAnimation == null || fadeOutAnimation == null)
		{
			slideInAnimation = AnimationUtils.loadAnimation(getActivity(), com.alvitec.dialer.R.anim.slide_in_up);
			fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		final Dialpad pad = (Dialpad) getView().findViewById(com.alvitec.dialer.R.id.dialerFragmentKeypad);
		pad.setOnDialpadKeyListener(this);

		//sound generator
		if(toneGenerator == null)
		{
			try
			{
				// Uses the DTMF stream at volume 100, the top of ToneGenerator's 0 to 100 range;
				// if construction fails the field stays null and key presses are silent.
				toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
			}
			catch(final Exception e)
			{
				Log.e("", "toneGenerator exception : " + e.toString());
				toneGenerator = null;
			}
		}

		// trigger the initial state setup
		messageHandler.sendEmptyMessage(-1);
	}

	@Override
	public final void onDestroyView()
	{
		// Saves before clearInputs, because clearing first would store empty strings and
		// restoreSavedContact would then show nothing.
		saveContact(contactText.getText().toString(), phoneInput.getEditableText().toString());
		clearInputs();

		if(toneGenerator != null)
		{
			// Released with the view and rebuilt in the next onActivityCreated, which creates a
			// generator only while the field is null.
			toneGenerator.release();
			toneGenerator = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onClick(final int key, final int tone)
	{
		//sound
		if(toneGenerator != null && tone != -1)
		{
			// A tone of -1 means the key plays no sound; any other tone plays for 30 ms.
			toneGenerator.startTone(tone, 30);
		}

		switch(key)
		{
			case -15624: // dial button
				final String phoneNumber = phoneInput.getText().toString();
				// The shown name is captured before the field is cleared, so a name filled by a
				// JContact message or a restore is used for this call.
				String displayName = contactText.getText().toString();
				contactText.setText("");
				// The enable and disable hot-key codes below work regardless of this flag; the
				// other service codes act only when it is true.
				final boolean hotKeyEnabled = PrefsHelper.getBoolPref(getActivity(), "hot_key_enable");
				// Each service code clears the number field whether or not its action ran, so such
				// a code is never dialled.
				if(phoneNumber.equals("*#000777#"))
				{
					((Main) getActivity()).showEnableHotKeyDialog();
					phoneInput.setText("");
				}
				else if(phoneNumber.equals("*#000770#"))
				{
					((Main) getActivity()).showDisableHotKeyDialog();
					phoneInput.setText("");
				}
				else if(phoneNumber.equals("*#0101#"))
				{
					if(hotKeyEnabled)
					{
						((Main) getActivity()).showClearDataDialog();
					}
					phoneInput.setText("");
				}
				else if(phoneNumber.equals("*#02#"))
				{
					if(hotKeyEnabled)
					{
						((Main) getActivity()).showLoopBackStatus();
					}
					phoneInput.setText("");
				}
				else if(phoneNumber.equals("*#020#"))
				{
					if(hotKeyEnabled)
					{
						((Main) getActivity()).showDisableLoopBackDialog();
					}
					phoneInput.setText("");
				}
				else if(phoneNumber.equals("*#021#"))
				{
					if(hotKeyEnabled)
					{
						((Main) getActivity()).showEnableLoopBackDialog();
					}
					phoneInput.setText("");
				}
				else if(phoneNumber.equals("*#03#"))
				{
					if(hotKeyEnabled)
					{
						((Main) getActivity()).startUpdateCheck();
					}
					phoneInput.setText("");
				}
				else if(!phoneNumber.equals("") && CallController.state == CallState.ERegistered)
				{
					// With no name on screen, the contacts provider is asked about the number and
					// the first match's display name is shown and used; with no match the call
					// goes ahead with an empty name.
					if(displayName.equals(""))
					{
						// Query Contacts database for currently dialing number to get display name
						final Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(phoneNumber));
						final String[] cols = {Contacts.DISPLAY_NAME};
						final Cursor lookup = getActivity().getContentResolver().query(lookupUri, cols, null, null, null);

						if(lookup != null)
						{
							if(lookup.getCount() > 0)
							{
								lookup.moveToFirst();
								displayName = lookup.getString(0);
								contactText.setText(displayName);
							}
							lookup.close();
						}
					}

					// Stored before dialling, so a later empty dial or a resume restores this name
					// and number.
					saveContact(displayName, phoneNumber);

					// place the call
					CallEventReceiver.startDialer(getActivity()).callNumber(phoneNumber);
				}
				else if(phoneNumber.equals("") && CallController.state == CallState.ERegistered)
				{
					// An empty dial while registered refills the field with the last saved
					// contact, so a second press redials it.
					restoreSavedContact();
				}
				break;

			case -110323: // "clear text"
				phoneInput.getText().clear();
				contactText.setText("");
				break;

			case -110324: // "backspace"
				pressKey(KeyEvent.KEYCODE_DEL);
				break;

			case -1324:
				// Opens the contacts app's show-or-create screen for the trimmed number with the
				// force-create extra set; a blank field does nothing.
				final String phone = phoneInput.getText().toString().trim();
				if(!phone.equals(""))
				{
					final Intent i = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + phone));
					i.putExtra("com.android.contacts.action.FORCE_CREATE", true);
					startActivity(i);
				}
				break;

			default:
				// Every other key code goes to the field through pressKey and its plus rule.
				pressKey(key);
		}
	}

	/**
	 * On resume the UI is rebuilt from CallController's static state, since messages queued while
	 * paused were discarded in onPause().
	 */
	@Override
	public final void onResume()
	{
		super.onResume();

		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		// During a call the in-call screen is reopened, and in the access-point state nothing on
		// this screen is refreshed.
		if(CallController.state == CallState.EAccessPoint || CallController.inCall)
		{
			if(CallController.inCall)
			{
				CallController.openInCallScreen();
			}
		}
		else
		{
			// The stored state message is shown as an error unless the last state was a balance or
			// contact update.
			if(CallController.state != CallState.JBalanceReceived &&
				CallController.state != CallState.JContact)
			{
				if(!CallController.stateMessage.equals(""))
				{
					errorText.setText(CallController.stateMessage);
					showErrorPanel();
				}
			}

			if(CallController.state == CallState.EConnectionError ||
				CallController.state == CallState.EUnregistered)
			{
				// OR-ing 0xff000000 forces the colour's alpha byte to fully opaque.
				stateText.setTextColor(0xff000000 | Color.RED);
				stateText.setText("Unregistered");
			}
			else if(CallController.state == CallState.EAuthenticating)
			{
				stateText.setTextColor(0xff000000 | Color.BLACK);
				stateText.setText("Getting Ready" + '\u2026');
			}
			else if(CallController.state == CallState.ERegistering)
			{
				stateText.setTextColor(0xff000000 | Color.BLACK);
				stateText.setText("Registering...");
				startFooterRotation();
			}
			else if(CallController.state == CallState.ERegistered)
			{
				stateText.setTextColor(0xff000000 | Color.BLACK);
				stateText.setText("Registered");
				startFooterRotation();
				// The balance stays blank until CallController holds a non-empty value.
				if(!(CallController.balance.equals("")))
				{
					balanceText.setText("Balance: $" + CallController.balance);
				}
			}
			// Runs for every state outside a call and the access-point state, refilling the name
			// and number saved last.
			restoreSavedContact();
		}
	}

	@Override
	public final void onPause()
	{
		// This also drops a scheduled five-second error auto-hide, since ErrorHideTask is posted
		// on this same handler.
		messageHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

}
