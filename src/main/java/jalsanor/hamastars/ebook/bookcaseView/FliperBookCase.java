package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.MeetingHub.View.FileUpdateConfirmView;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.LoginView;

public class FliperBookCase extends Activity {
    
    private Bundle offsetDownloadingBundle;
    private String[] pathList;
    public static MovingBook movingBook;
    public RelativeLayout filperbookcase;
    /**
     * This static field holds one reference for the whole process. Whichever instance assigns it
     * last replaces the earlier reference.
     */
    public static FliperBookCase fliperBookCase;
    SAXParserFactory SaxFactory; 
    SAXParser SaxParser; 
    
    /**
     * DEV is a blank final. Java requires every constructor to assign it exactly once, and it
     * cannot change afterwards.
     */
    final String DEV;
    public static ScrollView ScrollByBookImage;
    private ProgressDialog autoDownloadProgressDialog;
    private ArrayList<BookCaseLayer> Layrlist;
    public ArrayList<BookCache.BookXmlData> XmlList;

    /**
     * It is static, so the same cache is seen by every instance.
     */
    public static BookCache bookCache;     
    private ArrayList<CategoryXmlData> categoryXmlDataList;
    public ArrayList<BookCache.BookXmlData> XmlListBack;

    private ViewFlipper flipper, flipperDetail;
    private String returnUrl;
    
    private int layerBookNum, defaultBookCase, currentCase;
           
    private int totalCase;
    private int prepareLayer;
    /**
     * This is a blank final, so each constructor must set it once. prepareLayer is the mutable
     * counterpart.
     */
    private final int prepareLayerDefault;
    private boolean fliperEnable;
    
    private boolean isShowAuthor; 
    private boolean isShowBookName; 
    private boolean isShowOutline;

    private boolean isShowIntroContent;


    private RelativeLayout.LayoutParams logoParams;
    private int categoryButtonWidth,  categoryButtonHeight;
    private int normalButtonWidth, normalButtonHeight;
    private int detailButtonWidth, detailButtonHeight;
    private int closeButtonWidth, closeButtonHeight;
    private float scaledRatio;
    
    private int leftWidth ,rightWidth;
       
    
    public int categoryState;

    /** 後退按鈕 */
    private Button btnBackToCategory;
    private BlackTextButton btnBackToParentCategory;
    private Button btnBookCaseSwitch;

    public Spinner categoriesapaner;    
    
    public static int cameraPort;


    private CharSequence[] fileItem;
    File RootDirectory;
    File[] file;
    private boolean[] selected;

    /**
     * Both start as null. Code that reads them must handle the unset case.
     */
    private static String defaultUserID = null;

    private static String defaultPassword = null;
    private BlackTextButton btnLogin;
    
    private TextView CaseTitle;  
    private ImageView logo;

    /** 書店圖按鈕 */
    private BlackTextButton bookStore;
    private LinearLayout leftMarginButtonLinearLayout, rightMarginButtonLinearLayout;   
    
    private ImageView categoryButton;
    private ImageView conferenceButton;
    private ImageView preConferenceButton;
    private ImageView normalButton;
    private ImageView detailButton;
    private ImageView closeButton;

    private ImageView Logobar;

    private ImageView leftLogobar;

    private ImageView rightLogobar;

    /** 解壓縮功能 */
    private Unzipper unipper;
    
    private CommonThread commonThread;
    
    private LoginView loginView;
    private FileUpdateConfirmView fileUpdateConfirmView;

    SaxXmlParser saxHandler;
    SaxXmlParserConference saxConferenceHandler;
    MaterialView materialView;
    SettingView settingView;
    
    public static int layerHeight;
    
    private MarqueeLayer marqueeLayout;
    
    private boolean bookMovable;
    private boolean bookLongClickable;
    private boolean isAllsearch;
    private boolean isNewtonCase;
    
    private SearchBar detailSearchBarLayout;
    
    private SearchBar bookcaseSearchBarLayout;
    
    public BookCaseDetailView bookcaseDetailLayout;
    
    private List<SellingBookData> needUpdatedBookList;
    
    private RelativeLayout topBarLayout;
    
    private ArrayList<HashMap<String, Object>> webBookList;
    
    public static BookListXml MarkbookList;
    public static BookListXml bookList;
    
    private TextView categoryNameTextView;
    
    String currentCategoryFolderName;
    String currentSearchKeyword;
    String url;
    ProgressDialog pd;
    
     int marqueeParamsHeight;
    
     int searchBarParamsHeight;

    RelativeLayout.LayoutParams normallButtonParams, categoryParams, bookStoreLeftButtonParams, textParams, bookStoreButtonParams, buttonParams2, buttonParams3, settingButtonParams, createBookParams, logoBarParams, logoBarParams2, loginButtonParams, categoryParamsV2;
    
    /**
     * This static list is shared by all instances. Its entries persist across activity instances
     * until they are removed.
     */
    public static ArrayList<CharSequence> Categories = new ArrayList<CharSequence>();
    
    /**
     * These sizes are public, static and not final. Any class may overwrite them, and the change
     * affects every later reader.
     */
    public static int logoWidth = 183;
    public static int logoBarHeight = 43;
    public static int buttonWidth = 70;
    public static int createbuttonWidth = 120;
    public static float buttonTextSize = 12;
    
    public static Loader loader;
    
    /**
     * This static flag keeps its value across activity instances for the life of the process.
     */
    public static boolean IsGoEzB_BookCase = false;
    
    /**
     * This is a blank final that each constructor must assign once. It cannot be reassigned later.
     */
    private final int MUTI_CHOICE_DIALOG;
    
    private HashMap<Integer, String > df;
    
    private ArrayList<String> deleteTargetFilePath;
    
    private ArrayList<String> allunZipPath;
    
    private AdapterView.OnItemSelectedListener spinnerListener;
    
    private CustomWindow EditBookWindow;
    private RelativeLayout EditBookLayout;
    
    /**
     * This static Hashtable is shared by every instance for the life of the process. Hashtable
     * locks each call and rejects null keys and values.
     */
    public static Hashtable<String, ImgObjPackage> ImgObjDic =  new  Hashtable<String, ImgObjPackage>();
    
    public boolean DefaultShowCreateBookView;
    public Handler loadingThread;
    
    private View.OnClickListener bookStoreListener;
    private View.OnClickListener backToParentCategoryListener;
    private View.OnClickListener bookcasePopListener;
    public View.OnClickListener changeConferenceNow;
    public View.OnClickListener changeConferencePre;
    public View.OnClickListener ChangeCategory;
    View.OnClickListener newBookV2okBtnListener;
    public View.OnClickListener createBook;
    public View.OnClickListener updataButtonClick;
    public View.OnClickListener EnterBookCategory;
    public View.OnClickListener autoDownloadClickEvent;
    private Handler autoDownloadHandler;
    public View.OnClickListener Close;
    public View.OnClickListener assignEvent;
    private Runnable initialDetailBooking;
    public View.OnClickListener FileSelector;
    
    /**
     * All four message codes are blank finals set once per constructor. A handler can only tell
     * them apart if they get distinct values.
     */
    private final int LOGIN_OK;
    private final int LOGIN_CANCEL;
    private final int UPDATE_BUTTON_TEXT;
    private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA;
    private Handler handler;
        
    
    /**
     * This is a non-static inner class, so every instance keeps a reference to its enclosing
     * FliperBookCase and cannot be created without one. The fields start as empty strings, not
     * null.
     */
    public class CategoryXmlData
    {
        public String categoryName = "";
        public String categoryID = "";
        public String parentID = "";
    }
           
    
    public Context activity;
}
