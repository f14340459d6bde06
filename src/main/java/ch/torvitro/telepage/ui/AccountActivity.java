/*
 * Login screen where the user enters user name, password and gateway host. On start, an already
 * authenticated user is forwarded to MessageActivity. On authenticate, the entries are saved into
 * the settings, checked for emptiness, and passed to the application's authenticate call with a
 * response object. That response runs on the UI thread and either opens MessageActivity or shows
 * the error. The login button is disabled from sending until the response arrives.
 */
package ch.torvitro.telepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCPMessage;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.tasks.TelepageAsyncResponse;

public class AccountActivity extends BaseActivity {

    private ResultReceiver resultReceiver = null;
    private Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();
        // A pending application error is shown once and cleared, and the fields are not prefilled
        // here in that case. onStart fills them anyway each time the screen becomes visible.
        if (telepageApplication.hasErrorCode()) {
            showToast(telepageApplication.getErrorText(), Toast.LENGTH_LONG);
            telepageApplication.clearError();
        } else {
            setEditTextSettingsValue(R.id.userNameEditText, TelepageSettings.SettingsKey.USERNAME);
            setEditTextSettingsValue(R.id.passwordEditText, TelepageSettings.SettingsKey.PASSWORD);
            setEditTextSettingsValue(R.id.gatewayHostEditText, TelepageSettings.SettingsKey.GATEWAYHOST);
            showToast(getString(R.string.please_authenticate), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();
        // The forward is skipped when the referer is MessageActivity, so returning from that
        // screen shows this form instead of jumping straight back.
        if (!(telepageApplication.getReferer() == MessageActivity.class) && telepageApplication.isAuthenticated()) {
            // user has been authenticated
            Intent intent = new Intent(this, MessageActivity.class);
            startActivity(intent);
            return;
        }
        setEditTextSettingsValue(R.id.userNameEditText, TelepageSettings.SettingsKey.USERNAME);
        setEditTextSettingsValue(R.id.passwordEditText, TelepageSettings.SettingsKey.PASSWORD);
        setEditTextSettingsValue(R.id.gatewayHostEditText, TelepageSettings.SettingsKey.GATEWAYHOST);
        setDefaultPadding(R.id.userNameEditText);
        setDefaultPadding(R.id.passwordEditText);
        setDefaultPadding(R.id.gatewayHostEditText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has a View parameter, the signature of a click handler.
     */
    public void authenticate(View view) {
        hideToast();
        Logger.logInfo("authenticate called");
        TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();
        TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();
        MapBean settingsValues = telepageSettings.getSettingsValues();
        String gatewayHost = getEditTextValue(R.id.gatewayHostEditText, getString(R.string.you_need_to_enter_a_gateway_host));
        String password = getEditTextValue(R.id.passwordEditText, getString(R.string.you_need_to_enter_a_password));
        String userName = getEditTextValue(R.id.userNameEditText, getString(R.string.you_need_to_enter_a_username));

        // The values are written into the settings before validation, so empty or zero entries are
        // saved too. The checks below only stop the request.
        settingsValues.setAttribute(TelepageSettings.SettingsKey.USERNAME.getKey(), userName);
        settingsValues.setAttribute(TelepageSettings.SettingsKey.PASSWORD.getKey(), password);
        settingsValues.setAttribute(TelepageSettings.SettingsKey.GATEWAYHOST.getKey(), gatewayHost);
        // The default port is used only when no port has been stored yet.
        settingsValues.setAttributeIfNotSet(TelepageSettings.SettingsKey.GATEWAYPORT.getKey(), String.valueOf(TelepageConstants.GATEWAY_PORT));

        telepageSettings.setSettingsValues(settingsValues);
        // An empty-or-zero field ends the method before the button is disabled or a request
        // starts.
        if (StringUtil.isEmptyOrZero(userName)) return;
        if (StringUtil.isEmptyOrZero(password)) return;
        if (StringUtil.isEmptyOrZero(gatewayHost)) return;

        Button buttonLogin = (Button) findViewById(R.id.authButton);
        // The button is disabled while the request runs and re-enabled when its answer comes.
        buttonLogin.setEnabled(false);
        startProgressDialog(getString(R.string.user_authentication), getString(R.string.user_authentication_in_progress));
        telepageApplication.authenticate(userName, password, new AuthenticateAsyncResponse());
    }


    public class AuthenticateAsyncResponse implements TelepageAsyncResponse {
        @Override
        public void processFinish(final MapBean resultBean) {
            // processFinish is called from the task's run method, so the view changes and the
            // dialog stop are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopProgressDialog();
                    TelepageApplication telepageApplication = (TelepageApplication) getApplicationContext();
                    // Success is judged from the application's authentication state, not from
                    // resultBean, which the tasks fill only with error entries.
                    if (telepageApplication.isAuthenticated()) {
                        telepageApplication.getCurrentContext().getTelepageSettings().setAuthStatus(TelepageSettings.AuthStatus.AUTHENTICATED);
                        // Enabled again, so this screen can log in again when it is come back to.
                        findViewById(R.id.authButton).setEnabled(true);
                        Intent intent = new Intent(AccountActivity.this, MessageActivity.class);
                        startActivity(intent);
                    } else {
                        // A missing errorCode reads as 0.
                        int errorCode = resultBean.getAttributeInt("errorCode", 0);
                        // The client failure code, which the tasks set for a ClientException such
                        // as an unreachable host, leaves the stored status as it was. Any other
                        // failure marks the user not authenticated.
                        if (errorCode != TelepageConstants.CLIENT_ERROR_CODE_FAILURE) {
                            telepageApplication.getCurrentContext().getTelepageSettings().setAuthStatus(TelepageSettings.AuthStatus.NOTAUTHENTICATED);
                        }

                        // login failed
                        String errorText = resultBean.getAttributeAsString("errorText", "");

                        // Codes that UCPMessage treats as authentication failures put the error
                        // text on both credential fields. Other errors are only shown as a toast.
                        if (UCPMessage.isAuthenticationFailure(errorCode)) {
                            EditText userNameEditText = (EditText) findViewById(R.id.userNameEditText);
                            EditText passwordEditText = (EditText) findViewById(R.id.passwordEditText);
                            userNameEditText.setError(errorText);
                            passwordEditText.setError(errorText);
                        }
                        showToast(errorText, Toast.LENGTH_LONG);
                        Button buttonLogin = (Button) findViewById(R.id.authButton);
                        // The button is enabled again, so the user can correct the entries and
                        // retry.
                        buttonLogin.setEnabled(true);
                    }
                }
            });
        }

    }
}
