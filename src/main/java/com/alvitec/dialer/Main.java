/*
 * Main tabbed activity: on creation it builds four fragment tabs, resets cached preferences when
 * the installed version differs from the stored one, and starts a version check. The tab change
 * callback keeps currentTab in step with the tab id. onBackPressed uses that index to confirm exit
 * from the dialer, step back through the settings screens, or return to the dialer. isActive is
 * true from creation or onStart until onPause and gates the update dialog. The remaining methods
 * are entry points for fragments and tasks: they pick a contact, save a contact for the dialer,
 * and show confirmation dialogs whose buttons are handled by small listener classes.
 */
package com.alvitec.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.component.CallState;
import com.alvitec.dialer.ui.CallLogFragment;
import com.alvitec.dialer.ui.ContactFragment;
import com.alvitec.dialer.ui.DialerFragment;
import com.alvitec.dialer.ui.MoreFragment;
import com.alvitec.dialer.ui.SettingsFragment;
import com.alvitec.dialer.view.CloseCallback;
import com.alvitec.dialer.view.ConfirmDialog;
import com.alvitec.dialer.view.MyFragmentTabHost;

public class Main extends FragmentActivity implements TabHost.OnTabChangeListener {

	ProgressDialog progressDialog;
    
    MyFragmentTabHost tabHost;
    /**
     * Records whether the touch listeners are attached, so removeTouchListeners detaches them only
     * once.
     */
    private boolean touchListenersAttached = false;
    
    /**
     * Index of the visible tab: 0 History, 1 Settings, 2 Dialer, 3 Contact, 4 More, -1 unknown;
     * set by onTabChanged.
     */
    private int currentTab = -1;
    /**
     * showUpdateDialog does nothing while this is false.
     */
    boolean isActive = false;
    /**
     * When true, onStart rebuilds the tabs and clears the flag.
     */
    private boolean tabsPendingRecreate = false;
    
    /**
     * Kept so that repeated back presses do not stack confirmation dialogs.
     */
    private DialogFragment confirmDialog = null;
    
    /**
     * Its queued messages are dropped in onPause.
     */
    final Handler handler = new MainHandler(this);
    
