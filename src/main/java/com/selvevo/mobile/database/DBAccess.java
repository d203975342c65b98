/*
 * Reads and writes the app's local SQLite tables: saved providers and forced channels, cached
 * recent messages, read award and discount markers, profile custom-field answers and CRF field
 * flags. Each method runs its own query, insert or delete on the database opened by the superclass
 * constructor, so an instance is usable right after it is built. Table and column names come from
 * the inherited constants. getRecentMessage combines the cached message rows with the saved
 * provider list to decide what a user sees, and clearData empties every table the schema creates.
 */
package com.selvevo.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.selvevo.mobile.model.Message;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("all")
public class DBAccess extends DBWrapper {
	private Cursor cursor;

	public DBAccess(Context context) {
		super(context);
	}
	
	/**
	 * Returns the new row id, or -1 when the channel is already stored or the insert fails; the
	 * existence check avoids a failing insert against the channel primary key.
	 */
	public long saveForceFollowedChannel(String channel) {
		ContentValues values = new ContentValues();
		values.put(CHANNEL, channel);
		
		long res = -1;
		if (forcedChannelExists(channel) == false) {
			res = database.insert(TBL_FORCED_FOLLOWING_CHANNEL, null, values);
		}
		
		return res;
	}
	
	/**
	 * Binding the channel as a parameter keeps its text out of the SQL; the result is true when at
	 * least one row matches.
	 */
	private boolean forcedChannelExists(String channelName) {
		String selectQuery = "SELECT * FROM " + TBL_FORCED_FOLLOWING_CHANNEL + " WHERE " + CHANNEL + " = ?";
		String[] params = { channelName };
		Cursor cursor = database.rawQuery(selectQuery, params);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	/**
	 * Always adds a row: the table has no key, so saving the same field twice leaves two rows, and
	 * getCustomFieldAnswer returns both. Several values go in as one comma-joined string, which
	 * getCustomFieldAnswer splits.
	 */
	public void saveCustomFieldAnswers(String fieldName, String answer) {
		ContentValues values = new ContentValues();
		values.put(FIELD, fieldName);
		values.put(ANSWER, answer);
		
		database.insert(TBL_PROFILE_CUSTOM_FIELD, null, values);
	}
	
	public List<ProfileCustomFieldBody> getCustomFieldAnswer() {
		List<ProfileCustomFieldBody> rv = new ArrayList<ProfileCustomFieldBody>();
		Cursor c = null;
		
		try {
			String query = "SELECT * FROM " + TBL_PROFILE_CUSTOM_FIELD;
			c = database.rawQuery(query, null);
			while (c.moveToNext()) {
				ProfileCustomFieldBody obj = new ProfileCustomFieldBody();
				// Splits on commas, so "red,blue" yields [red, blue]; String.split drops trailing
				// empty strings, so "red," yields just [red].
				String[] values = c.getString(c.getColumnIndexOrThrow(ANSWER)).split(",");
				
				obj.setFieldName(c.getString(c.getColumnIndexOrThrow(FIELD)));
				obj.setValues(new ArrayList<String>(Arrays.asList(values)));
				
				rv.add(obj);
			}
			
		} finally {
			if (c != null) c.close();
		}
		
		return rv;
	}
	
	public List<String> getForcedFollowedChannels() {
		List<String> rv = new ArrayList<String>();
		Cursor c = null;
		
		try {
			String query = "SELECT * FROM " + TBL_FORCED_FOLLOWING_CHANNEL;
			c = database.rawQuery(query, null);
			while (c.moveToNext()) {
				rv.add(c.getString(c.getColumnIndexOrThrow(CHANNEL)));
			}
			
		} finally {
			if (c != null) c.close();
		}
		
		return rv;
	}
	
	/**
	 * The provider id is the table's primary key, so saving an id twice makes insert return -1
	 * instead of adding a second row.
	 */
	public long savedProviders(String providerId){
        ContentValues values = new ContentValues();
        values.put(ROW_C_PROVIDER_ID, providerId);

         // Inserting Row
        long rowId = database.insert(
                TBL_SAVED_C_PROVIDERS, // table
                null, // nullColumnHack
                values); // key/value -> keys = column names/ values = column
                                    // values

        return rowId;
    }
	
	public ArrayList<String> getSavedProviders(){
		ArrayList<String> rv = new ArrayList<String>();
		Cursor c = null;
		
		try {
			String selectQuery = "SELECT * FROM " + TBL_SAVED_C_PROVIDERS;
			c = database.rawQuery(selectQuery, null);
			while (c.moveToNext()) {
				String entry = c.getString(c.getColumnIndexOrThrow(ROW_C_PROVIDER_ID));
				rv.add(entry);
			}
		
		} finally {
			if (c != null) c.close();
		}
		
		return rv;
	}
	
	/**
	 * Clears the forced channels along with the providers, unlike clearProviders, which leaves the
	 * channel table untouched.
	 */
	public void clearSavedProvider() {
		database.execSQL("delete from " + TBL_SAVED_C_PROVIDERS);
		database.execSQL("delete from " + TBL_FORCED_FOLLOWING_CHANNEL);
	}
	
	public void clearProfileCustomFields() {
		database.execSQL("delete from " + TBL_PROFILE_CUSTOM_FIELD);
	}
	
	/**
	 * Columns are set by name here, but getRecentMessage reads them back by position, so both must
	 * follow the column order of the table definition.
	 */
	public long storeRecentMsg(Message message) {
		ContentValues values = new ContentValues();

		values.put(CREATED_BY, message.getCreatedBy());
		values.put(MESSAGE_ID, message.get_ID());
		values.put(MESSAGE_TITLE, message.getTitle());
		values.put(DATE_CREATED, message.getDateCreated());
		values.put(URL, message.getUrl());
		values.put(IS_ADMIN, message.getIsAdmin());
		values.put(IS_SUB_ADMIN, message.getIsSubAdmin());
		values.put(TYPE, message.getMessageType());
		values.put(DEVICE_TYPE, message.getDevice());
		values.put(PUSH_MESSAGE, message.getPushMessage());
		values.put(MESSAGE_DESCRIPTION, message.getMessage());
		values.put(GIVEN_NAME, message.getGiveName());
		values.put(IS_HTML, message.getIsHtml());
		values.put(HTML_FILE, message.getHtmlFile());

		long rowId = database.insert(TBL_RECENT_MESSAGES, // table
				null, // nullColumnHack
				values); // key/value -> keys = column names/ values = column
							// values
		return rowId;
	}
	
	/**
	 * message_id is the primary key, so a second call for the same message returns -1 and the
	 * table keeps one marker per message.
	 */
	public long storeReadAward(String messageId) {
		ContentValues values = new ContentValues();
		values.put(MESSAGE_ID, messageId);
		long rowId = database.insert(TBL_READ_AWARD, // table
				null, // nullColumnHack
				values); // key/value -> keys = column names/ values = column
							// values
		return rowId;
	}
	
	/**
	 * True when storeReadAward has stored a marker row for this message.
	 */
	public boolean getReadAward(String messageId){
		String query = "SELECT * FROM " + TBL_READ_AWARD + " WHERE " + MESSAGE_ID + " = ? ";
		String [] d = {messageId};
		Cursor c = database.rawQuery(query, d);
		boolean rv = false;
		
		while (c.moveToNext()) {
			rv = true;
		}
		c.close();
		
		return rv;
	}
	
	public long storeReadDiscount(String messageId) {
		ContentValues values = new ContentValues();
		values.put(MESSAGE_ID, messageId);
		long rowId = database.insert(TBL_READ_DISCOUNT, // table
				null, // nullColumnHack
				values); // key/value -> keys = column names/ values = column
							// values
		return rowId;
	}
	
	public boolean getReadDiscount(String messageId){
		String query = "SELECT * FROM " + TBL_READ_DISCOUNT + " WHERE " + MESSAGE_ID + " = ? ";
		String [] d = {messageId};
		Cursor c = database.rawQuery(query, d);
		boolean rv = false;
		
		while (c.moveToNext()) {
			rv = true;
		}
		c.close();
		
		return rv;
	}
	
	/**
	 * Counts by stepping through every row, so the result is the number of distinct message ids
	 * stored by storeReadDiscount.
	 */
	public int getReadDiscountCount() {
		Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_READ_DISCOUNT, null);
		int rv = 0;
		while (cursor.moveToNext()) {
			rv++;
		}
		cursor.close();
		
		return rv;
	}
	
