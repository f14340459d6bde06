/*
 * Shows the saved contacts and switches one screen between three states by toggling view
 * visibility: the list (or an empty-list message), a form for a new contact, and the same form for
 * editing one. The number field accepts only digits, and the legi field accepts at most four
 * digits. Save, update and delete each build a new MapBean from the form fields and pass it to
 * ContactArrayAdapter. Choosing a contact writes its number and legi into the current
 * TelepageSettings and closes the screen. currentEditContact is set only by editContact, so
 * updateContact and deleteContact act only after editContact has run.
 */
package ch.torvitro.telepage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.std.beans.MapBean;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageContext;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.ui.adapter.ContactArrayAdapter;
import ch.torvitro.telepage.ui.contacts.Contacts;

public class ContactActivity extends BaseActivity
{
  public final int PICK_CONTACT = 2015;

  private ListView contactListView;

  private TextView emptyContactTextView;

  /**
   * Container of the whole form; contactSaveLayout and contactEditLayout inside it are shown one
   * at a time to tell new-contact mode from edit mode.
   */
  private View contactNewLayout;

  private View contactSaveLayout;

  private View contactEditLayout;

  private Button contactNewButton;

  private Button contactListButton;

  private Button contactUpdateButton;

  private Button contactSaveButton;

  private Button contactDeleteButton;

  /** the display name edit field. */
  private EditText displayNameEditText;
  /** the receiver number edit field. */
  private EditText receiverNumberEditText;
  /** the legi edit field. */
  private EditText legiEditText;

  private Menu menu;

  private ContactArrayAdapter contactArrayAdapter;

