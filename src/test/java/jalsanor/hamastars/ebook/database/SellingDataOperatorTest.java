/*
 * Exercises the SQLite layer for selling books and categories through a SellingDataOpenHelper on a
 * named test database, opened before each test and closed after it. The static Books and Category
 * operators each take the helper and run inserts, lookups by several keys, updates, deletes and
 * truncation. The assertions trace their sort orders, their null or empty results for unknown or
 * null keys, and the row counts they return. book() and cate() fill every constructor argument and
 * vary only the fields the lookups key on.
 */
package jalsanor.hamastars.ebook.database;

import static org.junit.Assert.*;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalsanor.hamastars.ebook.database.SellingDataOperator.Books;
import jalsanor.hamastars.ebook.database.SellingDataOperator.Category;

@RunWith(RobolectricTestRunner.class)
public class SellingDataOperatorTest {
    private SellingDataOpenHelper h;

    @Before
    public void open() {
        h = new SellingDataOpenHelper(RuntimeEnvironment.getApplication(), "selling-test.db");
    }

    @After
    public void close() {
        h.close();
    }

    /**
     * Arguments follow the table's column order from BookID to Version. BookNetID and BookName are
     * derived from id, IsBookMark is true and ReadPage starts as 1.
     */
    private static SellingBookData book(int id, String cat, String type, String path, String room, int sort) {
        return new SellingBookData(id, "net" + id, cat, type, "name" + id, "c", "d", sort, "a", "o", "i",
                path, "0", "acc", room, "att", true, "Y", "N", "1", "2030", "v1");
    }

    /**
     * Only the ID, name, type, parent ID and folder name vary; every other field is fixed.
     */
    private static SellingCategoryData cate(String id, String name, String parent, String fold, String type) {
        return new SellingCategoryData(id, name, "", "", type, 0, "N", "", "", "", parent, -1, fold, "Y", "Y", "");
    }

    @Test
    public void bookTableColumnsFollowCursorConstructorOrder() {
        // A query with null columns returns every column in table order, so the assertion fixes
        // both the names and their positions.
        Cursor c = h.getReadableDatabase().query(SellingDataOpenHelper.BOOK_TABLE, null, null, null, null, null, null);
        String[] names = c.getColumnNames();
        c.close();
        assertEquals(Arrays.asList("_id", "BookID", "BookNetID", "CategoryID", "CategoryType", "BookName", "Cover",
                "ModifyDate", "Sort", "Author", "Outline", "Intro", "FilePath", "fileSize", "Owners", "RoomName",
                "AttachName", "IsBookMark", "isDownloaded", "IsDeletedOnServer", "ReadPage", "ExpiredDate", "Version"),
                Arrays.asList(names));
    }

    @Test
    public void booksAreFoundByEachKeyUpdatedAndDeletedByBookID() {
        // Insert must not report -1 here; the second insert's result is not checked.
        assertNotEquals(-1, Books.insert(h, book(7, "catA", "AssignRead", "/s/A/b_1", "room1", 2)));
        int second = 8;
        Books.insert(h, book(second, "catA", "Normal", "/s/A/xb_1", "room2", 1));

        // The path lookup matches the whole stored path and returns the full row, including the
        // fields book() fixed.
        SellingBookData got = Books.getBookByBookFilePath(h, "/s/A/b_1");
        assertEquals(7, got.getBookID());
        assertEquals("room1", got.getRoomName());
        assertTrue(got.getIsBookMark());
        assertEquals("2030", got.getExpiredDate());
        assertEquals("v1", got.getVersion());
        // The file name lookup matches the whole last path segment. b_1 finds book 7 and not book
        // 8, whose segment xb_1 merely ends with the same text.
        assertEquals(7, Books.getBookByBookFileName(h, "b_1").getBookID());
        assertEquals(second, Books.getBookByBookFileName(h, "xb_1").getBookID());

        // Book 8 has Sort 1 and book 7 has Sort 2, so lookupData lists book 8 first. Only book 7
        // has type AssignRead.
        ArrayList<SellingBookData> inCat = Books.lookupData(h, "catA");
        assertEquals("ordered by Sort", second, inCat.get(0).getBookID());
        assertEquals(2, inCat.size());
        assertEquals(7, Books.lookupDataByCategoryType(h, "AssignRead").get(0).getBookID());
        assertEquals(1, Books.lookupDataByCategoryType(h, "AssignRead").size());
        assertEquals(second, Books.lookupDataByRoomName(h, "room2").get(0).getBookID());

        // update finds the row by BookID and writes the new FilePath and ReadPage, reporting one
        // changed row. Afterwards the old path no longer matches and book 8 keeps its path.
        got.setFilePath("/s/B/moved");
        got.setReadPage("9");
        assertEquals(1, Books.update(h, got));
        assertEquals("9", Books.getBookByBookFileName(h, "moved").getReadPage());
        assertNull(Books.getBookByBookFilePath(h, "/s/A/b_1"));
        assertEquals("/s/A/xb_1", Books.getBookByBookFileName(h, "xb_1").getFilePath());

        // After book 7 is deleted by BookID, neither its new nor its old file name matches. A null
        // path gives null, and an unknown category or an emptied room gives an empty list.
        assertEquals(1, Books.delete(h, 7));
        assertNull(Books.getBookByBookFileName(h, "moved"));
        assertNull("whole last segment only", Books.getBookByBookFileName(h, "b_1"));
        assertNull(Books.getBookByBookFilePath(h, null));
        assertTrue(Books.lookupData(h, "none").isEmpty());
        assertTrue(Books.lookupDataByRoomName(h, "room1").isEmpty());
        // Only book 8 is left, so truncate reports one removed row.
        assertEquals(1, Books.truncate(h));
        assertTrue(Books.lookupData(h, "catA").isEmpty());
    }