	public int getReadAwardCount() {
		Cursor cursor = database.rawQuery("SELECT * FROM " + TBL_READ_AWARD, null);
		int rv = 0;
		while (cursor.moveToNext()) {
			rv++;
		}
		cursor.close();
		
		return rv;
	}

	/**
	 * Loads every cached message and keeps a subset: all of them for admins; for forMe, the user's
	 * own messages plus any with a nonzero admin or sub-admin flag; otherwise the rule described
	 * inside the loop. Saved providers are read first, in a separate query. Returns null rather
	 * than a list when the query throws SQLException, so callers must check for it. username must
	 * be non-null unless isAdmin is true.
	 */
	public List<Message> getRecentMessage(String username, boolean forMe, boolean isAdmin) {
        List<Message> recentMessages = new ArrayList<Message>();
        List<String> cProviders = getSavedProviders();
        
        try {
            String selectQuery = "SELECT * FROM " + TBL_RECENT_MESSAGES;
            Cursor cursor = database.rawQuery(selectQuery, null);

            // looping through all rows and filtering them into the list
            if (cursor.moveToFirst()) {
                do {
                    Message msg = new Message();
                    // Positions follow the table's column order: 0 is the autoincrement id, so
                    // reading starts at 1, and is_sub_admin, the last column, is at 14.
                    msg.setCreatedBy(cursor.getString(1));
                    msg.setMessageID(cursor.getString(2));
                    msg.setTitle(cursor.getString(3));
                    msg.setDateCreated(cursor.getString(4));
                    msg.setUrl(cursor.getString(5));
                    msg.setIsAdmin(cursor.getInt(6));
                    msg.setMessageType(cursor.getString(7));
                    msg.setDevice(cursor.getString(8));
                    msg.setPushMessage(cursor.getString(9));
                    msg.setMessage(cursor.getString(10));
                    msg.setGiveName(cursor.getString(11));
                    msg.setIsHtml(cursor.getInt(12));
                    msg.setHtmlFile(cursor.getString(13));
                    msg.setIsSubAdmin(cursor.getInt(14));

                    if(isAdmin) {
                        recentMessages.add(msg);
                    } else {
                        if(forMe) {
                            // Uses != 0, while the branch below requires exactly 1, so a flag of 2
                            // counts only in this view.
                            if(username.equals(msg.getCreatedBy())
                                    || msg.getIsAdmin() != 0
                                    || msg.getIsSubAdmin() != 0) {
                                recentMessages.add(msg);
                            }

                        } else {

                            // Otherwise messages from saved providers are kept. Then other
                            // messages are kept when they are the user's own or their admin or
                            // sub-admin flag equals exactly 1, so each row is added once.
                            for(String id : cProviders) {
                                if(id.equals(msg.getCreatedBy())) {
                                    recentMessages.add(msg);
                                }
                            }

                            // Example: username u, providers [p]. A row by p was added by the loop
                            // above and is skipped here by the contains test. A row by u is added
                            // here, a row by q with is_admin 1 is added, and a row by q with both
                            // flags 0 is dropped.
                            if(!cProviders.contains(msg.getCreatedBy()) && (username.equals(msg.getCreatedBy())
                                    || msg.getIsAdmin() == 1 || msg.getIsSubAdmin() == 1)) {
                                recentMessages.add(msg);
                            }

                        }

                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            
        } catch (SQLException se) {
            se.printStackTrace();
            return null;
        }

        // return message list
        return recentMessages;
	}
	
	public void clearProviders() {
		database.execSQL("delete from " + TBL_SAVED_C_PROVIDERS);
	}
	
	/**
	 * Deletes the saved provider with this id; an id that is not stored deletes nothing.
	 */
	public void removedProviders(String providerId) {
		String whereClause = ROW_C_PROVIDER_ID + " = ?";
		String[] whereArgs = { providerId };
		database.delete(TBL_SAVED_C_PROVIDERS, whereClause, whereArgs);
	}
	
	public void removedForcedFollowChannel(String channel) {
		String whereClause = CHANNEL + " = ?";
		String[] whereArgs = { channel };
		database.delete(TBL_FORCED_FOLLOWING_CHANNEL, whereClause, whereArgs);
	}
	
	/**
	 * Stores the field as not yet viewed unless a row with the same requiredness exists. Example:
	 * field age was saved as optional and is now saved as required. isCrfFieldExists finds
	 * is_required 0, deletes the age rows and returns false, so a fresh row with is_viewed 0 is
	 * inserted and age appears again in getAllCrfField.
	 */
	public void saveCrfFields(String field, boolean isRequired) {
		ContentValues values = new ContentValues();
		values.put(FIELD, field);
		values.put(IS_REQUIRED, (isRequired) ? 1 : 0);
		values.put(IS_VIEWED, 0);
		
		if (isCrfFieldExists(field, (isRequired) ? 1 : 0) == false) {
			database.insert(TBL_CRF_FIELD, null, values);
		}
	}
	
	/**
	 * rv is overwritten on each row, so when one field has several rows the last row decides the
	 * result. Removing rows is a side effect of this check.
	 */
	private boolean isCrfFieldExists(String field, int isRequired) {
		String selectQuery = "SELECT * FROM " + TBL_CRF_FIELD + " WHERE " + FIELD + " = ?";
		String[] args = { field };
		Cursor c = database.rawQuery(selectQuery, args);
		
		boolean rv = false;
		while (c.moveToNext()) {
			int isReq = c.getInt(c.getColumnIndexOrThrow(IS_REQUIRED));
			if (isRequired != isReq) {
				// a mismatching row removes every row of this field
				deleteCrfField(field);
				rv = false;
			} else {
				rv = true;
			}
		}
		c.close();
		
		return rv;
	}
	
	/**
	 * Required fields are returned even after they are viewed; optional ones only until
	 * setCrfFieldToViewed marks them.
	 */
	public List<String> getAllCrfField() {
		List<String> rv = new ArrayList<String>();
		Cursor c = null;
		
		try {
			String selectQuery = "SELECT * FROM " + TBL_CRF_FIELD
                    + " WHERE " + IS_VIEWED + " = 0 OR " + IS_REQUIRED + " = 1";
			c = database.rawQuery(selectQuery, null);
			while (c.moveToNext()) {
				rv.add(c.getString(c.getColumnIndexOrThrow(FIELD)));
			}
		
		} finally {
			if (c != null) c.close();
		}
		
		return rv;
	}
	
	/**
	 * Covers only the optional side: unviewed fields whose is_required is 0.
	 */
	public List<String> getNotRequiredCrfField() {
		List<String> rv = new ArrayList<String>();
		Cursor c = null;
		
		try {
			String selectQuery = "SELECT * FROM " + TBL_CRF_FIELD
                    + " WHERE " + IS_VIEWED + " = 0 AND " + IS_REQUIRED + " = 0";
			c = database.rawQuery(selectQuery, null);
			while (c.moveToNext()) {
				rv.add(c.getString(c.getColumnIndexOrThrow(FIELD)));
			}
		
		} finally {
			if (c != null) c.close();
		}
		
		return rv;	
	}
	
	/**
	 * Updates every row with this field name, so all duplicates of the field drop out of the
	 * unviewed queries together.
	 */
	public void setCrfFieldToViewed(String field) {
		ContentValues values = new ContentValues();
		values.put(IS_VIEWED, 1);
		
		String where = FIELD + "= ?";
		String[] whereArgs = { field };
		database.update(TBL_CRF_FIELD, values, where, whereArgs);
	}
	
	public void deleteCrfField(String field) {
		String where = FIELD + "= ?";
		String[] whereArgs = { field };
		database.delete(TBL_CRF_FIELD, where, whereArgs);
	}
	
	/**
	 * Empties all seven tables the schema creates; the custom-field table is cleared through
	 * clearProfileCustomFields.
	 */
	public void clearData() {
		database.execSQL("delete from " + TBL_SAVED_C_PROVIDERS);
		database.execSQL("delete from " + TBL_RECENT_MESSAGES);
		database.execSQL("delete from " + TBL_READ_AWARD);
		database.execSQL("delete from " + TBL_READ_DISCOUNT);
		database.execSQL("delete from " + TBL_FORCED_FOLLOWING_CHANNEL);
		database.execSQL("delete from " + TBL_CRF_FIELD);
		clearProfileCustomFields();
	}
}
