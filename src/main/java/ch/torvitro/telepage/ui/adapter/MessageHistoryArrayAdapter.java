/*
 * Turns message history entries, which are MapBeans with status, message, receiverNumber, legi,
 * date, time and styp, into rows of one layout. getView reads the entry at the row position from
 * mapBeanList, and setMapBeans keeps that list and the adapter's items in step. An entry with
 * status "empty" shows only its message text, in the date line. Any other entry shows an optional
 * date, a summary line built when a time is set, and the message.
 */
package ch.torvitro.telepage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.std.beans.MapBean;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class hold the latest sent and received messages
 *
 */
public class MessageHistoryArrayAdapter extends ArrayAdapter<MapBean> {

    // Attributes
    private Context context;
    private List<MapBean> mapBeanList;

    // Constructors
    public MessageHistoryArrayAdapter(Context context, List<MapBean> mapBeans) {
        // ArrayAdapter keeps the given list object as its own storage, so until setMapBeans runs,
        // the adapter items and mapBeanList are the same list.
        super(context, R.layout.message_history_list, mapBeans);
        this.context = context;
        this.mapBeanList = mapBeans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MapBean messageHistoryMapBean = mapBeanList.get(position);

        String status = messageHistoryMapBean.getAttributeAsString("status", "");
        String message = messageHistoryMapBean.getAttributeAsString("message", "");
        String receiverNumber = messageHistoryMapBean.getAttributeAsString("receiverNumber", "");
        String legi = messageHistoryMapBean.getAttributeAsString("legi", "");

        // The match is exact and case-sensitive, so a status of "Empty" takes the normal path.
        if ("empty".equals(status)) {
            // an empty entry only shows its message in the date view
            View emptyMessageHistoryView = layoutInflater.inflate(R.layout.message_history_list, parent, false);
            TextView messageHistoryDateTextView = (TextView) emptyMessageHistoryView.findViewById(R.id.messageHistoryDateTextView);
            messageHistoryDateTextView.setText(message);
            messageHistoryDateTextView.setVisibility(LinearLayout.VISIBLE);

            LinearLayout messageHistoryMessageLayout = (LinearLayout) emptyMessageHistoryView.findViewById(R.id.messageHistoryMessageLayout);
            messageHistoryMessageLayout.setVisibility(LinearLayout.GONE);

            return emptyMessageHistoryView;
        }

        View messageHistoryView = layoutInflater.inflate(R.layout.message_history_list, parent, false);

        TextView messageHistoryDateTextView = (TextView) messageHistoryView.findViewById(R.id.messageHistoryDateTextView);
        String messageHistoryDate = messageHistoryMapBean.getAttributeAsString("date", "");
        if (StringUtil.isNotEmpty(messageHistoryDate)) {
            messageHistoryDateTextView.setVisibility(LinearLayout.VISIBLE);
            messageHistoryDateTextView.setText(messageHistoryDate);
        } else {
            messageHistoryDateTextView.setVisibility(LinearLayout.GONE);
        }

        TextView messageHistoryTimeTextView = (TextView) messageHistoryView.findViewById(R.id.messageHistoryTimeTextView);
        String messageHistoryTime = messageHistoryMapBean.getAttributeAsString("time", "");
        String styp = messageHistoryMapBean.getAttributeAsString("styp", "");
        String typeAsString;
        // Only a styp of "2" counts as numeric; any other value, including an empty one, gets the
        // alphanumeric label.
        if ("2".equals(styp)) {
            // we have a numeric message
            typeAsString = context.getString(R.string.toggle_numeric);
        } else {
            // we have an alphanumeric message
            typeAsString = context.getString(R.string.toggle_alphanumeric);
        }

        // The summary is built only when a time is set. Receiver 123, legi 4 and time 10:15 give
        // "123.4, 10:15 (label)". Without a receiver the line is "10:15 (label)", and the legi is
        // skipped too, since it is added only after a receiver.
        String timeString = "";
        if (StringUtil.isNotEmpty(messageHistoryTime)) {
            if (StringUtil.isNotEmpty(receiverNumber)) {
                timeString += receiverNumber;
                if (StringUtil.isNotEmpty(legi)) {
                    timeString += "." + legi;
                }
                timeString += ", ";
            }
            timeString += messageHistoryTime;
            timeString += " (" + typeAsString + ")";

            messageHistoryTimeTextView.setVisibility(LinearLayout.VISIBLE);
            messageHistoryTimeTextView.setText(timeString);
        } else {
            messageHistoryTimeTextView.setVisibility(LinearLayout.GONE);
        }

        TextView messageHistoryTextView = (TextView) messageHistoryView.findViewById(R.id.messageHistoryTextView);
        // The message text is set on every normal row, even when it is empty.
        messageHistoryTextView.setText(message);

        return messageHistoryView;
    }

    // Methods

    public List<MapBean> getMapBeanList() {
        return this.mapBeanList;
    }
    
    /**
     * The adapter items are replaced so they match the new mapBeanList that getView reads from. A
     * copy is kept, so a list that clear() empties can be handed in too.
     */
    public void setMapBeans(List<MapBean> mapBeans) {
        this.mapBeanList = new ArrayList<MapBean>(mapBeans);
        
        // clear all elements from the list
        this.clear();
        // add the mapBeans to the list
        this.addAll(this.mapBeanList);
    }

}
