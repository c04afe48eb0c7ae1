package jalsanor.hamastars.ebook.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Static access to the book and category tables of {@link SellingDataOpenHelper}.
 *
 * Single-row look-ups return the first match in insertion order, or null when nothing matches
 * (a null key never matches, as in SQL). List look-ups return an empty list, never null, because
 * some callers (BookCategoryEventFunction) call size() on the result without a check. Every value
 * goes to SQLite as a bound argument. The database the helper caches is left open.
 */
public final class SellingDataOperator {
    private static final String FIRST_ROW = "1";

    private SellingDataOperator() {
    }

    public static final class Category {
        private static final String TABLE = SellingDataOpenHelper.CATEGORY_TABLE;

        private Category() {
        }

        public static SellingCategoryData getCategoryByCategoryID(SellingDataOpenHelper helper, String categoryID) {
            return first(helper, "CategoryID = ?", categoryID);
        }

        public static SellingCategoryData getCategoryByCategoryFolderName(SellingDataOpenHelper helper, String foldName) {
            return first(helper, "foldName = ?", foldName);
        }

        public static SellingCategoryData getCategoryByCategoryNameAndID(SellingDataOpenHelper helper, String name, String categoryID) {
            return first(helper, "Name = ? AND CategoryID = ?", name, categoryID);
        }

        public static SellingCategoryData getCategoryByCategoryNameAndParentID(SellingDataOpenHelper helper, String name, String parentID) {
            return first(helper, "Name = ? AND ParentID = ?", name, parentID);
        }

        public static SellingCategoryData getCategoryByCategoryType(SellingDataOpenHelper helper, String cateType) {
            return first(helper, "CateType = ?", cateType);
        }

        public static SellingCategoryData getCategoryByCategoryName(SellingDataOpenHelper helper, String name) {
            return first(helper, "Name = ?", name);
        }

        /**
         * Inserts the category, or, when a row with its CategoryID already exists, updates that row
         * with toContentValuesForUpdate(), which keeps the stored CategoryID and foldName. Callers
         * insert the same category repeatedly (once per book in a download list), so a plain
         * insert would pile up duplicates. Returns true when a row was written.
         */
        public static boolean insertEBookCate(SellingDataOpenHelper helper, SellingCategoryData data) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                boolean written;
                String id = data.getCategoryID();
                if (id != null && db.update(TABLE, data.toContentValuesForUpdate(), "CategoryID = ?", new String[] { id }) > 0) {
                    written = true;
                } else {
                    written = db.insert(TABLE, null, data.toContentValues()) != -1;
                }
                db.setTransactionSuccessful();
                return written;
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Deletes every category row whose folder name (byFolderName true) or CategoryID
         * (byFolderName false) equals key. BookCategoryMain passes a folder name with true;
         * BookCategoryEventFunction passes a category ID with false. Book rows are not touched.
         * Returns the number of rows deleted.
         */
        public static int deleteCategory(SellingDataOpenHelper helper, String key, boolean byFolderName) {
            if (key == null) {
                return 0;
            }
            String where = byFolderName ? "foldName = ?" : "CategoryID = ?";
            return helper.getWritableDatabase().delete(TABLE, where, new String[] { key });
        }

        /** All categories in insertion order. */
        public static ArrayList<SellingCategoryData> cateListData(SellingDataOpenHelper helper) {
            return list(helper, "_id");
        }

        /**
         * All categories grouped by ParentID ("-1", the roots, sorts first), siblings by Sequence
         * and then insertion order. BookCategoryMain builds the tree from this order.
         */
        public static ArrayList<SellingCategoryData> cateListDataOrderByParentCategory(SellingDataOpenHelper helper) {
            return list(helper, "ParentID, Sequence, _id");
        }

        /** Deletes every category row and returns how many there were. */
        public static int truncate(SellingDataOpenHelper helper) {
            return helper.getWritableDatabase().delete(TABLE, "1", null);
        }

        private static SellingCategoryData first(SellingDataOpenHelper helper, String where, String... args) {
            return SellingDataOperator.first(helper, TABLE, Category::read, where, args);
        }

        private static ArrayList<SellingCategoryData> list(SellingDataOpenHelper helper, String orderBy) {
            return SellingDataOperator.list(helper, TABLE, Category::read, null, null, orderBy);
        }

