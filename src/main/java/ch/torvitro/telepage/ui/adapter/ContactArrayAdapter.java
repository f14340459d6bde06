/*
 * Supplies a contact list view with the contacts that Contacts returns, as MapBean entries with
 * displayName, phoneNumber and phoneLabel. Alongside the full list, the adapter keeps an index by
 * display name and an optional filtered list. Its own items mirror the filtered list when a filter
 * is set and the full list otherwise, and getView takes its row from that same list. saveContact,
 * updateContact and reloadContacts re-read the list, rebuild the index and reapply the current
 * filter through setContactFilter.
 */
package ch.torvitro.telepage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.std.beans.MapBean;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.context.TelepageException;
import ch.torvitro.telepage.ui.BaseActivity;
import ch.torvitro.telepage.ui.contacts.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * This class hold the contact list as an adapter
 *
 */
public class ContactArrayAdapter extends ArrayAdapter<MapBean> {

    // Attributes
    private Context context;
    private Contacts contacts;
    private List<MapBean> contactList;
    /**
     * Index from display name to contact, rebuilt from contactList each time that list is
     * reloaded.
     */
    private MapBean displayNameMapBean;
    /**
     * Null when no filter is set; contactList then drives the items, getView and isEmpty.
     */
    private List<MapBean> filteredContactList;
    private String contactFilter;

    // Constructors
    public ContactArrayAdapter(BaseActivity baseActivity) {
        super(baseActivity, R.layout.contact_list);

        this.contacts = new Contacts(baseActivity);
        this.contactList = this.contacts.getTelepageContactsList();
        this.displayNameMapBean = getDisplayNameMapBean();
        this.filteredContactList = null;
        this.contactFilter = null;
        this.context = baseActivity;

        this.addAll(this.contactList);
    }

    /**
     * A later contact overwrites an earlier one with the same display name, so two contacts named
     * "Anna" leave only the second in the index; contacts without a name are stored under the
     * empty string.
     */
    private MapBean getDisplayNameMapBean() {
        MapBean displayNameMapBean = new MapBean();

        if (this.contactList == null) {
            return displayNameMapBean;
        }

        for (MapBean contact : this.contactList) {
            String displayName = contact.getAttributeAsString("displayName", "");
            displayNameMapBean.setAttribute(displayName, contact);
        }

        return displayNameMapBean;
    }

