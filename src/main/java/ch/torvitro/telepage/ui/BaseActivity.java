package ch.torvitro.telepage.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import ch.std.util.StringUtil;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageContext;
import ch.torvitro.telepage.context.TelepageSettings;

public class BaseActivity extends AppCompatActivity
{
  private Menu m_menu = null;

  private Toast m_toast = null;

  private ProgressDialog m_progressDialog = null;

  private boolean m_keyboardListenerAttached;

  /**
   * constructor.
   */
  public BaseActivity()
  {
    super();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Registers this instance with the application on every create, so the most recently created
    // activity replaces any earlier one.
    TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
    telepageApplication.setBaseActivity(this);
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    // A dialog from before the last stop is kept, so stopProgressDialog still dismisses it.
  }

  @Override
  protected void onResume()
  {
    super.onResume();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Every id passed to showMenuItem or hideMenuItem must exist in the inflated menu.
    m_menu = menu;
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.telepage_menu, menu);
    TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();

    // Enable Account
    showMenuItem(menu, R.id.accountMenuItem);
    if (telepageApplication.isAuthenticated())
    {
      showMenuItem(menu, R.id.messageMenuItem);
      showMenuItem(menu, R.id.contactsMenuItem);
    }
    else
    {
      hideMenuItem(menu, R.id.messageMenuItem);
      hideMenuItem(menu, R.id.contactsMenuItem);
    }
    showMenuItem(menu, R.id.settingsMenuItem);
    hideMenuItem(menu, R.id.resetHistoryMenuItem);

    // Exact class checks run after the defaults so they can override them; a subclass of
    // AccountActivity or MessageActivity would not match.
    if (getClass() == AccountActivity.class)
      hideMenuItem(menu, R.id.accountMenuItem);
    if ((getClass() == MessageActivity.class) && (telepageApplication.isAuthenticated()))
    {
      hideMenuItem(menu, R.id.messageMenuItem);
      showMenuItem(menu, R.id.resetHistoryMenuItem);
    }

    return (true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();

    Intent intent = null;
    switch (menuItem.getItemId())
    {
      case R.id.aboutMenuItem:
      {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        String DIALOG_TAG = "about_dialog";
        // Removes an about dialog still open under the same tag so two cannot stack; show()
        // commits the transaction.
        Fragment prevDialog = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prevDialog != null)
          fragmentTransaction.remove(prevDialog);
        fragmentTransaction.addToBackStack(null);

        AboutFragment.newInstance().show(fragmentTransaction, DIALOG_TAG);
      }
      return (true);

      case R.id.accountMenuItem:
      {
        // Records the calling activity class before navigating, so the target can know where it
        // came from.
        telepageApplication.setReferer(getClass());
        intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
      }
      return (true);

      case R.id.contactsMenuItem:
      {
        telepageApplication.setReferer(getClass());
        intent = new Intent(this, ContactActivity.class);
        startActivity(intent);
      }
      return (true);


      case R.id.messageMenuItem:
      {
        telepageApplication.setReferer(getClass());
        intent = new Intent(this, MessageActivity.class);
        startActivity(intent);
      }
      return (true);

      case R.id.resetHistoryMenuItem:
      {
        // Clears the message history at once, without a confirmation step.
        telepageApplication.getCurrentContext().getMessageHistory().clear();
        showToast(getString(R.string.message_history_cleared), Toast.LENGTH_LONG);
      }
      return (true);

      case R.id.settingsMenuItem:
      {
        telepageApplication.setReferer(getClass());
        intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
      }
      return (true);

      default:
      {
        return (super.onOptionsItemSelected(menuItem));
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    // Sends the whole task to the background instead of finishing, so this activity stays alive.
    moveTaskToBack(true);
  }

  /**
   * start a progress dialog (spinner)
   * @param title the title of the progress dialog (not shown)
   * @param message the message inside the progress dialog
   */
  public void startProgressDialog(String title, String message)
  {
    m_progressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);

    m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    m_progressDialog.setMessage(message);

    m_progressDialog.setIndeterminate(true);
    m_progressDialog.setCancelable(true);
    m_progressDialog.show();
  }