        private static SellingCategoryData read(Cursor c) {
            return new SellingCategoryData(
                    text(c, "CategoryID"), text(c, "Name"), text(c, "Cover"), text(c, "ModifyDate"),
                    text(c, "CateType"), number(c, "Sequence"), text(c, "NeedLogin"), text(c, "Url"),
                    text(c, "DepCode"), text(c, "CateMode"), text(c, "ParentID"), number(c, "RootCateID"),
                    text(c, "foldName"), text(c, "showName"), text(c, "visible"), text(c, "Account"));
        }
    }

    public static final class Books {
        private static final String TABLE = SellingDataOpenHelper.BOOK_TABLE;

        private Books() {
        }

        public static SellingBookData getBookByBookFilePath(SellingDataOpenHelper helper, String filePath) {
            return first(helper, "FilePath = ?", filePath);
        }

        /**
         * The book whose FilePath's last path segment equals fileName, the way the caller derives
         * the name (text after the last "/"). Compared exactly, so "_" or "%" in names are plain.
         */
        public static SellingBookData getBookByBookFileName(SellingDataOpenHelper helper, String fileName) {
            if (fileName == null) {
                return null;
            }
            String suffix = "/" + fileName;
            return first(helper, "FilePath = ? OR substr(FilePath, -length(?)) = ?", fileName, suffix, suffix);
        }

        /** Inserts the book; returns the new row id, or -1 on failure. */
        public static long insert(SellingDataOpenHelper helper, SellingBookData data) {
            return helper.getWritableDatabase().insert(TABLE, null, data.toContentValues());
        }

        /**
         * Writes every column of the book to the row with the same BookID (BookID has no setter;
         * callers change FilePath and other fields before updating). Returns rows updated.
         */
        public static int update(SellingDataOpenHelper helper, SellingBookData data) {
            return helper.getWritableDatabase().update(TABLE, data.toContentValues(), "BookID = ?",
                    new String[] { Integer.toString(data.getBookID()) });
        }

        /** Deletes the book with this BookID (callers pass getBookID()). Returns rows deleted. */
        public static int delete(SellingDataOpenHelper helper, int bookID) {
            return helper.getWritableDatabase().delete(TABLE, "BookID = ?", new String[] { Integer.toString(bookID) });
        }

        /** Books of one category, matched on CategoryID; empty when there are none. */
        public static ArrayList<SellingBookData> lookupData(SellingDataOpenHelper helper, String categoryID) {
            return list(helper, "CategoryID = ?", categoryID);
        }

        public static ArrayList<SellingBookData> lookupDataByRoomName(SellingDataOpenHelper helper, String roomName) {
            return list(helper, "RoomName = ?", roomName);
        }

        /** Books matched on their own CategoryType column (e.g. "AssignRead"). */
        public static ArrayList<SellingBookData> lookupDataByCategoryType(SellingDataOpenHelper helper, String categoryType) {
            return list(helper, "CategoryType = ?", categoryType);
        }

        /** Deletes every book row and returns how many there were. */
        public static int truncate(SellingDataOpenHelper helper) {
            return helper.getWritableDatabase().delete(TABLE, "1", null);
        }

        private static SellingBookData first(SellingDataOpenHelper helper, String where, String... args) {
            return SellingDataOperator.first(helper, TABLE, Books::read, where, args);
        }

        private static ArrayList<SellingBookData> list(SellingDataOpenHelper helper, String where, String arg) {
            if (arg == null) {
                return new ArrayList<SellingBookData>();
            }
            return SellingDataOperator.list(helper, TABLE, Books::read, where, new String[] { arg }, "Sort, _id");
        }

        private static SellingBookData read(Cursor c) {
            return new SellingBookData(c);
        }
    }

    private interface RowReader<T> {
        T read(Cursor c);
    }

    /** The first row in insertion order that matches, or null (also for a null argument). */
    private static <T> T first(SellingDataOpenHelper helper, String table, RowReader<T> reader, String where, String[] args) {
        if (hasNull(args)) {
            return null;
        }
        Cursor c = helper.getReadableDatabase().query(table, null, where, args, null, null, "_id", FIRST_ROW);
        try {
            return c.moveToFirst() ? reader.read(c) : null;
        } finally {
            c.close();
        }
    }

    private static <T> ArrayList<T> list(SellingDataOpenHelper helper, String table, RowReader<T> reader, String where, String[] args, String orderBy) {
        ArrayList<T> result = new ArrayList<T>();
        Cursor c = helper.getReadableDatabase().query(table, null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                result.add(reader.read(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static boolean hasNull(String[] args) {
        for (String arg : args) {
            if (arg == null) {
                return true;
            }
        }
        return false;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int number(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
