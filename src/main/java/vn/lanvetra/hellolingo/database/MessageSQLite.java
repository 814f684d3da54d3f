package vn.lanvetra.hellolingo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import vn.lanvetra.hellolingo.object.Message;
import vn.lanvetra.hellolingo.object.UserHelloLingo;

/**
 * Local store for chat users and messages, with one row per user and one per message.
 */
public class MessageSQLite extends SQLiteOpenHelper {

    public MessageSQLite(Context context) {
        // Bumping DATABASE_VERSION triggers onUpgrade, which drops every stored user and message.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "HELLOLINGO_SQL";

    // Table names
    private static final String USER_TABLE = "users";
    private static final String MESSAGE_TABLE = "messages";

    // Table column names
    private static final String KEY_ID = "id";
    /**
     * In the users table this column is the INTEGER PRIMARY KEY, which makes it SQLite's rowid and
     * assigns it automatically when an insert omits it.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    /**
     * A soft-delete flag. 0 means active and 1 means deleted. getUsers filters on 0, and
     * deleteUser sets it to 1.
     */
    private static final String KEY_IS_DELETE = "is_delete";
    private static final String KEY_USER_COLOR = "user_color";
    private static final String KEY_MESSAGE = "content";
    private static final String KEY_SENDER = "sender";
    private static final String KEY_RECEIVER = "receiver";
    private static final String KEY_TYPE = "category";
    private static final String KEY_STATUS = "status_message";
    private static final String KEY_DATE_SEND = "date_send";

    /**
     * Column order matters, because readers use positional indexes into these arrays.
     */
    private static final String[] COLUMNS_USER = {KEY_USER_ID, KEY_USER_NAME, KEY_IS_DELETE, KEY_USER_COLOR};
    /**
     * getMessages and getLastMessage read cursor indexes 0 to 6 in exactly this order.
     */
    private static final String[] COLUMNS_MESSAGE = {KEY_ID, KEY_SENDER, KEY_RECEIVER, KEY_TYPE, KEY_MESSAGE, KEY_STATUS, KEY_DATE_SEND};

    public boolean checkTableExists() {
        SQLiteDatabase myDB = this.getWritableDatabase();
        // True once the users table holds a row, that is once a partner has been stored.
        Cursor cursor = myDB.query(USER_TABLE, new String[]{"count(*)"}, null,
                null, null, null, null);
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                return true;
            }
        }
        return false;
    }

    public void deleteDatabase() {
        SQLiteDatabase myDB = this.getWritableDatabase();
        // "WHERE 1" removes every row but keeps both tables and their schema.
        myDB.execSQL("DELETE FROM " + USER_TABLE + " WHERE 1");
        myDB.execSQL("DELETE FROM " + MESSAGE_TABLE + " WHERE 1");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //USERS
        String CREATE_USER_TABLE = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY, " +
                        "%s TEXT, %s INTEGER, %s INTEGER)",
                USER_TABLE, KEY_USER_ID, KEY_USER_NAME, KEY_IS_DELETE, KEY_USER_COLOR);
        // Stores user_color as an INTEGER, matching the int read by cursor.getInt(3).
        db.execSQL(CREATE_USER_TABLE);

        //MESSAGES
        String CREATE_MESSAGE_TABLE = String.format("CREATE TABLE %s( %s INTEGER PRIMARY KEY, " +
                        "%s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER)",
                MESSAGE_TABLE, KEY_ID, KEY_SENDER, KEY_RECEIVER, KEY_TYPE, KEY_MESSAGE,
                KEY_STATUS, KEY_DATE_SEND);
        // date_send is an INTEGER column, and messages are sorted by it when read.
        db.execSQL(CREATE_MESSAGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion,
                          int newVersion) {
        // 2. drop tables
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE);
        // Messages are dropped first, then users. No data is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
        // 3. create fresh tables
        this.onCreate(db);
    }


    /*
     * All CRUD Operations
     */

    public List<UserHelloLingo> getUsers() {
        List<UserHelloLingo> userHelloLingos = new ArrayList<UserHelloLingo>();
        try {
            // 1. build the query
            SQLiteDatabase db = this.getWritableDatabase();
            // Returns only users with is_delete = 0, newest id first.
            Cursor cursor =
                    db.query(USER_TABLE, // a. table
                            COLUMNS_USER, // b. column names
                            KEY_IS_DELETE + "= 0", // c. selections
                            null, // d. selections args
                            null, // e. group by
                            null, // f. having
                            KEY_USER_ID + " DESC"); // g. order by

            // 3. go over each row, build user and add it to list
            if (cursor.moveToFirst()) {
                do {
                    // Reads columns 0, 1 and 3 from COLUMNS_USER, which are id, name and color.
                    // Column 2 (is_delete) is skipped because the selection already fixes it at 0.
                    UserHelloLingo userHelloLingo = new UserHelloLingo(cursor.getInt(0), cursor.getString(1), cursor.getInt(3));
                    // Add user to users
                    userHelloLingos.add(userHelloLingo);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Any exception is printed and swallowed, so a failure shows up as an empty or partial
            // list.
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userHelloLingos;
    }

    public List<Message> getMessages(long friendID) {
        List<Message> messages = new ArrayList<Message>();
        try {
            // 1. build the query
            SQLiteDatabase db = this.getWritableDatabase();
            // Matches messages in either direction with the friend, oldest first.
            Cursor cursor =
                    db.query(MESSAGE_TABLE, // a. table
                            COLUMNS_MESSAGE, // b. column names
                            "sender=? or receiver=? ", // c. selections
                            new String[]{String.valueOf(friendID), String.valueOf(friendID)}, // d. selections args
                            null, // e. group by
                            null, // f. having
                            KEY_DATE_SEND + " ASC"); // g. order by
            // 3. go over each row, build message and add it to list
            if (cursor.moveToFirst()) {
                do {
                    // KEY_ID, KEY_SENDER, KEY_RECEIVER, KEY_TYPE, KEY_MESSAGE, KEY_STATUS, KEY_DATE_SEND
                    Message message = new Message();
                    // Column 0 (id) is set too, so updateMessage can find the row later.
                    message.setId(cursor.getLong(0));
                    message.setSenderID(cursor.getInt(1));
                    message.setReceiverID(cursor.getInt(2));
                    message.setTypeMessage(cursor.getInt(3));
                    message.setContentMesage(cursor.getString(4));
                    message.setStatusMessage(cursor.getInt(5));
                    // The date is read with getInt, so the stored value must fit in 32 bits.
                    message.setDateSend(cursor.getInt(6));
                    messages.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return messages;
    }

    public List<Message> getLastMessage(int friendID) {
        List<Message> messages = new ArrayList<Message>();
        try {
            // 1. build the query
            SQLiteDatabase db = this.getWritableDatabase();
            // Matches messages in either direction with the friend, newest first, and keeps only
            // the newest one.
            Cursor cursor =
                    db.query(MESSAGE_TABLE, // a. table
                            COLUMNS_MESSAGE, // b. column names
                            KEY_SENDER + "=? or " + KEY_RECEIVER + "=? ", // c. selections
                            new String[]{String.valueOf(friendID), String.valueOf(friendID)}, // d. selections args
                            null, // e. group by
                            null, // f. having
                            KEY_DATE_SEND + " DESC", // g. order by
                            "1"); // h. limit
            // 3. go over each row, build message and add it to list
            if (cursor.moveToFirst()) {
                do {
                    Message message = new Message();
                    message.setId(cursor.getLong(0));
                    message.setSenderID(cursor.getInt(1));
                    message.setReceiverID(cursor.getInt(2));
                    message.setTypeMessage(cursor.getInt(3));
                    message.setContentMesage(cursor.getString(4));
                    // Status is not read here, unlike getMessages.
                    message.setDateSend(cursor.getInt(6));
                    messages.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return messages;
    }

    public long insertUser(UserHelloLingo userHelloLingo) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME, userHelloLingo.getUserName());
        values.put(KEY_IS_DELETE, 0);
        // Leaves user_id out, so SQLite assigns it and insert returns that new rowid, or -1 on
        // failure.
        values.put(KEY_USER_COLOR, UserHelloLingo.createTypeColor());

        // 3. insert
        long idUser = db.insert(USER_TABLE, // table
                null,
                values);
        db.close();

        return idUser;
    }

    public void updateMessage(Message message) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the status changes. The row is found by the id that insertMessage set on the
        // Message.
        values.put(KEY_STATUS, message.getStatusMessage());

        db.update(MESSAGE_TABLE,
                values,
                KEY_ID + " = ?", // selections
                new String[]{String.valueOf(message.getId())});
        db.close();
    }

    public void insertMessage(Message message) {

        // 1. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(KEY_SENDER, message.getSenderID());
        values.put(KEY_RECEIVER, message.getReceiverID());
        values.put(KEY_TYPE, message.getTypeMessage());
        values.put(KEY_MESSAGE, message.getContentMesage());
        values.put(KEY_STATUS, message.getStatusMessage());
        values.put(KEY_DATE_SEND, message.getDateSend());

        // 3. insert
        long id = db.insert(MESSAGE_TABLE, null, values);
        // Stores the new rowid on the caller's Message, or -1 if the insert failed, so
        // updateMessage can find the row later.
        message.setId(id);
        // 4. close
        db.close();
    }

    public void deleteUser(UserHelloLingo userHelloLingo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME, userHelloLingo.getUserName());
        // A soft delete. The row stays in the table and is only hidden from getUsers. The name is
        // also rewritten to the current value.
        values.put(KEY_IS_DELETE, String.valueOf(1));

        db.update(USER_TABLE,
                values,
                KEY_USER_ID + " = ?", // selections
                new String[]{String.valueOf(userHelloLingo.getUserIdClient())});
        db.close();
    }
}
