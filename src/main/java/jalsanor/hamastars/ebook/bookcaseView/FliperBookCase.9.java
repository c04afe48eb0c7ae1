package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.LoginDialog;
import jalsanor.hamastars.ebook.utility.ToastMsg;

/**
 * Activity showing the book cases in a ViewFlipper, with a second flipper for the detail view. It
 * also handles the import dialog, folder migration, book editing and login.
 */
public class FliperBookCase extends Activity {
    /* variable class */
    private ArrayList<BookCaseLayer> Layrlist;
    private ViewFlipper flipper;
    private ViewFlipper flipperDetail;
    private int totalCase;
    private int currentCase;
    private int prepareLayer;
    /**
     * Books per layer. Absolute book positions are split into layer index and slot by this value,
     * so it must be non-zero.
     */
    private int layerBookNum; // 一層幾本書
    public static int logoBarHeight = 43;
    /**
     * Static, so every instance shares one value. initialBookcase sets it to 210 only when the
     * marquee is enabled.
     */
    public static int layerHeight;
    public Context activity;
    private float scaledRatio;

    public RelativeLayout filperbookcase;
    public ArrayList<BookCache.BookXmlData> XmlList;
    public BookCaseDetailView bookcaseDetailLayout;

    private boolean isShowAuthor; // 作者
    private boolean isShowBookName; // 書名
    private boolean isShowOutline; // 大綱
    private boolean isShowIntroContent;

    private CharSequence fileItem[];
    private boolean selected[];
    private Unzipper unipper;
    private String pathList[];
    private boolean isAllsearch;
    File RootDirectory;
    File file[];
    private boolean isNewtonCase; // Newton類型的bookcase

    private ArrayList<String> allunZipPath;
    public static BookListXml bookList; // for editbook

    // 新增Marquee頂部layer
    private MarqueeLayer marqueeLayout;
    int marqueeParamsHeight;
    int searchBarParamsHeight;

    // 搜尋
    private SearchBar bookcaseSearchBarLayout;
    private SearchBar detailSearchBarLayout;
    private CustomWindow EditBookWindow;
    private RelativeLayout EditBookLayout;
    public View.OnClickListener FileSelector;
    private Handler handler;
    // 若為ZIP，記錄要刪除的檔案路徑，並且在unzip後刪除
    private HashMap<Integer, String> df;
    private ArrayList<String> deleteTargetFilePath;
    /**
     * Clears every layer, then every BookCaseDetailView in the detail chain. Each level is
     * null-checked, so an empty detail flipper is skipped.
     */
    public void cleanAllBook() {
        Log.d("FliperBookCase", "cleanAllBook");
        for (int i = 0; i < Layrlist.size(); i++) {
            Layrlist.get(i).CleanBook();
        }

        RelativeLayout rLayout = (RelativeLayout) flipperDetail.getChildAt(0);

        if (rLayout != null) {
            ScrollView sv = (ScrollView) rLayout.getChildAt(0);

            if (sv != null) {
                LinearLayout lLayout = (LinearLayout) sv.getChildAt(0);

                if (lLayout != null) {
                    for (int i = 0; i < lLayout.getChildCount(); i++) {
                        if (lLayout.getChildAt(i) instanceof BookCaseDetailView) {
                            ((BookCaseDetailView) lLayout.getChildAt(i)).clearAll();
                        }
                    }
                }
            }
        }
    }

