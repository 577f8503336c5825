/*
 * Turns the state messages posted by DialerFragment.onStateChanged into changes on that fragment's
 * error panel, status label and colour, balance, footer and dial field. A non-empty message is
 * shown as an error for every state except balance and contact updates. For ERegistered, that
 * error also hides itself after five seconds. States not named in the switch go to the default
 * branch, which subscribes the fragment to CallEventReceiver and reports a missing network back
 * through onStateChanged.
 */
package com.alvitec.dialer.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.component.CallState;
import com.alvitec.dialer.CallEventReceiver;

final class StateHandler extends Handler
{
	final DialerFragment fragment;

	StateHandler(final DialerFragment fragmentIn)
	{
		super();
		fragment = fragmentIn;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		super.handleMessage(msg);

		final int messageId = msg.what;
		// A null obj, as with the empty startup message, skips the error display.
		final String message = (String) msg.obj;

		if((message != null && !message.equals("")))
		{
			if(messageId != CallState.JBalanceReceived.getCode() && messageId != CallState.JContact.getCode())
			{
				fragment.errorText.setText(message);
				fragment.showErrorPanel();

				if(messageId == CallState.ERegistered.getCode())
				{
					if(message != null)
					{
						if(!message.isEmpty())
						{
							// auto-hide the error after 5 seconds
							postDelayed(new ErrorHideTask(this), 5 * 1000);
						}
					}
				}
			}
		}

		final CallState modelState = CallState.fromCode(messageId);
		switch(modelState)
		{
			case ERegistered:
			{
				fragment.stateText.setTextColor(0xff000000 | Color.BLACK);
				fragment.stateText.setText("Registered");
				break;
			}

			case ERegistering:
			{
				fragment.stateText.setTextColor(0xff000000 | Color.BLACK);
				fragment.stateText.setText("Registering...");
				// Registering clears any old error and restarts the footer with the current name
				// and footer preferences.
				fragment.hideErrorPanel();
				fragment.startFooterRotation();
				break;
			}

			case EAuthenticationError:
			{
				fragment.stateText.setTextColor(0xff000000 | Color.RED);
				fragment.stateText.setText("Error");
				break;
			}

			case EAuthenticating:
			{
				fragment.stateText.setTextColor(0xff000000 | Color.BLACK);
				fragment.stateText.setText("Getting Ready...");
				// Authenticating wipes every field and stops the footer until registering starts
				// it again.
				fragment.clearInputs();
				fragment.hideErrorPanel();
				break;
			}

			case EUnregistered:
			{
				fragment.stateText.setTextColor(0xff000000 | Color.RED);
				fragment.stateText.setText("Unregistered");
				break;
			}

			case EConnectionError:
			{
				fragment.stateText.setTextColor(0xff000000 | Color.RED);
				fragment.stateText.setText("Unregistered");
				break;
			}

			case EAccessPoint:
			{
				break;
			}

			case JBalanceReceived:
			{
				// The message text is shown as received, after the label.
				fragment.balanceText.setText("Balance: " + message);
				break;
			}
			case JContact:
			{
				if(message != null)
				{
					// Splits only on the last hyphen, so "Home-Office-5551234" gives "Home-Office"
					// and "5551234"; text without a hyphen gives one part and only clears the
					// fields.
					final String[] contact = message.split("-(?=[^-]*$)");

					fragment.contactText.setText("");
					fragment.phoneInput.getText().clear();
					if(contact.length >= 2)
					{
						if(!contact[0].equals(""))
						{
							fragment.contactText.setText(contact[0]);
						}
						// A non-empty number part is saved and called; an empty name part still
						// dials and saves an empty name.
						if(!contact[1].equals(""))
						{
							fragment.phoneInput.setText(contact[1]);
							fragment.saveContact(fragment.contactText.getText().toString(),
								fragment.phoneInput.getText().toString());
							CallEventReceiver.startDialer(fragment.getActivity()).callNumber(contact[1]);
						}
					}
				}
				break;
			}
			default:
			{
				// register for state updates and report a missing connection
				CallEventReceiver.startDialer(fragment.getActivity()).setStateListener(fragment);

				// Runs after the fragment is registered as listener; with no connected network,
				// EConnectionError is queued and comes back here a second later with its text and
				// a red label.
				final ConnectivityManager cm = (ConnectivityManager) fragment.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo info = cm.getActiveNetworkInfo();

				if(!(info != null && info.isConnected()))
				{
					fragment.onStateChanged(CallState.EConnectionError, "No Internet Connection");
				}
			}
		}
	}
}
