package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EventFunction.FlingBookCaseEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Bookshelf screen: a top bar with a logo or title and left and right button columns, a flipper of
 * shelf pages and a flipper holding a single detail page.
 */
public class FliperBookCase extends Activity {

    public static ScrollView ScrollByBookImage;
    public static BookCache bookCache;
    public Context activity;
    public ArrayList<BookCache.BookXmlData> XmlList;
    public int categoryState;
    public View.OnClickListener createBook;
    public View.OnClickListener updataButtonClick;
    public View.OnClickListener EnterBookCategory;
    public View.OnClickListener autoDownloadClickEvent;
    public View.OnClickListener assignEvent;
    public RelativeLayout filperbookcase;
    SettingView settingView;
    RelativeLayout.LayoutParams logoBarParams;
    RelativeLayout.LayoutParams logoBarParams2;
    RelativeLayout.LayoutParams textParams;
    /**
     * Bar and button sizes are passed straight to LayoutParams, so they are in pixels. They are
     * static, so changing one affects every later layout built from them.
     */
    public static int logoWidth = 183;
    public static int logoBarHeight = 43;
    public static int buttonWidth = 70;
    public static int createbuttonWidth = 120;
    public static float buttonTextSize = 12;
    private RelativeLayout topBarLayout;
    private ViewFlipper flipper;
    private ViewFlipper flipperDetail;
    private LinearLayout leftMarginButtonLinearLayout;
    private LinearLayout rightMarginButtonLinearLayout;
    private int leftWidth;
    private int rightWidth;
    private BlackTextButton btnBackToParentCategory;
    private Button btnBookCaseSwitch;
    private ArrayList<BookCaseLayer> Layrlist;
    private int layerBookNum;
    private int prepareLayer;
    private int totalCase;
    private ImageView logo;
    private RelativeLayout.LayoutParams logoParams;
    private boolean isNewtonCase;
    public Handler loadingThread;
    private View.OnClickListener bookStoreListener;
    private View.OnClickListener backToParentCategoryListener;
    private BlackTextButton bookStore;
    private BlackTextButton btnLogin;
    private Button btnBackToCategory;

    private View.OnClickListener bookcasePopListener;
    private static String defaultUserID = null;
    private static String defaultPassword = null;

    /**
     * Rebuilds both flippers from XmlList. Both are emptied first, so repeated calls replace the
     * pages instead of stacking them.
     */
    public void reBuildBookCase(boolean isShowNumber, String keyword) {
        Log.d("FliperBookCase", "reBuildBookCase");
        // number of books that fit on one shelf layer
        layerBookNum = Config.ScreenWidth / (bookCache.bookHeight + bookCache.imageGap * 2);
        // One layer more than the books need, and never fewer than 7. Example: 50 books at 6 per
        // layer gives 50/6 + 1 = 9 layers.
        prepareLayer = (XmlList.size() / layerBookNum) + 1;
        if (prepareLayer < 7)
            prepareLayer = 7;

        // prepareLayer * layerBookNum always exceeds the list size, so this quotient is 0. The
        // remainder check then gives 1 for any non-empty list. An empty list gives 0, which the
        // clamp lifts to 1.
        totalCase = XmlList.size() / (layerBookNum * prepareLayer);
        if (XmlList.size() % (layerBookNum * prepareLayer) != 0) {
            totalCase++;
        }
        if (totalCase < 1) {
            totalCase = 1;
        }
        // Layers from the previous build are dropped before initialBookcase adds the new ones.
        Layrlist.clear();
        if (Config.bookCaseNormalViewEnable) {
            flipper.removeAllViews();

            for (int i = 0; i < totalCase; i++) {
                ScrollView view = initialBookcase(keyword);
                flipper.addView(view);
                view.setOnTouchListener(new FlingBookCaseEventFunction(
                        activity));
            }
        }


        flipperDetail.removeAllViews();
        // The field is static, so every reader of it sees the detail view built by the latest
        // call.
        FliperBookCase.ScrollByBookImage = initialBookDetail(isShowNumber, keyword);

        RelativeLayout.LayoutParams progreesParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        progreesParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Keeps the detail view below the top bar and half a bar above the bottom. With a 43 px
        // bar that is 43 on top and 21 at the bottom (integer division).
        progreesParams.topMargin = FliperBookCase.logoBarHeight;
        progreesParams.bottomMargin = FliperBookCase.logoBarHeight / 2;

        RelativeLayout rl = new RelativeLayout(activity);
        rl.addView(FliperBookCase.ScrollByBookImage, progreesParams);
        flipperDetail.addView(rl);

        if (Config.isEBag == false) {
            // This local shadows the textParams field and aliases logoBarParams, so the width set
            // here changes logoBarParams itself. Example: 800 - 150 - 150 = 500.
            RelativeLayout.LayoutParams textParams = logoBarParams;
            if (textParams != null) {
                textParams.width = Config.ScreenWidth - leftWidth
                        - rightWidth;
            }
            if (logoBarParams2 != null) {
                // The right column starts where the left column and the title width end.
                logoBarParams2.leftMargin = Config.ScreenWidth - rightWidth;
            }

            if (logoParams != null) {
                if (getPackageName().equals("Tpesch.ebook")) {
                    logoParams.leftMargin = Config.ScreenWidth / 2 - 46;
                } else if (getPackageName().equals("TWTalent.eBook") || getPackageName().equals("TWTalent.ebook")) {
                    logoParams.leftMargin = Config.ScreenWidth / 2 - 73;
                } else {
                    // Centres the logo: 800/2 - 183/2 = 400 - 91 = 309.
                    logoParams.leftMargin = Config.ScreenWidth / 2 - logoWidth / 2;
                }
            }
        }

        // Runs only after both flippers hold their new pages.
        initialBook();
        changeBackgroundType();
    }

