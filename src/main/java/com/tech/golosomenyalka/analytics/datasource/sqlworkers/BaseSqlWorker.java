/*
 * Generic SQLite persistence for data objects: each worker is bound to one table, and rows map to
 * and from the object's data holder by reflection, matching declared field names to column names.
 * Writes put every non-null field except id into ContentValues. Reads parse each column's text
 * back into the field's declared type, and the subclass's createFromCursor builds the object.
 * Every operation fetches the shared SqlHelper, so SqlHelper.initialize must have run first. Each
 * operation catches its own exceptions, prints them and returns null, 0 or the list built so far.
 */
package com.tech.golosomenyalka.analytics.datasource.sqlworkers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tech.golosomenyalka.analytics.datasource.SqlHelper;
import com.tech.golosomenyalka.analytics.datasource.data.BaseData;
import com.tech.golosomenyalka.analytics.datasource.dataobjects.BaseDataObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSqlWorker implements ISqlWorker {

    /**
     * Target table for every query of this worker.
     */
    protected final String tableName;
    /**
     * Column holding the parent's local id, compared in parent lookups; subclasses set it.
     */
    protected String parentKeyName = null;
    /**
     * Column passed as ORDER BY to the list loads; null means no ordering clause.
     */
    protected String orderFieldName = null;
    /**
     * Column holding the server-side id, used in server-id lookups, updates and deletes.
     */
    protected String serverFieldName = null;

    BaseSqlWorker(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Syncs a parent's stored children with a fresh list, keyed by server id. A stored row that
     * matches an incoming server id is reused by copying its local id, so saveToDB updates it.
     * Unmatched incoming objects are inserted, and stored rows left in the map are deleted. E.g.
     * with stored server ids 5 and 7 and incoming 5 and 9, row 5 is updated in place, 9 is
     * inserted and 7 is removed.
     */
    public void saveListToDbForParent(List<BaseDataObject> list, BaseDataObject parentDataObject) {
        List<BaseDataObject> getedList = loadListByParentId(parentDataObject.getId());
        Map<Long, BaseDataObject> serverIdMap = getMapServerIdDataObject(getedList);
        for (BaseDataObject dataObject : list) {
            dataObject.setParentId(parentDataObject.getId());
            long serverId = dataObject.getServerId();
            if (serverIdMap.containsKey(serverId)) {
                dataObject.setId(serverIdMap.get(serverId).getId());
                // Removing the match keeps it from being deleted in the final loop, and a second
                // incoming object with the same server id is then inserted as new.
                serverIdMap.remove(serverId);
                saveToDB(dataObject);
            }
            else {
                saveToDB(dataObject);
            }
        }
        for (Long key : serverIdMap.keySet()) {
            removeFromDb(serverIdMap.get(key));
        }
    }

    /**
     * Indexes rows by server id; if two stored rows share one, the later overwrites the earlier,
     * and only the later can be reused or deleted.
     */
    private Map<Long, BaseDataObject> getMapServerIdDataObject(List<BaseDataObject> getedList) {
        Map<Long, BaseDataObject> serverIdMap = new HashMap<>();
        for (BaseDataObject dataObject : getedList) {
            serverIdMap.put(dataObject.getServerId(), dataObject);
        }
        return serverIdMap;
    }

    /**
     * Returns the object for one local id. With no matching row the cursor sits after the last
     * row, so the result is whatever createFromCursor gives there, which is null for
     * SendSqlWorker; an exception also yields null.
     */
    public BaseDataObject loadFromDbById(long id) {
        BaseDataObject dataObject = null;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            Cursor cursor = database.query(
                    tableName,
                    null,
                    String.format("%s = %d", "id", id),
                    null,
                    null,
                    null,
                    null);
            cursor.moveToFirst();
            dataObject = createFromCursor(cursor);
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Looks up one child by its parent column and server column; only the first matching row is
     * used.
     */
    public BaseDataObject loadFromDbByParentIdAndServerId(long parentId, long serverId) {
        BaseDataObject dataObject = null;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            Cursor cursor = database.query(
                    tableName,
                    null,
                    String.format("`%s` = %d AND `%s` = %d", parentKeyName, parentId, serverFieldName, serverId),
                    null,
                    null,
                    null,
                    null);
            cursor.moveToFirst();
            dataObject = createFromCursor(cursor);
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Null values are skipped, so the column gets its default on insert and keeps its old value on
     * update. Booleans are put as booleans, which SQLite stores as 1 or 0; a Date is stored as
     * epoch milliseconds; any other type falls back to toString.
     */
    public static void putObjectToContentValues(ContentValues contentValues, String key, Object object) {
        if (object != null) {
            if (object instanceof Boolean)
                contentValues.put(key, (Boolean) object);
            else if (object instanceof Byte)
                contentValues.put(key, (Byte) object);
            else if (object instanceof Double)
                contentValues.put(key, (Double) object);
            else if (object instanceof Float)
                contentValues.put(key, (Float) object);
            else if (object instanceof Integer)
                contentValues.put(key, (Integer) object);
            else if (object instanceof Long)
                contentValues.put(key, (Long) object);
            else if (object instanceof Short)
                contentValues.put(key, (Short) object);
            else if (object instanceof String)
                contentValues.put(key, (String) object);
            else if (object instanceof Date) {
                contentValues.put(key, ((Date) object).getTime());
            }
            else
                contentValues.put(key, object.toString());
        }
    }

    /**
     * Builds the column values for an insert or update from the data holder's fields, leaving out
     * id.
     */
    private static ContentValues getContentValuesForDataObject(BaseDataObject dataObject) {
        ContentValues contentValues = new ContentValues();
        Map<Object, Object> fieldsMap = getFieldsKeysValuesMap(dataObject.getData());
        for (Object key : fieldsMap.keySet()) {
            putObjectToContentValues(contentValues, key.toString(), fieldsMap.get(key));
        }
        return contentValues;
    }

    /**
     * An id of 0 marks an unsaved object: it is inserted and takes the new row id, and since
     * insert returns -1 on failure, that value then becomes its id. Any other id updates that row.
     * The result is the row id after an insert and the number of changed rows after an update.
     */
    public long saveToDB(BaseDataObject dataObject) {
        long result = 0;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            ContentValues contentValues = getContentValuesForDataObject(dataObject);
            if (dataObject.getId() == 0) {
                result = database.insert(tableName, null, contentValues);
                dataObject.setId(result);
            }
            else {
                result = database.update(tableName, contentValues, String.format("`%s`=%d", "id", dataObject.getId()), null);
            }
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the given columns on every row whose server column equals serverId and returns how many
     * rows changed; null values in the map are dropped by putObjectToContentValues.
     */
    public long updateFieldForServerId(long serverId, Map<String, Object> values) {
        long result = 0;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            for (String fieldName : values.keySet()) {
                putObjectToContentValues(contentValues, fieldName, values.get(fieldName));
            }
            result = database.update(tableName, contentValues, String.format("`%s`=%d", serverFieldName, serverId), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An id of 0 means the object was never stored, so nothing is deleted and 0 is returned;
     * otherwise the number of deleted rows is returned.
     */
    public long removeFromDb(BaseDataObject dataObject) {
        long result = 0;
        if (dataObject.getId() != 0) {
            try {
                SqlHelper sqlHelper = SqlHelper.getInstance();
                SQLiteDatabase database = sqlHelper.getReadableDatabase();
                result = database.delete(tableName, String.format("`id`=%d", dataObject.getId()), null);
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Deletes every row of this worker's table and returns the count.
     */
    public long removeAllFromDb() {
        long result = 0;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            result = database.delete(tableName, null, null);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the fields declared directly on the holder's class, not inherited ones, keyed by name.
     * id is left out so that inserts let the autoincrement assign it and updates never rewrite the
     * key; fields that cannot be read are skipped.
     */
    protected static Map<Object, Object> getFieldsKeysValuesMap(BaseData data) {
        Map<Object, Object> fields = new HashMap<>();
        Class cls = data.getClass();
        Field[] classFields = cls.getDeclaredFields();
        for(Field field : classFields) {
            if (!field.getName().equals("id")) {
                try {
                    fields.put(field.getName(), field.get(data));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return fields;
    }

    /**
     * Fills the object's data holder in place from the current cursor row, and every declared
     * field needs a column of the same name. Each value is read as text and parsed by the field's
     * type. SQL NULL leaves the field as it was, a boolean is true only for 1, a date is parsed
     * from epoch milliseconds, and any other type is left unset.
     */
    protected static void initDataObjectFromCursor(BaseDataObject dataObject, Cursor cursor) {
        BaseData data = dataObject.getData();
        Class cls = data.getClass();
        Field[] classFields = cls.getDeclaredFields();
        for(Field field : classFields) {
            String fieldValue = cursor.getString(cursor.getColumnIndex(field.getName()));
            Class fieldType = field.getType();
            if (fieldValue != null) {
                try {
                    if (fieldType.equals(String.class)) {
                        field.set(data, fieldValue);
                    }
                    else if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {
                        field.set(data, Integer.parseInt(fieldValue));
                    }
                    else if (fieldType.equals(long.class) || fieldType.equals(Long.class)) {
                        field.set(data, Long.parseLong(fieldValue));
                    }
                    else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)) {
                        field.set(data, Integer.parseInt(fieldValue)  == 1);
                    }
                    else if (fieldType.equals(byte.class) || fieldType.equals(Byte.class)) {
                        field.set(data, Byte.parseByte(fieldValue));
                    }
                    else if (fieldType.equals(double.class) || fieldType.equals(Double.class)) {
                        field.set(data, Double.parseDouble(fieldValue));
                    }
                    else if (fieldType.equals(float.class) || fieldType.equals(Float.class)) {
                        field.set(data, Float.parseFloat(fieldValue));
                    }
                    else if (fieldType.equals(short.class) || fieldType.equals(Short.class)) {
                        field.set(data, Short.parseShort(fieldValue));
                    }
                    else if (fieldType.equals(Date.class)) {
                        field.set(data, new Date(Long.parseLong(fieldValue)));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // The holder was already changed in place, so this call matters only for a subclass that
        // overrides the base setData; Send's SendData overload is not the one chosen here.
        dataObject.setData(data);
    }

    /**
     * Loads all rows whose parent column equals parentId, in orderFieldName order, and skips rows
     * for which createFromCursor returns null; on an exception it returns the rows read so far.
     */
    public final List<BaseDataObject> loadListByParentId(long parentId) {
        List<BaseDataObject> list = new ArrayList<>();
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            Cursor cursor = database.query(
                    tableName,
                    null,
                    String.format("%s = %d", parentKeyName, parentId),
                    null,
                    null,
                    null,
                    orderFieldName);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BaseDataObject dataObject = createFromCursor(cursor);
                if (dataObject != null) {
                    list.add(dataObject);
                }
                cursor.moveToNext();
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Walks the rows the same way as loadListByParentId, but filters on the server column instead.
     */
    public final List<BaseDataObject> loadListByServerId(long serverId) {
        List<BaseDataObject> list = new ArrayList<>();
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            Cursor cursor = database.query(
                    tableName,
                    null,
                    String.format("%s = %d", serverFieldName, serverId),
                    null,
                    null,
                    null,
                    orderFieldName);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BaseDataObject dataObject = createFromCursor(cursor);
                if (dataObject != null) {
                    list.add(dataObject);
                }
                cursor.moveToNext();
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Deletes every row with this server id and returns how many were removed.
     */
    public long removeFromDbByServerId(long serverId) {
        long result = 0;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            result = database.delete(tableName, String.format("`%s`=%d", serverFieldName, serverId), null);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins the ids into one IN list, e.g. 3, 8 and 12 become `id` in (3,8,12), so a single delete
     * statement removes them all; returns the deleted count.
     */
    public long removeFromDbByIds(List<Long> idsList) {
        StringBuilder longIdsBuilder = new StringBuilder();
        for (Long id : idsList) {
            if (longIdsBuilder.length() != 0) {
                longIdsBuilder.append(",");
            }
            longIdsBuilder.append(id);
        }
        long result = 0;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            SQLiteDatabase database = sqlHelper.getReadableDatabase();
            result = database.delete(tableName, String.format(" %s in (%s)", "`id`", longIdsBuilder.toString()), null);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
