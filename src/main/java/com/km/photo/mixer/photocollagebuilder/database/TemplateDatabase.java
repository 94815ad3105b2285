/*
 * Stores template records in one SQLite table, Templates, with an id, frame width and height, a
 * number_of_trans_area count and an area_detail text. The table is made on first open through
 * onCreate; insertTemplate writes one row, queryTemplate returns the rows for an id and
 * countTemplates counts every row. Raising DATABASE_VERSION drops and rebuilds the table, losing
 * stored rows.
 */
package com.km.photo.mixer.photocollagebuilder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TemplateDatabase extends SQLiteOpenHelper {
    
    private static final String FULL_DATABASE_NAME = "MyTemplateDataBase.db";
    private static final int DATABASE_VERSION = 1;

    private Context context = null;
    private SQLiteDatabase database = null;

    public TemplateDatabase(Context context) {
        super(context, FULL_DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public synchronized void close () {
        if (this.database != null ) {
            this.database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or unique constraint on id, so inserting the same id twice leaves two rows and
        // queryTemplate returns both.
        db.execSQL("CREATE TABLE Templates(id TEXT,frame_width INTEGER,frame_height INTEGER,number_of_trans_area INTEGER,area_detail TEXT)");
    }
    
    public boolean insertTemplate (String templateId, int templateWidth, int templateHeight, int transAreaNumber, String templateAreaDetail){
    	SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", templateId);
        contentValues.put("frame_width", templateWidth);
        contentValues.put("frame_height", templateHeight);
        contentValues.put("number_of_trans_area", transAreaNumber);
        contentValues.put("area_detail", templateAreaDetail);
        db.insert("Templates", null, contentValues);
        return true;
    }
    
    public Cursor queryTemplate (String templateId) {
    	SQLiteDatabase db = this.getReadableDatabase();
        // The caller owns the returned cursor and must close it; a null id becomes the text "null"
        // through String.valueOf.
        return db.rawQuery( "select * from Templates where id=?", new String[] { String.valueOf(templateId) } );
    }
    
    public int countTemplates () {
    	SQLiteDatabase db = this.getReadableDatabase();
    	// queryNumEntries returns a long, narrowed to int here.
    	int count = (int) DatabaseUtils.queryNumEntries(db, "Templates");
    	return count;
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("DROP TABLE IF EXISTS Templates");
		onCreate(db);
    }
}
