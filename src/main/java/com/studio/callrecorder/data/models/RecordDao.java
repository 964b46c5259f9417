/*
 * Maps CallRecord objects to rows of the RECORD table for greenDAO. Properties fixes each field's
 * column position, and createTable builds the table in that same order. bindValues writes each
 * field into the statement slot one past that position, while readRecord and the three-argument
 * readEntity read cursor columns at offset plus that position. These four must stay in step:
 * moving a column in one place without the others shifts every later value. The id is the row key;
 * it is null before insert and set from the new row id afterward.
 */
package com.studio.callrecorder.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RecordDao extends AbstractDao<CallRecord, Long> {

    public static final String TABLENAME = "RECORD";

    /**
     * The first argument is the column's position, matching the order in createTable; the fourth
     * marks _id as the primary key.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property phoneNumber = new Property(2, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property path = new Property(3, String.class, "path", false, "PATH");
        public final static Property fileName = new Property(4, String.class, "fileName", false, "FILE_NAME");
        public final static Property size = new Property(5, String.class, "size", false, "SIZE");
        public final static Property contactThumbUri = new Property(6, String.class, "contactThumbUri", false, "CONTACT_THUMB_URI");
        public final static Property note = new Property(7, String.class, "note", false, "NOTE");
        public final static Property duration = new Property(8, long.class, "duration", false, "DURATION");
        public final static Property created = new Property(9, long.class, "created", false, "CREATED");
        public final static Property isExcludeCall = new Property(10, boolean.class, "isExcludeCall", false, "IS_EXCLUDE_CALL");
        public final static Property isImportantCall = new Property(11, boolean.class, "isImportantCall", false, "IS_IMPORTANT_CALL");
        public final static Property isIncomingCall = new Property(12, boolean.class, "isIncomingCall", false, "IS_INCOMING_CALL");
        public final static Property isOutgoingCall = new Property(13, boolean.class, "isOutgoingCall", false, "IS_OUTGOING_CALL");
        public final static Property isEditorRecord = new Property(14, boolean.class, "isEditorRecord", false, "IS_EDITOR_RECORD");
    }


    public RecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if RECORD already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PATH is NOT NULL UNIQUE, so inserting a second record with an existing path fails with a
        // constraint error. DURATION, CREATED and the five flag columns are also NOT NULL, while
        // the other text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PHONE_NUMBER\" TEXT," + // 2: phoneNumber
                "\"PATH\" TEXT NOT NULL UNIQUE ," + // 3: path
                "\"FILE_NAME\" TEXT," + // 4: fileName
                "\"SIZE\" TEXT," + // 5: size
                "\"CONTACT_THUMB_URI\" TEXT," + // 6: contactThumbUri
                "\"NOTE\" TEXT," + // 7: note
                "\"DURATION\" INTEGER NOT NULL ," + // 8: duration
                "\"CREATED\" INTEGER NOT NULL ," + // 9: created
                "\"IS_EXCLUDE_CALL\" INTEGER NOT NULL ," + // 10: isExcludeCall
                "\"IS_IMPORTANT_CALL\" INTEGER NOT NULL ," + // 11: isImportantCall
                "\"IS_INCOMING_CALL\" INTEGER NOT NULL ," + // 12: isIncomingCall
                "\"IS_OUTGOING_CALL\" INTEGER NOT NULL ," + // 13: isOutgoingCall
                "\"IS_EDITOR_RECORD\" INTEGER NOT NULL );"); // 14: isEditorRecord
    }

    // Entry points of the base class, forwarding to the methods below
    @Override
    protected Long updateKeyAfterInsert(CallRecord entity, long rowId) {
        return updateIdAfterInsert(entity, rowId);
    }

    @Override
    public boolean hasKey(CallRecord entity) {
        return hasId(entity);
    }

    @Override
    public Long getKey(CallRecord entity) {
        return getRecordId(entity);
    }

    /**
     * offset is the cursor index of this entity's _id column; every other column is read relative
     * to it.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readLongKey(cursor, offset);
    }

    @Override
    public CallRecord readEntity(Cursor cursor, int offset) {
        return readRecord(cursor, offset);
    }

    protected final void bindValues(DatabaseStatement stmt, CallRecord entity) {
        // Clearing first matters because statements are reused: a field skipped below as null
        // would otherwise keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id the _id slot stays NULL, so on insert SQLite picks the next key; slot numbers
        // are 1-based, one past the Properties position.
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(3, phoneNumber);
        }
        // Bound with no null check to match the NOT NULL PATH column; the entity must have a path
        // before it is stored.
        stmt.bindString(4, entity.getPath());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(6, size);
        }

        String contactThumbUri = entity.getContactThumbUri();
        if (contactThumbUri != null) {
            stmt.bindString(7, contactThumbUri);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
        stmt.bindLong(9, entity.getDuration());
        stmt.bindLong(10, entity.getCreated());
        // Flags are stored as 1 or 0; for example an important, outgoing record writes 1 into
        // slots 12 and 14 and 0 into slots 11, 13 and 15.
        stmt.bindLong(11, entity.isExcluded() ? 1L: 0L);
        stmt.bindLong(12, entity.isImportant() ? 1L: 0L);
        stmt.bindLong(13, entity.isIncoming() ? 1L: 0L);
        stmt.bindLong(14, entity.isOutgoing() ? 1L: 0L);
        stmt.bindLong(15, entity.isEditor() ? 1L: 0L);
    }

    /**
     * Same slots, order and null rules as the overload above, for a plain Android SQLiteStatement;
     * a change to one must be made to both.
     */
    protected final void bindValues(SQLiteStatement stmt, CallRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(3, phoneNumber);
        }
        stmt.bindString(4, entity.getPath());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(6, size);
        }

        String contactThumbUri = entity.getContactThumbUri();
        if (contactThumbUri != null) {
            stmt.bindString(7, contactThumbUri);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(8, note);
        }
        stmt.bindLong(9, entity.getDuration());
        stmt.bindLong(10, entity.getCreated());
        stmt.bindLong(11, entity.isExcluded() ? 1L: 0L);
        stmt.bindLong(12, entity.isImportant() ? 1L: 0L);
        stmt.bindLong(13, entity.isIncoming() ? 1L: 0L);
        stmt.bindLong(14, entity.isOutgoing() ? 1L: 0L);
        stmt.bindLong(15, entity.isEditor() ? 1L: 0L);
    }

    public Long readLongKey(Cursor cursor, int offset) {
        // Checking isNull first keeps a NULL _id as null instead of turning it into a number.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    public CallRecord readRecord(Cursor cursor, int offset) {
        // NULL text columns come back as null fields, replacing the empty-text defaults, so a row
        // with NULL NAME gives getName() null, not "". PATH, DURATION and CREATED are read without
        // a null check because their columns are NOT NULL. A flag is true for any non-zero value,
        // so 1 and 2 both read true.
        CallRecord entity = new CallRecord(
                cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phoneNumber
                cursor.getString(offset + 3), // path
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // size
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // contactThumbUri
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // note
                cursor.getLong(offset + 8), // duration
                cursor.getLong(offset + 9), // created
                cursor.getShort(offset + 10) != 0, // isExcludeCall
                cursor.getShort(offset + 11) != 0, // isImportantCall
                cursor.getShort(offset + 12) != 0, // isIncomingCall
                cursor.getShort(offset + 13) != 0, // isOutgoingCall
                cursor.getShort(offset + 14) != 0 // isEditorRecord
        );
        return entity;
    }

    /**
     * Refills an existing entity from the same columns, with the same null rules as readRecord.
     */
    @Override
    protected void readEntity(Cursor cursor, CallRecord entity, int offset) {
        // Overwrites every field, id included, so the same object can be refreshed from the
        // current row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhoneNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.getString(offset + 3));
        entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSize(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContactThumbUri(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNote(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDuration(cursor.getLong(offset + 8));
        entity.setCreated(cursor.getLong(offset + 9));
        entity.setExcludeCall(cursor.getShort(offset + 10) != 0);
        entity.setImportantCall(cursor.getShort(offset + 11) != 0);
        entity.setIncomingCall(cursor.getShort(offset + 12) != 0);
        entity.setOutgoingCall(cursor.getShort(offset + 13) != 0);
        entity.setEditorRecord(cursor.getShort(offset + 14) != 0);
    }

    protected final Long updateIdAfterInsert(CallRecord entity, long rowId) {
        // Writing the new row id into the entity lets later updates and deletes find the row by
        // key; since _id is INTEGER PRIMARY KEY, it equals the row id.
        entity.setId(rowId);
        return rowId;
    }

    public Long getRecordId(CallRecord entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    public boolean hasId(CallRecord entity) {
        // Unlike getRecordId this reads the entity directly, so it needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class refill existing CallRecord objects in place through the
        // three-argument readEntity.
        return true;
    }
}
