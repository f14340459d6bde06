/*
 * Login screen. onCreate either shows and clears a pending application error, or starts
 * TelepageControlService with a result receiver and shows a logged-out toast. onStart jumps to
 * MessageActivity when already authenticated. login checks the username and password fields,
 * disables the login button, shows a progress dialog and calls authenticate. LoginAsyncResponse
 * then, on the UI thread, moves to MessageActivity or shows the error and re-enables the button.
 */
package ch.torvitro.telepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.services.TelepageControlService;
import ch.torvitro.telepage.tasks.TelepageAsyncResponse;

public class OldMainActivity extends BaseActivity {

	private ResultReceiver resultReceiver = null;
	private Intent intent = null;

	@Override
	protected void onCreate( final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		

		final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
		// The service is started only when no error is pending. A pending error is shown once and
		// cleared, so a later creation takes the service branch.
		if (telepageApplication.hasErrorCode()) {
			showToast(telepageApplication.getErrorText(),Toast.LENGTH_LONG);
			telepageApplication.clearError();
		}
		else {
			resultReceiver = new MainActivityResultReceiver(null);
			intent = new Intent(this, TelepageControlService.class);
			intent.putExtra("baseActivityResultReceiver", resultReceiver);
			startService(intent);
			// With a null Handler, the receiver's callback runs on the thread that delivers the
			// result, not on the main thread.
			showToast("You are logged out", Toast.LENGTH_SHORT);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
		// onStart runs on every return to the activity, so an authenticated user never stays on
		// the login form.
		if (telepageApplication.isAuthenticated()) {
			Intent intent = new Intent(OldMainActivity.this, MessageActivity.class);
			OldMainActivity.this.startActivity(intent);			
		}
		else {
		
			setDefaultPadding(R.id.userNameEditText);
	
			setDefaultPadding(R.id.passwordEditText);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The activity handles no menu items of its own; every item goes to the superclass.
		switch (item.getItemId()) {
		
		default:
			return super.onOptionsItemSelected(item);
		}  

		
		
	}	

	class MainActivityResultReceiver extends ResultReceiver {
	    public MainActivityResultReceiver(Handler handler) {
	        super(handler);	        
	    }

	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData) {
	    	// Same rule as in MainActivity, except that result code 1 with "MainActivity"
	    	// relaunches this activity.
	    	if (resultCode == 1 && "MainActivity".equals(resultData.getString("startActivity"))) {	    		
				Intent intent = new Intent(OldMainActivity.this, OldMainActivity.class);
				startActivity(intent);												
	    	}
	    	else {
	    		super.onReceiveResult(resultCode, resultData);	    	
	    	}
	    }
	}


	public void login(View view) {
		hideToast();		 
		Logger.logInfo("login called");
		final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
		final EditText userNameEditText = (EditText)findViewById(R.id.userNameEditText);
		final EditText passwordEditText = (EditText)findViewById(R.id.passwordEditText);

		String userName = userNameEditText.getText().toString();
		// The username is checked before the password, and only the first empty field is marked.
		if ( StringUtil.isEmptyOrZero(userName) ) {
			userNameEditText.setError("You need to enter a userName");
			showToast("You need to enter a userName");
			return;
		}
		String password = passwordEditText.getText().toString();
		if ( StringUtil.isEmptyOrZero(password) ) {
			passwordEditText.setError("You need to enter a password");
			showToast("You need to enter a password");
			return;			
		}
		
		// disable login button while the login is in progress
		Button loginButton = (Button)findViewById(R.id.loginButton);
		// The button is re-enabled only in the failure branch of LoginAsyncResponse. On success
		// the activity is left behind.
		loginButton.setEnabled(false);						
		
		startProgressDialog("User Login", "Login in progress...");
		// Authentication is asynchronous; the progress dialog is stopped when LoginAsyncResponse
		// runs.
		telepageApplication.authenticate(userName,password, new LoginAsyncResponse());
		
		
		
	}

	public class LoginAsyncResponse implements TelepageAsyncResponse {

		@Override
		public void processFinish( MapBean resultBean) {
			// UI aktualisieren....
			OldMainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					OldMainActivity.this.stopProgressDialog(); // stop progress dialog

					final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
					if (telepageApplication.isAuthenticated()) {
						Intent intent = new Intent(OldMainActivity.this, MessageActivity.class);
						OldMainActivity.this.startActivity(intent);    					
					}
					else {

						// When the keys are absent, errorCode defaults to 0 and errorText to "".
						final int errorCode = resultBean.getAttributeInt("errorCode", 0);
						final String errorText = resultBean.getAttributeAsString("errorText", "");

						// For authentication failures, the error text is set on both fields rather
						// than shown as a toast, since either field may be wrong.
						if ( UCPMessage.isAuthenticationFailure(errorCode) ) {
							final EditText userNameEditText = (EditText)findViewById(R.id.userNameEditText);
							final EditText passwordEditText = (EditText)findViewById(R.id.passwordEditText);

							userNameEditText.setError(errorText);
							passwordEditText.setError(errorText);
						}
						else {
							OldMainActivity.this.showToast(errorText,Toast.LENGTH_LONG);
						}

						Button loginButton = (Button)findViewById(R.id.loginButton);
						loginButton.setEnabled(true);						
					}

				}
			});
		}
	}

}