    /**
     * Messages carry ordinal(), so reordering these constants changes what the handler receives.
     * Add new actions at the end.
     */
    private enum loadingThreadAction {
        DO_NOTHING,
        BUILD_BOOK_CASE,
        SHOW_PROGRESS_DIALOG,
        HIDE_PROGRESS_DIALOG,
        REBUILD_BOOK_CASE_WITH_KEYWORD,
        SET_PROGRESS_DIALOG_MESSAGE,
        SET_PROGRESS_DIALOG_TITLE,
        START_INITIAL_DETAIL_THREAD,
        INITIAL_BOOK,
        CLEAN_ALL_BOOK,
        REQUEST_FLIPPER_DETAIL_LAYOUT,
        REBUILD_BOOK_CASE_WITHOUT_KEYWORD,
    }

    private void initialBackButton() {
        Utility.createBarButton(this.activity,
                topBarLayout,
                Utility.getString("back", "返回"),
                bookcasePopListener, leftMarginButtonLinearLayout);
    }

    private void initialLeftBookStoreButton() {

        // The same bookStore field is also filled by initialBookStoreButton. Whichever runs first
        // creates the button, and the other call adds nothing.
        if (bookStore == null) {
            bookStore = Utility.createBarButton(this.activity,
                    topBarLayout,
                    Utility.getString("bookStoreMsg", "書店"),
                    bookStoreListener, leftMarginButtonLinearLayout);
        }

    }

