/*
 * Decides where the app starts. When the stored settings hold both a username and a password, it
 * starts authentication and launches TelepageControlService with a result receiver; otherwise it
 * opens AccountActivity so the user can enter them. AuthenticateAsyncResponse takes the
 * authentication result on the UI thread. It opens MessageActivity when the application reports
 * itself authenticated; otherwise it shows the error text and opens a follow-up screen.
 * MainActivityResultReceiver lets the service restart this activity by sending result code 1 with
 * "MainActivity" under "startActivity".
 */
package ch.torvitro.telepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import ch.std.beans.MapBean;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.services.TelepageControlService;
import ch.torvitro.telepage.tasks.TelepageAsyncResponse;

public class MainActivity extends BaseActivity {
    
	/**
	 * Both fields are set only in the credentials branch of onCreate and stay null when
	 * AccountActivity is opened instead.
	 */
	private ResultReceiver resultReceiver = null;
	private Intent intent = null;		

    @Override
    protected void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
        TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();
        String username = telepageSettings.getUsername();
        String password = telepageSettings.getPassword();
        // Both credentials must be non-empty. If either one is missing, no authentication is tried
        // and no service is started.
        if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
            // Authentication runs asynchronously, and its outcome arrives later through
            // AuthenticateAsyncResponse.processFinish. The service is therefore started without
            // waiting for it.
            telepageApplication.authenticate(username, password, new AuthenticateAsyncResponse());
        	// With a null Handler, onReceiveResult is not posted to the main thread; it runs on
        	// the thread that delivers the result.
        	resultReceiver = new MainActivityResultReceiver(null);    	
        	intent = new Intent(this, TelepageControlService.class);
        	// The receiver travels to the service as a Parcelable extra under this key, so the
        	// service can report back to this activity.
        	intent.putExtra("baseActivityResultReceiver", resultReceiver);
        	startService(intent);        	        	
        } else {
           	Intent intent = new Intent(this, AccountActivity.class);
           	this.startActivity(intent);
        }
    }

	@Override
	protected void onStart() {
        super.onStart();               
	}

	public class AuthenticateAsyncResponse implements TelepageAsyncResponse {

		@Override
		public void processFinish( MapBean resultBean) {
			// UI aktualisieren....
			MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					MainActivity.this.stopProgressDialog(); // stop progress dialog

					final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
					// Success is read from the application's state, not from resultBean. The bean
					// only supplies errorText and errorCode, which default to "" and 0 when
					// absent.
					if (telepageApplication.isAuthenticated()) {
						Intent intent = new Intent(MainActivity.this, MessageActivity.class);
						MainActivity.this.startActivity(intent);    					
					}
					else {
						String errorText = resultBean.getAttributeAsString("errorText", "");
						MainActivity.this.showToast(errorText,Toast.LENGTH_LONG);

						// not authenticated
						final int errorCode = resultBean.getAttributeInt("errorCode", 0);
						if (errorCode ==  TelepageConstants.CLIENT_ERROR_CODE_FAILURE && telepageApplication.isAuthenticated()) {
							// still authenticated, go on to the messages
		                    Intent intent = new Intent(MainActivity.this, MessageActivity.class);
		                    MainActivity.this.startActivity(intent);							
						}
						else {
							// let the user enter the account settings
							Intent intent = new Intent(MainActivity.this, AccountActivity.class);
		                    MainActivity.this.startActivity(intent);
						}
					}

				}
			});
		}
	}
	
	class MainActivityResultReceiver extends ResultReceiver {
	    public MainActivityResultReceiver(Handler handler) {
	        super(handler);	        
	    }

	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData) {
	    	// Only result code 1 together with the "MainActivity" marker relaunches this activity.
	    	// Every other result goes to the base ResultReceiver.
	    	if (resultCode == 1 && "MainActivity".equals(resultData.getString("startActivity"))) {	    		
				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				startActivity(intent);												
	    	}
	    	else {
	    		super.onReceiveResult(resultCode, resultData);	    	
	    	}
	    }
	}
    
}