    // 砍掉xxx位置到xxx位置間的書
    private void cleanBookBetweenTwoPosition(int starter, int end) {
        // starter and end are absolute positions, inclusive, with starter <= end. With
        // layerBookNum 5, starter 7 and end 13 give layers 1 to 2. Layer 1 is cleared from slot 2
        // to its last child and layer 2 from slot 0 to slot 3.
        int newstarter = 0;
        int newend = 0;

        newstarter = starter / layerBookNum;
        newend = end / layerBookNum;
        starter %= layerBookNum;
        end %= layerBookNum;

        // 同一層
        if (newstarter == newend) {
            Layrlist.get(newstarter).CleanBook(starter, end);
        } else {
            for (int i = newstarter; i <= newend; i++) {
                // starter
                if (i == newstarter) {
                    // Every layer between the first and the last is cleared over its full child
                    // range.
                    Layrlist.get(i).CleanBook(starter, Layrlist.get(i).getChildCount() - 1);
                }
                // end
                else if (i == newend) {
                    Layrlist.get(i).CleanBook(0, end);
                }
                // inside
                else {
                    Layrlist.get(i).CleanBook(0, Layrlist.get(i).getChildCount() - 1);
                }
            }
        }

        // Unlike cleanAllBook, this has no null checks. The first detail child must hold
        // RelativeLayout, ScrollView and LinearLayout in that order, or a cast or call here
        // throws.
        RelativeLayout rLayout = (RelativeLayout) flipperDetail.getChildAt(0);
        ScrollView sv = (ScrollView) rLayout.getChildAt(0);
        LinearLayout lLayout = (LinearLayout) sv.getChildAt(0);

        // clean detail
        for (int i = 0; i < lLayout.getChildCount(); i++) {
            if (lLayout.getChildAt(i) instanceof BookCaseDetailView) {
                ((BookCaseDetailView) lLayout.getChildAt(i)).clearAll();
            }
        }
    }

    // 初始化書櫃畫面
    public ScrollView initialBookcase(String keyword) {
        // Each call appends prepareLayer new layers to Layrlist without clearing it.
        ScrollView bookcase = new ScrollView(activity);
        bookcase.setHorizontalFadingEdgeEnabled(false);
        FrameLayout.LayoutParams linearParams;

        linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        // Integer division: 43 / 2 gives a margin of 21.
        linearParams.bottomMargin = FliperBookCase.logoBarHeight / 2; // 書櫃下方距離

        bookcase.setLayoutParams(linearParams);
        RelativeLayout rLayout = new RelativeLayout(activity); // layer的填充layer

        // Reset so a disabled marquee or search bar adds no offset to the layers.
        marqueeParamsHeight = 0;
        searchBarParamsHeight = 0;

        // 頂部Marquee Layer
        if (Config.isMarqueeEnable) {
            layerHeight = 210;
            marqueeParamsHeight = 91;
            marqueeLayout = new MarqueeLayer(activity);
            marqueeLayout.initial(Config.ScreenWidth, marqueeParamsHeight, scaledRatio);
            marqueeLayout.setPosition(0, FliperBookCase.logoBarHeight);
            rLayout.addView(marqueeLayout);
        }

        if (Config.isSearchEnable) {
            bookcaseSearchBarLayout = new SearchBar(activity, this, FliperBookCase.logoBarHeight + marqueeParamsHeight,
                    SearchBar.BackgroundType.BOOK_CASE, isAllsearch);
            bookcaseSearchBarLayout.setParentBookCase(this);
            bookcaseSearchBarLayout.setKeyword(keyword);
            bookcaseSearchBarLayout.detectingClearButtonVisibility();
            searchBarParamsHeight = bookcaseSearchBarLayout.getContainerLayoutHeight();
            Log.d("FilperBookCase", "searchBarParamsHeight = " + searchBarParamsHeight);
            rLayout.addView(bookcaseSearchBarLayout);
        }

        // 產生書櫃各層
        for (int i = 0; i < prepareLayer; i++) {
            BookCaseLayer layer = new BookCaseLayer(activity);
            Layrlist.add(layer);
            layer.initial(Config.ScreenWidth, layerHeight, layerBookNum, scaledRatio);

            layer.setParentFliperBookCase(this);

            rLayout.addView(layer);
            // A layer's y is layerHeight * i plus the bars above it. With the marquee on and
            // search off, layer 2 sits at 210*2 + 43 + 91 = 554.
            layer.setPosition(0, layerHeight * i + FliperBookCase.logoBarHeight + marqueeParamsHeight
                    + searchBarParamsHeight);
        }
        bookcase.addView(rLayout);
        return bookcase;
    }

