/*
 * Wraps one SQLite table in a helper opened on the application context. saveMessage writes a
 * Message's fields as columns, and queryMessages rebuilds Message objects from every row.
 * deleteMessage and updateMessageStatus find their row through where, which uses the unique
 * messageID when it is set, or otherwise the sender, date and text.
 */
package com.zalderen.truewear.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalderen.truewear.entity.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The local inbox: messages kept in SQLite across restarts, one row per messageID (saving the
 * same ID again replaces the row). Queries return plain Message objects, newest first.
 */
public class MessageRepository {
    private static final String DB_NAME = "messages.db";
    private static final String TABLE = "message";
    /**
     * Lists the text columns in the same order as the texts array in saveMessage, and the two must
     * stay aligned index by index (0 is messageID, 15 is recipientsPhoto). distance, msgType and
     * isagree are written separately because they are not strings.
     */
    private static final String[] TEXT_COLUMNS = {"messageID", "senderID", "recipientsID", "message",
            "longitude", "latitude", "uniqueIdentification", "delFlag", "isNewRecord", "senderName",
            "recipientsName", "isAccept", "status", "createDate", "senderPhoto", "recipientsPhoto"};

    private final SQLiteOpenHelper helper;

    public MessageRepository(Context context) {
        // This is schema version 1; onCreate runs only when the database file does not exist yet.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE constraint on messageID is what lets a repeated save replace its row.
                // SQLite treats NULLs as distinct, so messages without an ID never collide, and
                // each save of one adds a new row.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageID TEXT UNIQUE,"
                        + " senderID TEXT, recipientsID TEXT, message TEXT, longitude TEXT, latitude TEXT,"
                        + " distance REAL, uniqueIdentification TEXT, msgType INTEGER, delFlag TEXT, isNewRecord TEXT,"
                        + " senderName TEXT, recipientsName TEXT, isagree INTEGER, isAccept TEXT, status TEXT,"
                        + " createDate TEXT, senderPhoto TEXT, recipientsPhoto TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void saveMessage(Message m) {
        ContentValues v = new ContentValues();
        String[] texts = {m.getMessageID(), m.getSenderID(), m.getRecipientsID(), m.getMessage(),
                m.getLongitude(), m.getLatitude(), m.getUniqueIdentification(), m.getDelFlag(),
                m.getIsNewRecord(), m.getSenderName(), m.getRecipientsName(), m.getIsAccept(),
                m.getStatus(), m.getCreateDate(), m.getSenderPhoto(), m.getRecipientsPhoto()};
        for (int i = 0; i < TEXT_COLUMNS.length; i++) {
            v.put(TEXT_COLUMNS[i], texts[i]);
        }
        v.put("distance", m.getDistance());
        v.put("msgType", m.getMsgType());
        v.put("isagree", m.getIsagree());
        // REPLACE deletes the old row and inserts a new one, so a resaved message gets a new _id
        // and sorts as the latest saved among equal dates.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** All messages, newest createDate first (then the latest saved first). */
    public List<Message> queryMessages() {
        List<Message> list = new ArrayList<Message>();
        // createDate is TEXT, so ordering is by string comparison, not by parsed time.
        Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "createDate DESC, _id DESC");
        try {
            while (c.moveToNext()) {
                Message m = new Message();
                m.setMessageID(text(c, "messageID"));
                m.setSenderID(text(c, "senderID"));
                m.setRecipientsID(text(c, "recipientsID"));
                m.setMessage(text(c, "message"));
                m.setLongitude(text(c, "longitude"));
                m.setLatitude(text(c, "latitude"));
                int d = c.getColumnIndexOrThrow("distance");
                // isNull is checked because getDouble reads a NULL column as 0, which would look
                // like a real distance.
                m.setDistance(c.isNull(d) ? null : c.getDouble(d));
                m.setUniqueIdentification(text(c, "uniqueIdentification"));
                m.setMsgType(c.getInt(c.getColumnIndexOrThrow("msgType")));
                m.setDelFlag(text(c, "delFlag"));
                m.setIsNewRecord(text(c, "isNewRecord"));
                m.setSenderName(text(c, "senderName"));
                m.setRecipientsName(text(c, "recipientsName"));
                m.setIsagree(c.getInt(c.getColumnIndexOrThrow("isagree")));
                m.setIsAccept(text(c, "isAccept"));
                m.setStatus(text(c, "status"));
                m.setCreateDate(text(c, "createDate"));
                m.setSenderPhoto(text(c, "senderPhoto"));
                m.setRecipientsPhoto(text(c, "recipientsPhoto"));
                list.add(m);
            }
        } finally {
            // The cursor is closed even if a column lookup throws.
            c.close();
        }
        return list;
    }

    public void deleteMessage(Message m) {
        List<String> args = new ArrayList<String>();
        // where fills args while it builds the clause, so it must run before args is converted to
        // an array; Java evaluates arguments left to right, which keeps that order here.
        helper.getWritableDatabase().delete(TABLE, where(m, args), args.toArray(new String[0]));
    }

    /** Stores the message's status (e.g. "2" once it has been opened). */
    public void updateMessageStatus(Message m) {
        ContentValues v = new ContentValues();
        // Only status is written; every other column keeps its stored value.
        v.put("status", m.getStatus());
        List<String> args = new ArrayList<String>();
        helper.getWritableDatabase().update(TABLE, v, where(m, args), args.toArray(new String[0]));
    }

    // The row of this message: by its ID, or, without one, by its sender, time and text.
    private static String where(Message m, List<String> args) {
        if (m.getMessageID() != null) {
            args.add(m.getMessageID());
            return "messageID = ?";
        }
        String[] columns = {"senderID", "createDate", "message"};
        String[] values = {m.getSenderID(), m.getCreateDate(), m.getMessage()};
        StringBuilder where = new StringBuilder("messageID IS NULL");
        for (int i = 0; i < columns.length; i++) {
            // A NULL column never equals a bound value in SQL, so null fields are matched with IS
            // NULL instead of =. For sender "7", date null and text "hi", the clause becomes
            // messageID IS NULL AND senderID = ? AND createDate IS NULL AND message = ?, with args
            // ["7", "hi"].
            if (values[i] == null) {
                where.append(" AND ").append(columns[i]).append(" IS NULL");
            } else {
                where.append(" AND ").append(columns[i]).append(" = ?");
                args.add(values[i]);
            }
        }
        return where.toString();
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