  /**
   * Contact last opened by editContact; its id, contactID and name parts are copied into update
   * and delete requests. It is never reset, so it still points at that contact after the list is
   * shown again.
   */
  private MapBean currentEditContact;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_contact);

    // Shown on every creation of the activity, including recreation.
    showToast(getString(R.string.you_are_authenticated), Toast.LENGTH_SHORT);

    contactListView = (ListView) findViewById(R.id.contactListView);
    contactListView.setItemsCanFocus(true);
    contactListView.setClickable(true);
    // ContactListener only hides the keyboard; it neither opens nor chooses a contact.
    contactListView.setOnItemClickListener(new ContactListener());

    emptyContactTextView = (TextView) findViewById(R.id.contactEmptyTextView);
    contactNewLayout = findViewById(R.id.contactNewLayout);
    contactSaveLayout = findViewById(R.id.contactSaveLayout);
    contactEditLayout = findViewById(R.id.contactEditLayout);
    contactNewButton = (Button) findViewById(R.id.contactNewButton);
    contactListButton = (Button) findViewById(R.id.contactListButton);

    // Must exist before the isEmpty check below, which picks the initial layout.
    contactArrayAdapter = new ContactArrayAdapter(this);

    contactListView.setAdapter(contactArrayAdapter);

    // Declared final because both anonymous input filters below capture it.
    final TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
    final TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();

    setDefaultPadding(R.id.displayNameEditText);
    setDefaultPadding(R.id.receiverNumberEditText);
    setDefaultPadding(R.id.legiEditText);
    displayNameEditText = (EditText)findViewById(R.id.displayNameEditText);
    // receiver number
    receiverNumberEditText = (EditText)findViewById(R.id.receiverNumberEditText);
    // Under the InputFilter contract, returning "" drops the whole inserted range and returning
    // null keeps it unchanged. Each edit also reports activity to the application before it is
    // checked.
    InputFilter digitFilter = new InputFilter()
    {
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
      {
        telepageApplication.setLastActivity();

        Character numberCharacter;
        // Any non-digit rejects the entire insert: pasting "12a4" inserts nothing and shows the
        // toast, rather than keeping "124".
        for (int index = start; index < end; ++index)
        {
          numberCharacter = source.charAt(index);
          if ((numberCharacter < '0') || (numberCharacter > '9'))
          {
            showToast(getString(R.string.only_digits_allowed));
            return ("");
          }
        }
        return (null);
      }
    };
    // setFilters replaces any filters already on the field, so this digit check is its only input
    // filter.
    receiverNumberEditText.setFilters(new InputFilter[]{digitFilter});

    legiEditText = (EditText)findViewById(R.id.legiEditText);
    // legi
    digitFilter = new InputFilter()
    {
      // Same digit rule as the number field, plus a length limit that is checked first, so an
      // over-long paste containing letters shows the four-digit toast.
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
      {
        telepageApplication.setLastActivity();

        // at max 4 digits after the edit
        if (dest.length() - (dend - dstart) + (end - start) > 4)
        {
          // The length after the edit is the old length minus the replaced span plus the inserted
          // span. With "123" present, typing "45" at the end gives 3 - 0 + 2 = 5, so both
          // characters are dropped. Replacing the "3" with "9" gives 3 - 1 + 1 = 3, which is
          // accepted.
          showToast(getString(R.string.only_4_digits_allowed));
          return ("");
        }

        Character numberCharacter;
        for (int index = start; index < end; ++index)
        {
          numberCharacter = source.charAt(index);
          if ((numberCharacter < '0') || (numberCharacter > '9'))
          {
            showToast(getString(R.string.only_digits_allowed));
            return ("");
          }
        }
        return (null);
      }
    };
    legiEditText.setFilters( new InputFilter[]{ digitFilter });

    // Both branches hide the form and offer the New button; they differ only in showing the list
    // or the empty text, the same choice listContacts makes.
    if (contactArrayAdapter.isEmpty())
    {
      contactListView.setVisibility(View.GONE);
      emptyContactTextView.setVisibility(View.VISIBLE);
      contactNewLayout.setVisibility(View.GONE);
      contactNewButton.setVisibility(View.VISIBLE);
      contactListButton.setVisibility(View.GONE);
    }
    else
    {
      contactListView.setVisibility(View.VISIBLE);
      emptyContactTextView.setVisibility(View.GONE);
      contactNewLayout.setVisibility(View.GONE);
      contactNewButton.setVisibility(View.VISIBLE);
      contactListButton.setVisibility(View.GONE);
    }

    // One-time flag, cleared before use so that a later recreation does not reopen the form. The
    // number and legi from the settings are loaded first, and createContact only fills fields that
    // are still empty, so these values stay.
    if (telepageApplication.isCreateContact())
    {
      telepageApplication.setCreateContact(false);
      String receiverNumber = telepageSettings.getReceiverNumber();
      receiverNumberEditText.setText(receiverNumber);
      String legi = telepageSettings.getLEGI();
      legiEditText.setText(legi);

      createContact(null);
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    setDefaultPadding(R.id.contactSearchEditText);
    final EditText contactSearchEditText = (EditText)findViewById(R.id.contactSearchEditText);
    // Focusing the search field returns the screen to list mode and leaves any open form, without
    // clearing its fields.
    contactSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus)
      {
        if (hasFocus == true)
        {
          listContacts(null);
        }
      }
    });

    contactSearchEditText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // listContacts switches to list mode first. The new filter text is then applied, and
        // visibility is checked again because the filter can leave the adapter empty even when
        // contacts exist.
        listContacts(null);
        contactArrayAdapter.setContactFilter(contactSearchEditText.getText().toString());
        if (contactArrayAdapter.isEmpty())
        {
          contactListView.setVisibility(View.GONE);
          emptyContactTextView.setVisibility(View.VISIBLE);
        }
        else
        {
          contactListView.setVisibility(View.VISIBLE);
          emptyContactTextView.setVisibility(View.GONE);
        }
      }

      @Override
      public void afterTextChanged(Editable s)
      {

      }
    });
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  public void onBackPressed()
  {
    // Overrides BaseActivity, which moves the whole task to the back, so that Back only closes
    // this screen.
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Uses its own menu resource, which must contain accountMenuItem, messageMenuItem and
    // contactsMenuItem, because showMenuItem and hideMenuItem call setVisible on the result of
    // findItem.
    this.menu = menu;
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.telepage_contacts_menu, menu);
    TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();

    // Enable Account
    showMenuItem(menu, R.id.accountMenuItem);
    if (telepageApplication.isAuthenticated())
    {
      showMenuItem(menu, R.id.messageMenuItem);
    }
    else
    {
      hideMenuItem(menu, R.id.messageMenuItem);
    }

    showMenuItem(menu, R.id.contactsMenuItem);

    return (true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    // Only the back item is handled here; all other items go to BaseActivity, which records this
    // class as referer and starts the target activity.
    switch (menuItem.getItemId())
    {
      case R.id.backMenuItem:
      {
        finish();
      }
      return (true);

      default:
      {
        return (super.onOptionsItemSelected(menuItem));
      }
    }
  }

  /**
   * Moves focus to the list before hiding the keyboard with the list's window token, which is
   * there also when no view holds the focus.
   */
  public void requestContactFocus()
  {
    contactListView.requestFocus();
    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(contactListView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  @Override
  public void refresh()
  {
    // Reloads the adapter's data before recomputing the layout, so the list-versus-empty choice
    // reflects the reloaded contacts.
    contactArrayAdapter.reloadContacts();
    listContacts(null);
  }

  /**
   * Passing null keeps the keyboard as it is, as the search listeners need; a non-null view also
   * hides the keyboard.
   */
  public void listContacts(View button)
  {
    contactNewButton.setVisibility(View.VISIBLE);
    contactListButton.setVisibility(View.GONE);
    if (contactArrayAdapter.isEmpty())
    {
      contactListView.setVisibility(View.GONE);
      emptyContactTextView.setVisibility(View.VISIBLE);
      contactNewLayout.setVisibility(View.GONE);
    }
    else
    {
      contactListView.setVisibility(View.VISIBLE);
      emptyContactTextView.setVisibility(View.GONE);
      contactNewLayout.setVisibility(View.GONE);
    }

    // to avoid keyboard popping up
    if (button != null)
      requestContactFocus();
  }

  /**
   * Opens the form in new-contact mode without clearing the display name. The number and legi are
   * filled from the settings only when their fields are empty, so values typed earlier are kept.
   */
  public void createContact(View button)
  {
    contactNewButton.setVisibility(View.GONE);
    contactListButton.setVisibility(View.VISIBLE);
    contactListView.setVisibility(View.GONE);
    emptyContactTextView.setVisibility(View.GONE);

    contactNewLayout.setVisibility(View.VISIBLE);
    contactSaveLayout.setVisibility(View.VISIBLE);
    contactEditLayout.setVisibility(View.GONE);

    TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
    TelepageContext telepageContext = telepageApplication.getCurrentContext();
    TelepageSettings telepageSettings = telepageContext.getTelepageSettings();
    String receiverNumber = receiverNumberEditText.getText().toString();
    if (StringUtil.isEmpty(legiEditText.getText().toString()) == true)
    {
      String legi = telepageSettings.getLEGI();
      legiEditText.setText(legi);
    }
    if (StringUtil.isEmpty(receiverNumber) == true)
    {
      receiverNumber = telepageSettings.getReceiverNumber();
      receiverNumberEditText.setText(receiverNumber);
    }
    displayNameEditText.requestFocus();
  }

  /**
   * The view's tag must hold the contact MapBean. If the contact has no phoneLabel, the legi field
   * keeps whatever text it had before.
   */
  public void editContact(View editButton)
  {
    contactNewButton.setVisibility(View.GONE);
    contactListButton.setVisibility(View.VISIBLE);
    contactListView.setVisibility(View.GONE);
    emptyContactTextView.setVisibility(View.GONE);

    contactNewLayout.setVisibility(View.VISIBLE);
    contactSaveLayout.setVisibility(View.GONE);
    contactEditLayout.setVisibility(View.VISIBLE);

    MapBean contact = (MapBean)editButton.getTag();
    currentEditContact = contact;
    String displayName = contact.getAttributeAsString("displayName", "");
    displayNameEditText.setText(displayName);
    String receiverNumber = contact.getAttributeAsString("phoneNumber", "");
    receiverNumberEditText.setText(receiverNumber);
    Contacts.PhoneLabel phoneLabel = (Contacts.PhoneLabel)contact.getAttribute("phoneLabel");
    if (phoneLabel != null)
    {
      String legi = phoneLabel.getLegi();
      legiEditText.setText(legi);
    }
    displayNameEditText.requestFocus();
  }


  public void resetContact(View button)
  {
    displayNameEditText.setText("");
    receiverNumberEditText.setText("");
    legiEditText.setText("");
  }

  /**
   * Checks run in this order: display name, then number; the legi may be empty. On a failed check
   * or a duplicate name the method returns early and the form stays open for correction. After a
   * save attempt, whether it succeeded or failed, the list is shown.
   */
  public void saveContact(View button)
  {
    MapBean contact = new MapBean();

    String displayName = displayNameEditText.getText().toString();
    if (StringUtil.isEmpty(displayName) == true)
    {
      showToast(getString(R.string.display_name_cannot_be_empty));
      displayNameEditText.requestFocus();
      return;
    }
    String receiverNumber = receiverNumberEditText.getText().toString();
    if (StringUtil.isEmpty(receiverNumber) == true)
    {
      showToast(getString(R.string.receiver_number_cannot_be_empty));
      receiverNumberEditText.requestFocus();
      return;
    }
    String legi = legiEditText.getText().toString();
    contact.setAttribute("displayName", displayName);
    contact.setAttribute("phoneNumber", receiverNumber);
    Contacts.PhoneLabel phoneLabel = new Contacts.PhoneLabel();
    phoneLabel.setLegi(legi);
    contact.setAttribute("phoneLabel", phoneLabel);

    // Duplicate check by display name; a match blocks the insert.
    MapBean existingContact = contactArrayAdapter.getContactByDisplayName(displayName);
    if (existingContact != null)
    {
      showToast(getString(R.string.display_name) + " " + displayName + " " + getString(R.string.exists_already));
      return;
    }
    try
    {
      contactArrayAdapter.saveContact(contact);
      showToast(getString(R.string.contact_has_been_inserted) );
    }
    catch (Exception e)
    {
      showToast(getString(R.string.contact_save_did_fail));
    }

    listContacts(button);
  }

  /**
   * The record is identified by the id and contactID copied from currentEditContact. The first,
   * last and middle name are also carried over, because the form edits only the display name.
   */
  public void updateContact(View button)
  {
    if (currentEditContact == null)
    {
      showToast(getString(R.string.no_contact_to_edit));
      return;
    }
    MapBean contact = new MapBean();

    String id = currentEditContact.getAttributeAsString("id", "");
    String contactId = currentEditContact.getAttributeAsString("contactID", "");
    contact.setAttribute("id", id);
    contact.setAttribute("contactID", contactId);
    
    String displayName = displayNameEditText.getText().toString();
    if (StringUtil.isEmpty(displayName) == true)
    {
      showToast(getString(R.string.display_name_cannot_be_empty));
      displayNameEditText.requestFocus();
      return;
    }
    String receiverNumber = receiverNumberEditText.getText().toString();
    if (StringUtil.isEmpty(receiverNumber) == true)
    {
      showToast(getString(R.string.receiver_number_cannot_be_empty));
      receiverNumberEditText.requestFocus();
      return;
    }

    String legi = legiEditText.getText().toString();
    contact.setAttribute("displayName", displayName);
    contact.setAttribute("firstName", currentEditContact.getAttribute("firstName"));
    contact.setAttribute("lastName", currentEditContact.getAttribute("lastName"));
    contact.setAttribute("middleName", currentEditContact.getAttribute("middleName"));
    contact.setAttribute("phoneNumber", receiverNumber);
    Contacts.PhoneLabel phoneLabel = new Contacts.PhoneLabel();
    phoneLabel.setLegi(legi);
    contact.setAttribute("phoneLabel", phoneLabel);

    // A name match is allowed when it is the contact's own current name. Keeping "Anna" while
    // editing "Anna" passes; renaming it to an existing "Ben" is rejected.
    MapBean existingContact = contactArrayAdapter.getContactByDisplayName(displayName);
    if (existingContact != null)
    {
      if (displayName.equals(currentEditContact.getAttributeAsString("displayName", "")) == false)
      {
        showToast(getString(R.string.display_name) + " " + displayName + " " + getString(R.string.exists_already));
        return;
      }
    }
    try
    {
      contactArrayAdapter.updateContact(contact);
      showToast(getString(R.string.contact_has_been_updated));
    }
    catch (Exception e)
    {
      showToast(getString(R.string.contact_update_did_fail));
    }

    listContacts(button);
  }

  /**
   * Only contactID is copied here, not id. Unlike save and update, this method neither shows a
   * success toast nor returns to the list; only a failure gives feedback.
   */
  public void deleteContact(View button)
  {
    if (currentEditContact == null)
    {
      showToast(getString(R.string.no_contact_to_delete));
      return;
    }
    MapBean contact = new MapBean();

    String contactId = currentEditContact.getAttributeAsString("contactID", "");
    contact.setAttribute("contactID", contactId);

    String displayName = displayNameEditText.getText().toString();
    String receiverNumber = receiverNumberEditText.getText().toString();
    String legi = legiEditText.getText().toString();
    contact.setAttribute("displayName", displayName);
    contact.setAttribute("firstName", currentEditContact.getAttribute("firstName"));
    contact.setAttribute("lastName", currentEditContact.getAttribute("lastName"));
    contact.setAttribute("middleName", currentEditContact.getAttribute("middleName"));
    contact.setAttribute("phoneNumber", receiverNumber);
    Contacts.PhoneLabel phoneLabel = new Contacts.PhoneLabel();
    phoneLabel.setLegi(legi);
    contact.setAttribute("phoneLabel", phoneLabel);

    try
    {
      contactArrayAdapter.deleteContact(contact);
    }
    catch (Exception e)
    {
      showToast("Contact delete did fail");
    }
  }

  /**
   * The view's tag must hold the contact MapBean. Its number is written to the settings even when
   * empty, because getAttributeAsString falls back to "".
   */
  public void chooseContact(View view)
  {
    MapBean contact = (MapBean)view.getTag();

    TelepageApplication telepageApplication = (TelepageApplication)getApplicationContext();
    TelepageContext telepageContext = telepageApplication.getCurrentContext();
    TelepageSettings telepageSettings = telepageContext.getTelepageSettings();

    telepageSettings.setReceiverNumber(contact.getAttributeAsString("phoneNumber", ""));
    Contacts.PhoneLabel phoneLabel = (Contacts.PhoneLabel) contact.getAttribute("phoneLabel");
    // The legi is cleared first so that a contact without a phoneLabel does not keep the legi of a
    // previously chosen contact.
    telepageSettings.setLEGI("");
    if (phoneLabel != null)
      telepageSettings.setLEGI(phoneLabel.getLegi());

    finish();
  }

  /**
   * Item clicks only move focus to the list and hide the soft keyboard, through
   * requestContactFocus and then the same steps again.
   */
  private class ContactListener implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // hide keyboard
      requestContactFocus();
      contactListView.requestFocus();
      InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(contactListView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  };

}
