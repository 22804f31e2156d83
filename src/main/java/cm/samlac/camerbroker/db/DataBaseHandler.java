/*
 * Stores news feed entries in one SQLite table and reads them back as FeedEntry objects, through a
 * shared instance built lazily on the application context. Writes come in three kinds: batch
 * inserts in one transaction that skip ids already stored, single inserts that either replace or
 * keep an existing row, and deletions by id or by age per category. Every read rebuilds entries
 * through one row mapper that reads columns by position, so the column order fixed in onCreate is
 * relied on everywhere. The category listing returns pages of twenty in the selection mode held in
 * StatePref. Categories are stored as enum ordinals and booleans as 1 or 0.
 */
package cm.samlac.camerbroker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.StatePref;
import cm.samlac.news.dto.Enums;

import java.util.ArrayList;

public class DataBaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "FeedDB";
    private static final String TABLE_FEEDS = "feeds";
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ARTICLE = "article";
    private static final String KEY_URL = "url";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_PUB_DATE = "pubDate";
    private static final String KEY_IMG_URL = "imageUrl";
    private static final String KEY_SOURCE_NAME = "sourceName";
    private static final String KEY_SOURCE_IMAGE_URL = "sourceImageUrl";
    private static final String KEY_READED = "readed";
    private static final String KEY_FAVORITE = "favorite";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_SHORT_DESCRIPTION = "shortDescription";
    private static final String KEY_SAVED = "saved";
    /**
     * Prefix for category queries; callers append the category ordinal, so the comparison is
     * against the number the inserts store, not the enum name.
     */
    private static final String QUERY_KATEGORY = "SELECT  * FROM " + TABLE_FEEDS + " WHERE "
            + KEY_CATEGORY + " = ";
    /**
     * Any change to this number makes onUpgrade drop the table, so every stored row, saved ones
     * included, is lost on that upgrade.
     */
    private static final int DATABASE_VERSION = 12;

    /**
     * Booleans are written as these integers, and reads treat only the stored value 1 as true.
     */
    private static final int TRUE = 1;
    private static final int FALSE = 0;
    /**
     * Created on the first getInstance call; the constructor is public as well, so other instances
     * can also be made directly.
     */
    private static DataBaseHandler sInstance;

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the instance from the application context rather than an activity, so the helper
     * holds no reference to any screen.
     */
    public static DataBaseHandler getInstance() {
        if (sInstance == null) {
            sInstance = new DataBaseHandler(CamerBroker.getAppContext());
        }

        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order is the order SELECT * returns and the order retrieveFeed reads by
        // index, so adding or moving a column means changing retrieveFeed and the getFeed
        // projection to match.
        String CREATE_FEED_TABLE = "CREATE TABLE " + TABLE_FEEDS + " ( " + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_TITLE
                + " TEXT, " + KEY_ARTICLE + " TEXT, " + KEY_URL + " TEXT, " + KEY_CATEGORY + " TEXT, " + KEY_PUB_DATE
                + " INTEGER, " + KEY_IMG_URL + " TEXT, " + KEY_SOURCE_NAME + " TEXT, " + KEY_SOURCE_IMAGE_URL + " TEXT, "
                + KEY_READED + " INTEGER, " + KEY_FAVORITE + " INTEGER, " + KEY_CONTENT + " INTEGER, " + KEY_SHORT_DESCRIPTION + " TEXT, "
                + KEY_SAVED + " INTEGER )";
        db.execSQL(CREATE_FEED_TABLE);
    }

    /**
     * There is no migration: whatever the old and new versions are, the table is dropped and
     * recreated empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDS);

        // Create tables again
        onCreate(db);
    }

    /**
     * Inserts every entry through one precompiled statement inside one non-exclusive transaction.
     * Because of OR IGNORE, an entry whose id is already stored is skipped and the stored row
     * keeps its read, favorite and saved flags. New rows always start unread and not favorite,
     * whatever the entry says.
     */
    public void bulkInsert(ArrayList<FeedEntry> feedList){
        SQLiteDatabase sqlDB = this.getWritableDatabase();

        String INSERT_QUERY = "Insert or Ignore into feeds (" + KEY_ID
                + ", " + KEY_TITLE + ", " + KEY_ARTICLE + ", " + KEY_URL
                + ", " + KEY_CATEGORY + ", " + KEY_PUB_DATE + ", " + KEY_IMG_URL
                + ", " + KEY_SOURCE_NAME + ", " + KEY_SOURCE_IMAGE_URL + ","
                + "\t" + KEY_READED + ", " + KEY_FAVORITE + ", "
                + KEY_CONTENT + ", " + KEY_SHORT_DESCRIPTION + ", "
                + KEY_SAVED + ")"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        SQLiteStatement sqlStatement = sqlDB.compileStatement(INSERT_QUERY);

        sqlDB.beginTransactionNonExclusive();
        try {
            for (FeedEntry feed : feedList) {
                // Bind indexes start at 1 and each bind advances i, so the order of the calls
                // below must match the column list of the insert.
                int i = 1;
                sqlStatement.clearBindings();

                //id integer
                sqlStatement.bindLong(i++, feed.getId());
                //title text
                sqlStatement.bindString(i++, feed.getTitle());
                //article text
                sqlStatement.bindString(i++, feed.getArticle());
                //url text
                sqlStatement.bindString(i++, feed.getUrl());

                //category ordinal
                sqlStatement.bindLong(i++, feed.getCategory().ordinal());
                //pubdate integer
                sqlStatement.bindLong(i++, feed.getPubDate());
                //image_url text
                sqlStatement.bindString(i++,
                                        feed.getImageUrl() != null ? feed.getImageUrl()
                                                                   : "");
                //sourcename text
                sqlStatement.bindString(i++, feed.getSourceName());
                //sourceImageurl text
                sqlStatement.bindString(i++, feed.getSourceImageUrl());

                //KEY_READED integer
                sqlStatement.bindLong(i++, FALSE);
                //KEY_FAVORITE integer
                sqlStatement.bindLong(i++, FALSE);

                //KEY_CONTENT integer
                sqlStatement.bindLong(i++, feed.isContent() ? TRUE : FALSE);
                //KEY_SHORTDESCRIPTION text
                sqlStatement.bindString(i++, feed.getShortDescription());

                //KEY_SAVED integer
                sqlStatement.bindLong(i++, feed.isSaved() ? TRUE : FALSE);

                sqlStatement.execute();
            }

            // Reached only after every entry has executed; an exception on any row skips it, and
            // endTransaction then rolls the whole batch back, so either all new rows are stored or
            // none are.
            sqlDB.setTransactionSuccessful();
        } finally {
            sqlDB.endTransaction();
            sqlStatement.close();
        }

    }

    /**
     * Writes one entry with every column taken from it, read and favorite flags included. With
     * override true, an existing row with the same id is replaced as a whole; with false, the
     * existing row is kept and this entry is dropped. The connection is closed afterwards, and the
     * next getWritableDatabase or getReadableDatabase call reopens it.
     */
    public void addOrUpdateFeed(FeedEntry feed, boolean override) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.enableWriteAheadLogging();

        ContentValues values = new ContentValues();

        values.put(KEY_ID, feed.getId());
        values.put(KEY_ARTICLE, feed.getArticle());
        values.put(KEY_CATEGORY, feed.getCategory().ordinal());
        values.put(KEY_IMG_URL, feed.getImageUrl());
        values.put(KEY_PUB_DATE, feed.getPubDate());
        values.put(KEY_SOURCE_NAME, feed.getSourceName());
        values.put(KEY_TITLE, feed.getTitle());
        values.put(KEY_URL, feed.getUrl());
        values.put(KEY_SOURCE_IMAGE_URL, feed.getSourceImageUrl());
        values.put(KEY_READED, feed.isReaded() ? TRUE : FALSE);
        values.put(KEY_FAVORITE, feed.isFavorite() ? TRUE : FALSE);
        values.put(KEY_CONTENT, feed.isContent() ? TRUE : FALSE);
        values.put(KEY_SHORT_DESCRIPTION, feed.getShortDescription());
        values.put(KEY_SAVED, feed.isSaved() ? TRUE : FALSE);

        if (override) {
            db.insertWithOnConflict(TABLE_FEEDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        } else {
            db.insertWithOnConflict(TABLE_FEEDS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Looks up one row by primary key, listing the columns in table order so that retrieveFeed's
     * indexes line up.
     */
    public FeedEntry getFeed(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_FEEDS, new String[]{KEY_ID,
                                                         KEY_TITLE,
                                                         KEY_ARTICLE,
                                                         KEY_URL,
                                                         KEY_CATEGORY,
                                                         KEY_PUB_DATE,
                                                         KEY_IMG_URL,
                                                         KEY_SOURCE_NAME, KEY_SOURCE_IMAGE_URL, KEY_READED, KEY_FAVORITE, KEY_CONTENT, KEY_SHORT_DESCRIPTION, KEY_SAVED}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        // No row for the id gives null.
        FeedEntry feed = cursor.moveToFirst() ? retrieveFeed(cursor) : null;
        cursor.close();
        return feed;
    }

    /**
     * Returns every row with no ORDER BY, in whatever order SQLite yields; an empty table gives an
     * empty list.
     */
    public ArrayList<FeedEntry> getAllFeeds() {
        ArrayList<FeedEntry> feedList;
        feedList = new ArrayList<FeedEntry>();

        String selectQuery = "SELECT  * FROM " + TABLE_FEEDS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                feedList.add(retrieveFeed(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return feedList;
    }

    /**
     * Maps the cursor's current row by column position, not by name, so it only suits cursors
     * whose columns come in table order, as SELECT * and the getFeed projection do. Numbers are
     * read as strings and parsed. The stored category ordinal selects the enum constant: a row
     * stored with 2 becomes ArticleCategory.values()[2], so reordering the enum constants moves
     * old rows to other categories.
     */
    private FeedEntry retrieveFeed(Cursor cursor) {
        int i = 0;
        FeedEntry feed = new FeedEntry();
        feed.setId(Integer.parseInt(cursor.getString(i++)));
        feed.setTitle(cursor.getString(i++));
        feed.setArticle(cursor.getString(i++));
        feed.setUrl(cursor.getString(i++));

        feed.setCategory(Enums.ArticleCategory.values()[Integer.parseInt(cursor.getString(i++))]);
        feed.setPubDate(Long.parseLong(cursor.getString(i++)));
        feed.setImageUrl(cursor.getString(i++));
        feed.setSourceName(cursor.getString(i++));
        feed.setSourceImageUrl(cursor.getString(i++));
        feed.setReaded(Integer.parseInt(cursor.getString(i++)) == TRUE);
        feed.setFavorite(Integer.parseInt(cursor.getString(i++)) == TRUE);
        feed.setContent(Integer.parseInt(cursor.getString(i++)) == TRUE);
        feed.setShortDescription(cursor.getString(i++));
        feed.setSaved(Integer.parseInt(cursor.getString(i++)) == TRUE);
        return feed;
    }

    /**
     * Returns one page of up to twenty entries for a category, newest pubDate first. The mode
     * comes from StatePref and defaults to BY_DATE when none is set; BY_READ_LATER keeps only rows
     * whose saved column is 1.
     */
    public ArrayList<FeedEntry> getFeedsByCategory(Enums.ArticleCategory category, int page) {
        ArrayList<FeedEntry> feedList;
        feedList = new ArrayList<>();

        SelectTyp selectTyp;
        if (StatePref.getInstance().getSelectionType() == null) {
            selectTyp = SelectTyp.BY_DATE;
        } else {
            selectTyp = StatePref.getInstance().getSelectionType();
        }

        String selectQuery = null;
        switch (selectTyp) {
            case BY_DATE:
                selectQuery = QUERY_KATEGORY + category.ordinal() + " ORDER BY " + KEY_PUB_DATE + " DESC "
                        + " LIMIT 20";
                break;
            case BY_READ_LATER:
                selectQuery = QUERY_KATEGORY + category.ordinal() + " AND " + KEY_SAVED + "=1"
                        + " ORDER BY " + KEY_PUB_DATE + " DESC "
                        + " LIMIT 20";
                break;
            default:
                // With the two current constants this branch is never taken; a new SelectTyp
                // constant without its own case makes the method return null instead of a list.
                return null;
        }
        // Pages count from 0: page 0 gives OFFSET 0 and rows 1 to 20, and page 2 gives OFFSET 40
        // and rows 41 to 60.
        selectQuery += " OFFSET " + page * 20;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                feedList.add(retrieveFeed(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return feedList;
    }

    /**
     * Only the entry's id is used; an id with no row deletes nothing. The connection is then
     * closed, as in the other single writes.
     */
    public void deleteFeed(FeedEntry feed) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.enableWriteAheadLogging();
        db.delete(TABLE_FEEDS, KEY_ID + " = ?",
                  new String[]{String.valueOf(feed.getId())});

        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Runs one delete per category constant, so each category is trimmed on its own and saved rows
     * are never removed.
     */
    public void cleanUpFeed() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.enableWriteAheadLogging();
        // Keep only the newest 200 unsaved feeds per category
        for (Enums.ArticleCategory cat : Enums.ArticleCategory.values()) {
            // The subquery lists one category's unsaved ids newest first and skips the first 200.
            // LIMIT -1 means no upper limit in SQLite, so every row after the 200th is deleted.
            // With 250 unsaved rows, the 50 oldest by pubDate go; with 200 or fewer, nothing is
            // deleted.
            String ALTER_TBL = "delete from " + TABLE_FEEDS + " where " + KEY_ID + " in (select " + KEY_ID + " from " + TABLE_FEEDS
                    + " WHERE " + KEY_SAVED + " = 0 AND " + KEY_CATEGORY + " = " + cat.ordinal()
                    + " ORDER BY " + KEY_PUB_DATE + " DESC "
                    + " LIMIT -1"
                    + " OFFSET 200" + ")";

            db.execSQL(ALTER_TBL);
        }
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Listing modes for getFeedsByCategory; the active one is read from StatePref.
     */
    public static enum SelectTyp {
        BY_DATE,
        BY_READ_LATER,
    }
}
