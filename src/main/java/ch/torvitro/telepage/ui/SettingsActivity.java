/*
 * Shows the app's preference screen as the activity content and reacts to each change in the
 * settings store while the activity is in the foreground. onResume registers this activity as a
 * listener on the store behind the settings persistence, and onPause removes it again.
 * onSharedPreferenceChanged branches on the changed key: it validates the gateway port and legi,
 * starts a gateway connection check behind a progress dialog, starts authentication once username
 * and password are both set, and keeps the two gateway type checkboxes opposite. The two callback
 * classes close the dialog and report the outcome through the single shared toast on the UI
 * thread.
 */
package ch.torvitro.telepage.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.persistence.preferences.SharedPreference;
import ch.torvitro.telepage.tasks.TelepageAsyncResponse;
import ch.torvitro.telepage.tasks.impl.TelepageConnectTask;
import ch.torvitro.telepage.ui.filter.MinMaxInputFilter;

public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Menu menu;

    /**
     * Holds the dialog from the latest startProgressDialog call; each call replaces it, and
     * stopProgressDialog dismisses whichever one is stored here.
     */
    private ProgressDialog progressDialog;

    /**
     * One toast is reused by showToast, so a new message replaces the text of the one already on
     * screen instead of queuing another; hideToast and onStart set it back to null.
     */
    private Toast toast;

    /**
     * Kept so onSharedPreferenceChanged can look up the gateway type checkboxes on the screen this
     * fragment shows.
     */
    private MyPreferenceFragment myPreferenceFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreferenceFragment = new MyPreferenceFragment();

        // Display the fragment as the main content.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace puts the fragment into the window's root content view, so this activity inflates
        // no layout of its own; commit runs asynchronously, so the fragment's preferences exist
        // only after the transaction has run.
        fragmentTransaction.replace(android.R.id.content, myPreferenceFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.telepage_settings_menu, menu);

        TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();
        // The account and contacts items are always shown; only the message item depends on the
        // login state, which is read each time the menu is built.
        showMenuItem(menu, R.id.accountMenuItem);

        if (telepageApplication.isAuthenticated()) {
            showMenuItem(menu, R.id.messageMenuItem);
        } else {
            hideMenuItem(menu, R.id.messageMenuItem);
        }

        showMenuItem(menu, R.id.contactsMenuItem);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();

        switch (item.getItemId()) {
            // Each navigation case first stores this class as referer in the application and then
            // starts the target activity; the back item only finishes this activity.
            case R.id.accountMenuItem:
                // go to the AccountActivity
                telepageApplication.setReferer(getClass());
                Intent accountIntent = new Intent(this, AccountActivity.class);
                startActivity(accountIntent);
                return true;
            case R.id.backMenuItem:
                // return to the last activity
                finish();
                return true;
            case R.id.messageMenuItem:
                // go to the MessageActivity
                telepageApplication.setReferer(getClass());
                Intent messageIntent = new Intent(this, MessageActivity.class);
                startActivity(messageIntent);
                return true;
            case R.id.contactsMenuItem:
                // go to the ContactActivity
                telepageApplication.setReferer(getClass());
                Intent contactIntent = new Intent(this, ContactActivity.class);
                startActivity(contactIntent);
                return true;
            default:
                // Ids not listed here are left to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The toast is dropped so the next one is created fresh rather than reusing one from
        // before the restart; a progress dialog still showing is kept for its callback to close.
        toast = null;
    }

    /**
     * Called when a value of the registered shared preferences has changed.
     *
     * @param sharedPreferences
     * @param key
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();
        TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();

        // Runs for every changed key, before any check below can return early.
        telepageApplication.setLastActivity();

        TelepageSettings.SettingsKey settingsKey = TelepageSettings.SettingsKey.getSettingsKeyFromString(key);
        // A port that is not an integer ends handling here, so no connection check starts for it;
        // for example "80a" or an empty value fails parseInt, while "8080" passes. Values outside
        // 1 to 65535 are blocked earlier by the input filter on the port field.
        if (settingsKey == TelepageSettings.SettingsKey.GATEWAYPORT) {
            boolean validGatewayPort = true;
            // if we found gatewayPort then check the value first before we continue
            try {
                Integer.parseInt(sharedPreferences.getString(TelepageSettings.SettingsKey.GATEWAYPORT.getKey(), ""));
            } catch (Exception ex) {
                Logger.logException(ex);
                validGatewayPort = false;
                showToast(getString(R.string.invalid_gateway_port), Toast.LENGTH_LONG);
            }

            if (!validGatewayPort) {
                // we return instead showing connect dialog
                return;
            }
        }

        // we do a changes on GATEWAYHOST and GATEWAYPORT
        if (settingsKey == TelepageSettings.SettingsKey.GATEWAYHOST || settingsKey == TelepageSettings.SettingsKey.GATEWAYPORT) {
            try {
                TelepageAsyncResponse telepageAsyncResponse = new ConnectAsyncResponse();
                TelepageConnectTask telepageConnectTask = new TelepageConnectTask(telepageApplication, telepageAsyncResponse);

                startProgressDialog("Gateway Settings", getString(R.string.check_connection));

                telepageConnectTask.execute();

            } catch (Exception exe) {
                Logger.logException(exe);
            }
        }

        // we do a changes on LEGI
        if (settingsKey == TelepageSettings.SettingsKey.LEGI) {
            // The validator signals an invalid value by throwing; the exception is only logged,
            // and the toast always shows the same fixed text.
            try {
                String legi = sharedPreferences.getString(TelepageSettings.SettingsKey.LEGI.getKey(), "");
                telepageApplication.getCurrentContext().getTelepageValidatorFactory().validate(TelepageSettings.SettingsKey.LEGI.getKey(), legi);
            } catch (Exception exe) {
                Logger.logException(exe);
                showToast(getString(R.string.not_a_4_digit_legi), Toast.LENGTH_LONG);

                return;
            }
        }

        // we do a changes on USERNAME and PASSWORD
        if (settingsKey == TelepageSettings.SettingsKey.USERNAME || settingsKey == TelepageSettings.SettingsKey.PASSWORD) {
            // Both values come from the settings object, not from the changed store entry.
            // Authentication starts only when neither value is empty, so clearing either field
            // does nothing here; LoginAsyncResponse reports the result.
            String username = telepageSettings.getUsername();
            String password = telepageSettings.getPassword();

            if (StringUtil.isNotEmpty(username) && StringUtil.isNotEmpty(password)) {
                TelepageAsyncResponse telepageAsyncResponse = new LoginAsyncResponse();
                telepageApplication.authenticate(username, password, telepageAsyncResponse);
            }
        }

        // The other checkbox is set to the opposite of the changed one: turning alphanumeric on
        // turns numeric off, and turning it off turns numeric on. setChecked stores the new value,
        // which can bring this method back for the other key; that pass sets this box to the value
        // it already has.
        if (settingsKey == TelepageSettings.SettingsKey.GATEWAYALPHANUMERIC) {
            boolean gatewayAlphanumericEnabled = sharedPreferences.getBoolean(TelepageSettings.SettingsKey.GATEWAYALPHANUMERIC.getKey(), false);
            CheckBoxPreference checkBoxPreferenceTypeNumeric = (CheckBoxPreference) myPreferenceFragment.findPreference(TelepageSettings.SettingsKey.GATEWAYNUMERIC.getKey());

            if (gatewayAlphanumericEnabled) {
                checkBoxPreferenceTypeNumeric.setChecked(false);
            } else {
                checkBoxPreferenceTypeNumeric.setChecked(true);
            }
        }
        // Same as the branch above, with the roles of the two checkboxes swapped.
        if (settingsKey == TelepageSettings.SettingsKey.GATEWAYNUMERIC) {
            boolean gatewayNumericEnabled = sharedPreferences.getBoolean(TelepageSettings.SettingsKey.GATEWAYNUMERIC.getKey(), false);
            CheckBoxPreference checkBoxPreferenceTypeAlphanumeric = (CheckBoxPreference) myPreferenceFragment.findPreference(TelepageSettings.SettingsKey.GATEWAYALPHANUMERIC.getKey());

            if (gatewayNumericEnabled) {
                checkBoxPreferenceTypeAlphanumeric.setChecked(false);
            } else {
                checkBoxPreferenceTypeAlphanumeric.setChecked(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();
        // The listener goes on the store wrapped by the settings persistence, and onPause removes
        // it from the same store, so changes are handled only between these two calls.
        SharedPreference sharedPreference = (SharedPreference) telepageApplication.getCurrentContext().getTelepageSettings().getPersistence();
        SharedPreferences sharedPreferences = sharedPreference.getSharedPreferences();

        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();
        SharedPreference sharedPreference = (SharedPreference) telepageApplication.getCurrentContext().getTelepageSettings().getPersistence();
        SharedPreferences sharedPreferences = sharedPreference.getSharedPreferences();

        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void startProgressDialog(String dialogTitle, String dialogText) {
        // Each call creates a new dialog and overwrites the field, so stopProgressDialog can
        // dismiss only the latest one. The title feature is removed before show, so only
        // dialogText is displayed.
        progressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(dialogText);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    public void stopProgressDialog() {
        // Both callbacks call this method. The login path starts no dialog of its own, so the
        // field may be null here or may hold the dialog of an earlier connection check.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String textMessage) {
        showToast(textMessage, Toast.LENGTH_SHORT);
    }

    public void showToast(String textMessage, int toastLength) {
        TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();

        // A new toast is built with the application context and the given length. A reused toast
        // only gets new text and keeps the length it was created with, so a toast first made with
        // LENGTH_SHORT stays short when it is later shown with LENGTH_LONG.
        if (toast == null) {
            toast = Toast.makeText(telepageApplication, textMessage, toastLength);
        } else {
            toast.setText(textMessage);
        }
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    public void hideToast() {
        // Cancelled and dropped, so the next showToast builds a fresh toast.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Show the menu item with the given id
     *
     * @param menu
     * @param menuItemId
     */
    public void showMenuItem(Menu menu, int menuItemId) {
        // findItem returns null for an id that is not in the inflated menu, so only ids from the
        // settings menu resource can be passed here.
        MenuItem menuItem = menu.findItem(menuItemId);
        menuItem.setVisible(true);
    }

    /**
     * Hide the menu item with the given id
     *
     * @param menu
     * @param menuItemId
     */
    public void hideMenuItem(Menu menu, int menuItemId) {
        MenuItem menuItem = menu.findItem(menuItemId);
        menuItem.setVisible(false);
    }

    /**
     * Static so the framework can re-create the fragment without an instance of the outer
     * activity.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // we must set the shared preferences name first before we add the preference resource
            getPreferenceManager().setSharedPreferencesName(SharedPreference.PREFS_NAME);
            try {
                // Inflation binds each preference to its stored value in the store named above. If
                // it fails, every entry in that store is cleared, not only the ones on this
                // screen, and the resource is loaded once more; a second failure is only logged.
                addPreferencesFromResource(R.xml.telepage_preferences);
            } catch (Exception exe) {
                Logger.logException("cannot load preferences, we clear all", exe);
                // clear all preferences
                getPreferenceManager().getSharedPreferences().edit().clear().commit();

                try {
                    addPreferencesFromResource(R.xml.telepage_preferences);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                // After the clear, the gateway type checkboxes are set to alphanumeric on and
                // numeric off, as both the current and the default value. The null checks cover a
                // second load that also failed.
                CheckBoxPreference typeAlphanumericCheckBoxPreference = (CheckBoxPreference)findPreference(TelepageSettings.SettingsKey.GATEWAYALPHANUMERIC.getKey());
                if(typeAlphanumericCheckBoxPreference != null) {
                    typeAlphanumericCheckBoxPreference.setChecked(true);
                    typeAlphanumericCheckBoxPreference.setDefaultValue(true);
                }

                CheckBoxPreference typeNumericCheckBoxPreference = (CheckBoxPreference)findPreference(TelepageSettings.SettingsKey.GATEWAYNUMERIC.getKey());
                if(typeNumericCheckBoxPreference != null) {
                    typeNumericCheckBoxPreference.setChecked(false);
                    typeNumericCheckBoxPreference.setDefaultValue(false);
                }
            }

            // The port field accepts only input the filter allows for the range 1 to 65535.
            // setEditText gives the filter the field it guards, and setFilters replaces any
            // filters the field already had.
            EditTextPreference editTextPreference = (EditTextPreference) findPreference(TelepageSettings.SettingsKey.GATEWAYPORT.getKey());
            if (editTextPreference != null) {
                MinMaxInputFilter gatewayPortFilter = new MinMaxInputFilter<>(1, 65535);
                EditText gatewayPortEditText = editTextPreference.getEditText();
                gatewayPortFilter.setEditText(gatewayPortEditText);
                gatewayPortEditText.setFilters(new InputFilter[]{gatewayPortFilter});
            }
        }
    }

    /**
     * This class is a callback executed after the login response
     *
     */
    public class LoginAsyncResponse implements TelepageAsyncResponse {

        @Override
        public void processFinish(final MapBean responseBean) {
            // The work is posted with runOnUiThread because the dialog and the toast must be
            // touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopProgressDialog();

                    TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();

                    // Success is read from the application's state, not from responseBean. The
                    // response supplies only the error text, which is empty when it has no
                    // errorText.
                    if (telepageApplication.isAuthenticated()) {
                        telepageApplication.getCurrentContext().getTelepageSettings().setAuthStatus(TelepageSettings.AuthStatus.AUTHENTICATED);
                        showToast(getString(R.string.user_password_authenticated), Toast.LENGTH_LONG);
                    } else {
                        telepageApplication.getCurrentContext().getTelepageSettings().setAuthStatus(TelepageSettings.AuthStatus.NOTAUTHENTICATED);

                        String errorMessage = responseBean.getAttributeAsString("errorText", "");
                        showToast(errorMessage, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    public class ConnectAsyncResponse implements TelepageAsyncResponse {

        @Override
        public void processFinish(final MapBean responseBean) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopProgressDialog();

                    // A missing errorCode counts as 0, which means success; any other value shows
                    // errorText, which may be empty.
                    int errorCode = responseBean.getAttributeInt("errorCode", 0);
                    String errorMessage = responseBean.getAttributeAsString("errorText", "");
                    if (errorCode != 0) {
                        showToast(errorMessage, Toast.LENGTH_LONG);
                    } else {
                        showToast(getString(R.string.gateway_host_and_port_accessible), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

}
