/*
 * Holds one category row with its folder and display names; the single full constructor builds it
 * and setters then adjust it. toContentValues produces every stored column for an insert, and
 * toContentValuesForUpdate produces a subset for rewriting an existing row. outValues prints all
 * stored fields in one log line. The isAccessible flag is in neither ContentValues set, so it
 * exists only in memory and starts as false.
 */
package jalsanor.hamastars.ebook.database;

import android.content.ContentValues;
import android.util.Log;

public class SellingCategoryData {
    private String CategoryID;
    private String Name;
    private String Cover;
    private String ModifyDate;
    private String CateType;
    private int Sequence;
    private String NeedLogin;
    private String Url;
    private String depCode;
    private String cateMode;
    private String parentID;
    private int rootCateID;
    private String foldName;//資料夾名稱
    private String showName;//顯示給使用者看的名字
    /**
     * The only constructor always assigns its visible argument over this initial "Y", so a null
     * argument leaves visible null.
     */
    private String visible = "Y";//先預設是Y
    private String account;
    /**
     * The constructor does not set this, so it starts as false until setAccessible is called; it
     * is never stored or logged.
     */
    private boolean isAccessible;

    /**
     * Assigns all sixteen arguments exactly as given, with no null replacement. A null Name passed
     * here later makes Name.toString() in both ContentValues builders throw a
     * NullPointerException.
     */
    public SellingCategoryData(String CategoryID, String Name, String Cover, String ModifyDate, String CateType,
                               int Sequence, String NeedLogin, String Url, String depCode, String cateMode, String parentID,
                               int rootCateID, String foldName, String showName, String visible, String account) {
        this.CategoryID = CategoryID;
        this.Name = Name;
        this.Cover = Cover;
        this.ModifyDate = ModifyDate;
        this.CateType = CateType;
        this.Sequence = Sequence;
        this.NeedLogin = NeedLogin;
        this.Url = Url;
        this.depCode = depCode;
        this.cateMode = cateMode;
        this.parentID = parentID;
        this.rootCateID = rootCateID;
        this.foldName = foldName;
        this.showName = showName;
        this.visible = visible;
        this.account = account;
    }
    public String getCategoryID() {
        return CategoryID;
    }

    public String getName() {
        return Name;
    }

    public String getCover() {
        return Cover;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public String getCateType() {
        return CateType;
    }

    public int getSequence() {
        return Sequence;
    }
    public void setSequence(int sequence) {
        Sequence=sequence;
    }
    public String getNeedLogin() {
        return NeedLogin;
    }

    public String getUrl() {
        return Url;
    }
    public void setUrl(String url) {
        Url=url;
    }

    public String getDepCode() {
        return depCode;
    }
    public String getCateMode() {
        return cateMode;
    }
    public String getParentID() {
        return parentID;
    }
    public int getRootCateID() {
        return rootCateID;
    }
    public String getFoldName() {
        return foldName;
    }
    public void setFoldName(String name) {foldName=name;}
    public void setName(String tmpName) {Name=tmpName;}
    public String getShowName() {return showName;}
    public void setShowName(String name) {showName=name;}
    public String getVisible() {return visible;}
    public void setVisible(String tmpvisible) {visible=tmpvisible;}
    public void setAccount(String tmpAcnt) {account=tmpAcnt;}
    public String getAccount() {return account;}
    public void setAccessible(boolean isAccess) {
        isAccessible = isAccess;
    }

    public boolean getAccessible() {
        return isAccessible;
    }
    /**
     * Keys are the column names, and several are capitalized unlike their fields (DepCode,
     * CateMode, ParentID, RootCateID, Account). Name goes through toString(), which throws on a
     * null Name, while every other field is put as it is.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("CategoryID", CategoryID);
        values.put("Name", Name.toString());
        values.put("Cover", Cover);
        values.put("ModifyDate", ModifyDate);
        values.put("CateType", CateType);
        values.put("Sequence", Sequence);
        values.put("NeedLogin", NeedLogin);
        values.put("Url", Url);
        values.put("DepCode", depCode);
        values.put("CateMode", cateMode);
        values.put("ParentID", parentID);
        values.put("RootCateID", rootCateID);
        values.put("foldName", foldName);
        values.put("showName", showName);
        values.put("visible", visible);
        values.put("Account", account);
        return values;
    }
    // same as toContentValues but without CategoryID and foldName
    public ContentValues toContentValuesForUpdate() {
        // Leaving CategoryID out keeps the row key unchanged. Leaving foldName out means a folder
        // name changed with setFoldName is not written by an update, while a name changed with
        // setName is.
        ContentValues values = new ContentValues();
        values.put("Name", Name.toString());
        values.put("Cover", Cover);
        values.put("ModifyDate", ModifyDate);
        values.put("CateType", CateType);
        values.put("Sequence", Sequence);
        values.put("NeedLogin", NeedLogin);
        values.put("Url", Url);
        values.put("DepCode", depCode);
        values.put("CateMode", cateMode);
        values.put("ParentID", parentID);
        values.put("RootCateID", rootCateID);
        values.put("showName", showName);
        values.put("visible", visible);
        values.put("Account", account);

        return values;
    }
    /**
     * Logs every stored field except isAccessible as a single Log.i line tagged
     * SellingCategoryData.
     */
    public void outValues() {
        Log.i("SellingCategoryData","CategoryID:"+CategoryID+
                " Name:"+Name+
                " Cover:"+Cover+
                " ModifyDate:"+ModifyDate+
                " CateType:"+CateType+
                " Sequence:"+Sequence+
                " NeedLogin:"+NeedLogin+
                " Url:"+Url+
                " depCode:"+depCode+
                " cateMode:"+cateMode+
                " parentID:"+parentID+
                " rootCateID:"+rootCateID+
                " foldName:"+foldName+
                " showName:"+showName+
                " visible:"+visible+
                " account:"+account);
    }
}
