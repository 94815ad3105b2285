/*
 * Provides one shared SQLite helper for a template table that holds an id, the frame width and
 * height, a count of transparent areas and their detail text. getInstance builds the handler once,
 * makes the helper create the database, and then opens a separate read-only connection kept in
 * mDataBase. insertTemplate, getData and numberOfRows do not use that connection; they go through
 * the helper's own readable or writable database. close releases both connections.
 */
package com.km.photo.mixer.photocollagebuilder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper {
    //data base version
    public static final int DB_VERSION = 1;
    //Database name
    public static final String DATABASE_NAME = "MyTemplateDataBase.db";
    //Table name
    public static final String TEMPLATE_TABLE_NAME = "Templates";
    public static final String TEMPLATE_COLUMN_ID = "id";
    public static final String TEMPLATE_COLUMN_FRAME_WIDTH ="frame_width";
    public static final String TEMPLATE_COLUMN_FRAME_HEIGHT = "frame_height";
    public static final String TEMPLATE_COLUMN_NUMBER_OF_TRANSPARENT_AREA ="number_of_trans_area";
    public static final String TEMPLATE_COLUMN_TRANSPARENT_AREA_DETAIL="area_detail";
    //Data base object
    private SQLiteDatabase mDataBase;
    //singleton
    private static DatabaseHandler databaseHandler=null;
    //Context
    private Context mContext;
    /**
     * Prefixed to DATABASE_NAME in openDataBase; when empty, the app's database path is used. It is public and not final, so it must be set
     * before the first getInstance call to have any effect.
     */
    public static String DB_PATH = "";

    public DatabaseHandler(Context app)
    {
        super(app, DATABASE_NAME,null , DB_VERSION);
        this.mContext = app;
    }
    //create singleton database connection
    public static DatabaseHandler getInstance(Context context)
    {
        // Only the first call builds the handler; later calls return it and ignore their context.
        // getReadableDatabase runs first so the helper creates the file and runs onCreate if
        // needed, and openDataBase can then open that path read-only.
        if(databaseHandler==null) {
            Log.i("DatabaseHandler","Database handler is null");
            databaseHandler = new DatabaseHandler(context);
            databaseHandler.getReadableDatabase();
            databaseHandler.openDataBase();
        }
        return databaseHandler;
    }
    //open the database connection read-only
    public void openDataBase() throws SQLException{
        // When DB_PATH is empty this resolves to the app's file for DATABASE_NAME; otherwise
        // DB_PATH is joined directly, so it needs its own trailing separator.
        String path = DB_PATH.isEmpty() ? mContext.getDatabasePath(DATABASE_NAME).getPath() : DB_PATH+DATABASE_NAME;
        this.mDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }
    //close the database connection
    @Override
    public synchronized void close() {
        // mDataBase is null when the handler was built with the constructor alone and openDataBase
        // never ran.
        if(mDataBase != null)
            mDataBase.close();
        super.close();
    }
    //create the table when the database is created
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique column, so the same id can be inserted twice and
        // getData then returns every matching row.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TEMPLATE_TABLE_NAME + "("
                + TEMPLATE_COLUMN_ID + " TEXT," + TEMPLATE_COLUMN_FRAME_WIDTH + " INTEGER,"
                + TEMPLATE_COLUMN_FRAME_HEIGHT + " INTEGER," + TEMPLATE_COLUMN_NUMBER_OF_TRANSPARENT_AREA+ " INTEGER,"
                + TEMPLATE_COLUMN_TRANSPARENT_AREA_DETAIL + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }
    //upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TEMPLATE_TABLE_NAME);
        // Create tables again
        onCreate(db);
    }
    /**
     * Writes through the helper's writable database, not the read-only mDataBase, and returns true
     * without checking the row id that insert gives back.
     */
    public boolean insertTemplate (String temp_id, int frame_width,int frame_height,int number_of_trans_area,String area_detail) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", temp_id);
        contentValues.put("frame_width",frame_width);
        contentValues.put("frame_height", frame_height);
        contentValues.put("number_of_trans_area",number_of_trans_area);
        contentValues.put("area_detail",area_detail);
        db.insert("Templates", null, contentValues);
        return true;
    }

    /**
     * The caller owns the returned cursor and must close it. A null id becomes the text "null"
     * through String.valueOf and matches only rows with that literal id.
     */
    public Cursor getData(String id ) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery("select * from Templates where id=?", new String[] { String.valueOf(id) });
        return res;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long count, narrowed here to int.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TEMPLATE_TABLE_NAME);
        return numRows;
    }
}
