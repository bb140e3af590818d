/*
 * Builds one data object from the cursor's current row; the load methods of BaseSqlWorker call it
 * once per row.
 */
package com.tech.golosomenyalka.analytics.datasource.sqlworkers;

import android.database.Cursor;

import com.tech.golosomenyalka.analytics.datasource.dataobjects.BaseDataObject;

public interface ISqlWorker {
    BaseDataObject createFromCursor(Cursor cursor);
}