    private AlertDialog.Builder updateDialogBuilder;
	private AlertDialog.Builder clearDataDialogBuilder;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) { 
		// Window features must be requested before content is set, which setupTabs does below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //no title bar
		super.onCreate(savedInstanceState);
		
		
		isActive = true;

		// When a launcher intent starts this activity on top of an existing task, it finishes at
		// once instead of stacking a second copy.
		if (!isTaskRoot()) {
		    final Intent intent = getIntent();
		    final String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		        finish();
		        return;
		    }
		}




		setupTabs();

		Context c = this.getApplicationContext();
		
		// Fallbacks: if the package lookup throws, the stored value stays empty and cannot match,
		// so the reset below runs.
		String appVer = "1.0.0";
		String prevVer = "";
		
		try {
			appVer = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
			prevVer = PreferenceManager.getDefaultSharedPreferences(c).getString("dialerversion", "");
		}
		catch(Exception ex) { }

		// Example: on first install the stored version is empty, so the cache opcode and auth time
		// are zeroed and the current version is stored; a later launch of the same version skips
		// this.
		if(!appVer.equals(prevVer)) {
			//new app version installed
			Log.e("New Version","New Version Installed!! Changing Cache Settings...");
			
			//reset cache and auth time
			SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(c);
			Editor editor = sPrefs.edit();
			editor.putInt(DialerSettings.cacheOpcodePref, 0);
            editor.putLong(DialerSettings.authTimePref, 0);
            editor.putString("dialerversion", appVer);
            editor.commit();
		} 
		
		// The version check runs on every creation that reaches this point.
		new VersionCheckTask(Main.this).execute(new Void[0]);
	}

    /**
     * Displays a new version update dialog
     * @param newVer The new version string
     */
    public final void showUpdateDialog(String newVer) {
    	// Shown only while the activity is active; the dialog cannot be cancelled, so one of its
    	// two buttons must be chosen.
    	if (isActive) {
   			updateDialogBuilder = new AlertDialog.Builder(Main.this)
    		.setTitle("New Update Available")
    		.setMessage("A new version of " + getString(R.string.app_name) + " is available. Version Code " + newVer)
    		.setCancelable(false)
    		.setPositiveButton("Download", new DownloadClickListener(Main.this))
    		.setNegativeButton("Cancel", new RememberVersionListener(this, newVer));
    		updateDialogBuilder.create().show();
   		}
    }
    
    /**
     * Starts the auth info task
     */
    public final void startUpdateCheck() {
    	AuthInfoTask ait = new AuthInfoTask(this);
    	ait.execute(new String[0]);
     }
    
    /**
     * Initializes the tabs and selects the starting tab
     */
    private void setupTabs() {
        // Rebuilds the whole layout, so a second call from onStart replaces the tab host.
        setContentView(R.layout.main);

        tabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager());
        
        // The order of the tabs fixes the indexes used by setCurrentTab and onTabChanged: History
        // 0, Settings 1, Dialer 2, Contact 3.
        tabHost.addTab(tabHost.newTabSpec("History").setIndicator(new TabIndicatorView(this, this, R.drawable.tab_history)), CallLogFragment.class);
        tabHost.addTab(tabHost.newTabSpec("Settings").setIndicator(new TabIndicatorView(this, this, R.drawable.tab_setting)), SettingsFragment.class);
        tabHost.addTab(tabHost.newTabSpec("Dialer").setIndicator(new TabIndicatorView(this, this, R.drawable.tab_dialer)), DialerFragment.class);
        tabHost.addTab(tabHost.newTabSpec("Contact").setIndicator(new TabIndicatorView(this, this, R.drawable.tab_contact)), ContactFragment.class);
        
        tabHost.setOnTabChangedListener(this);
        
        // When isNoProfile returns false, every tab indicator gets a NoProfileTouchListener and
        // Settings is shown; otherwise the dialer opens.
        if(!DialerSettings.isNoProfile(this))
        {
        	// intercept touches on every tab
        	if(tabHost != null)
        	{
        		TabWidget tabWidget = tabHost.getTabWidget();
        		this.touchListenersAttached = true;
        		for (int i = 0; i < tabWidget.getChildCount(); i++) 
        			tabWidget.getChildAt(i).setOnTouchListener(new NoProfileTouchListener(this));
        	}
        	//show settings tab
        	tabHost.setCurrentTab(1);
        }
        else
        	tabHost.setCurrentTab(2);
        }
    
    CloseCallback dialogListener = new MainCloseListener(Main.this);
    
	public final void saveContact(String name, String number) {
		// commit writes synchronously, so the values are stored before the dialer tab is selected.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
	    Editor editor = sp.edit();
	    editor.putString("dialerContactName", name);
	    editor.putString("dialerContactNumber", number);
	    editor.commit();
	    tabHost.setCurrentTab(2);  // move to dialer tab
	}

    
    @Override
	public void onTabChanged(String tabId) {
        // Unknown tab ids map to -1, which makes onBackPressed do nothing.
        if(tabId.equals("History"))
        	currentTab = 0;
        else if(tabId.equals("Settings"))
        	currentTab = 1;
        else if(tabId.equals("Dialer"))
        	currentTab = 2;
        else if(tabId.equals("Contact"))
        	currentTab = 3;
        else if(tabId.equals("More"))
        	currentTab = 4;
        else
        	currentTab = -1;
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    	this.isActive = true;
    	if(tabsPendingRecreate) {
    		setupTabs();
    		tabsPendingRecreate = false;
    	}
    }
    
    @Override
    public void onDestroy() {
		super.onDestroy();
    }
    
    @Override
    public void onPause() { 
    	super.onPause();
    	this.isActive = false;
    	// Drops pending handler messages so none of them run while the activity is paused.
    	handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onBackPressed() {
    	// With no known tab the press is swallowed; the default back behaviour is never invoked
    	// here.
    	if (tabHost != null && currentTab != -1) {
    		if (currentTab == 2) {
    			// ask before exiting from the dialer tab
    			if (confirmDialog == null) {
    				confirmDialog = ConfirmDialog.newInstance("Please confirm action", "", "Exit", "Cancel", dialogListener);
    				confirmDialog.show(getSupportFragmentManager(), "dialog");
    			} else if (confirmDialog != null) {
    				Dialog dialog = confirmDialog.getDialog();
    				// True when the old dialog was dismissed or its Dialog no longer exists.
    				if (dialog != null && !dialog.isShowing() || dialog == null) {
    					confirmDialog = null;
    					confirmDialog = ConfirmDialog.newInstance("Please confirm action", "", "Exit", "Cancel", dialogListener);
    					confirmDialog.show(getSupportFragmentManager(), "dialog");
    				}
    			}
    		} else {
    			if (currentTab == 1) {
    				MoreFragment moreFragment = (MoreFragment) getSupportFragmentManager().findFragmentByTag("More");
    				// On Settings with no More fragment open (or while it is being removed), the settings
    				// fragment handles back and the tab stays; otherwise the More fragment is
    				// removed first.
    				if (moreFragment == null || moreFragment.isRemoving()) {
    					SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("Settings");
    					if (settingsFragment != null) {
    						settingsFragment.showMoreFragment();
    					}
    					return;
    				}
    				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    				transaction.remove(moreFragment);
    				transaction.commit();
    			}
    			// Every tab other than the dialer returns to the dialer; on Settings this happens
    			// after the More fragment is removed.
    			tabHost.setCurrentTab(2);
    		}
    	}
    }
    
    /**
     * Called when Contact/Phone Picker is closed
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		
		//called when a picker is closed
		if (requestCode == 88) {
			if (resultCode == Activity.RESULT_OK) {
            	Uri result = i.getData();
            	
            	String[] projection = {CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.DISPLAY_NAME};
            	Cursor cursor = getContentResolver().query(result, projection, null, null, null);
            		
            	if(cursor != null && cursor.getCount() > 0)
            	{
            		cursor.moveToFirst();
            		String number = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
            		String name = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
            			
            		// Keeps only digits: "+1 (555) 010-2000" becomes "15550102000".
            		String digits = number.replaceAll("[^\\d]", "");
            			
            		// The dialer gets the contact as a JContact state whose message is the name, a
            		// hyphen, then the digits, such as "name-15550102000".
            		CallEventReceiver.startDialer(this).dispatchState(CallState.JContact, name+"-"+digits);
            	}
            	if(cursor != null)
            		cursor.close();
        	}

			// Runs for both OK and cancelled results, so the current tab's back handling follows
			// every pick.
			onBackPressed();
		}
	}
    
    /**
     * Later calls do nothing until setupTabs attaches the listeners again.
     */
    public final void removeTouchListeners() {
    	if(tabHost != null && this.touchListenersAttached) {
    		TabWidget tabWidget = tabHost.getTabWidget();
    		this.touchListenersAttached = false;
    		for (int i = 0; i < tabWidget.getChildCount(); i++) 
    			tabWidget.getChildAt(i).setOnTouchListener(null);
    	}
    }
    
    /**
     * Invokes the contacts picker for calling a number
     */
    public final void pickContact() {
    	// If no activity can handle the pick, the exception is swallowed and nothing happens.
    	try {
        	Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        	
        	// setting type to CommonDataKinds.Phone.CONTENT_TYPE will filter out screen in contacts that dont have phone numbers
        	intent.setType(CommonDataKinds.Phone.CONTENT_TYPE);
        	
        	// The result comes back to onActivityResult under request code 88.
        	startActivityForResult(intent, 88);
    	}
    	catch(Exception ex) { }
    }
    
    /**
     * Ends the app's process, once MainCloseListener has stopped the dialer and finished the activity.
     */
    public final void exitApplication() {
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    public final MyFragmentTabHost getTabHost(){
    	return tabHost;
    }
    
    public final void showClearDataDialog() {
    	// The clearing is done by ClearPrefsListener; the dialog has no cancel button but can be
    	// dismissed.
    	clearDataDialogBuilder = new AlertDialog.Builder(this)
    		.setMessage("Want to clear data?")
    		.setCancelable(true)
    		.setPositiveButton("Ok", new ClearPrefsListener(this));
    		clearDataDialogBuilder.create().show();
    }
    
    public final void showEnableHotKeyDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Want to Enable Hot Key?")
                .setCancelable(true)
                .setNegativeButton("Cancel", new CancelClickListener(this))
                .setPositiveButton("Ok", new EnableHotKeyListener(this)).create()
                .show();
    }


    public final void showDisableHotKeyDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Want to Disable Hot Key?")
                .setCancelable(true)
                .setNegativeButton("Cancel", new NoOpClickListener(this))
                .setPositiveButton("Ok", new DisableHotKeyListener(this)).create()
                .show();

    }
    
    public final void showLoopBackStatus() {
        // Reads the flag once when the dialog is built, so the text does not change while the
        // dialog is open.
        boolean loopBackEnabled = PrefsHelper.getBoolPref(getApplicationContext(), "enable_loop_back");
        new AlertDialog.Builder(this)
                .setMessage("Loop Back is currently " + (loopBackEnabled ? "enable." : "disable."))
                .setCancelable(true)
                .setPositiveButton("Ok", new CloseClickListener(this))
                .create()
                .show();
    }
    
    
    public final void showEnableLoopBackDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Want to Enable Loop Back?")
                .setCancelable(true)
                .setNegativeButton("Cancel", new NoOpClickListener(this))
                .setPositiveButton("Ok", new EnableLoopBackListener(this)).create()
                .show();
    }

    public final void showDisableLoopBackDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Want to Disable Loop Back?")
                .setCancelable(true)
                .setNegativeButton("Cancel", new IgnoreClickListener(this))
                .setPositiveButton("Ok", new DisableLoopBackListener(this)).create()
                .show();
    }
	
}
