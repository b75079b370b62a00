/*
 * Wraps an SQLite database holding one table, main, of items with title, content, extra text,
 * favorite flag, subject, image address and integer id, and turns its rows into Sh_Flower objects.
 * A caller builds it with a Context, must call open() so db is set before any query, and calls
 * close() when done. The nested helper creates the table on first open and drops and recreates it
 * when the version rises. Each list method runs one query and passes the cursor to cursorToList,
 * which copies every row into a new list. getItm reads one row, and updateFavItem writes back only
 * the fav column.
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

public class DBAdapter {

    /**
     * The KEY_ names must match the column names in CREATE_MAINTABLE, because cursorToList and
     * getItm find each column's index by these strings.
     */
    public static final String KEY_MORE = "more";
    static final String KEY_TITLE = "title";
    static final String KEY_SUBJECT = "subject";
    static final String KEY_IMAGE_ADRS = "img_adrs";
    static final String KEY_CONTENT = "content";
    public static final String KEY_FAV = "fav";

    static final String KEY_ID = "id";
    public static final String TAG = "renvinex.ir";


    public static final String S1="s1";
    public static final String S2="s2";
    public static final String S3="s3";
    public static final String S4="s4";
    public static final String S5="s5";
    public static final String S6="s6";
    public static final String S7="s7";
    public static final String S8="s8";

    /**
     * SUB_FLOWER holds the same string as S1.
     */
    public static final String SUB_FLOWER="s1";

    static final String DATABASE_NAME="md_book";
    static final String DATABASE_MAINTABLE = "main";
    /**
     * Raising this makes onUpgrade run on devices that hold an older file, which drops main and
     * every fav flag stored in it.
     */
    static final int DATABASE_VERSION = 1;


    /**
     * Declaring id as INTEGER PRIMARY KEY makes it the table's rowid. fav defaults to 0, so a row
     * inserted without it counts as not a favorite.
     */
    static final String CREATE_MAINTABLE =
            "CREATE TABLE \"main\" (\"title\" TEXT, \"content\" TEXT, \"more\" TEXT, \"fav\" INTEGER NOT NULL  DEFAULT 0, \"subject\" TEXT, \"img_adrs\" TEXT, \"id\" INTEGER PRIMARY KEY  NOT NULL )";

    final Context context;


    /**
     * Column order here is free, since the readers look up each index by name rather than by
     * position.
     */
    String [] columns={KEY_ID,KEY_TITLE,KEY_SUBJECT,KEY_IMAGE_ADRS,KEY_CONTENT,KEY_MORE,KEY_FAV};

    DatabaseHelper DBHelper;
    /**
     * Stays null until open() runs, so any query made before that throws a NullPointerException.
     */
    SQLiteDatabase db;

    public DBAdapter(Context ctx)
    {
        this.context=ctx;
        DBHelper=new DatabaseHelper(context);
    }


    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // An SQLException here is only printed and not rethrown, so onCreate returns normally
            // either way.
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
            // The table is dropped and then rebuilt by onCreate, so after an upgrade the database
            // exists again but holds no rows.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MAINTABLE);
            onCreate(db);
        }
    }

    //---opens the database---
    public DBAdapter open() throws SQLException
    {
        // The first call creates or upgrades the file through the helper's callbacks, and it
        // throws if the database cannot be opened.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close()
    {
        // The db field still points at the closed database, so open() must be called again before
        // the next query.
        DBHelper.close();
    }



    public  List<Sh_Flower> getAllItmsNewestFirst(String subject) {
        // Newest rows first, by id descending. getAllItms(subject) has no ORDER BY and returns
        // rows in whatever order SQLite yields.
        Cursor mCursor=db.query(true, DATABASE_MAINTABLE, columns, KEY_SUBJECT + " == ?", new String[]{String.valueOf(subject)}, null, null, KEY_ID+" DESC", null);
        return cursorToList(mCursor);
    }
    public  List<Sh_Flower> getAllItms(String subject) {
        // A null subject becomes the text "null" through String.valueOf, so it matches rows whose
        // subject is that word, not rows whose subject is NULL. Passing true for distinct changes
        // nothing here, because id in the projection already makes every row unique.
        Cursor mCursor=db.query(true, DATABASE_MAINTABLE, columns, KEY_SUBJECT + " == ?", new String[]{String.valueOf(subject)}, null, null, null, null);
        return cursorToList(mCursor);
    }

    public List<Sh_Flower> getAllItms() {

        // No selection and no order, so every row comes back in storage order.
        Cursor mCursor=db.query(DATABASE_MAINTABLE, columns, null, null, null, null,null);

        return cursorToList(mCursor);
    }

    public List<Sh_Flower> getRandomItms() {
        // 30 random items
        Cursor mCursor=db.query(DATABASE_MAINTABLE, columns, null, null, null, null,"RANDOM()","30");
        return cursorToList(mCursor);
    }

    public List<Sh_Flower> getFavItms() throws SQLException {
        // Only the exact value 1 counts, so any other nonzero fav is left out.
        Cursor mCursor=db.query(true, DATABASE_MAINTABLE, columns, KEY_FAV + " == 1",null, null, null, null, null);
        return cursorToList(mCursor);
    }


    public List<Sh_Flower> findSh_Flower(String key_word, String subject) throws SQLException {
        Cursor mCursor =
                db.query(true, DATABASE_MAINTABLE, columns, KEY_TITLE + " LIKE ? AND " + KEY_SUBJECT + " == ?", new String[]{"%" + key_word + "%", String.valueOf(subject)},
                        null, null, null, null);
        List<Sh_Flower> sh_flowerList= cursorToList(mCursor);
        return sh_flowerList;
    }
    public List<Sh_Flower> findSh_Flower(String key_word) throws SQLException {
        Cursor mCursor =
                db.query(true, DATABASE_MAINTABLE, columns, KEY_TITLE + " LIKE ? OR "+KEY_CONTENT+ " LIKE ?" , new String[]{"%" + key_word + "%", "%" + key_word + "%"},
                        null, null, null, "50");
        List<Sh_Flower> sh_flowerList= cursorToList(mCursor);
        return sh_flowerList;
    }

    public List<Sh_Flower> findSh_FlowerByContent(String key_word) throws SQLException {
        Cursor mCursor =
                db.query(true, DATABASE_MAINTABLE, columns,  KEY_CONTENT+ " LIKE ?  " , new String[]{"%" + key_word + "%"},
                        null, null, null, "50");
        List<Sh_Flower> sh_flowerList= cursorToList(mCursor);
        return sh_flowerList;
    }

    private List<Sh_Flower> cursorToList(Cursor mCursor) {
        List<Sh_Flower>sh_flowerList=new ArrayList<Sh_Flower>();
        // An empty cursor yields an empty list, never null. moveToNext starts from the position
        // before the first row, so the cursor must not have been moved yet. It is closed once read.
        if (mCursor.getCount() > 0) {
            while(mCursor.moveToNext()){
                Sh_Flower sh_flower=new Sh_Flower();
                // Each lookup succeeds because every key is in columns; fav is read as an int, so
                // callers compare it with 1.
                sh_flower.setId(mCursor.getInt(mCursor.getColumnIndex(KEY_ID)));
                sh_flower.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
                sh_flower.setSubject(mCursor.getString(mCursor.getColumnIndex(KEY_SUBJECT)));
                sh_flower.setImg_adrs(mCursor.getString(mCursor.getColumnIndex(KEY_IMAGE_ADRS)));
                sh_flower.setContent(mCursor.getString(mCursor.getColumnIndex(KEY_CONTENT)));
                sh_flower.setMore(mCursor.getString(mCursor.getColumnIndex(KEY_MORE)));
                sh_flower.setfav(mCursor.getInt(mCursor.getColumnIndex(KEY_FAV)));
                sh_flowerList.add(sh_flower);
            }
        }
        mCursor.close();
        return sh_flowerList;
    }


    public Sh_Flower getItm(int id) throws SQLException
    {
        // The int is placed inside quotes, but SQLite applies the column's integer affinity, so
        // '5' still matches id 5.
        Cursor mCursor = db.query(true, DATABASE_MAINTABLE, columns, KEY_ID +" == '"+ id +"' ", null, null, null, null, null);
        // When no row matches, this object is returned with none of its setters called, not null.
        Sh_Flower sh_flower=new Sh_Flower();
        if(mCursor!=null && mCursor.moveToFirst()){
            sh_flower.setId(mCursor.getInt(mCursor.getColumnIndex(KEY_ID)));
            sh_flower.setTitle(mCursor.getString(mCursor.getColumnIndex(KEY_TITLE)));
            sh_flower.setSubject(mCursor.getString(mCursor.getColumnIndex(KEY_SUBJECT)));
            sh_flower.setImg_adrs(mCursor.getString(mCursor.getColumnIndex(KEY_IMAGE_ADRS)));
            sh_flower.setContent(mCursor.getString(mCursor.getColumnIndex(KEY_CONTENT)));
            sh_flower.setMore(mCursor.getString(mCursor.getColumnIndex(KEY_MORE)));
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
        // Only fav is written. Since id is the primary key, at most one row changes, so true means
        // the item exists.
        return db.update(DATABASE_MAINTABLE, args, KEY_ID + "="+ sh_flower.getId(), null) > 0;
    }


}
