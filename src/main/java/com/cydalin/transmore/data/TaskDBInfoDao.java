/*
 * Maps TaskDBInfo to SQLite rows for greenDAO. createTable lays out five columns, bindValues
 * writes an entity into a prepared insert or update, and readEntity and readKey build or refill
 * one from a cursor. Column order is shared by the Properties ordinals, the CREATE statement, the
 * bind indexes (ordinal + 1) and the cursor offsets, so a new column must go at the same place in
 * all four. id is the SQLite row id: an entity inserted without one gets the new row id written
 * back through updateKeyAfterInsert.
 */
package com.cydalin.transmore.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TASK_DBINFO" (written by hand in the shape greenDAO's generator produces).
 */
public class TaskDBInfoDao extends AbstractDao<TaskDBInfo, Long> {

    public static final String TABLENAME = "TASK_DBINFO";

    /**
     * Properties of entity TaskDBInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes _id the key greenDAO uses for load,
         * deleteByKey and update.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property Info = new Property(3, String.class, "info", false, "INFO");
        public final static Property Timestamp = new Property(4, long.class, "timestamp", false, "TIMESTAMP");
    }

    public TaskDBInfoDao(DaoConfig config) {
        super(config);
    }

    public TaskDBInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TASK_DBINFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"STATUS\" INTEGER NOT NULL ," + // 2: status
                "\"INFO\" TEXT," + // 3: info
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 4: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASK_DBINFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TaskDBInfo entity) {
        // Statements are reused, so clearing comes first: a null field is simply not bound, and
        // after clearBindings it reaches the database as NULL rather than as the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving _id unbound on insert lets SQLite choose the row id, since the column is INTEGER
        // PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
        // status and timestamp are primitives and are always bound, which matches their NOT NULL
        // columns.
        stmt.bindLong(3, entity.getStatus());

        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(4, info);
        }
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TaskDBInfo entity) {
        // Same bindings as the DatabaseStatement variant above, here for Android's
        // SQLiteStatement; the two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
        stmt.bindLong(3, entity.getStatus());

        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(4, info);
        }
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TaskDBInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, because getInt and getLong cannot return
        // null and would turn a NULL type or id into a number.
        TaskDBInfo entity = new TaskDBInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.getInt(offset + 2), // status
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // info
                cursor.getLong(offset + 4) // timestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TaskDBInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setInfo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(TaskDBInfo entity, long rowId) {
        // Gives the in-memory entity the row id SQLite assigned, so later update or delete calls
        // find the row. For example, the fifth insert into a fresh table with nothing deleted sets
        // id to 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TaskDBInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TaskDBInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
