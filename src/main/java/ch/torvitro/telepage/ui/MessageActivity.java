/*
 * Composes and sends a pager message. onCreate fills the receiver number and LEGI fields from
 * TelepageSettings and installs input filters that check each edit and refresh the application's
 * last-activity mark. send validates the fields, stores the receiver and LEGI in the settings, and
 * hands the text to TelepageApplication.send. SendAsyncResponse then reloads the history list,
 * saves the fields and may offer to save the receiver as a contact. setMessageLength ties the
 * counter, the clear icon and the send button to the current message length. The send button is
 * disabled during a send and enabled again by the confirmation dialog's no/cancel or when the
 * result arrives.
 */
package ch.torvitro.telepage.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCPPagerMessage;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageMessageHistory;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.tasks.TelepageAsyncResponse;
import ch.torvitro.telepage.ui.adapter.MessageHistoryArrayAdapter;
import ch.torvitro.telepage.ui.contacts.Contacts;

public class MessageActivity extends BaseActivity {

	/**
	 * This adapter is rebound with setMapBeans and notifyDataSetChanged after the history is
	 * cleared and after a successful send.
	 */
	private MessageHistoryArrayAdapter messageHistoryArrayAdapter = null;
	private ListView messageHistoryListView = null;
	private EditText messageEditText = null;
	/**
	 * Holds the message field's four compound drawables (left, top, right, bottom) as the layout
	 * defines them. setMessageLength restores them and the touch listener uses index 2; both
	 * dereference this array, so it must be filled before either runs.
	 */
	private Drawable[] messageDrawables = null;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);		

		// The toast appears every time the activity is created, including on recreation.
		showToast(getString(R.string.you_are_authenticated),Toast.LENGTH_SHORT);
		final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
		final TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();
		final TelepageMessageHistory messageHistory = telepageApplication.getCurrentContext().getMessageHistory();


		messageHistoryListView = (ListView)findViewById(R.id.messageHistoryListView);
		messageHistoryListView.setItemsCanFocus(true);
		messageHistoryListView.setClickable(true);
		// Tapping a history item only moves the focus and hides the keyboard (see
		// MessageHistoryListener).
		messageHistoryListView.setOnItemClickListener(new MessageHistoryListener());

		// The adapter is built on the history list as it is now. Later changes show up only
		// through setMapBeans and notifyDataSetChanged.
		messageHistoryArrayAdapter = new MessageHistoryArrayAdapter(this,messageHistory.getMessageHistoryList());
		messageHistoryListView.setAdapter(messageHistoryArrayAdapter);

		// receiver number accepts digits only
		EditText receiverNumberEditText = (EditText)findViewById(R.id.receiverNumberEditText);
		// InputFilter contract: returning null accepts the inserted text, and returning "" drops
		// the whole inserted range. For example, pasting "12a" drops all three characters, not
		// just the letter.
		receiverNumberEditText.setFilters(new InputFilter[] { new InputFilter() {
		    public CharSequence filter(CharSequence source,
		            int start,
		            int end,
		            Spanned dest,
		            int dstart,
		            int dend)
		    {		        
		        // Every edit, deletions included, counts as user activity. A deletion has start ==
		        // end, so the digit loop does not run and null is returned.
		        telepageApplication.setLastActivity();
		        for(int i = start;i < end;i++)
		        {
		            if(source.charAt(i) < '0' || source.charAt(i) > '9')
		            {
		            	showToast(getString(R.string.only_digits_allowed));
		                return "";
		            }
		        }
		        return null;
		    }
		} });		
		
		// The LEGI field accepts digits only, up to four characters in total.
		EditText legiEditText = (EditText)findViewById(R.id.legiEditText);
		legiEditText.setFilters(new InputFilter[] { new InputFilter() {
		    public CharSequence filter(CharSequence source,
		            int start,
		            int end,
		            Spanned dest,
		            int dstart,
		            int dend)
		    {		        
		        telepageApplication.setLastActivity();
		        // An edit that would leave more than four characters is rejected; deletions and
		        // replacements within four go through.
		        if (dest.length() - (dend - dstart) + (end - start) > 4) {
		        	// Example: pasting "45" after "123" gives 3 - 0 + 2 = 5, which is over four,
		        	// so the paste is dropped. Replacing one character of "1234" gives 4 - 1 + 1 =
		        	// 4, which passes.
		        	showToast(getString(R.string.only_4_digits_allowed));
		            return "";
		        }

		        // The length check runs first, so an over-long paste of letters reports the
		        // four-digit message rather than the digits-only one.
		        for(int i = start;i < end;i++)
		        {
		            if(source.charAt(i) < '0' || source.charAt(i) > '9')
		            {
		            	showToast(getString(R.string.only_digits_allowed));
		                return "";
		            }
		        }
		        return null;
		    }
		} });
		
		// setText passes the stored value through the filters installed above. A stored value with
		// a non-digit, or a LEGI longer than four characters, is therefore dropped and leaves the
		// field empty.
		String receiverNumber = telepageSettings.getReceiverNumber();
		if (receiverNumberEditText != null) {
			receiverNumberEditText.setText(receiverNumber);
		}

		String legi = telepageSettings.getLEGI();
		if (legiEditText != null) {
			legiEditText.setText(legi);
		}

		messageEditText  = (EditText)findViewById(R.id.messageEditText);
		
		if (StringUtil.isNotEmpty(receiverNumberEditText.getText().toString())) {
			messageEditText.requestFocus();		
		}

		// This request comes after the message field's request, so the list holds the focus at the
		// end of onCreate.
		messageHistoryListView.requestFocus();
		
		// The drawables are captured before being cleared. The clear icon stays hidden until
		// setMessageLength sees a non-empty message and puts them back.
		messageDrawables = messageEditText.getCompoundDrawables();
		messageEditText.setCompoundDrawables(null, null, null, null);

		// touching the right drawable clears the message
		messageEditText.setOnTouchListener(new View.OnTouchListener() {
	        // The listener reacts only on ACTION_UP. A null right drawable means the message is
	        // empty and there is no icon to hit.
	        public boolean onTouch(View v, MotionEvent event) {
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	                if (messageEditText.getCompoundDrawables()[2] == null) {
	                    return false;
	                }
	                // The touch x is measured from the view's left edge, so only the rightmost
	                // strip as wide as the icon clears the text. Example: width 600 and icon width
	                // 48 clear for x >= 552. setText("") runs the message filter with an empty
	                // source, which calls setMessageLength(0) and hides the icon again.
	                if (event.getX() >= (messageEditText.getWidth() - messageDrawables[2].getBounds().width())) {
	                	messageEditText.setText("");
	                }
	            }
	            // The listener always returns false, so the EditText still handles the touch
	            // itself (cursor placement, keyboard).
	            return false;
	        }
	    });		
		
		messageEditText.setFilters(new InputFilter[] { new InputFilter() {
    	    public CharSequence filter(CharSequence source,
    	            int start,
    	            int end,
    	            Spanned dest,
    	            int dstart,
    	            int dend)
    	    {		        
    	    	telepageApplication.setLastActivity();
    	    	
    	    	// In numeric mode, a single character rejected by UCPPagerMessage.isValidNumeric
    	    	// drops the whole insertion. Toggling the mode does not re-check text already
    	    	// typed.
    	    	if (telepageSettings.isNumeric()) {
	    	        for(int i = start;i < end;i++)
	    	        {
	    	            if (!UCPPagerMessage.isValidNumeric(source.charAt(i)))
	    	            {
	    	            	showToast(getString(R.string.only_numerics_allowed));
	    	                return "";
	    	            }
	    	        }
    	    	}
    	        // cut the input at the first control character other than CR and LF
    	        for(int i = start;i < end;i++)
    	        {
    	        	// Example: pasting "ab", then a bell character, then "cd" keeps only "ab". A
    	        	// tab (9) is cut as well; only CR (13) and LF (10) pass.
    	        	char c = source.charAt(i); 
    	            if (c < 32 && c != 13 && c != 10)
    	            {
    	                return source.subSequence(start, i).toString();
    	            }
    	        }
    	        
    	        // The length after the edit: the text less the replaced range plus the inserted
    	        // part. An edit that would pass 160 characters is refused.
    	        int length = dest.length() - (dend - dstart) + (end - start);
    	        if (length > TelepageConstants.MAX_CHAR_LENGTH) {
    	        	showToast(getString(R.string.max_char_limit) + " " + TelepageConstants.MAX_CHAR_LENGTH + " " + getString(R.string.reached));
    	            return "";
    	        }
    	        // Example: appending one character to a 10-character message gives 11, so the
    	        // counter shows 149 left.
    	        setMessageLength(length);
    	        return null;
    	    }
    	} });
		
		
	}

    /**
     * Runs each time the activity becomes visible. The receiver and LEGI fields are reset from the
     * settings, which overwrites any unsaved edits in them. The message text is kept, and its
     * counter is recomputed.
     */
    @Override    
    protected void onStart() {
        super.onStart();
        
        
        EditText receiverNumberEditText = (EditText)findViewById(R.id.receiverNumberEditText);
        EditText legiEditText = (EditText)findViewById(R.id.legiEditText);
        EditText messageEditText = (EditText)findViewById(R.id.messageEditText);
        
        final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
        final TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();
        String receiverNumber = telepageSettings.getReceiverNumber();

        if (receiverNumberEditText != null) {
        	receiverNumberEditText.setText(receiverNumber);
        }
        String legi = telepageSettings.getLEGI();
        if (legiEditText != null) {
            legiEditText.setText(legi);
        }
        String messageText = messageEditText.getText().toString();
        if (messageText != null) {
        	setMessageLength(messageText.length());
        } else {
          	setMessageLength(0);
        }

        setDefaultPadding(R.id.receiverNumberEditText);       
        setDefaultPadding(R.id.legiEditText);
        setDefaultPadding(R.id.messageEditText);

        
        // A checked toggle means alphanumeric mode; toggleNumeric applies the same mapping when
        // the user flips it.
        ToggleButton toggleButton = (ToggleButton)findViewById(R.id.toggleNumeric);
        if (telepageSettings.isAlphanumeric()) {
        	toggleButton.setChecked(true);
        } else {
        	toggleButton.setChecked(false);
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();

		// Only the reset-history item is handled here and returns true. Every other item goes to
		// the superclass.
		switch (item.getItemId()) {
		case R.id.resetHistoryMenuItem:
			TelepageMessageHistory messageHistory = telepageApplication.getCurrentContext().getMessageHistory();	 
			messageHistory.clear();
			showToast("Message History cleared", Toast.LENGTH_LONG);
		    // After clearing, the adapter is rebound to the history's current list so the emptied
		    // history shows at once.
		    this.messageHistoryArrayAdapter.setMapBeans(  messageHistory.getMessageHistoryList() );
			messageHistoryArrayAdapter.notifyDataSetChanged();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}  



		return true;

	}	
	


	/**
	 * A tap on a history item copies nothing into the fields. It only takes the focus off the
	 * inputs and closes the keyboard.
	 */
	private class MessageHistoryListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {			
            // request focus and remove the keyboard
            requestMessageHistoryFocus();
            messageHistoryListView.requestFocus();
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(messageHistoryListView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}    	
    }
	
	
	/**
	 * Called by the message filter with the length after the edit, and by onStart. For length 0 or
	 * less, it shows the maximum-length text, hides the clear icon, and dims the send button to
	 * half opacity while making it unclickable. Otherwise it shows the remaining characters,
	 * restores the icons, and makes the button fully visible and clickable.
	 */
	public void setMessageLength(int length) {
		TextView messageMaxLengthTextView = (TextView)findViewById(R.id.messageMaxLengthTextView);
		ImageButton sendImageButton = (ImageButton)findViewById(R.id.sendButton);
		if (length <= 0) {
			messageMaxLengthTextView.setText(getResources().getText(R.string.max_160_chars));
			
			messageEditText.setCompoundDrawables(null, null, null, null);
			
			sendImageButton.setAlpha(0.5f);
			sendImageButton.setClickable(false);
		} else {
			messageMaxLengthTextView.setText("(" + (TelepageConstants.MAX_CHAR_LENGTH - length) + " " + getString(R.string.chars_left) + ")");
			
			messageEditText.setCompoundDrawables(null, null, null, null);
			// Restores the drawables saved in onCreate, so the clear icon appears only while the
			// message is non-empty.
			messageEditText.setCompoundDrawables(messageDrawables[0], messageDrawables[1], messageDrawables[2], messageDrawables[3]);
			
			sendImageButton.setAlpha(1f);
			sendImageButton.setClickable(true);
		}

	}
	
	/**
	 * Reads the field at call time. SendAsyncResponse calls it when the result arrives, so the
	 * value saved is whatever the field holds then.
	 */
	public String getReceiverNumber() {
		EditText receiverNumberEditText = (EditText)findViewById(R.id.receiverNumberEditText);
		return receiverNumberEditText.getText().toString();
	}

	public String getLEGI() {
		EditText legiEditText = (EditText)findViewById(R.id.legiEditText);
		return legiEditText.getText().toString();		
	}

	/**
	 * Invoked with the toggle view itself. Only the settings mode changes; the message filter
	 * reads it on the next edit.
	 */
	public void toggleNumeric(View view) {
		final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
		TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();
    	ToggleButton numericToggleButton = (ToggleButton)view;
    	if (numericToggleButton.isChecked()) {
    		telepageSettings.setAlphanumeric();
    	}
    	else {
    		telepageSettings.setNumeric();
    	}
	}
	
	
	/**
	 * Checks run in order: login state, receiver number, LEGI, then message. The first failure
	 * marks the field, shows a toast and returns before the button is disabled.
	 */
	public void send(View view) {
		hideToast();
		Logger.logInfo("send called");

		final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
		final TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();
		MapBean settingsValues = telepageSettings.getSettingsValues();

		// Without a login the user is sent to MainActivity, which authenticates again with the
		// stored credentials or opens the account screen.
		if (!telepageApplication.isAuthenticated()) {
			Logger.logInfo("send, you are not logged on");
			Intent intent = new Intent(MessageActivity.this, MainActivity.class);
            MessageActivity.this.startActivity(intent);
			return;
		}
		
		telepageApplication.setLastActivity();
		
		final EditText receiverNumberEditText = (EditText)findViewById(R.id.receiverNumberEditText);
		final EditText legiEditText = (EditText)findViewById(R.id.legiEditText);
		final EditText messageEditText = (EditText)findViewById(R.id.messageEditText);

		String receiverNumber = receiverNumberEditText.getText().toString();
		if ( StringUtil.isEmptyOrZero(receiverNumber) ) {
			final String errorMessage = getString(R.string.you_need_to_enter_a_receiver_number);
			receiverNumberEditText.setError(errorMessage);
			showToast(errorMessage);
			return;
		}
		settingsValues.setAttribute(TelepageSettings.SettingsKey.RECEIVERNUMBER.getKey(), receiverNumber);
		
		String legi = legiEditText.getText().toString();
        try {
			// The validator signals an invalid LEGI by throwing. The exception's message becomes
			// the field error and the toast text.
			telepageApplication.getCurrentContext().getTelepageValidatorFactory().validate(TelepageSettings.SettingsKey.LEGI.getKey(), legi);
        } 
        catch( Exception exception ) {
			final String errorMessage = exception.getMessage();
			legiEditText.setError(errorMessage);
			showToast(errorMessage);
			return;        	
        }
       	settingsValues.setAttribute(TelepageSettings.SettingsKey.LEGI.getKey(), legi);
        
        // The settings are handed back before the message is checked, so an empty message still
        // leaves the entered receiver and LEGI in the settings.
        telepageApplication.getCurrentContext().getTelepageSettings().setSettingsValues(settingsValues);

		final String message = messageEditText.getText().toString();
		if ( StringUtil.isEmptyOrZero(message) ) {
			final String errorMessage = getString(R.string.you_need_to_enter_a_message);
			messageEditText.setError(errorMessage);
			showToast(errorMessage);
			return;
		}		

		final ImageButton sendButton = (ImageButton)findViewById(R.id.sendButton);
		// Disabled here and re-enabled by the dialog's "no" button, its cancel, or when
		// SendAsyncResponse finishes.
		sendButton.setEnabled(false);
		
		// ask for confirmation if this message has already been sent
		TelepageMessageHistory messageHistory = telepageApplication.getCurrentContext().getMessageHistory();
		// Only the message text is passed to contains. The same text sent to a different receiver
		// therefore also asks for confirmation.
		if (messageHistory.contains(message)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			 // set title
			alertDialogBuilder.setTitle(R.string.same_message_confirmation);
 
			// set dialog message
			alertDialogBuilder
				.setMessage(R.string.send_this_message_again)
				.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
					// Confirming starts the send. The button stays disabled until
					// SendAsyncResponse runs.
					public void onClick(DialogInterface dialog,int id) {
						startProgressDialog("Message", getString(R.string.send_in_progress));
						telepageApplication.send(receiverNumber,legi,message, new SendAsyncResponse());						
					}
				})
				.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// re-enable the send button
						sendButton.setEnabled(true);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// dismissed by back or a touch outside: re-enable the send button
						sendButton.setEnabled(true);
					}
				});
 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
 
				// show it
				alertDialog.show();
		}
		else 
		{
			// A new message is sent without asking. The progress dialog is stopped in
			// SendAsyncResponse.
			startProgressDialog("Message", getString(R.string.send_in_progress));
			telepageApplication.send(receiverNumber,legi,message, new SendAsyncResponse());
		}
				
	}

	/**
	 * Here you actually navigate to the ContactActivity, 
	 * @param view
	 */
	public void contact(View view) {
		hideToast();		 
		Logger.logInfo("contact called");

		final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
		telepageApplication.setReferer(getClass()); // remember the calling activity
	
		Intent intent = new Intent(MessageActivity.this, ContactActivity.class);
        MessageActivity.this.startActivity(intent);
	}
	  
	/**
	 * Handles the send result on the UI thread. It closes the progress dialog and reports an error
	 * or success. It re-enables the send button at the end, unless the login was lost, in which
	 * case it returns early to MainActivity.
	 */
	public class SendAsyncResponse implements TelepageAsyncResponse {
		@Override
		public void processFinish( MapBean resultBean) {

			// UI aktualisieren....
			MessageActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					MessageActivity.this.stopProgressDialog(); // stop progress dialog
					final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
					final TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();					
					if (!telepageApplication.isAuthenticated()) {
						Logger.logInfo("send, you are not logged on");
						Intent intent = new Intent(MessageActivity.this, MainActivity.class);
			            MessageActivity.this.startActivity(intent);
						return;
					}					
					// A non-zero errorCode means failure. A bean without the key defaults to 0 and
					// is treated as success.
					final int errorCode = resultBean.getAttributeInt("errorCode", 0);
					final String errorText = resultBean.getAttributeAsString("errorText", "");
					if (errorCode != 0) {						
						MessageActivity.this.showToast(errorText, Toast.LENGTH_LONG);
					}
					else {
						MessageActivity.this.showToast(getString(R.string.message_successfully_sent), Toast.LENGTH_LONG);
                        // After success, the receiver and LEGI are read from the fields at this
                        // moment and stored in the settings.
                        telepageSettings.setReceiverNumber(getReceiverNumber());
                        telepageSettings.setLEGI(getLEGI());
                        TelepageMessageHistory messageHistory = telepageApplication.getCurrentContext().getMessageHistory();	                        
                        
                        // The list is reloaded from the application's history rather than appended
                        // to here.
                        MessageActivity.this.messageHistoryArrayAdapter.setMapBeans(  messageHistory.getMessageHistoryList() );
                        MessageActivity.this.messageHistoryArrayAdapter.notifyDataSetChanged();
                        requestMessageHistoryFocus();
						
						// check now if you already have this contact in the address book 
						if (new Contacts(MessageActivity.this).isTelepageSettingsContact() == false) {
						    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MessageActivity.this);							 
							// set title
							alertDialogBuilder.setTitle(R.string.save_as_contact);							 
							// set dialog message
							alertDialogBuilder
								.setMessage(getString(R.string.save) + " " + getReceiverNumber() + " " + getString(R.string.as_contact))
								.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										// The referer and the create-contact flag are set before
										// ContactActivity starts, so that activity can see them.
										telepageApplication.setReferer(MessageActivity.this.getClass()); // remember the calling activity
										telepageApplication.setCreateContact(true);		
										Intent intent = new Intent(MessageActivity.this, ContactActivity.class);
								        MessageActivity.this.startActivity(intent);
									}
								})
								.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										// just close the dialog
									}
								});
				 
								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder.create();
				 
								// show it
								alertDialog.show();
							}

					}		        										
					
					// Reached after both error and success, so a failed send can be retried.
					ImageButton sendButton = (ImageButton)findViewById(R.id.sendButton);
					sendButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Called after a successful send and on history taps.
	 */
	public void requestMessageHistoryFocus() {
		// Focus moves to the list first; the list's window token hides the keyboard, also when no
		// view holds the focus.
		messageHistoryListView.requestFocus();

	    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        inputManager.hideSoftInputFromWindow(messageHistoryListView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
