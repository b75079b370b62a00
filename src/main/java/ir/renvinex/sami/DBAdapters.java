/*
 * Gives the same open, query and map-to-Sh_Flower pattern over a smaller table, main(text, fav,
 * id), in a database file whose name the caller supplies. Each instance is bound to one file, and
 * the caller must call open() before querying and close() afterwards. The text column fills
 * Sh_Flower's title, while subject, content, more and image address are never set. Reads pass
 * their cursor to cursorToList or read a single row in getItm, and updateFavItem writes only the
 * fav flag.
 */
package ir.renvinex.sami;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBAdapters {

    public static final String KEY_FAV = "fav";
    /**
     * The Java name says title, but the column is text, and its value is stored through setTitle.
     */
    static final String KEY_TITLE = "text";
    static final String KEY_ID = "id";
    public static final String TAG = "renvinex.ir";


    static final String DATABASE_MAINTABLE = "main";
    static final int DATABASE_VERSION = 1;


    static final String CREATE_MAINTABLE =
            "CREATE TABLE \"main\" (\"text\" TEXT, \"fav\" INTEGER NOT NULL  DEFAULT 0, \"id\" INTEGER PRIMARY KEY  NOT NULL )";

    final Context context;


    String [] columns={KEY_ID,KEY_TITLE,KEY_FAV};

    DatabaseHelper DBHelper;
    SQLiteDatabase db;

    /**
     * name becomes the database file name, so each distinct name gives a separate file with its
     * own main table and its own favorites.
     */
    public DBAdapters(Context ctx,String name)
    {
        this.context=ctx;
        DBHelper=new DatabaseHelper(context,name);
    }


    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context,String name){
            // Every file opened through this helper shares version 1 and the same schema.
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failure is printed and not rethrown, as in DBAdapter.
            try {
                db.execSQL(CREATE_MAINTABLE);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }



        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Only the main table of this instance's file is dropped and rebuilt.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MAINTABLE);
            onCreate(db);
        }
    }

    //---opens the database---
    public DBAdapters open() throws SQLException
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close()
    {
        DBHelper.close();
    }

    public List<Sh_Flower> getAllItms() {

        // Returns every row in storage order.
        Cursor mCursor=db.query(DATABASE_MAINTABLE, columns, null, null, null, null,null);

        return cursorToList(mCursor);
    }

    public List<Sh_Flower> getRandomItms() {
        // 20 random items
        Cursor mCursor=db.query(DATABASE_MAINTABLE, columns, null, null, null, null,"RANDOM()","20");
        return cursorToList(mCursor);
    }

    public List<Sh_Flower> getFavItms() throws SQLException {
        // Only rows whose fav is exactly 1 are returned.
        Cursor mCursor=db.query(true, DATABASE_MAINTABLE, columns, KEY_FAV + " == 1",null, null, null, null, null);
        return cursorToList(mCursor);
    }

    public List<Sh_Flower> findSh_Flower(String keyword) throws SQLException {
        Cursor mCursor =
                db.query(true, DATABASE_MAINTABLE, columns, KEY_TITLE + " LIKE ?  " , new String[]{"%" + keyword + "%"},
                        null, null, null, null);
        List<Sh_Flower> sh_flowerList= cursorToList(mCursor);
        return sh_flowerList;
    }

    private List<Sh_Flower> cursorToList(Cursor mCursor) {
        List<Sh_Flower>sh_flowerList=new ArrayList<Sh_Flower>();
        // An empty cursor yields an empty list, never null. The cursor is closed once read.
        if (mCursor.getCount() > 0) {
            while(mCursor.moveToNext()){
                Sh_Flower sh_flower=new Sh_Flower();
                // The other Sh_Flower fields are left unset, because this table has no columns for
                // them.
                sh_flower.setId(mCursor.getInt(mCursor.getColumnIndex(KEY_ID)));
                sh_flower.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
                sh_flower.setfav(mCursor.getInt(mCursor.getColumnIndex(KEY_FAV)));
                sh_flowerList.add(sh_flower);
            }
        }
        mCursor.close();
        return sh_flowerList;
    }


    public Sh_Flower getItm(int id) throws SQLException
    {
        // The quoted int still matches through the column's integer affinity. When nothing
        // matches, an unfilled Sh_Flower is returned rather than null.
        Cursor mCursor = db.query(true, DATABASE_MAINTABLE, columns, KEY_ID +" == '"+ id +"' ", null, null, null, null, null);
        Sh_Flower sh_flower=new Sh_Flower();
        if(mCursor!=null && mCursor.moveToFirst()){
            sh_flower.setId(mCursor.getInt(mCursor.getColumnIndex(KEY_ID)));
            sh_flower.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
            sh_flower.setfav(mCursor.getInt(mCursor.getColumnIndex(KEY_FAV)));
        }
        mCursor.close();
        return sh_flower;
    }


    //---updates the fav flag of an item---
    public boolean updateFavItem(Sh_Flower sh_flower)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_FAV, sh_flower.getfav());
        // The update is matched on the primary key, so true means exactly one row changed.
        return db.update(DATABASE_MAINTABLE, args, KEY_ID + "="+ sh_flower.getId(), null) > 0;
    }


}