    @Override
    public boolean isEmpty() {
        // Reports on the list currently shown. A filter that matches nothing makes this true even
        // when contactList holds contacts, and it is also true when there is no list at all.
        if (this.filteredContactList != null) {
            return this.filteredContactList.isEmpty();
        } else if (this.contactList != null) {
            return this.contactList.isEmpty();
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MapBean contactMapBean;
        // position counts within the same list whose entries were added to the adapter, so
        // filteredContactList is used whenever it is set.
        if (filteredContactList != null) {
            contactMapBean = filteredContactList.get(position);
        } else {
            contactMapBean = contactList.get(position);
        }

        String displayName = contactMapBean.getAttributeAsString("displayName", "");
        String phoneNumber = contactMapBean.getAttributeAsString("phoneNumber", "");
        Contacts.PhoneLabel phoneLabel = (Contacts.PhoneLabel) contactMapBean.getAttribute("phoneLabel");

        // A new row is inflated on every call; convertView is not reused.
        View contactView = layoutInflater.inflate(R.layout.contact_list, parent, false);
        TextView displayNameTextView = (TextView) contactView.findViewById(R.id.contactDisplayNameTextView);
        displayNameTextView.setText(displayName);
        displayNameTextView.setVisibility(LinearLayout.VISIBLE);

        TextView phoneNumberTextView = (TextView) contactView.findViewById(R.id.contactPhoneNumberTextView);
        phoneNumberTextView.setText(phoneNumber);
        phoneNumberTextView.setVisibility(LinearLayout.VISIBLE);

        TextView legiTextView = (TextView) contactView.findViewById(R.id.contactLegiTextView);
        // The legi line is shown only when the label has a legi, as "LEGI : " followed by its
        // value; otherwise GONE removes it from the layout.
        if (phoneLabel != null && phoneLabel.hasLegi()) {
            legiTextView.setText("LEGI : " + phoneLabel.getLegi());
            legiTextView.setVisibility(LinearLayout.VISIBLE);
        } else {
            legiTextView.setText("LEGI : ");
            legiTextView.setVisibility(LinearLayout.GONE);
        }

        ImageView chooseImageView = (ImageView) contactView.findViewById(R.id.contactChooseImageView);
        // Both image views carry the contact bean as their tag, so a click handler can read which
        // contact the row shows; the null checks allow a layout that lacks them.
        if (chooseImageView != null) {
            chooseImageView.setTag(contactMapBean);
        }

        ImageView editImageView = (ImageView) contactView.findViewById(R.id.contactEditImageView);
        if (editImageView != null) {
            editImageView.setTag(contactMapBean);
        }

        return contactView;
    }

    public List<MapBean> getContactList() {
        return contactList;
    }

    public List<MapBean> getFilteredContactList() {
        return filteredContactList;
    }

    public MapBean getContactByDisplayName(String displayName) {
        // A null or empty name returns null without a lookup; otherwise the index answers, so for
        // duplicate names the last contact with that name is returned.
        if(StringUtil.isEmpty(displayName)) {
            return null;
        }

        return (MapBean) displayNameMapBean.getAttribute(displayName);
    }

    public void saveContact(MapBean contactMapBean) throws TelepageException {
        this.contacts.saveContact(contactMapBean);
        this.contactList = this.contacts.getTelepageContactsList();
        this.displayNameMapBean = getDisplayNameMapBean();

        setContactFilter(this.contactFilter);
    }

    public void updateContact(MapBean contactMapBean) throws TelepageException {
        this.contacts.updateContact(contactMapBean);
        this.contactList = this.contacts.getTelepageContactsList();
        this.displayNameMapBean = getDisplayNameMapBean();

        setContactFilter(this.contactFilter);
    }

    public void deleteContact(MapBean contactMapBean) throws TelepageException {
        // Only the Contacts store changes here; contactList, the index and the adapter items keep
        // the deleted contact until reloadContacts or another save or update re-reads them.
        this.contacts.deleteContact(contactMapBean);
    }

    public void reloadContacts() {
        this.contactList = this.contacts.getTelepageContactsList();
        this.displayNameMapBean = getDisplayNameMapBean();

        setContactFilter(this.contactFilter);
    }

    public String getContactFilter() {
        return contactFilter;
    }

    /**
     * Matching is a case-insensitive substring test on the display name, then the phone number,
     * then the label's legi, and the else-if chain adds each contact at most once. A filter of
     * "ann" keeps "Joanna" by name. A null or empty filter shows all contacts.
     */
    public void setContactFilter(String contactFilter) {
        this.contactFilter = contactFilter;

        if (StringUtil.isEmpty(this.contactFilter)) {
            // if no filter provided then display all contacts
            this.filteredContactList = null;
        } else {
            // fetch all contacts which are matching the filter
            this.filteredContactList = new ArrayList<MapBean>();
            for (MapBean contactMapBean : this.contactList) {
                String displayName = contactMapBean.getAttributeAsString("displayName", "");
                String phoneNumber = contactMapBean.getAttributeAsString("phoneNumber", "");
                Contacts.PhoneLabel phoneLabel = (Contacts.PhoneLabel) contactMapBean.getAttribute("phoneLabel");
                String legi = null;

                if (phoneLabel != null) {
                    legi = phoneLabel.getLegi();
                }

                if (StringUtil.containsIgnoreCase(displayName, this.contactFilter)) {
                    this.filteredContactList.add(contactMapBean);
                } else if (StringUtil.containsIgnoreCase(phoneNumber, this.contactFilter)) {
                    this.filteredContactList.add(contactMapBean);
                } else if (StringUtil.containsIgnoreCase(legi, this.contactFilter)) {
                    this.filteredContactList.add(contactMapBean);
                }
            }
        }

        // clear the adapter
        this.clear();
        // populate the adapter to display what we want 
        if(this.filteredContactList == null) {
            this.addAll(this.contactList);
        } else {
            this.addAll(this.filteredContactList);
        }
    }

}