    @Test
    public void categoriesAreFoundByEachKeyUpsertedDeletedAndOrdered() {
        // The child is inserted first and has root as its parent. The two top-level categories use
        // -1 as their parent and share the name Root.
        Category.insertEBookCate(h, cate("_Category_c", "Child", "root", "_Category_c", "T"));
        Category.insertEBookCate(h, cate("root", "Root", "-1", "rootFolder", "AssignRead"));
        Category.insertEBookCate(h, cate("other", "Root", "-1", "otherFolder", "T"));

        assertEquals("Root", Category.getCategoryByCategoryID(h, "root").getName());
        assertEquals("root", Category.getCategoryByCategoryFolderName(h, "rootFolder").getCategoryID());
        assertEquals("other", Category.getCategoryByCategoryNameAndID(h, "Root", "other").getCategoryID());
        assertEquals("_Category_c", Category.getCategoryByCategoryNameAndParentID(h, "Child", "root").getCategoryID());
        assertEquals("root", Category.getCategoryByCategoryType(h, "AssignRead").getCategoryID());
        // Two categories are named Root. The name-only lookup returns root, the first of them
        // inserted.
        assertEquals("first match", "root", Category.getCategoryByCategoryName(h, "Root").getCategoryID());
        // The name and parent must both match: Child is not found under -1.
        assertNull(Category.getCategoryByCategoryNameAndParentID(h, "Child", "-1"));
        assertNull(Category.getCategoryByCategoryID(h, "missing"));
        assertNull(Category.getCategoryByCategoryID(h, null));

        // Inserting an existing CategoryID updates that row instead of adding one. The name
        // changes while the folder name stays rootFolder, and the count stays 3.
        Category.insertEBookCate(h, cate("root", "Renamed", "-1", "newFolder", "AssignRead"));
        assertEquals(3, Category.cateListData(h).size());
        SellingCategoryData root = Category.getCategoryByCategoryID(h, "root");
        assertEquals("Renamed", root.getName());
        assertEquals("update keeps the folder", "rootFolder", root.getFoldName());

        // Ordering by parent puts both -1 parents ahead of the child, while cateListData lists the
        // child first.
        ArrayList<SellingCategoryData> ordered = Category.cateListDataOrderByParentCategory(h);
        assertEquals("-1", ordered.get(0).getParentID());
        assertEquals("-1", ordered.get(1).getParentID());
        assertEquals("_Category_c", ordered.get(2).getCategoryID());
        assertEquals("_Category_c", Category.cateListData(h).get(0).getCategoryID());

        // The boolean chooses the key. With false, rootFolder matches no CategoryID. With true it
        // matches root's folder name and deletes root. other is then deleted through its ID.
        assertEquals(0, Category.deleteCategory(h, "rootFolder", false));
        assertEquals(1, Category.deleteCategory(h, "rootFolder", true));
        assertEquals(1, Category.deleteCategory(h, "other", false));
        assertNull(Category.getCategoryByCategoryID(h, "other"));
        assertEquals(1, Category.truncate(h));
        assertTrue(Category.cateListData(h).isEmpty());
    }
}
