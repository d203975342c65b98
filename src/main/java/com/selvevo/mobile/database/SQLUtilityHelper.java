/*
 * Holds the table and column names and the CREATE TABLE statements for the local schema. DBHelper
 * runs the statements to build the tables. DBAccess inherits the names through DBWrapper to build
 * its queries, so renaming a constant changes both the schema and every query that uses it.
 */
package com.selvevo.mobile.database;

@SuppressWarnings("all")
public class SQLUtilityHelper {
	// ===== Recent Messages Table =====
	static String TBL_RECENT_MESSAGES = "TBL_RECENT_MESSAGES";
	static final String CREATED_BY = "created_by";
	static final String MESSAGE_ID = "message_id";
	static final String MESSAGE_TITLE = "message_title";
	static final String DATE_CREATED = "date_created";
	static final String URL = "url";
	static final String IS_ADMIN = "is_admin";
	static final String IS_SUB_ADMIN = "is_sub_admin";
	static final String TYPE = "type";
	static final String DEVICE_TYPE = "device_type";
	static final String PUSH_MESSAGE = "push_message";
	static final String MESSAGE_DESCRIPTION = "message_description";
	static final String GIVEN_NAME = "given_name";
	static final String IS_HTML = "is_html";
	static final String HTML_FILE = "html_file";

	// ======= Read Award Table ========
	static final String TBL_READ_AWARD = "TBL_READ_AWARD";

	// ======= Read Discount Table ========
	static final String TBL_READ_DISCOUNT = "TBL_READ_DISCOUNT";

	// ======= Saved Providers Table ========
	static final String TBL_SAVED_C_PROVIDERS = "TBL_SAVED_C_PROVIDERS";
	static final String ROW_C_PROVIDER_ID = "c_provider_id";

	// ======= Forced Followed Channel Table =======
	static final String TBL_FORCED_FOLLOWING_CHANNEL = "TBL_FORCED_FOLLOWING_CHANNEL";
	static final String CHANNEL = "channel";
	
	// ===== Profile Custom Fields ======
	static final String TBL_PROFILE_CUSTOM_FIELD = "TBL_PROFILE_CUSTOM_FIELD";
	/**
	 * Used as the field column name by both the profile custom-field table and the CRF table.
	 */
	static final String FIELD = "field";
	static final String ANSWER = "answer";

    /* sql create queries for  TBL_SAVED_C_PROVIDERS,  * TBL_RECENT_MESSAGES,
      * TBL_READ_AWARD, TBL_READ_DISCOUNT, TBL_FORCED_FOLLOWING_CHANNEL,
      * TBL_PROFILE_CUSTOM_FIELD
      * */

    static final String CREATE_TBL_SAVED_C_PROVIDERS = "CREATE TABLE "
            + TBL_SAVED_C_PROVIDERS + " (" + ROW_C_PROVIDER_ID + " TEXT PRIMARY KEY)";

    /**
     * Column order here fixes the cursor positions that getRecentMessage reads: id at 0,
     * created_by at 1, through is_sub_admin at 14. A new column therefore belongs at the end, or
     * every position after it shifts.
     */
    static final String CREATE_TBL_RECENT_MESSAGES = "CREATE TABLE "
            + TBL_RECENT_MESSAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CREATED_BY + " TEXT, " + MESSAGE_ID + " TEXT, " + MESSAGE_TITLE
            + " TEXT, " + DATE_CREATED + " TEXT, " + URL + " TEXT, "
            + IS_ADMIN + " INT(1), " + TYPE + " TEXT, " + DEVICE_TYPE
            + " TEXT, " + PUSH_MESSAGE + " TEXT, " + MESSAGE_DESCRIPTION
            + " TEXT, " + GIVEN_NAME + " TEXT, " + IS_HTML + " INT(1), "
            + HTML_FILE + " TEXT, " + IS_SUB_ADMIN + " INT(1))";

    /**
     * One row per message id; inserting an id that is already stored fails, which is how DBAccess
     * keeps a single read marker per message.
     */
    static final String CREATE_TBL_READ_AWARD = "CREATE TABLE "
            + TBL_READ_AWARD + "(" + MESSAGE_ID + " TEXT PRIMARY KEY)";

    static final String CREATE_TBL_READ_DISCOUNT = "CREATE TABLE "
            + TBL_READ_DISCOUNT + "(" + MESSAGE_ID + " TEXT PRIMARY KEY)";

    /**
     * The primary key keeps each channel at most once.
     */
    static final String CREATE_TBL_FORCED_FOLLOWING_CHANNEL = "CREATE TABLE "
            + TBL_FORCED_FOLLOWING_CHANNEL + " (" + CHANNEL + " TEXT PRIMARY KEY)";
    
    /**
     * Has no key, so one field can have several rows; answer holds the comma-separated values that
     * DBAccess splits when it reads them.
     */
    static final String CREATE_TBL_PROFILE_CUSTOM_FIELD = "CREATE TABLE "
            + TBL_PROFILE_CUSTOM_FIELD + "(" + FIELD + " TEXT, " + ANSWER + " TEXT)";
    
    // ===== CRF Field Table =========
 	static final String TBL_CRF_FIELD = "TBL_CRF_FIELD";
 	static final String IS_REQUIRED = "is_required";
 	static final String IS_VIEWED = "is_viewed";
 	
	/**
	 * field has no key but must be non-null; the two flag columns hold the 0 or 1 that DBAccess
	 * writes and filters on.
	 */
	static final String CREATE_TBL_CRF_FIELD = "CREATE TABLE "
 			+ TBL_CRF_FIELD + "(" + FIELD + " TEXT NOT NULL,"
 			+ IS_REQUIRED + " INTEGER(1), "
 			+ IS_VIEWED + " INTEGER(1))";
}
