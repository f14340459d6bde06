/*
 * Keeps the list of sent messages, each a MapBean of the current settings plus the message text
 * and send time. The whole list is stored as a JSON array in the settings persistence under the
 * MESSAGEHISTORY key. It is loaded lazily on first use by addMessage, clear or
 * getMessageHistoryList, and each change rewrites the full JSON. getMessageHistoryList returns a
 * copy sorted newest first with display "date" and "time" attributes filled in, or one placeholder
 * entry with status "empty" when there are no messages.
 */
package ch.torvitro.telepage.context;

import ch.std.beans.MapBean;
import ch.std.util.DateUtil;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.persistence.IPersistence;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TelepageMessageHistory {

	private IPersistence persistence;
	/**
	 * Keys are the message texts added through addMessage while this object lives; contains looks
	 * only here, not at the loaded history.
	 */
	private MapBean messageMapBean = new MapBean();
	/**
	 * Null means not loaded yet; after loading it is a synchronized list.
	 */
	private List<MapBean> messageHistoryList = null;
	
	protected TelepageMessageHistory(TelepageContext telepageContext) {
		persistence = telepageContext.getPersistence(TelepageConstants.SETTINGS_PERSISTANCE);
	}
	
	public void addMessage(String message) {
		
		// The lock spans load, update and save, so two adds cannot interleave between appending
		// and saving.
		synchronized(this) {
			TelepageSettings telepageSettings = TelepageContext.getCurrentContext().getTelepageSettings();
			MapBean mapBean = new MapBean();
			
			String username = telepageSettings.getUsername();
			String receiverNumber = telepageSettings.getReceiverNumber();
			String legi = telepageSettings.getLEGI();
	
			mapBean.setAttribute("userName", username);
			mapBean.setAttribute("receiverNumber", receiverNumber);
			mapBean.setAttribute("legi", legi);
			mapBean.setAttribute("message", message);
			if (telepageSettings.isAlphanumeric()) {
				mapBean.setAttribute("styp", "3");
			}
			else {
				mapBean.setAttribute("styp", "2");
			}
			// timestamp drives sorting and the date and time display.
			mapBean.setAttribute("timestamp", System.currentTimeMillis());
			mapBean.setAttribute("datetime", new Date());
			
			if (messageHistoryList == null) {
				loadMessageHistory();
			}
			
			// A list holding just one placeholder entry with status "empty" is replaced by the
			// first real message.
			if (messageHistoryList.size() == 1 && "empty".equals(messageHistoryList.get(0).getAttributeAsString("status", ""))) {
				messageHistoryList.remove(0);
			}
			
			messageHistoryList.add(mapBean);
			messageMapBean.setAttribute(message, message);
			
			saveMessageHistory();
		}
	}
	
	public void clear() {

		// A history not loaded yet is loaded first, so the stored one is cleared too.
		if (messageHistoryList == null) {
			loadMessageHistory();
		}
		messageHistoryList.clear();
		saveMessageHistory();
	}
	
	public List<MapBean> getMessageHistoryList() {
		
		if (messageHistoryList == null) {
			loadMessageHistory();
		}
		
		// The placeholder goes into a new list, not into messageHistoryList, so it is never saved
		// by this path.
		if (messageHistoryList.isEmpty()) {
			MapBean mapBean = new MapBean();
			String message = TelepageApplication.getAndroidContext().getString(R.string.empty_history);
			mapBean.setAttribute("status", "empty");
			mapBean.setAttribute("message", message); 
			List<MapBean> list = new ArrayList<MapBean>();
			list.add(mapBean);
			return list;
		}
		
		List<MapBean> list = new ArrayList<MapBean>();
		// Sorting a copy leaves the stored list's order alone. The MapBeans are shared, though, so
		// the date and time set below also land on the stored entries.
		list.addAll(messageHistoryList);
		Collections.sort(list, new SortHistoryByTimestampComparator());
		computeDateAndTime(list);
		
		return list;
	}
	
	public boolean contains(String message) {
		return messageMapBean.hasAttribute(message);
	}
	
	private void saveMessageHistory() {
		
		MapBean[] mapBeanArray = new MapBean[messageHistoryList.size()];
		mapBeanArray = messageHistoryList.toArray(mapBeanArray);
		String json = toJSONMessageHistory(mapBeanArray);
		persistence.setValue(TelepageSettings.SettingsKey.MESSAGEHISTORY.getKey(), json);
	}
	
	private void loadMessageHistory() {

		if (messageHistoryList == null) {
			messageHistoryList = Collections.synchronizedList(new ArrayList<MapBean>());
		}
		
		// Clearing first makes a reload replace the entries instead of appending to them.
		messageHistoryList.clear();

		String json = (String) persistence.getValue(TelepageSettings.SettingsKey.MESSAGEHISTORY.getKey());
		Gson gson = new Gson();
		// Gson returns null for a null JSON string, for example before anything was saved, which
		// leaves the list empty.
		MapBean[] mapBeanArray = gson.fromJson(json, MapBean[].class);
		if (mapBeanArray == null) {
			return;
		}
		
		// Sorted newest first by the comparator below.
		Arrays.sort(mapBeanArray, new SortHistoryByTimestampComparator());
		
		for (MapBean mapBean : mapBeanArray) {
			messageHistoryList.add(mapBean);
		}
	}
	
	private String toJSONMessageHistory(MapBean[] mapBeanArray) {
		Gson gson = new Gson();
		return gson.toJson(mapBeanArray);
	}
	
	/**
	 * Sets the "date" and "time" attributes; the date is left empty when it equals the date of the previous message.
	 */
	private void computeDateAndTime(List<MapBean> messageHistoryList) {
		
		if (messageHistoryList == null) return;
		if (messageHistoryList.isEmpty()) return;
		
		String date;
		String time;
		String fullMonthDateOfPreviousMessage;

		Date previousMessageDate = null;
		for (int i = 0; i < messageHistoryList.size(); i++) {
			MapBean messageMapBean = messageHistoryList.get(i);
			// A missing timestamp gives -1, which leaves both date and time empty.
			long timestamp = messageMapBean.getAttributeLong("timestamp", -1L);
			date = "";
			time = "";

			fullMonthDateOfPreviousMessage = previousMessageDate!=null?DateUtil.formatFullMonthDate(previousMessageDate):"";
			
			Date dateTimeOfCurrentMessage = null;
			if (timestamp > 0L) {
				dateTimeOfCurrentMessage = DateUtil.getDateFromTimestamp(timestamp);
				String fullMonthDateOfCurrentMessage = DateUtil.formatFullMonthDate(dateTimeOfCurrentMessage);
				date = fullMonthDateOfCurrentMessage;
				time = DateUtil.formatTimeHourMinutes(dateTimeOfCurrentMessage);
			}
			
			if (previousMessageDate == null) {
				messageMapBean.setAttribute("date", date);
			}
			else {
				// Example: a message at 14:05 followed in the list by one at 09:30 on the same day
				// gives the second an empty date and time 09:30. With newest first, each day's
				// date shows once on its newest message. If the previous entry had no timestamp,
				// the date is shown.
				if (fullMonthDateOfPreviousMessage.equals(date)) {
					messageMapBean.setAttribute("date", "");
				}
				else {
					messageMapBean.setAttribute("date", date);
				}
			}
			messageMapBean.setAttribute("time", time);
			previousMessageDate = dateTimeOfCurrentMessage;
		}
	}

	/**
	 * Orders by timestamp descending, so 200 sorts before 100; equal timestamps give 0, and both
	 * sorts used here are stable and keep their order.
	 */
	private class SortHistoryByTimestampComparator implements Comparator<MapBean> {

		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(MapBean mapBean1, MapBean mapBean2) {
			long timestamp1 = mapBean1.getAttributeLong("timestamp", -1L);
			long timestamp2 = mapBean2.getAttributeLong("timestamp", -1L);

			if (timestamp1 < timestamp2) {
				return 1;
			}
				
			if (timestamp1 > timestamp2) {
				return -1;
			}
				
			return 0;
		}
	}
}