    /**
     * initialBookCaseLayerNumber - 初始化書櫃編號
     * @param layerList
     */
    private void initialBookCaseLayerNumber(ArrayList<BookCaseLayer> layerList) {
        Log.d("FliperBookCase", "initialBookCaseLayerNumber start.");

        /* Preload bitmap */
        Bitmap bmp = LoadAssetsImage.loadBitmap("bookCaseLayerNumber.png", Bitmap.Config.RGB_565);

        /* Initial layout parameter */
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams((int) (bmp.getWidth() * scaledRatio), (int) (bmp.getHeight() * scaledRatio));
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rLayoutParams.leftMargin = (int) (5 * scaledRatio);

        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        /* Parse layer index */
        int layerIndex = 1;

        /* Initial layer number components */
        for (BookCaseLayer layer : layerList) {
            RelativeLayout rLayout = new RelativeLayout(activity);

            // 設定layer編號背景
            rLayout.setLayoutParams(rLayoutParams);
            rLayout.setBackground(new BitmapDrawable(null, bmp));

            // 設定編號TextView
            TextView number = new TextView(activity);
            // Pads the 1-based index to four digits: 7 becomes "0007". Five-digit indexes are not
            // cut.
            number.setText(String.format("%4s", String.valueOf(layerIndex)).replace(' ', '0'));
            number.setTextColor(Color.WHITE);
            number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            number.setLayoutParams(tvParams);

            rLayout.addView(number);

            layer.addView(rLayout);

            layerIndex++;
        }

        Log.d("FliperBookCase", "initialBookCaseLayerNumber end.");
    }
    // 初始化書本細節畫面
    public ScrollView initialBookDetail(boolean isSearchFuncEnb, String keyword) {
        ScrollView detail = new ScrollView(activity);
        RelativeLayout.LayoutParams linearParams;

        linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout lLayout = new LinearLayout(activity);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        lLayout.setLayoutParams(linearParams);

        if (Config.isSearchEnable)
        {
            // Offset 0 because this bar is placed by the vertical LinearLayout, not by absolute
            // position.
            detailSearchBarLayout = new SearchBar(activity, this, 0, SearchBar.BackgroundType.DETAIL_VIEW, isAllsearch);
            detailSearchBarLayout.setParentBookCase(this);
            detailSearchBarLayout.setKeyword(keyword);
            detailSearchBarLayout.detectingClearButtonVisibility();
            // This overwrites the same field initialBookcase uses. initialBookcase resets it to 0
            // on each call.
            searchBarParamsHeight = detailSearchBarLayout.getContainerLayoutHeight();
            Log.d("FliperBookCase", "logoBarHeight is " + FliperBookCase.logoBarHeight);
            lLayout.addView(detailSearchBarLayout);
        }

        /* Initial book case detail */
        bookcaseDetailLayout =
                new BookCaseDetailView(activity, detail, Config.ScreenWidth, Config.ScreenHeight, 0, isSearchFuncEnb, keyword, isNewtonCase,
                        isShowAuthor, isShowBookName, isShowOutline, isShowIntroContent);
        bookcaseDetailLayout.setParentFliperBookCase(this);
        lLayout.addView(bookcaseDetailLayout);

        /* Add linear layout */
        detail.addView(lLayout);

        /* Set background layout */
        if (Config.isEBag) {
            detail.setBackgroundResource(Config.BookCaseTemplateList[6]);
        } else {
            if ((!Config.isExecutiveYuan) && (!Config.isControlYuan)) {
                detail.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailbg.png")));
            } else {
                detail.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
            }
        }

        /* Refresh layout */
        detail.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        return detail;
    }

    public void FlingNext() {

        // Does nothing with a single case or when already on the last case.
        if (totalCase == 1) {
            return;
        }
        int endp;
        endp = currentCase + 1;
        if (endp == totalCase) {
            return;
        }

        // Horizontal scroll goes to 0 on both cases. The incoming case takes the current case's
        // vertical scroll, so the user stays at the same height after the flip.
        flipper.getChildAt(currentCase).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
        flipper.getChildAt(endp).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());

        flipper.setInAnimation(inFromRightAnimation());
        flipper.setOutAnimation(outToRightAnimation());

