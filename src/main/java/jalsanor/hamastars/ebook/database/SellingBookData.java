/*
 * Holds one book record as plain fields and moves it between the local database and the rest of
 * the app. A row comes in through the Cursor constructor, which reads columns by position, or
 * values come in through the long constructor. Setters then change single fields, and
 * toContentValues turns the record back into named columns for an insert or update. The
 * IsUpdatedOnServer flag lives only in memory: both constructors start it as false, it is not read
 * from the cursor and it is not written to ContentValues. outValues sends every stored field to
 * the debug log.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;
import android.database.Cursor;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class SellingBookData {
    private static final String TAG = "SellingBookData";

    /**
     * BookID through version are read by position in the Cursor constructor and written by name in
     * toContentValues, so adding, removing or reordering a field means changing both places and
     * the expected column count of 23.
     */
    private int     BookID;
    private String  BookNetID;
    private String  CategoryID;
    private String  CategoryType;
    private String  BookName;
    private String  Cover;
    private String  ModifyDate;
    private int     Sort;
    private String  Author;
    private String  Outline;
    private String  Intro;
    private String  FilePath;
    private String  fileSize;
    private String  Owners;
    private String  RoomName;
    private String  AttachName;
    private boolean IsBookMark;
    /**
     * Kept as text rather than a boolean; both constructors pass the string through unchanged, and
     * the cursor fallback sets it to "Y".
     */
    private String  isDownloaded;
    private String  IsDeletedOnServer; // the book is deleted from server
    /**
     * Exists only in memory: it is neither read from a cursor nor put into ContentValues, so it
     * resets to false whenever the record is rebuilt from the database.
     */
    private boolean IsUpdatedOnServer; // the book is update from server
    private String  ReadPage;
    private String  expiredDate;
    private String version;

    public SellingBookData(Cursor cursor) {
        // A cursor with exactly 23 columns is read, and the cursor must already sit on a row.
        // Index 0 is skipped, and indexes 1 to 22 map in order onto BookID through version. Any
        // other column count, such as a 5-column projection, gives a record of defaults instead of
        // an exception.
        if(cursor.getColumnCount() == 23){
            this.BookID = cursor.getInt(1);
            this.BookNetID = cursor.getString(2);
            this.CategoryID = cursor.getString(3);
            this.CategoryType = cursor.getString(4);
            this.BookName = cursor.getString(5);
            this.Cover = cursor.getString(6);
            this.ModifyDate = cursor.getString(7);
            this.Sort = cursor.getInt(8);
            this.Author = cursor.getString(9);
            this.Outline = cursor.getString(10);
            this.Intro = cursor.getString(11);
            this.FilePath = cursor.getString(12);
            this.fileSize = cursor.getString(13);
            this.Owners = cursor.getString(14);
            this.RoomName = cursor.getString(15);
            this.AttachName = cursor.getString(16);
            // stored as the text "true" / "false"
            this.IsBookMark = Boolean.parseBoolean(cursor.getString(17));
            this.isDownloaded = cursor.getString(18);
            this.IsDeletedOnServer = cursor.getString(19);
            this.ReadPage = cursor.getString(20);
            this.expiredDate = cursor.getString(21);
            this.version = cursor.getString(22);
        }
        else{
            // Fallback defaults: text fields become empty, CategoryID becomes "-1", fileSize
            // becomes "0", isDownloaded becomes "Y" and IsDeletedOnServer becomes "N", so callers
            // get non-null strings even when the row shape is unexpected.
            this.BookID = 0;
            this.BookNetID = "";
            this.CategoryID = "-1";
            this.CategoryType = "";
            this.BookName = "";
            this.Cover = "";
            this.ModifyDate = "";
            this.Sort = 0;
            this.Author = "";
            this.Outline = "";
            this.Intro = "";
            this.FilePath = "";
            this.fileSize = "0";
            this.Owners = "";
            this.RoomName = "";
            this.AttachName = "";
            this.IsBookMark = false;
            this.isDownloaded = "Y";
            this.IsDeletedOnServer = "N";
            this.ReadPage= "";
            this.expiredDate= "";
            this.version = "";
        }
        // Set after both branches because no column is read for this flag.
        this.IsUpdatedOnServer = false;
    }
    /**
     * Builds a record from explicit values. Display and path fields that arrive null are replaced
     * with "", and fileSize with "0". BookNetID, CategoryID, isDownloaded, IsDeletedOnServer,
     * ReadPage, expiredDate and version are stored exactly as given and may stay null.
     */
    public SellingBookData(int BookID,
                           String BookNetID,
                           String CategoryID,
                           String CategoryType,
                           String BookName,
                           String Cover,
                           String ModifyDate,
                           int Sort,
                           String Author,
                           String Outline,
                           String Intro,
                           String FilePath,
                           String fileSize,
                           String Owners,
                           String RoomName,
                           String AttachName,
                           boolean IsBookMark,
                           String isDownloaded,
                           String IsDeletedOnServer,
                           String ReadPage,
                           String expiredDate,
                           String version) {
        this.BookID = BookID;
        this.BookNetID = BookNetID;
        this.CategoryID = CategoryID;
        this.CategoryType = CategoryType == null ? "" : CategoryType;
        this.BookName = BookName == null ? "" : BookName;
        this.Cover = Cover == null ? "" : Cover;
        this.ModifyDate = ModifyDate == null ? "" : ModifyDate;
        this.Sort = Sort;
        this.Author = Author == null ? "" : Author;
        this.Outline = Outline == null ? "" : Outline;
        this.Intro = Intro == null ? "" : Intro;
        this.FilePath = FilePath == null ? "" : FilePath;
        // A null size becomes "0", the same default the cursor fallback uses, rather than "".
        this.fileSize = fileSize == null ? "0" : fileSize;
        this.Owners = Owners == null ? "" : Owners;
        this.RoomName = RoomName == null ? "" : RoomName;
        this.AttachName = AttachName == null ? "" : AttachName;
        this.IsBookMark = IsBookMark;
        this.isDownloaded = isDownloaded;
        this.IsDeletedOnServer = IsDeletedOnServer;
        this.ReadPage= ReadPage;
        this.expiredDate= expiredDate;
        this.version = version;
        this.IsUpdatedOnServer = false;
    }
    public int getBookID() {
        return BookID;
    }
    public String getBookNetID() {
        return BookNetID;
    }
    public void setBookNetID(String id) {
        BookNetID=id;
    }

    public String getCategoryID() {
        return CategoryID;
    }
    public void setCategoryID(String id) {
        CategoryID=id;
    }

    public String getCategoryType() {
        return CategoryType;
    }
    public void setCategoryType(String type) {
        CategoryType=type;
    }
    public String getBookName() {
        return BookName;
    }

    public void setBookName(String name) {
        BookName = name;
    }
    public String getCover() {
        return Cover;
    }
    public void setCover(String cover) {
        Cover = cover;
    }
    public String getModifyDate() {
        return ModifyDate;
    }
    public void setModifyDate(String date) {
        ModifyDate = date;
    }
    public int getSort() {
        return Sort;
    }
    public String getAuthor() {
        return Author;
    }
    public void setAuthor(String author) {
        Author = author;
    }
    public String getOutline() {
        return Outline;
    }
    public void setOutline(String outline) {
        Outline = outline;
    }
    public String getIntro() {
        return Intro;
    }
    public void setIntro(String intro) {
        Intro = intro;
    }
    public String getFilePath() {
        return FilePath;
    }
    public void setFilePath(String path) {
        FilePath = path;
    }
    public String getFileSize() {
        return fileSize;
    }
    public void setFileSize(String size) {
        fileSize = size;
    }
    public String getOwners() {
        return Owners;
    }
    public String getRoomName() {
        return RoomName;
    }
    public String getAttachName() {
        return AttachName;
    }
    public boolean getIsBookMark() {
        return IsBookMark;
    }
    public String getIsDownloaded() {
        return isDownloaded;
    }
    public void setIsDownloaded(String is) {
        isDownloaded=is;
    }
    /**
     * Returns the stored text, not a boolean, despite the is- prefix.
     */
    public String isDeletedOnServer() {
        return IsDeletedOnServer;
    }
    public void setDeletedOnServer(String deleted) {
        IsDeletedOnServer = deleted;
    }
    public boolean isUpdatedOnServer() {
        return IsUpdatedOnServer;
    }
    public void setUpdatedOnServer(boolean updated) {
        IsUpdatedOnServer = updated;
    }
    public String getReadPage() {
        return ReadPage;
    }
    public void setReadPage(String page) {
        ReadPage = page;
    }
    public String getExpiredDate() {
        return expiredDate;
    }
    public void setExpiredDate(String date) {
        expiredDate = date;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * Maps each persisted field to a column name. Some keys differ in case from their fields
     * (ExpiredDate, Version), and BookID is included, so the values carry the local ID into an
     * insert or update. IsBookMark is written as the text "true" or "false", which the Cursor
     * constructor reads back with parseBoolean.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("BookID", BookID);
        values.put("BookNetID", BookNetID);
        values.put("CategoryID", CategoryID);
        values.put("CategoryType", CategoryType);
        values.put("BookName", BookName);
        values.put("Cover", Cover);
        values.put("ModifyDate", ModifyDate);
        values.put("Sort", Sort);
        values.put("Author", Author);
        values.put("Outline", Outline);
        values.put("Intro", Intro);
        values.put("FilePath", FilePath);
        values.put("fileSize", fileSize);
        values.put("Owners", Owners);
        values.put("RoomName", RoomName);
        values.put("AttachName", AttachName);
        values.put("IsBookMark", Boolean.toString(IsBookMark));
        values.put("isDownloaded", isDownloaded);
        values.put("IsDeletedOnServer", IsDeletedOnServer);
        values.put("ReadPage", ReadPage);
        values.put("ExpiredDate", expiredDate);
        values.put("Version", version);
        return values;
    }
    /**
     * Writes one function-entry line and then one information line per persisted field, in
     * declaration order, through DebugMessage; IsUpdatedOnServer is not included.
     */
    public void outValues(){
        DebugMessage.functionLog(TAG, "outValues");
        DebugMessage.informationLog(TAG, "outValues",
                "BookID: " + BookID);
        DebugMessage.informationLog(TAG, "outValues",
                "BookNetID: " + BookNetID);
        DebugMessage.informationLog(TAG, "outValues",
                "CategoryID: " + CategoryID);
        DebugMessage.informationLog(TAG, "outValues",
                "CategoryType: " + CategoryType);
        DebugMessage.informationLog(TAG, "outValues",
                "BookName: " + BookName);
        DebugMessage.informationLog(TAG, "outValues",
                "Cover: " + Cover);
        DebugMessage.informationLog(TAG, "outValues",
                "ModifyDate: " + ModifyDate);
        DebugMessage.informationLog(TAG, "outValues",
                "Sort: " + Sort);
        DebugMessage.informationLog(TAG, "outValues",
                "Author: " + Author);
        DebugMessage.informationLog(TAG, "outValues",
                "Outline: " + Outline);
        DebugMessage.informationLog(TAG, "outValues",
                "Intro: " + Intro);
        DebugMessage.informationLog(TAG, "outValues",
                "FilePath: " + FilePath);
        DebugMessage.informationLog(TAG, "outValues",
                "fileSize: " + fileSize);
        DebugMessage.informationLog(TAG, "outValues",
                "Owners: " + Owners);
        DebugMessage.informationLog(TAG, "outValues",
                "RoomName: " + RoomName);
        DebugMessage.informationLog(TAG, "outValues",
                "AttachName: " + AttachName);
        DebugMessage.informationLog(TAG, "outValues",
                "IsBookMark: " + IsBookMark);
        DebugMessage.informationLog(TAG, "outValues",
                "isDownloaded: " + isDownloaded);
        DebugMessage.informationLog(TAG, "outValues",
                "IsDeletedOnServer: " + IsDeletedOnServer);
        DebugMessage.informationLog(TAG, "outValues",
                "ReadPage: " + ReadPage);
        DebugMessage.informationLog(TAG, "outValues",
                "expiredDate: " + expiredDate);
        DebugMessage.informationLog(TAG, "outValues",
                "version: " + version);
    }
}
