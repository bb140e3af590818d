/*
 * Maps data objects to rows of one SQLite table and back, using reflection over the fields
 * declared by each object's data class. Writes flatten those fields into ContentValues through
 * getFieldsKeysValuesMap and putObjectToContentValues. Reads rebuild them through
 * initDataObjectFromCursor, which subclasses call from createFromCursor. Each query or write
 * method gets the database from the SqlHelper singleton, runs one statement, and closes the cursor
 * and database in a finally block. Exceptions are printed and swallowed, so the caller gets the
 * starting result: null, an empty list or 0. Subclasses supply the table name and may set
 * parentKeyName, orderFieldName and serverFieldName, which the parent and server-id queries put
 * into their WHERE and ORDER BY clauses.
 */
package com.gallanex.social.datasource.sqlworkers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallanex.social.datasource.SqlHelper;
import com.gallanex.social.datasource.data.BaseData;
import com.gallanex.social.datasource.dataobjects.BaseDataObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSqlWorker implements ISqlWorker {
    protected final String tableName;
    /**
     * Column compared with the parent id in loadListByParentId and
     * loadFromDbByParentIdAndServerId; it stays null unless a subclass assigns it.
     */
    protected String parentKeyName = null;
    /**
     * Passed as the ORDER BY column of the list queries; a null value gives query() no ordering.
     */
    protected String orderFieldName = null;
    /**
     * Column compared with server ids by the server-id lookup, update and delete methods.
     */
    protected String serverFieldName = null;


    /**
     * Package-private, so only subclasses in this package can be created.
     */
    BaseSqlWorker(String tableName) {
        this.tableName = tableName;
    }

    // Saves the list for the parent, reusing rows matched by server id and removing rows not in the list
    public void saveListToDbForParent(List<BaseDataObject> list, BaseDataObject parent) {
        // Stored rows are keyed by server id so each incoming object can find its existing row.
        // For example, with stored server ids 5 and 7 and incoming 5 and 9: 5 takes the stored
        // local id and is updated, 9 is saved by saveToDB (inserted if its id is 0), and 7 is left
        // in the map and deleted below.
        List<BaseDataObject> oldSavedList = loadListByParentId(parent.getId());
        Map<Long, BaseDataObject> oldSavedListMap = getMapServerIdDataObject(oldSavedList);

        for (BaseDataObject dataObject : list) {
            // Every incoming object is linked to this parent before saving, whatever parent it
            // held before.
            dataObject.setParentId(parent.getId());
            long serverId = dataObject.getServerId();
            if (oldSavedListMap.containsKey(serverId)) {
                BaseDataObject dataObjectOld = oldSavedListMap.get(serverId);
                dataObject.setId(dataObjectOld.getId());
                // Removing the match marks that stored row as kept, so the cleanup loop below does
                // not delete it.
                oldSavedListMap.remove(serverId);
                saveToDB(dataObject);
            } else {
                saveToDB(dataObject);
            }
        }

        // Whatever is left in the map had no incoming counterpart and is deleted by its local id.
        for (Long key : oldSavedListMap.keySet()) {
            removeFromDb(oldSavedListMap.get(key));
        }
    }

    /**
     * If several objects share a server id, the later one in the list replaces the earlier one in
     * the map.
     */
    private Map<Long, BaseDataObject> getMapServerIdDataObject(List<BaseDataObject> list) {
        Map<Long, BaseDataObject> result = new HashMap<Long, BaseDataObject>();

        for (BaseDataObject dataObject : list) {
            result.put(dataObject.getServerId(), dataObject);
        }

        return result;
    }

    public BaseDataObject loadFromDbById(long id) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        BaseDataObject dataObject = null;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            // Filters on the local "id" column.
            cursor = sqLiteDatabase.query(tableName, null, String.format("%s = %d", "id", id), null, null, null, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so
            // createFromCursor decides what a miss returns; FriendsSqlWorker returns null then.
            cursor.moveToFirst();
            dataObject = createFromCursor(cursor);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return dataObject;
    }

    public BaseDataObject loadFromDbByParentIdAndServerId(long parentId, long serverId) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        BaseDataObject dataObject = null;
        try {
            SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            // Matches a row by both its parent column and its server column; only the first match
            // is turned into an object.
            cursor = sqLiteDatabase.query(tableName, null, String.format("`%s` = %d AND `%s` = %d", parentKeyName, parentId, serverFieldName, serverId), null, null, null, null);
            cursor.moveToFirst();
            dataObject = createFromCursor(cursor);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return dataObject;
    }

    /**
     * Null values are skipped, so the key is absent from cv: an update then leaves that column
     * unchanged, and an insert gets the column default.
     */
    public static void putObjectToContentValues(ContentValues cv, String key, Object value) {
        if (value != null) {
            if (value instanceof Boolean) {
                cv.put(key, (Boolean) value);
            } else if (value instanceof Byte) {
                cv.put(key, (Byte) value);
            } else if (value instanceof Double) {
                cv.put(key, (Double) value);
            } else if (value instanceof Float) {
                cv.put(key, (Float) value);
            } else if (value instanceof Integer) {
                cv.put(key, (Integer) value);
            } else if (value instanceof Long) {
                cv.put(key, (Long) value);
            } else if (value instanceof Short) {
                cv.put(key, (Short) value);
            } else if (value instanceof String) {
                cv.put(key, (String) value);
            } else if (value instanceof Date) {
                cv.put(key, ((Date) value).getTime());
            } else {
                // Any other type is stored as its toString text; initDataObjectFromCursor has no
                // branch to restore such fields.
                cv.put(key, value.toString());
            }
        }
    }

    private static ContentValues getContentValuesForDataObject(BaseDataObject dataObject) {
        ContentValues cv = new ContentValues();

        // Column names are the data class's own field names, minus "id".
        Map<Object, Object> valuesMap = getFieldsKeysValuesMap(dataObject.getData());

        for (Object key : valuesMap.keySet()) {
            putObjectToContentValues(cv, key.toString(), valuesMap.get(key));
        }

        return cv;
    }

    public long saveToDB(BaseDataObject dataObject) {
        long result = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            final SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            ContentValues cv = getContentValuesForDataObject(dataObject);
            // An id of 0 marks an object that has no row yet.
            if (dataObject.getId() == 0) {
                result = sqLiteDatabase.insert(tableName, null, cv);
                // The new row id is written back so a later save of the same object updates
                // instead of inserting again.
                dataObject.setId(result);
            } else {
                // Here result is the number of updated rows, whereas after an insert it is the new
                // row id.
                result = sqLiteDatabase.update(tableName, cv, String.format("`%s`=%d", "id", dataObject.getId()), null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    /**
     * Sets the given columns on every row whose server column equals serverId; map keys are used
     * directly as column names, and null values are dropped by putObjectToContentValues. Returns
     * the number of rows changed.
     */
    public long updateFieldForServerId(long serverId, Map<String, Object> fieldsValuesMap) {
        long result = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            final SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            for (String key : fieldsValuesMap.keySet())
                putObjectToContentValues(cv, key, fieldsValuesMap.get(key));

            result = sqLiteDatabase.update(tableName, cv, String.format("`%s`=%d", serverFieldName, serverId), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }

        return result;
    }

    public long removeFromDb(BaseDataObject dataObject) {
        long result = 0;
        // An object with id 0 was never stored, so nothing is deleted and 0 is returned.
        if (dataObject.getId() != 0) {
            SQLiteDatabase sqLiteDatabase = null;
            try {
                final SqlHelper sqlHelper = SqlHelper.getInstance();
                sqLiteDatabase = sqlHelper.getReadableDatabase();
                result = sqLiteDatabase.delete(tableName, String.format("`id`=%d", dataObject.getId()), null);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.close();
                }
            }
        }
        return result;
    }

    public long removeAllFromDb() {
        long result = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            final SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            // A null where clause deletes every row of the table.
            result = sqLiteDatabase.delete(tableName, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    protected static Map<Object, Object> getFieldsKeysValuesMap(BaseData baseData) {
        Map<Object, Object> keysValues = new HashMap<Object, Object>();
        // getDeclaredFields covers only fields declared by the data object's own class, not
        // inherited ones.
        Field[] fields = baseData.getClass().getDeclaredFields();
        for (Field field : fields) {
            // "id" is left out so inserts let the database assign the row id and updates never
            // rewrite it.
            if (!field.getName().equals("id")) {
                try {
                    keysValues.put(field.getName(), field.get(baseData));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return keysValues;
    }

    protected static void initDataObjectFromCursor(BaseDataObject baseDataObject, Cursor cursor) {
        BaseData baseData = baseDataObject.getData();
        // Each declared field name, including "id", is looked up as a column; values are read as
        // text and parsed to the field's type.
        Field[] fields = baseData.getClass().getDeclaredFields();
        for (Field field : fields) {
            String value = cursor.getString(cursor.getColumnIndex(field.getName()));
            Class<?> clazz = field.getType();
            // SQL NULL comes back as null here, leaving the field at its current value.
            if (value != null) {
                try {
                    if (clazz.equals(String.class)) {
                        field.set(baseData, value);
                    } else if (clazz.equals(int.class) || clazz.equals(Integer.class)) {
                        // A parse failure throws NumberFormatException, which is not caught here
                        // and reaches the caller's catch, so that load returns its empty result.
                        int intValue = Integer.parseInt(value);
                        field.set(baseData, intValue);
                    } else if (clazz.equals(long.class) || clazz.equals(Long.class)) {
                        long longValue = Long.parseLong(value);
                        field.set(baseData, longValue);
                    } else if (clazz.equals(boolean.class) || clazz.equals(Boolean.class)) {
                        // Booleans are stored as 1 or 0; "1" gives true and any other integer
                        // gives false.
                        int intValue = Integer.parseInt(value);
                        boolean boolValue = intValue == 1;
                        field.set(baseData, boolValue);
                    } else if (clazz.equals(byte.class) || clazz.equals(Byte.class)) {
                        byte byteValue = Byte.parseByte(value);
                        field.set(baseData, byteValue);
                    } else if (clazz.equals(double.class) || clazz.equals(Double.class)) {
                        double doubleValue = Double.parseDouble(value);
                        field.set(baseData, doubleValue);
                    } else if (clazz.equals(float.class) || clazz.equals(Float.class)) {
                        float floatValue = Float.parseFloat(value);
                        field.set(baseData, floatValue);
                    } else if (clazz.equals(short.class) || clazz.equals(Short.class)) {
                        short shortValue = Short.parseShort(value);
                        field.set(baseData, shortValue);
                    } else if (clazz.equals(Date.class)) {
                        // Reverses the epoch-millisecond storage used by putObjectToContentValues.
                        Date dateValue = new Date(Long.parseLong(value));
                        field.set(baseData, dateValue);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        baseDataObject.setData(baseData);
    }

    public final List<BaseDataObject> loadListByParentId(long parentId) {
        List<BaseDataObject> result = new ArrayList<BaseDataObject>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            final SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            // Rows whose parent column equals parentId, sorted by orderFieldName when it is set.
            cursor = sqLiteDatabase.query(tableName, null, String.format("%s = %d", parentKeyName, parentId), null, null, null,
                    orderFieldName);
            cursor.moveToFirst();
            BaseDataObject dataObject = null;
            // An empty result leaves the cursor after the last row at once, so the loop body never
            // runs and the list stays empty.
            while (!cursor.isAfterLast()) {
                dataObject = createFromCursor(cursor);
                // Rows for which createFromCursor returns null are skipped.
                if (dataObject != null) {
                    result.add(dataObject);
                }
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    public final List<BaseDataObject> loadListByServerId(long serverId) {
        List<BaseDataObject> result = new ArrayList<BaseDataObject>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            final SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            // Same walk as loadListByParentId, but matching the server column, so several rows can
            // be returned.
            cursor = sqLiteDatabase.query(tableName, null, String.format("%s = %d", serverFieldName, serverId), null, null, null,
                    orderFieldName);
            cursor.moveToFirst();
            BaseDataObject dataObject = null;

            while (!cursor.isAfterLast()) {
                dataObject = createFromCursor(cursor);
                if (dataObject != null) {
                    result.add(dataObject);
                }
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    public long removeFromDbByServerId(long itemId) {
        long result = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            final SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            // Deletes every row whose server column equals itemId and returns the number removed.
            result = sqLiteDatabase.delete(tableName, String.format("`%s`=%d", serverFieldName, itemId), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }

    public long removeFromDbByIds(List<Long> itemsIds) {
        // Joins the local ids with commas for an IN list, e.g. [3, 8, 12] becomes "3,8,12" and the
        // clause becomes `id` in (3,8,12).
        StringBuilder ids = new StringBuilder();
        for (Long key : itemsIds) {
            if (ids.length() != 0) {
                ids.append(",");
            }
            ids.append(key);
        }

        long result = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            final SqlHelper sqlHelper = SqlHelper.getInstance();
            sqLiteDatabase = sqlHelper.getReadableDatabase();
            result = sqLiteDatabase.delete(tableName, String.format(" %s in (%s)", "`id`", ids.toString()), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
        return result;
    }
}
