/*
 * Declares how a worker turns the current cursor row into an object.
 */
package com.gallanex.social.datasource.sqlworkers;

import android.database.Cursor;

import com.gallanex.social.datasource.dataobjects.BaseDataObject;

public interface ISqlWorker {
    BaseDataObject createFromCursor(Cursor cursor);
}
