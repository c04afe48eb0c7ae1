package jalsanor.hamastars.ebook.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the bookcase database and creates its two tables.
 *
 * Both tables start with an _id column that nothing reads; the remaining columns follow the
 * field order of SellingBookData and SellingCategoryData, and their names are the keys those
 * classes write in toContentValues(). SellingBookData's cursor constructor reads the book columns
 * by index 1..22, so the book table must keep exactly this order (23 columns in all).
 */
public class SellingDataOpenHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;

    public static final String BOOK_TABLE = "EBOOK_BOOK";
    public static final String CATEGORY_TABLE = "EBOOK_CATEGORY";

    static final String CREATE_BOOK_TABLE = "CREATE TABLE " + BOOK_TABLE + " ("
            + "_id INTEGER PRIMARY KEY, "
            + "BookID INTEGER, "
            + "BookNetID TEXT, "
            + "CategoryID TEXT, "
            + "CategoryType TEXT, "
            + "BookName TEXT, "
            + "Cover TEXT, "
            + "ModifyDate TEXT, "
            + "Sort INTEGER, "
            + "Author TEXT, "
            + "Outline TEXT, "
            + "Intro TEXT, "
            + "FilePath TEXT, "
            + "fileSize TEXT, "
            + "Owners TEXT, "
            + "RoomName TEXT, "
            + "AttachName TEXT, "
            + "IsBookMark TEXT, "      // "true" / "false"
            + "isDownloaded TEXT, "    // "Y" / "N"
            + "IsDeletedOnServer TEXT, "
            + "ReadPage TEXT, "
            + "ExpiredDate TEXT, "
            + "Version TEXT)";

    static final String CREATE_CATEGORY_TABLE = "CREATE TABLE " + CATEGORY_TABLE + " ("
            + "_id INTEGER PRIMARY KEY, "
            + "CategoryID TEXT, "
            + "Name TEXT, "
            + "Cover TEXT, "
            + "ModifyDate TEXT, "
            + "CateType TEXT, "
            + "Sequence INTEGER, "
            + "NeedLogin TEXT, "
            + "Url TEXT, "
            + "DepCode TEXT, "
            + "CateMode TEXT, "
            + "ParentID TEXT, "        // "-1" for a root category
            + "RootCateID INTEGER, "
            + "foldName TEXT, "
            + "showName TEXT, "
            + "visible TEXT, "
            + "Account TEXT)";

    public SellingDataOpenHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_BOOK_TABLE);
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL("CREATE INDEX " + BOOK_TABLE + "_BookID ON " + BOOK_TABLE + " (BookID)");
        db.execSQL("CREATE INDEX " + BOOK_TABLE + "_FilePath ON " + BOOK_TABLE + " (FilePath)");
        db.execSQL("CREATE INDEX " + CATEGORY_TABLE + "_CategoryID ON " + CATEGORY_TABLE + " (CategoryID)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far; there is nothing to migrate.
    }
}