  /**
   * stop the progress dialog if one has been started.
   */
  public void stopProgressDialog()
  {
    if (m_progressDialog != null)
      m_progressDialog.dismiss();
  }

  /**
   * Shows a message as toast for a short time.
   * @param message the message to display
   */
  public void showToast(String message)
  {
    showToast(message, Toast.LENGTH_SHORT);
  }

  /**
   * Shows a message as toast.
   * @param message the message to display
   * @param duration the toast duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG)
   */
  public void showToast(String message, int duration)
  {
    TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
    // One toast is reused so a new message replaces the visible one instead of queueing. The
    // duration is only applied when the toast is created; later calls keep it until hideToast
    // resets it.
    if (m_toast == null)
      m_toast = Toast.makeText(telepageApplication, message, duration);
    else
      m_toast.setText(message);
    m_toast.setGravity(Gravity.TOP, 0, 0);
    m_toast.show();
  }

  /**
   * hide the toast before his timeout.
   */
  public void hideToast()
  {
    if (m_toast != null)
    {
      m_toast.cancel();
      // Dropping the instance makes the next showToast build a new toast with its own duration.
      m_toast = null;
    }
  }

  /**
   * Make a menu item visible (could be also a sub menu item).
   * @param menu the menu where the item is to show
   * @param itemID the id of the menu item
   */
  public void showMenuItem(Menu menu, int itemID)
  {
    // findItem returns null for an id not in this menu, which makes setVisible throw.
    MenuItem menuItem = menu.findItem(itemID);
    menuItem.setVisible(true);
  }

  /**
   * Make a menu item invisible (could be also a sub menu item).
   * @param menu the menu where the item is to hide
   * @param itemID the id of the menu item
   */
  public void hideMenuItem(Menu menu, int itemID)
  {
    MenuItem menuItem = menu.findItem(itemID);
    menuItem.setVisible(false);
  }

  /**
   * Adds a default padding to a view.
   * @param editTextID the resource id of the view.
   */
  public void setDefaultPadding(int editTextID)
  {
    View view = findViewById(editTextID);
    if (view != null)
      view.setPadding(10, 10, 10, 10);
  }

  /**
   * Get the value from the edit text.
   * @param editTextID the view id of the edit text view
   * @param errorMessage the message in case there is a validation error
   * @return the value of the edit text;
   * <i>null</i> in case of an empty value, in this case an error message will
   * be displayed too.
   */
  public String getEditTextValue(int editTextID, String errorMessage)
  {
    EditText editText = (EditText)findViewById(editTextID);
    // Returns null without any error when the view is missing. A null text only sets the field
    // error; an empty text also shows a long toast.
    if (editText == null)
      return (null);

    Editable editable = editText.getText();
    if (editable == null)
    {
      editText.setError(errorMessage);
      return (null);
    }

    String value = editable.toString();
    if (StringUtil.isEmpty(value) == true)
    {
      editText.setError(errorMessage);
      showToast(errorMessage, Toast.LENGTH_LONG);
      return (null);
    }
    return (value);
  }

  /**
   * Uses a settings value for an edit view.
   * @param editTextID the edittext view id
   * @param settingKey the key of the settings
   */
  public void setEditTextSettingsValue(int editTextID, TelepageSettings.SettingsKey settingKey)
  {
    TelepageSettings telepageSettings = TelepageContext.getCurrentContext().getTelepageSettings();

    Object value = telepageSettings.getSettingsValue(settingKey);
    // A missing setting is shown as an empty field; other values appear through toString().
    if (value == null)
      value = "";

    EditText editText = (EditText)findViewById(editTextID);
    if (editText != null)
      editText.setText(value.toString());
  }

  /**
   * Hook with no effect here; ContactActivity overrides it to reload its list.
   */
  public void refresh()
  {

  }
}