    private void initialLeftAssign() {
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("assignedRead", "指定閱讀"), assignEvent, leftMarginButtonLinearLayout);
    }

    private void initialBackToParentCategoryButton() {

        // The button is created once. Its visibility is worked out again on every call.
        if (btnBackToParentCategory == null) {
            btnBackToParentCategory = Utility.createBarButton(this.activity,
                    topBarLayout,
                    Utility.getString("backToParentCategory", "回上層"),
                    backToParentCategoryListener, leftMarginButtonLinearLayout);
        }

        SellingCategoryData parentCate = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
        // A parent ID of "-1" marks a top-level category, so there is nothing to go back to.
        if (parentCate.getParentID().equals("-1")) {
            btnBackToParentCategory.setVisibility(View.GONE);
        } else {
            SellingCategoryData tmpCate = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, parentCate.getParentID());
            // The parent ID may name a category that is no longer stored. Then the button stays
            // hidden.
            if (tmpCate == null)
                btnBackToParentCategory.setVisibility(View.GONE);
            else
                btnBackToParentCategory.setVisibility(View.VISIBLE);

        }
    }

    private void initialLeftBackToCategoryButton() {
        // Maps the density to a factor of 1, 1.5 or 2. Below 160 dpi it stays 1.
        float scaleDPI = 1.0F;
        if (Config.device_screenLayoutDpi >= 320)
            scaleDPI = 2;
        else if (Config.device_screenLayoutDpi >= 240)
            scaleDPI = 1.5f;
        else if (Config.device_screenLayoutDpi >= 160)
            scaleDPI = 1.0f;

        // The button height shrinks with density: 43 - (int)(6 * 1.5) = 34 at 240 dpi, and 43 - 12
        // = 31 at 320 dpi.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(buttonWidth, logoBarHeight - (int) (6.0f * scaleDPI));
        relativeParams.setMargins(10, 0, 0, 0);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Created only once, so repeated calls neither add a second button nor apply the new
        // params.
        if (btnBackToCategory == null) {
            btnBackToCategory = new Button(this.activity);
            btnBackToCategory.setLayoutParams(relativeParams);
            btnBackToCategory.setBackgroundResource(R.drawable.blackbuttonbg);
            btnBackToCategory.setText("目錄");
            btnBackToCategory.setTextColor(Color.WHITE);
            btnBackToCategory.setGravity(Gravity.CENTER);
            btnBackToCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            btnBackToCategory.setPadding(1, 1, 1, 1);
            btnBackToCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) activity).finish();
                }
            });
            leftMarginButtonLinearLayout.addView(btnBackToCategory);
        }
    }

    private void initialRightBookCaseSwitchButton() {

        float scaleDPI = 1.0F;

        if (Config.device_screenLayoutDpi >= 320)
            scaleDPI = 2;
        else if (Config.device_screenLayoutDpi >= 240)
            scaleDPI = 1.5f;
        else if (Config.device_screenLayoutDpi >= 160)
            scaleDPI = 1.0f;

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(buttonWidth, logoBarHeight - (int) (6.0f * scaleDPI));
        relativeParams.setMargins(0, 0, 10, 0);

        if (btnBookCaseSwitch == null) {
            btnBookCaseSwitch = new Button(this.activity);
            btnBookCaseSwitch.setLayoutParams(relativeParams);
            btnBookCaseSwitch.setBackgroundResource(R.drawable.blackbuttonbg);

            // Any categoryState other than 0 or 1 leaves the button without text.
            if (categoryState == 1)
                btnBookCaseSwitch.setText(Utility.getString("outlineDetail", "大綱"));

            if (categoryState == 0)
                btnBookCaseSwitch.setText("書架");

            btnBookCaseSwitch.setTextColor(Color.WHITE);
            btnBookCaseSwitch.setGravity(Gravity.CENTER);
            btnBookCaseSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            btnBookCaseSwitch.setPadding(1, 1, 1, 1);
            rightMarginButtonLinearLayout.addView(btnBookCaseSwitch);
            btnBookCaseSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle between outline (1) and bookshelf (0) view
                    if (categoryState == 1) {
                        categoryState = 0;
                        btnBookCaseSwitch.setText("書架");
                    } else {
                        categoryState = 1;
                        btnBookCaseSwitch.setText(Utility.getString("outlineDetail", "大綱"));
                    }
                    // The view is switched before any loading message is queued.
                    setCategoryView();
                    if (isNewtonCase) {
                        if (categoryState == 0) {
                            // The handler takes messages in order, so the progress dialog is
                            // queued ahead of the detail-thread start.
                            loadingThread.sendEmptyMessage(
                                    loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                            loadingThread.sendEmptyMessage(
                                    loadingThreadAction.START_INITIAL_DETAIL_THREAD.ordinal());
                        } else {
                            loadingThread.sendEmptyMessage(
                                    loadingThreadAction.INITIAL_BOOK.ordinal());
                        }
                    }
                }
            });
        } else {
            // On later calls only the size is refreshed. The text and listener are kept.
            btnBookCaseSwitch.setLayoutParams(relativeParams);

        }

    }

    // Logo
    private void initialLogo() {
        // Scaled to exactly logoWidth x logoBarHeight. The aspect ratio is not kept.
        Bitmap logoImg = BitmapOperation.createScaledBitmap(
                LoadAssetsImage.loadBitmap("library_logo.png"),
                logoWidth, logoBarHeight, true);
        logoParams = new RelativeLayout.LayoutParams(
                logoWidth, logoBarHeight);
        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        logo = new ImageView(this.activity);
        logo.setBackground(new BitmapDrawable(null, logoImg));
        logo.setLayoutParams(logoParams);
        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                // getPackageInfo can throw before show(), and in that case no dialog appears.
                try {
                    builder.setTitle(
                            Config.StringsDic.containsKey("information") ? (String) Config.StringsDic
                                    .get("information") : "資訊")
                            .setMessage(
                                    "PlatForm : "
                                            + Config.platForm.toString()
                                            + "\nScreenLayout : "
                                            + getScreenLayout()
                                            + "\nDpi : "
                                            + Config.device_screenLayoutDpi
                                            + "\nDpi Type : "
                                            + getScreenDpiType()
                                            + "\nVersion : v"
                                            + activity
                                            .getPackageManager()
                                            .getPackageInfo(
                                                    activity.getPackageName(),
                                                    0).versionName)
                            .setPositiveButton(
                                    Config.StringsDic.get("okMsg"),
                                    null).show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        topBarLayout.addView(logo);
    }

    private String getScreenLayout() {
        String value = "";
        // SMALL = 1, NORMAL = 2, LARGE = 3, XLARGE = 4

        if (Config.device_screenLayoutSize == 2) {
            value = "NORMAL";
        } else if (Config.device_screenLayoutSize == 1) {
            value = "SMALL";
        } else if (Config.device_screenLayoutSize == 4) {
            value = "XLARGE";
        } else if (Config.device_screenLayoutSize == 3) {
            value = "LARGE";
        } else if (Config.device_screenLayoutSize == 0) {
            value = "UNDEFINED";
        } else {
            Log.d("FliperBookCase", "OTHER");
            value = "OTHER";
        }
        return value;
    }

    private String getScreenDpiType() {
        String value;

        if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_DEFAULT) {
            value = "DEFAULT";
        } else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_HIGH) {
            value = "HIGH";
        } else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_LOW) {
            value = "LOW";
        } else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_MEDIUM) {
            value = "MEDIUM";
        } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
            value = "XHIGH";
        } else {
            value = "OTHER";
        }

        return value;
    }

    private void initialTitleText() {
        textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, logoBarHeight);

        final TextView title = new TextView(this.activity);
        title.setText(GlobalSetting.bookCaseTitleName);
        title.setTextSize(23f);
        title.setTextColor(Config.bookcaseTitleTextColor);
        title.setGravity(Gravity.CENTER);

        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                // Same information dialog as the logo, without the version line.
                builder.setTitle(
                        Config.StringsDic.containsKey("information") ? (String) Config.StringsDic
                                .get("information") : "資訊")
                        .setMessage(
                                "PlatForm : "
                                        + Config.platForm.toString()
                                        + "\nScreenLayout : "
                                        + getScreenLayout()
                                        + "\nDpi : "
                                        + Config.device_screenLayoutDpi
                                        + "\nDpi Type : "
                                        + getScreenDpiType())
                        .setPositiveButton(Config.StringsDic.get("okMsg"),
                                null).show();
                return true;
            }
        });

        topBarLayout.addView(title, textParams);
    }

    private void initialBookStoreButton() {
        // This button shares the bookStore field with the left-side store button. Only the first
        // of the two calls creates one.
        if (bookStore == null) {
            bookStore = Utility.createBarButton(this.activity,
                    topBarLayout,
                    Utility.getString("bookStoreMsg", "書店"),
                    bookStoreListener, rightMarginButtonLinearLayout);
        }
    }

    private void initialCategoryButton() {
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("categoryMsg", "分類"), EnterBookCategory, rightMarginButtonLinearLayout);
    }

    private void initialAutoDownloadButton() {
        Utility.createBarButton(this.activity, topBarLayout,
                Utility.getString("autoDownloadMsg", "自動下載"), autoDownloadClickEvent, rightMarginButtonLinearLayout);
    }

    private void initialCreateBookButton() {
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("setTemplate", "設定樣版"), createBook, rightMarginButtonLinearLayout);
    }


    private void initialStartCreatingButton() {
        // Uses the same createBook listener as the template button.
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("startCreating", "開始創作"), createBook, leftMarginButtonLinearLayout);
    }

    private void initialUpdataButton() {
        Utility.createBarButton(this.activity, topBarLayout, Utility
                .getString("updata", "更新"), updataButtonClick, rightMarginButtonLinearLayout);
    }

    private void initialCreateVideoButton() {
        // The height is a fixed 3 px less than the bar and is not scaled by density like the other
        // bar buttons.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(createbuttonWidth, logoBarHeight - 3);
        relativeParams.setMargins(0, 0, 10, 0);

        Button createbuttonVideo = new Button(this.activity);
        createbuttonVideo.setText(Config.StringsDic.get("newEditVideo"));
        createbuttonVideo.setGravity(Gravity.CENTER);
        createbuttonVideo.setLayoutParams(relativeParams);
        createbuttonVideo.setOnClickListener(createBook);
        createbuttonVideo.setTextSize(FliperBookCase.buttonTextSize);

        createbuttonVideo.setPadding(1, 1, 1, 1);
        rightMarginButtonLinearLayout.addView(createbuttonVideo);
    }

    private void initialLoginButton() {
        // The listener is attached below because it needs the btnLogin reference returned here.
        btnLogin = Utility.createBarButton(activity,
                topBarLayout,
                GlobalSetting.isLogIn ? Config.StringsDic.get("logout") : Config.StringsDic.get("login"),
                null, rightMarginButtonLinearLayout);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (GlobalSetting.isLogIn) {
                    btnLogin.setText(Config.StringsDic.get("login"));
                    // keep the credentials across logout so they can be reused for the next login
                    String tmpAccount = GlobalSetting.Account;
                    String tmpPassword = GlobalSetting.PassWord;
                    logout();
                    GlobalSetting.Account = tmpAccount;
                    GlobalSetting.PassWord = tmpPassword;
                } else {
                    // Defaults override the stored credentials only when they are set. Otherwise
                    // the last-used ones are kept.
                    if (defaultUserID != null) {
                        GlobalSetting.Account = defaultUserID;
                    }
                    if (defaultPassword != null) {
                        GlobalSetting.PassWord = defaultPassword;
                    }
                    loginAtBegin(null);
                }
            }
        });
    }

    private void initialSettingButton() {
        boolean bookFlipperEffectDefaultEnable;
        // The setup file is read lazily, at most once while these static fields stay set.
        if (SettingView.setup == null) {
            SettingView.setup = new SetupFile();
        }
        if (SettingView.setupData == null) {
            SettingView.setupData = SettingView.setup.readFile();
        }

        bookFlipperEffectDefaultEnable = SettingView.setupData.bookFlipperEffectDefaultEnable;
        // The two page-turn flags are always set to opposite values.
        if (bookFlipperEffectDefaultEnable == false) {
            Log.d("FliperBookCase", "PageTurnEffectSmooth");
            Config.PageTurnEffectSmooth = true;
            Config.showPageTurnEffect = false;
        } else {
            Log.d("FliperBookCase", "showPageTurnEffect");
            Config.PageTurnEffectSmooth = false;
            Config.showPageTurnEffect = true;
        }

        // Each call builds a new SettingView tied to this bookshelf and its root layout.
        settingView = new SettingView(this.activity);
        settingView.setParentLayout(filperbookcase);
        settingView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
        settingView.paseFliperBookCase(this);
        Utility.createBarButton(this.activity, topBarLayout,
                Utility.getString("setting", "設定"), settingView.Setup, rightMarginButtonLinearLayout);
    }

    /**
     * The right-side setting button is the same as the plain setting button.
     */
    private void initialRightSettingButton() {
        initialSettingButton();
    }
}