        flipper.showNext();
        // currentCase must follow the flipper's shown child, because getChildAt(currentCase)
        // relies on it.
        currentCase = endp;
    }

    public void FlingPrev() {
        if (totalCase == 1) {
            return;
        }
        int endp;
        endp = currentCase - 1;
        // Does nothing when already on the first case.
        if (endp < 0) {
            return;
        }
        flipper.getChildAt(currentCase).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
        flipper.getChildAt(endp).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());

        flipper.setInAnimation(inFromLeftAnimation());
        flipper.setOutAnimation(outToLeftAnimation());

        flipper.showPrevious();
        currentCase = endp;
    }

    /**
     * Dialog 1 is the import chooser. The listener writes into the same selected array the builder
     * shows, so ticks survive until OK.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Config.StringsDic.get("choiceImportBookMsg"));
            DialogInterface.OnMultiChoiceClickListener mulChoicelistener = new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    selected[which] = isChecked;
                }
            };
            builder.setMultiChoiceItems(fileItem, selected, mulChoicelistener);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // allunZipPath and deleteTargetFilePath are only appended to here. A delete
                    // path is added only for a ticked row that has an entry in df.
                    for (int x = 0; x < selected.length; x++) {
                        if (selected[x] == true) {
                            allunZipPath.add(pathList[x]);
                            if(df.get(x) != null && df.get(x) != "")
                              deleteTargetFilePath.add(df.get(x));
                        }
                    }
                    for(int i = 0; i<allunZipPath.size(); i++){
                    	
                        Log.d("FliperBookCase", "要解壓縮的path:"+allunZipPath.get(i));
                        unipper.setPath(allunZipPath.get(i));
                    }
                    // With nothing ticked, the dialog closes and unipper is not started.
                    if(allunZipPath.size() == 0){
                        removeDialog(1);
                        return;
                    }
                    
                    unipper.setDeleteTargetFilePath(deleteTargetFilePath);
                    unipper.unZipFile();
                    // removeDialog instead of dismiss, so the next showDialog(1) rebuilds the list
                    // from the current fileItem and selected.
                    removeDialog(1);
                }
            };
            builder.setPositiveButton(Config.StringsDic.get("okMsg"), clickListener);
            builder.setNeutralButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeDialog(1);
                }
            });
            dialog = builder.create();
            break;
        }
        return dialog;
    }

    /**
     * Returns the BookName of the first exact FilePath match, or "" when none matches. Path must
     * not be null.
     */
    public String findBookNameByFilePath(String Path) {
        for (int i = 0; i < XmlList.size(); i++) {
            if (XmlList.get(i).FilePath.compareTo(Path) == 0) {
                return XmlList.get(i).BookName;
            }
        }
        return "";
    }

    /**
     * Same lookup as findBookNameByFilePath, returning AttachName.
     */
    public String findAttachNameByFilePath(String Path) {
        for (int i = 0; i < XmlList.size(); i++) {
            if (XmlList.get(i).FilePath.compareTo(Path) == 0) {
                return XmlList.get(i).AttachName;
            }
        }
        return "";
    }

    public void CheckSuitableVersion() {
        if ((Config.currentAPIversion == 8) && (Config.osVersion >= 11)) {
            TextView title = new TextView(activity);
            title.setText(Config.StringsDic.get("newVersionMsg"));
            title.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            title.setTextSize(title.getTextSize() * 2);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCustomTitle(title);

            builder.setNegativeButton(Config.StringsDic.get("closeMsg"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The only button closes the activity.
                    onDestroy();
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * Moves each entry of the modify root into the new root under the same last path segment. For
     * example, ".../books" goes to SDCardRoot/NewRootDirectoryPath/books. The new root and the zip
     * root are left in place.
     */
    private void modifyDirectory() {
        // Check if RootDirectory exists.
        if (!RootDirectory.exists()) {
            new File(RootDirectory.toString()).mkdirs();
            Log.d("modifyDirectory", "Create RootDirectory : " + RootDirectory.toString());
        }

        // open RootDircctory
        File SourceRootDirectory = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator);

        if (SourceRootDirectory.exists()) {
            // move folders
            file = SourceRootDirectory.listFiles();
            for (int i = 0; i < file.length; i++) {
                String folderPath = file[i].getAbsolutePath();

                if (folderPath.equals(Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath + File.separator)
                        || folderPath.equals(Config.ZipRootDirectoryPath + File.separator)) {
                    Log.d("modifyDirectory", "不可移動的資料夾(" + i + "): "
                            + folderPath.substring(folderPath.lastIndexOf('/') + 1, folderPath.length()));
                }

                else {
                    Log.d("modifyDirectory", "被移動的(" + i + "): " + folderPath.substring(folderPath.lastIndexOf('/') + 1, folderPath.length()));
                    String targetDirectory =
                            Config.SDCardRoot
                                    + File.separator
                                    + Config.NewRootDirectoryPath
                                    + File.separator
                                    + folderPath.substring(folderPath.lastIndexOf('/') + 1, folderPath.length());

                    // 做資料夾move
                    if (move(folderPath.toString(), targetDirectory)) {
                        Log.d("modifyDirectory", "Move Folder Success!");
                    } else {
                        Log.d("modifyDirectory", "Move Folder Failed!");
                    }
                }
            }
        } else
            Log.d("modifyDirectory", "RootDirectory not exist");

        // The modifyOK flag is written after the pass whatever the move results were. If the
        // modify root does not exist, createNewFile throws IOException, which is caught and
        // printed.
        File flag = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + "/modifyOK");

        if (!flag.exists()) {
            try {
                flag.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * A single File.renameTo. It returns false rather than copying when the rename cannot be done,
     * such as across file systems.
     */
    public static boolean move(String src, String dst) {
        File srcFile = new File(src);
        Log.d("modifyDirectory", "來源:" + src + "  目的地:" + dst);
        return srcFile.renameTo(new File(dst));
    }

    public void StartBookEdit() {
        // The window is built once and added to filperbookcase. Later calls only reload the book
        // and show it again.
        if (EditBookWindow == null) {
            EditBookWindow = new CustomWindow(activity);
            EditBookWindow.setPand(17, 49, 17, 18);
            EditBookWindow.setWindowSize(Config.ScreenWidth, Config.ScreenHeight);
            EditBookWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
            EditBookWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));
            EditBookWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));
            EditBookWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));
            EditBookLayout = new NewBook(activity, FileSelector);
            EditBookWindow.setCenterLayout(EditBookLayout);
            ((NewBook) EditBookLayout).reSize(Config.ScreenWidth - 17 - 17, Config.ScreenHeight - 49 - 18);
            ((NewBook) EditBookLayout).setNewBook(bookList.getBookByPos(Config.CurrentBookPosition - 1));
            EditBookWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));
            EditBookWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));
            EditBookWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));
            EditBookWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
            EditBookWindow.setCloseButton();
            filperbookcase.addView(EditBookWindow);
        } else {
            ((NewBook) EditBookLayout).setNewBook(bookList.getBookByPos(Config.CurrentBookPosition - 1));
            EditBookWindow.setVisibility(View.VISIBLE);
        }
    }

    public void logout() {
        // Clears the stored credentials as well as the login flag.
        GlobalSetting.isLogIn = false;
        GlobalSetting.Account = "";
        GlobalSetting.PassWord = "";
        new ToastMsg(activity, Config.StringsDic.get("alreadylogout"));
    }

    public void loginAtBegin(String title) {
        LoginDialog dialog = new LoginDialog(activity);
        
        // The handler is set before the dialog is built, so every dialog variant gets it.
        dialog.setHandler(handler);
        // This package always gets the normal dialog with the configured title, and the title
        // argument is ignored. The custom dialog also does not use it.
        if (this.getPackageName().equals("yykj.ebook")) {
            
            dialog.NormalDialog(Config.StringsDic.get("loginTitle"));
            Log.d("FliperBookCase",""+Config.StringsDic.get("loginTitle"));
        } else if (Config.isEnableCustomLoginDialog) {
            dialog.CustomDialog();
        } else {
            dialog.NormalDialog(title);
        }

        dialog.showLoginDialog();
    }

};
