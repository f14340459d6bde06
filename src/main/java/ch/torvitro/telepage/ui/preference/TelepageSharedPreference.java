/*
 * Stores a list of TelepageMessage objects as a single Gson JSON string under one key in private
 * shared preferences. Each change reads the whole list, edits it in memory and writes the whole
 * list back, so adding or removing one message rewrites all of them.
 */
package ch.torvitro.telepage.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;

import ch.torvitro.telepage.messages.TelepageMessage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TelepageSharedPreference {
	
	public static final String PREFS_NAME = "TELEPAGE_APP";
	public static final String MESSAGES = "Telepage_Messages";

	public TelepageSharedPreference() {
		super();
	}
	
	public void saveTelepageMessages(Context context, List<TelepageMessage> mMessages) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonMessages = gson.toJson(mMessages);

        editor.putString(MESSAGES, jsonMessages);

        // commit writes synchronously before returning, so a read that follows right away sees the
        // new list.
        editor.commit();
    }
     
    public void addMessage(Context context, TelepageMessage message) {
        List<TelepageMessage> messages = getTelepageMessages(context);
        // Nothing has been saved yet, so the first add starts a new list.
        if (messages == null)
            messages = new ArrayList<>();
        messages.add(message);
        saveTelepageMessages(context, messages);
    }
     
     
    public void removeTelepageMessage(Context context, TelepageMessage message) {
        List<TelepageMessage> messages = getTelepageMessages(context);
        // With nothing stored there is nothing to remove, so nothing is written.
        if (messages != null) {
            // List.remove drops only the first element equal to message; with no match the
            // unchanged list is still saved.
            messages.remove(message);
            saveTelepageMessages(context, messages);
        }
    }

     
    public ArrayList<TelepageMessage> getTelepageMessages(Context context) {
        List<TelepageMessage> messages;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
         
        if (settings.contains(MESSAGES)) {
            String jsonMessages = settings.getString(MESSAGES, null);
            Gson gson = new Gson();
            TelepageMessage[] messageArray = gson.fromJson(jsonMessages,
                    TelepageMessage[].class);
             
            messages = Arrays.asList(messageArray);
            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that
            // callers can add to, remove from and cast to the return type.
            messages = new ArrayList<>(messages);
        } else
            return null;
         
        return (ArrayList<TelepageMessage>) messages;
    }
}
