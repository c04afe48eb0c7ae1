/*
 * Builds a scrolling "detail" listing of a bookcase, laid out as rows of blocks. Each block shows
 * a book cover or a category folder icon beside a small scrollable text area. Callers reset the
 * view with clearAll, then call appendBook or appendCategory once per item; a shared counter puts
 * layerBookNum blocks in each row. For a book, getBookLayout first calls getImageView, which
 * builds the cover, the download progress views, the state buttons and the format mark, and then
 * calls getDetailArea. getImageView leaves bookWidth, bookHeight and meetingDownloadControlButton
 * set for getDetailArea to read, so the two must be called in that order. The click listeners open
 * books, enter categories, and pause or resume the download thread stored in a view's tag, and
 * updateDetailArea rebuilds one book's block in place.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.InnerScrollView;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.StringUtility;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * A RelativeLayout whose only direct child is BookCaseLayout, placed marginTop below the top edge;
 * every row built by appendBook and appendCategory goes into that child.
 */
public class BookCaseDetailView extends RelativeLayout {
    private Context context;
    /**
     * Set once by the constructor. isNewtonDetail adds a row-number column and narrows the text
     * width, and each isShow flag decides whether its row of text is added in getDetailArea.
     */
    private boolean isNewtonDetail;
    private boolean isShowAuthor;
    private boolean isShowBookName;
    private boolean isShowIntroContent;
    private boolean isShowOutline;
    /**
     * These text view fields are replaced each time a detail area is built, so after a build they
     * point at the views of the most recently built block.
     */
    private TextView nameContent;
    private TextView authorContent = null;
    private TextView outlineContent = null;
    private TextView introContent = null;
    private String DEV = "BookCaseDetailView";
    /**
     * Holds one entry per row, in display order, and the last entry is the row still being filled.
     * BookCaseLayout can also hold divider views, so its child indices do not line up with this
     * list.
     */
    private ArrayList<LinearLayout> RowLayout = new ArrayList<>();
    private ScrollView outterScrollView = null;
    /**
     * Width and height come from the caller and are not measured; they decide the number of blocks
     * per row and the width of each block.
     */
    private int ScreenWidth = 0;
    private int ScreenHeight = 0;
    /**
     * The base width of 400 is multiplied by ratio in the constructor, and with isNewtonkids it is
     * replaced by the full screen width.
     */
    private int minBlockWidth = 400;
    /**
     * The number of blocks per row. It is always 1 or 2 after construction, so the modulo in the
     * append methods never divides by zero.
     */
    private int layerBookNum = 0;
    private LinearLayout BookCaseLayout = null;
    /**
     * Counts every block appended since the last clear, books and categories alike, so both kinds
     * share the same rows.
     */
    private int bookCount = 0;
    /**
     * These sizes are read from FliperBookCase.bookCache when the view is constructed, so that
     * cache must exist first. blockHeight keeps the cache's first bookHeight plus two gaps, even
     * after bookWidth and bookHeight change for a particular cover.
     */
    private int imageGap = FliperBookCase.bookCache.imageGap;
    private int blockHeight = FliperBookCase.bookCache.bookHeight + (this.imageGap * 2);
    private int bookWidth = FliperBookCase.bookCache.bookWidth;
    private int bookHeight = FliperBookCase.bookCache.bookHeight;
    /**
     * The last raw Y seen by scrollOnDrag; each move event scrolls by the change from this value.
     */
    private int Ybefore = 0;
    /**
     * When showKeyword is true, matches of keyword in the name, outline, introduction and category
     * name are highlighted in blue.
     */
    private String keyword = null;
    private boolean showKeyword = false;
    private float textSize = 18.0f;
    /**
     * Used by goIntoCategory, by the edit-mark listener and by the cancel dialog. It stays null
     * until setParentFliperBookCase is called.
     */
    private FliperBookCase parentFliperBookCase = null;
    private int textColor = Color.BLACK;
    /**
     * Carries the meeting state button from getImageView to the conference branch of
     * getDetailArea. That branch adds the button to its button row and then clears this field.
     */
    private Button meetingDownloadControlButton = null;
    /**
     * A density scale factor from CheckDeviceLayout; sizes written as a number times ratio become
     * pixels through it.
     */
    private float ratio = 1.0f;
    /**
     * Tapped while a download runs: pauses the thread stored in the tag and swaps this view's
     * listener to resumeDownload, so taps alternate between the two listeners.
     */
    private View.OnClickListener pauseDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(BookCaseDetailView.this.DEV, "pauseDownload occur.");
            if (!Config.isMeetingHub) {
                // Shows the download icon, because the next tap will resume. In meeting-hub mode
                // the view keeps its own background.
                v.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
            }
            v.setOnClickListener(BookCaseDetailView.this.resumeDownload);
            Thread thread = null;
            // The tag must hold the download thread; getImageView puts it there. A missing tag or
            // a thread of another type only logs and does nothing more.
            if (v.getTag() != null && (v.getTag() instanceof Thread)) {
                thread = (Thread) v.getTag();
            } else {
                Log.d(BookCaseDetailView.this.DEV, "get thread failed.");
            }
            if (thread != null && (thread instanceof DownLoader.MyDownloadThread)) {
                ((DownLoader.MyDownloadThread) thread).pause();
            } else {
                Log.d(BookCaseDetailView.this.DEV, "convert thread to MyDownloadThread failed.");
            }
        }
    };
    /**
     * Tapped while a download is paused: switches the view to the pause state and restarts the
     * thread, unless another book is already downloading.
     */
    private View.OnClickListener resumeDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(BookCaseDetailView.this.DEV, "resumeDownload occur.");
            if (!Config.isMeetingHub) {
                v.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
            }
            v.setOnClickListener(BookCaseDetailView.this.pauseDownload);
            Thread thread = null;
            if (v.getTag() != null && (v.getTag() instanceof Thread)) {
                thread = (Thread) v.getTag();
            } else {
                Log.d(BookCaseDetailView.this.DEV, "get thread failed.");
            }
            if (thread != null && (thread instanceof DownLoader.MyDownloadThread)) {
                // Only one book downloads at a time. If another is active, the icon and listener
                // go back to the resume state and a toast is shown, so the view keeps matching the
                // still-paused thread.
                if (DownloadQueue.isHaveBookDownloading()) {
                    if (!Config.isMeetingHub) {
                        v.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
                    }
                    v.setOnClickListener(BookCaseDetailView.this.resumeDownload);
                    Toast.makeText(BookCaseDetailView.this.context, Utility.getString("otherBookDownloading", "尚有其他電子書下載中"), Toast.LENGTH_SHORT).show();
                    return;
                }
                ((DownLoader.MyDownloadThread) thread).restart();
                return;
            }
            Log.d(BookCaseDetailView.this.DEV, "convert thread to MyDownloadThread failed.");
        }
    };
    /**
     * Opens the book whose BookXmlData is in the tap view's tag. It is used on covers and on the
     * meeting "open" button.
     */
    public View.OnClickListener startBook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty or missing tag is ignored; any other tag must be a BookXmlData for the cast
            // to succeed.
            if (v.getTag() != null && !v.getTag().toString().equals("")) {
                OpenBookOperation.getSelf().startBook(BookCaseDetailView.this.context, ((BookCache.BookXmlData) v.getTag()).FilePath);
            }
        }
    };
    /**
     * Enters the category stored in the block's tag. It records the category id globally, and the
     * parent bookcase then rebuilds, reloads its list and refreshes.
     */
    public View.OnClickListener goIntoCategory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && !v.getTag().toString().equals("")) {
                // The id is stored before the parent rebuilds, so that loadBookList reads the
                // newly chosen category; rebuild, load and refresh run in that order.
                GlobalSetting.latestSelectedBookCaseCategoryID = ((FliperBookCase.CategoryXmlData) v.getTag()).categoryID;
                BookCaseDetailView.this.parentFliperBookCase.reBuildFliperBookCase();
                BookCaseDetailView.this.parentFliperBookCase.loadBookList();
                BookCaseDetailView.this.parentFliperBookCase.reFreshAllBook();
            }
        }
    };
    /**
     * Lets a drag on a cover scroll the shared bookcase scroll view. ACTION_DOWN records the raw
     * Y, and ACTION_MOVE scrolls by the change. For example, a finger moving from 500 to 470
     * scrolls by 30. Returning false leaves the event to the click listener.
     */
    public View.OnTouchListener scrollOnDrag = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                BookCaseDetailView.this.Ybefore = (int) event.getRawY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                FliperBookCase.ScrollByBookImage.scrollBy(0, BookCaseDetailView.this.Ybefore - ((int) event.getRawY()));
                BookCaseDetailView.this.Ybefore = (int) event.getRawY();
                Log.d("Move", "Y = " + String.valueOf(BookCaseDetailView.this.Ybefore - ((int) event.getRawY())));
            } else {
                Log.d("BookMoveTouch", "End!!!");
            }
            return false;
        }
    };

    /**
     * outerScrollView is given to every detail area. Width and height decide how many blocks go in
     * a row. Later text-size rules override earlier ones: the tablet density rule
     * beats isNewtonkids, which beats the earlier flags.
     */
    public BookCaseDetailView(Context context, ScrollView outerScrollView, int width, int height, int marginTop, boolean showKeyword, String keyword, boolean isNewtonDetail, boolean isShowAuthor, boolean isShowBookName, boolean isShowOutline, boolean isShowIntroContent) {
        // All settings are copied into fields before any layout is built, because the size and
        // text values computed below depend on them.
        super(context);
        this.outterScrollView = outerScrollView;
        this.ScreenWidth = width;
        this.ScreenHeight = height;
        this.context = context;
        this.showKeyword = showKeyword;
        this.keyword = keyword;
        this.isNewtonDetail = isNewtonDetail;
        this.isShowAuthor = isShowAuthor;
        this.isShowBookName = isShowBookName;
        this.isShowOutline = isShowOutline;
        this.isShowIntroContent = isShowIntroContent;
        // Scales the base block width, so for example a ratio of 1.5 turns 400 into 600.
        this.ratio = CheckDeviceLayout.scaledRatioByDpi();
        this.minBlockWidth = (int) (this.minBlockWidth * this.ratio);
        // A base text size is chosen for the special bookcase modes and divided by
        // Config.scaledTextValue; a value of 2, for example, turns 24 into 12.
        if (Config.isExecutiveYuan || Config.isControlYuan) {
            this.textSize = 24.0f / Config.scaledTextValue;
        } else if (Config.conferenceBookcase) {
            this.textSize = 20.0f / Config.scaledTextValue;
        } else {
            this.textSize = 18.0f;
        }
        if (Config.isNewtonkids) {
            this.minBlockWidth = this.ScreenWidth;
            this.textSize = 20.0f / Config.scaledTextValue;
        }
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
            if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
                this.textSize = 24.0f / Config.scaledTextValue;
            } else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {
                this.textSize = 22.0f / Config.scaledTextValue;
            }
        }
        // Takes the number of minimum-width blocks that fit, at least 1; for example 1280 / 600
        // gives 2.
        this.layerBookNum = this.ScreenWidth / this.minBlockWidth;
        if (this.layerBookNum == 0) {
            this.layerBookNum = 1;
        }
        // The orientation test then fixes the value: 2 when width exceeds height, 1 otherwise. A
        // 1280 by 800 screen therefore gets two blocks per row, and 800 by 1280 gets one.
        if (this.ScreenWidth > this.ScreenHeight) {
            this.layerBookNum = 2;
        } else {
            this.layerBookNum = 1;
        }
        this.BookCaseLayout = new LinearLayout(context);
        // Vertical, so rows stack top to bottom.
        this.BookCaseLayout.setOrientation(LinearLayout.VERTICAL);
        // The container fills the width and wraps its rows; marginTop pushes it below whatever the
        // caller places above it.
        RelativeLayout.LayoutParams bookCaseParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bookCaseParams.leftMargin = 0;
        bookCaseParams.topMargin = marginTop;
        addView(this.BookCaseLayout, bookCaseParams);
        // Starting at zero makes the first append open a new row.
        this.bookCount = 0;
    }

    /**
     * Must be called before a category tap, and before building books when the edit mark is used,
     * because getImageView reads the edit listener from the parent straight away.
     */
    public void setParentFliperBookCase(FliperBookCase parent) {
        this.parentFliperBookCase = parent;
    }

    /**
     * Removes every row, divider and block, and empties RowLayout, so that the next append opens
     * row 1 again with its number starting from 1.
     */
    public void clearAll() {
        this.BookCaseLayout.removeAllViews();
        this.bookCount = 0;
        // Removes from the front until the list is empty; the result is the same as clearing the
        // list.
        while (this.RowLayout.size() > 0) {
            this.RowLayout.remove(0);
        }
    }

    /**
     * Adds a category block to the current row, or opens a new row when the current one is full.
     */
    public void appendCategory(FliperBookCase.CategoryXmlData newCategoryData) {
        // Each new row gets 10 × ratio of margin above and below, for example 15 px at a ratio of
        // 1.5.
        int uiMargin = (int) (this.ratio * 10.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, uiMargin, 0, uiMargin);
        // The check uses the count before it is incremented. With two blocks per row, counts 0, 2
        // and 4 open rows and counts 1, 3 and 5 fill the second slot.
        if (this.bookCount++ % this.layerBookNum == 0) {
            int rowSize = this.RowLayout.size();
            this.RowLayout.add(new LinearLayout(this.context));
            // Only the two special modes give each row its own background image.
            if (Config.isControlYuan || Config.isExecutiveYuan) {
                this.RowLayout.get(rowSize).setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
            }
            // The row's one-based number is passed on, so the row-number column shows rows, not
            // items; the first row shows 0001.
            this.RowLayout.get(rowSize).addView(getCategoryLayout(newCategoryData, rowSize + 1));
            this.BookCaseLayout.addView(this.RowLayout.get(rowSize), layoutParams);
            // In isNewtonkids mode, a 2 px separator line follows each row inside BookCaseLayout.
            // This is why its children and RowLayout are counted differently.
            if (Config.isNewtonkids) {
                RelativeLayout div = new RelativeLayout(this.context);
                div.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailmode_seperateline.jpg")));
                div.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
                this.BookCaseLayout.addView(div);
            }
            this.BookCaseLayout.requestLayout();
        } else {
            // The remaining slots go to the last row in RowLayout, which is the one opened most
            // recently.
            int lastRow = this.RowLayout.size() - 1;
            this.RowLayout.get(lastRow).addView(getCategoryLayout(newCategoryData, lastRow + 1));
            this.RowLayout.get(lastRow).requestLayout();
        }
    }

    /**
     * Builds a horizontal block holding an optional row number, a folder icon that opens the
     * category, and the category name area.
     */
    private LinearLayout getCategoryLayout(FliperBookCase.CategoryXmlData categoryXmlData, int bookNumber) {
        int imageGap2 = (int) (10.0f * this.ratio);
        int blockGap = (int) (40.0f * this.ratio);
        int blockTextWidth = (int) (70.0f * this.ratio);
        BookCoverOrientation coverShape = BookCoverOrientation.VERTICAL;
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Block width is the screen width minus a 40 × ratio gap, split among the blocks; for
        // example (1280 − 40) / 2 = 620 at a ratio of 1. Height is the fixed blockHeight.
        layout.setLayoutParams(new RelativeLayout.LayoutParams((this.ScreenWidth - blockGap) / this.layerBookNum, this.blockHeight));
        // The category data is stored in the tag, and updateDetailArea checks tags to skip blocks
        // that are not books.
        layout.setTag(categoryXmlData);
        layout.setPadding((int) (15.0f * this.ratio), 0, 0, 0);
        if (this.isNewtonDetail) {
            layout.addView(getBookNumberView(bookNumber, blockTextWidth));
        }
        // Every category uses the same folder image from the assets.
        Bitmap imgBitmap = LoadAssetsImage.loadBitmap("folder.png");
        // Applies only when scaled title pages are on, and a wide image in landscape uses the
        // second size pair. A null bitmap throws inside the try and leaves the sizes as they were.
        if (Config.scaledTitlePageEnable) {
            try {
                Log.d(this.DEV, "imgBitmap.getWidth() = " + imgBitmap.getWidth() + ", imgBitmap.getHeight() = " + imgBitmap.getHeight());
                if (imgBitmap.getWidth() > imgBitmap.getHeight()) {
                    if (GlobalSetting.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this.bookWidth = FliperBookCase.bookCache.bookWidth2;
                        this.bookHeight = FliperBookCase.bookCache.bookHeight2;
                    } else {
                        this.bookWidth = FliperBookCase.bookCache.bookWidth;
                        this.bookHeight = FliperBookCase.bookCache.bookHeight;
                    }
                } else {
                    this.bookWidth = FliperBookCase.bookCache.bookWidth;
                    this.bookHeight = FliperBookCase.bookCache.bookHeight;
                }
            } catch (NullPointerException e) {
                Log.e(this.DEV, e.toString());
            }
        }
        // A missing bitmap or a portrait image is drawn upright. A square image counts as
        // horizontal, and the width and height are swapped for it.
        if (imgBitmap == null || imgBitmap.getWidth() < imgBitmap.getHeight()) {
            coverShape = BookCoverOrientation.VERTICAL;
        } else {
            coverShape = BookCoverOrientation.HORIZONTAL;
        }
        RelativeLayout img_layout = new RelativeLayout(this.context);
        img_layout.setTag(categoryXmlData);
        // The tap listener sits on the icon container, whose tag is the category that
        // goIntoCategory reads.
        img_layout.setOnClickListener(this.goIntoCategory);
        img_layout.setBackground(new BitmapDrawable(null, imgBitmap));
        layout.addView(img_layout, coverShape == BookCoverOrientation.VERTICAL ? new LinearLayout.LayoutParams(this.bookWidth, this.bookHeight) : new LinearLayout.LayoutParams(this.bookHeight, this.bookWidth));
        // The text area gets the full block width, and its height is reduced by 10 × ratio.
        layout.addView(getDetailArea(categoryXmlData, (this.ScreenWidth - blockGap) / this.layerBookNum, this.blockHeight - imageGap2));
        return layout;
    }

    /**
     * Adds a book block the same way appendCategory adds a category block. imgLongClickable,
     * downloadThread and isInDownloadQueue are passed through to the cover builder.
     */
    public void appendBook(BookCache.BookXmlData newBookData, boolean imgLongClickable, Thread downloadThread, boolean isInDownloadQueue) {
        int uiMargin = (int) (10.0f * this.ratio);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, uiMargin, 0, uiMargin);
        // Books and categories share bookCount, so a book can land in the same row as a category
        // placed before it.
        if (this.bookCount++ % this.layerBookNum == 0) {
            int rowSize = this.RowLayout.size();
            this.RowLayout.add(new LinearLayout(this.context));
            if (Config.isControlYuan || Config.isExecutiveYuan) {
                this.RowLayout.get(rowSize).setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
            }
            // Like categories, each book receives its row's one-based number, not its own
            // position.
            this.RowLayout.get(rowSize).addView(getBookLayout(newBookData, imgLongClickable, rowSize + 1, downloadThread, isInDownloadQueue));
            this.BookCaseLayout.addView(this.RowLayout.get(rowSize), layoutParams);
            if (Config.isNewtonkids) {
                RelativeLayout div = new RelativeLayout(this.context);
                div.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailmode_seperateline.jpg")));
                div.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
                this.BookCaseLayout.addView(div);
            }
            this.BookCaseLayout.requestLayout();
        } else {
            int lastRow = this.RowLayout.size() - 1;
            this.RowLayout.get(lastRow).addView(getBookLayout(newBookData, imgLongClickable, lastRow + 1, downloadThread, isInDownloadQueue));
            this.RowLayout.get(lastRow).requestLayout();
        }
    }

    /**
     * Builds one book block: an optional row number, the cover from getImageView, then the text
     * area. The cover must be built first, because it sets bookWidth, bookHeight and the meeting
     * button that getDetailArea uses.
     */
    private LinearLayout getBookLayout(BookCache.BookXmlData bookXmlData, boolean imgLongClickable, int bookNumber, Thread downloadThread, boolean isInDownloadQueue) {
        boolean isDownloading;
        int imageGap2 = (int) (10.0f * this.ratio);
        int blockGap = (int) (40.0f * this.ratio);
        int blockTextWidth = (int) (70.0f * this.ratio);
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Uses the same width formula as getCategoryLayout; for example 620 px with two blocks per
        // row on a 1280 px screen at a ratio of 1.
        layout.setLayoutParams(new RelativeLayout.LayoutParams((this.ScreenWidth - blockGap) / this.layerBookNum, this.blockHeight));
        layout.setTag(bookXmlData);
        layout.setPadding((int) (15.0f * this.ratio), 0, 0, 0);
        if (this.isNewtonDetail) {
            layout.addView(getBookNumberView(bookNumber, blockTextWidth));
        }
        // In meeting-hub offset-download mode, the cover receives a state object; in every other
        // mode it receives null, and getImageView reads that object only in this mode.
        if (Config.isMeetingHub && Config.isEnableOffsetDownload) {
            if (downloadThread == null) {
                isDownloading = false;
            } else {
                DownLoader.MyDownloadThread thread = (DownLoader.MyDownloadThread) downloadThread;
                // XOR with true negates the flag: a thread that is not paused counts as
                // downloading, and no thread at all counts as not downloading.
                isDownloading = true ^ thread.isPause();
            }
            Log.d(this.DEV, "isInDownloadQueue = " + isInDownloadQueue + ", isDownloading = " + isDownloading + ", FilePath = " + bookXmlData.FilePath);
            layout.addView(getImageView(bookXmlData, imgLongClickable, downloadThread, new MeetingFileStateInfo(isInDownloadQueue, isDownloading), isInDownloadQueue));
        } else {
            layout.addView(getImageView(bookXmlData, imgLongClickable, downloadThread, null, isInDownloadQueue));
        }
        if (this.isNewtonDetail) {
            // For the numbered layout, the row-number column width is subtracted before the split;
            // for example (1280 − 40 − 70) / 2 = 585 at a ratio of 1.
            layout.addView(getDetailArea(bookXmlData, ((this.ScreenWidth - blockGap) - blockTextWidth) / this.layerBookNum, this.blockHeight - imageGap2, false));
        } else {
            Log.d(this.DEV, "Book is in download queue");
            if (Config.isMeetingHub && Config.isEnableOffsetDownload) {
                // The open button is shown only when both index.dat and index2.dat are present in
                // the book folder.
                layout.addView(getDetailArea(bookXmlData, (this.ScreenWidth - blockGap) / this.layerBookNum, this.blockHeight - imageGap2, new File(bookXmlData.FilePath + "/index.dat").exists() && new File(bookXmlData.FilePath + "/index2.dat").exists()));
            } else {
                layout.addView(getDetailArea(bookXmlData, (this.ScreenWidth - blockGap) / this.layerBookNum, this.blockHeight - imageGap2, false));
            }
        }
        return layout;
    }

    /**
     * Builds the cover container for one book. It holds the cover image, any download progress and
     * control views, an optional bookmark and a format mark, and it queues the cover's data for
     * CommonThread.
     */
    private RelativeLayout getImageView(BookCache.BookXmlData bookXmlData, boolean imgLongClickable, Thread downloadThread, MeetingFileStateInfo fileStateInfo, boolean isInDownloadQueue) {
        // The cover comes from the shared book cache and can be null; the sizing checks below
        // treat null as an upright cover.
        Bitmap imgBitmap = FliperBookCase.bookCache.getImage(bookXmlData);
        // When scaled title pages are on, this changes the shared bookWidth and bookHeight fields
        // for this cover. Everything later in this method and in the next getDetailArea call uses
        // the new values.
        if (Config.scaledTitlePageEnable) {
            try {
                Log.d(this.DEV, "imgBitmap.getWidth() = " + imgBitmap.getWidth() + ", imgBitmap.getHeight() = " + imgBitmap.getHeight());
                if (imgBitmap.getWidth() > imgBitmap.getHeight()) {
                    if (GlobalSetting.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        this.bookWidth = FliperBookCase.bookCache.bookWidth2;
                        this.bookHeight = FliperBookCase.bookCache.bookHeight2;
                    } else {
                        this.bookWidth = FliperBookCase.bookCache.bookWidth;
                        this.bookHeight = FliperBookCase.bookCache.bookHeight;
                    }
                } else {
                    this.bookWidth = FliperBookCase.bookCache.bookWidth;
                    this.bookHeight = FliperBookCase.bookCache.bookHeight;
                }
            } catch (NullPointerException e) {
                Log.e(this.DEV, e.toString());
            }
        }
        Log.d(this.DEV, "716 bookWidth = " + this.bookWidth + ", bookHeight = " + this.bookHeight);
        ImageView img = new ImageView(this.context);
        img.setOnClickListener(this.startBook);
        img.setOnTouchListener(this.scrollOnDrag);
        img.setTag(bookXmlData);
        // The view id is the book's Position, so each cover can be told apart by its id.
        img.setId(bookXmlData.Position);
        BookCoverOrientation coverShape = BookCoverOrientation.VERTICAL;
        // A square or landscape cover is HORIZONTAL, and its image gets bookHeight as width and
        // bookWidth as height.
        if (imgBitmap != null && imgBitmap.getWidth() >= imgBitmap.getHeight()) {
            coverShape = BookCoverOrientation.HORIZONTAL;
        }
        RelativeLayout.LayoutParams imgLayoutParams = coverShape == BookCoverOrientation.VERTICAL ? new RelativeLayout.LayoutParams(this.bookWidth, this.bookHeight) : new RelativeLayout.LayoutParams(this.bookHeight, this.bookWidth);
        RelativeLayout imgLayout = new RelativeLayout(this.context);
        imgLayout.addView(img, imgLayoutParams);
        imgLayout.setBackgroundColor(Color.TRANSPARENT);
        ProgressBar progress = null;
        Button stateButton = null;
        // Meeting-hub covers sit centred in a fixed 182 by 138 × ratio frame.
        if (Config.isMeetingHub) {
            int defaultLayoutWidth = (int) (182.0f * this.ratio);
            int defaultLayoutHeight = (int) (138.0f * this.ratio);
            imgLayout.setLayoutParams(new RelativeLayout.LayoutParams(defaultLayoutWidth, defaultLayoutHeight));
            // The margins are set on the params object the image was added with, so they take
            // effect at the next layout. For example, a 120 px wide cover in a 182 px frame gets a
            // left margin of 31.
            imgLayoutParams.leftMargin = (defaultLayoutWidth - this.bookWidth) / 2;
            imgLayoutParams.topMargin = (defaultLayoutHeight - this.bookHeight) / 2;
            if (Config.isEnableOffsetDownload) {
                Log.d(this.DEV, "Offset download is enable, add progress bar.");
                RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams((int) (90.0f * this.ratio), (int) (38.0f * this.ratio));
                // The state button reads fileStateInfo, which getBookLayout and updateDetailArea
                // both supply in this mode, so it is not null here.
                stateButton = new Button(this.context);
                stateButton.setText(fileStateInfo.isDownloading() ? "暫停" : "下載");
                stateButton.setTextColor(Color.WHITE);
                stateButton.setTextSize(this.textSize);
                stateButton.setGravity(Gravity.CENTER);
                stateButton.setLayoutParams(btnLayoutParams);
                stateButton.setBackgroundResource(R.drawable.blackbuttonbg);
                stateButton.setPadding((int) (1.0f * this.ratio), (int) (1.0f * this.ratio), (int) (1.0f * this.ratio), (int) (1.0f * this.ratio));
                // Visible only for books in the download queue, otherwise gone.
                stateButton.setVisibility(fileStateInfo.isInDownloadQueue() ? View.VISIBLE : View.GONE);
                // The listener matches the label: a running download gets pause, anything else
                // gets resume. The thread in the tag is what the listeners act on.
                stateButton.setOnClickListener(fileStateInfo.isDownloading() ? this.pauseDownload : this.resumeDownload);
                stateButton.setTag(downloadThread);
                // This button is not added to imgLayout. It waits in the field so that the
                // conference branch of getDetailArea can place it in the button row.
                this.meetingDownloadControlButton = stateButton;
                // A thin bar 10 × ratio high, inset 8 × ratio on each side, near the frame's
                // bottom edge; at a ratio of 1 it is 166 px wide with a top margin of 118. It
                // starts hidden.
                RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(defaultLayoutWidth - ((int) (16.0f * this.ratio)), (int) (this.ratio * 10.0f));
                progressLayoutParams.topMargin = defaultLayoutHeight - ((int) (20.0f * this.ratio));
                progressLayoutParams.leftMargin = (int) (this.ratio * 8.0f);
                progress = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
                progress.setLayoutParams(progressLayoutParams);
                progress.setMax(100);
                progress.setVisibility(View.GONE);
                progress.bringToFront();
                imgLayout.addView(progress);
            }
        }
        ProgressBar downloadProgress = null;
        ProgressBar circleProgress = null;
        ImageView cancelDownloadBtn = null;
        // These download views are built only for queued books or books whose temporary folder
        // shows an unfinished download. They are used in eBag and synced-download modes.
        if (Config.isEBag || Config.eBookHubSynDownload) {
            // A TEMP folder means the book is still being written by a download that is not queued here
            boolean isTempDownloading = Config.isCreateTempDirectoryOnDownloading && new File(bookXmlData.FilePath + "/Resource/TEMP").exists() && !isInDownloadQueue;
            if (isTempDownloading || isInDownloadQueue) {
                if (isTempDownloading) {
                    // Marks the data as downloading even though no queue entry exists for it.
                    bookXmlData.isDownloading = true;
                }
                int progressBarHeight;
                RelativeLayout.LayoutParams progressLayoutParams;
                // The bar is a tenth of the cover's long side and sits 1.5 bar heights above the
                // bottom. For example, an upright 140 by 200 cover gives a 20 px bar that is 120
                // px wide, with a top margin of 170 and a left margin of 10.
                if (coverShape == BookCoverOrientation.VERTICAL) {
                    progressBarHeight = this.bookHeight / 10;
                    progressLayoutParams = new RelativeLayout.LayoutParams(this.bookWidth - progressBarHeight, progressBarHeight);
                    progressLayoutParams.topMargin = this.bookHeight - ((int) (((double) progressBarHeight) * 1.5d));
                    progressLayoutParams.leftMargin = progressBarHeight / 2;
                } else {
                    progressBarHeight = this.bookWidth / 10;
                    progressLayoutParams = new RelativeLayout.LayoutParams(this.bookHeight - progressBarHeight, progressBarHeight);
                    progressLayoutParams.topMargin = this.bookWidth - ((int) (((double) progressBarHeight) * 1.5d));
                    progressLayoutParams.leftMargin = progressBarHeight / 2;
                }
                // The radius is half the bar height, divided as an integer; for example, 21 gives
                // 10.
                float cornerRadius = progressBarHeight / 2;
                ShapeDrawable progressBackGroundShape = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
                progressBackGroundShape.getPaint().setColor(Color.DKGRAY);
                ShapeDrawable progressShape = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
                progressShape.getPaint().setColor(Color.YELLOW);
                downloadProgress = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
                downloadProgress.setLayoutParams(progressLayoutParams);
                downloadProgress.setMax(100);
                downloadProgress.setBackground(progressBackGroundShape);
                downloadProgress.setProgress(0);
                // Clipped from the left, so the fill grows from the left as the progress rises.
                downloadProgress.setProgressDrawable(new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL));
                downloadProgress.bringToFront();
                downloadProgress.setVisibility(View.VISIBLE);
                imgLayout.addView(downloadProgress);
                // The spinner is the cover width divided by 1.7, centred on the cover; for a 140
                // by 200 cover that gives 82 px at a top of 59 and a left of 29.
                int circleProgressSize = (int) (((double) this.bookWidth) / 1.7d);
                RelativeLayout.LayoutParams circleLayoutParams = new RelativeLayout.LayoutParams(circleProgressSize, circleProgressSize);
                if (coverShape == BookCoverOrientation.VERTICAL) {
                    circleLayoutParams.topMargin = (this.bookHeight / 2) - (circleProgressSize / 2);
                    circleLayoutParams.leftMargin = (this.bookWidth / 2) - (circleProgressSize / 2);
                } else {
                    circleLayoutParams.topMargin = (this.bookWidth / 2) - (circleProgressSize / 2);
                    circleLayoutParams.leftMargin = (this.bookHeight / 2) - (circleProgressSize / 2);
                }
                // A 60 × ratio square, centred horizontally on bookWidth, 40 × ratio from the top.
                RelativeLayout.LayoutParams cancelBtnLayoutParams = new RelativeLayout.LayoutParams((int) (60.0f * this.ratio), (int) (this.ratio * 60.0f));
                cancelBtnLayoutParams.topMargin = (int) (40.0f * this.ratio);
                cancelBtnLayoutParams.leftMargin = (this.bookWidth / 2) - ((int) (this.ratio * 30.0f));
                // The default is the downloading state: cancel icon, pause listener, yellow fill
                // and zero progress. These stay unless the thread check below finds a waiting
                // download.
                Bitmap stateButtonImage = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
                View.OnClickListener stateButtonOnClickListener = this.pauseDownload;
                boolean circleProgressShow = false;
                boolean cancelDownloadButtonShow = false;
                if (downloadThread != null && (downloadThread instanceof DownLoader.MyDownloadThread)) {
                    DownLoader.MyDownloadThread myDownloadThread = (DownLoader.MyDownloadThread) downloadThread;
                    // A paused thread, or one that has not started (offset 0) while another book
                    // downloads, is shown as waiting, with the download icon, the resume listener
                    // and a green fill.
                    if (myDownloadThread.isPause() || (myDownloadThread.getDownloadOffset() == 0 && DownloadQueue.isHaveBookDownloading())) {
                        Log.i(this.DEV, isTempDownloading ? "816 Is set download image" : "944 Is set download image");
                        stateButtonImage = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);
                        stateButtonOnClickListener = this.resumeDownload;
                        progressShape.getPaint().setColor(Color.GREEN);
                        downloadProgress.setProgressDrawable(new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL));
                        // A total size of 0 shows 0 and avoids division by zero. Otherwise the
                        // percent is computed in long arithmetic; for example, an offset of 250 of
                        // 1000 gives 25.
                        if (myDownloadThread.getTotalSize() == 0) {
                            downloadProgress.setProgress(0);
                        } else {
                            downloadProgress.setProgress((int) (((long) myDownloadThread.getDownloadOffset() * 100) / myDownloadThread.getTotalSize()));
                        }
                    }
                    // A finished download shows the spinner. An unfinished one shows the cancel
                    // button only when offset download is on globally and for the thread and no
                    // temp folder is used, and shows the spinner only when the thread cannot
                    // resume from an offset.
                    if (myDownloadThread.isDownloaded()) {
                        circleProgressShow = true;
                    } else {
                        cancelDownloadButtonShow = Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading && myDownloadThread.isEnableOffsetDownload();
                        circleProgressShow = !myDownloadThread.isEnableOffsetDownload();
                    }
                }
                cancelDownloadBtn = new ImageView(this.context);
                cancelDownloadBtn.setLayoutParams(cancelBtnLayoutParams);
                cancelDownloadBtn.setBackground(new BitmapDrawable(null, stateButtonImage));
                cancelDownloadBtn.setOnClickListener(stateButtonOnClickListener);
                cancelDownloadBtn.setTag(downloadThread);
                cancelDownloadBtn.setVisibility(cancelDownloadButtonShow ? View.VISIBLE : View.GONE);
                // A long press pauses the download first, then asks whether to cancel; "no"
                // restarts it, and "yes" removes it from the queue.
                cancelDownloadBtn.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (downloadThread != null && (downloadThread instanceof DownLoader.MyDownloadThread)) {
                            ((DownLoader.MyDownloadThread) downloadThread).pause();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookCaseDetailView.this.context);
                        builder.setMessage("取消下載此電子書?");
                        builder.setCancelable(false);
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (downloadThread != null && (downloadThread instanceof DownLoader.MyDownloadThread)) {
                                    // A download that has already finished is left as it is, with
                                    // a toast asking to delete the book later.
                                    if (((DownLoader.MyDownloadThread) downloadThread).isFinish()) {
                                        Toast.makeText(BookCaseDetailView.this.context, Utility.getString("eBookDownloadedDeleteLater", "電子書下載完成, 請稍後再刪除"), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    ((DownLoader.MyDownloadThread) downloadThread).pause();
                                    int index = -1;
                                    // Finds the queue entry by comparing its URL with the thread's
                                    // URL, ignoring case; only the first match is used.
                                    for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
                                        if (DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(((DownLoader.MyDownloadThread) downloadThread).getDownloadUrl())) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    // Files are deleted and the entry removed only when a match
                                    // was found and a parent bookcase exists to refresh the
                                    // listing afterwards.
                                    if (index >= 0 && DownloadQueue.downloadURLQueue.size() > index && BookCaseDetailView.this.parentFliperBookCase != null) {
                                        File[] allDownloadingFiles = new File(Config.ZipRootDirectoryPath).listFiles();
                                        for (File downloadingFile : allDownloadingFiles) {
                                            // Deletes the first file in the zip root whose name
                                            // starts with the entry's book file name, then stops
                                            // searching.
                                            if (downloadingFile.getName().startsWith(DownloadQueue.downloadURLQueue.get(index).getBookFileName())) {
                                                downloadingFile.delete();
                                                break;
                                            }
                                        }
                                        // Removing the entry before reFreshAllBook lets the
                                        // refresh rebuild the bookcase without this book in the
                                        // queue.
                                        DownloadQueue.downloadURLQueue.remove(index);
                                        BookCaseDetailView.this.parentFliperBookCase.reFreshAllBook();
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (downloadThread != null && (downloadThread instanceof DownLoader.MyDownloadThread)) {
                                    ((DownLoader.MyDownloadThread) downloadThread).restart();
                                }
                            }
                        });
                        builder.show();
                        return true;
                    }
                });
                circleProgress = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLargeInverse);
                circleProgress.setLayoutParams(circleLayoutParams);
                if (circleProgressShow) {
                    circleProgress.setVisibility(View.VISIBLE);
                } else {
                    // If the spinner is not forced on, it is hidden when offset download is on and
                    // no temp folder is used, and shown otherwise.
                    circleProgress.setVisibility((Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) ? View.GONE : View.VISIBLE);
                }
                imgLayout.addView(circleProgress);
                imgLayout.addView(cancelDownloadBtn);
                // A white background behind the cover shows while the download views are on it.
                img.setBackgroundColor(Color.WHITE);
            }
        }
        // The package given to CommonThread depends on the mode: only the image and data; those
        // plus the meeting bar, button and listeners; or the eBag bar, spinner and cancel button
        // with both listeners.
        FliperBookCase.ImgObjPackage iop;
        if (!Config.isEBag && !Config.eBookHubSynDownload) {
            if (Config.isMeetingHub && Config.isEnableOffsetDownload) {
                iop = new FliperBookCase.ImgObjPackage(img, bookXmlData, progress, stateButton, this.pauseDownload, this.resumeDownload);
            } else {
                iop = new FliperBookCase.ImgObjPackage(img, bookXmlData);
            }
        } else {
            iop = new FliperBookCase.ImgObjPackage(img, bookXmlData, downloadProgress, circleProgress, "detail", cancelDownloadBtn, this.pauseDownload, this.resumeDownload);
        }
        iop.set_imageLayout_detail(imgLayout);
        iop.longClickable = imgLongClickable;
        // No bitmap is set on img in this method; it is queued to CommonThread's child handler as
        // the message object, together with its container and long-click flag.
        CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(2, iop));
        if (Config.isMeetingHub) {
            imgLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookbg.png")));
        }
        // The bookmark badge uses fixed 43 by 26 px. Its margins put it near the bottom-right
        // corner of the cover, about 10 px past the right edge and 5 px above the bottom.
        if (Config.isEBagCombineEBook && bookXmlData.IsBookMark) {
            ImageView bookmark = new ImageView(this.context);
            bookmark.setImageResource(Config.drawableinbookmark);
            RelativeLayout.LayoutParams bookmarkLayoutParams = new RelativeLayout.LayoutParams(43, 26);
            bookmarkLayoutParams.setMargins(this.bookWidth - 43 + 10, this.bookHeight - 26 - 5, -10, 5);
            imgLayout.addView(bookmark, bookmarkLayoutParams);
        }
        // The epub is expected inside the book folder, named after that folder; for example
        // /books/abc gives /books/abc/abc.epub.
        File epubFile = new File(bookXmlData.FilePath + File.separator + bookXmlData.FilePath.substring(bookXmlData.FilePath.lastIndexOf('/') + 1) + ".epub");
        File htmlFile = new File(bookXmlData.FilePath + File.separator + "index.html");
        iop.markLayout = new RelativeLayout(this.context);
        Bitmap markBitmap = null;
        // Outside the package-name check and the EzB bookcase, the mark shows the format: epub
        // first, then HTML5, then an assign-read mark. Inside them, it shows only the re-edit
        // button.
        if (!Config.PackageName.equals("hamastars.ezbook") && !FliperBookCase.IsGoEzB_BookCase) {
            if (epubFile.exists()) {
                markBitmap = LoadAssetsImage.loadBitmap("ePub_flag.png");
            } else if (htmlFile.exists()) {
                markBitmap = LoadAssetsImage.loadBitmap("html5_flag.png");
            } else {
                ArrayList<SellingBookData> assignReadBooks = SellingDataOperator.Books.lookupDataByCategoryType(GlobalSetting.dataOpenHelper, "AssignRead");
                if (assignReadBooks != null) {
                    // The book's folder name is the part after the last separator, and it is
                    // matched against the last part of each assign-read record's path, using
                    // contains.
                    String bookFolderName = bookXmlData.FilePath.substring(bookXmlData.FilePath.lastIndexOf(File.separator) + 1);
                    for (int i = 0; i < assignReadBooks.size(); i++) {
                        String assignReadPath = assignReadBooks.get(i).getFilePath();
                        if (assignReadPath.substring(assignReadPath.lastIndexOf(File.separator) + 1).contains(bookFolderName)) {
                            markBitmap = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "assignReadMark.png");
                            break;
                        }
                    }
                }
            }
        } else {
            File editingFile = new File(bookXmlData.FilePath + "/" + Config.isEditBook);
            new File(bookXmlData.FilePath + "/" + Config.doneEditBook);
            if (editingFile.exists()) {
                markBitmap = LoadAssetsImage.loadBitmap("toolbarbtn" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "btnreedit.png");
                // The tag records that this mark is the re-edit marker; a tap on it edits the book's details.
                iop.markLayout.setTag(Config.isEditBook);
                // parentFliperBookCase is read here without a null check, so
                // setParentFliperBookCase must come before a book with an editing file is built.
                iop.markLayout.setOnClickListener(parentFliperBookCase.bookEditListener(bookXmlData.FilePath));
            }
        }
        if (markBitmap != null) {
            iop.markLayout.setBackground(new BitmapDrawable(null, markBitmap));
            // The mark is a square one third of the cover's short side, placed at the bottom-right
            // corner. For a 140 by 200 cover it is 46 px, at a left of 94 and a top of 154.
            RelativeLayout.LayoutParams markLayoutParams = new RelativeLayout.LayoutParams(Math.min(imgLayoutParams.width, imgLayoutParams.height) / 3, Math.min(imgLayoutParams.width, imgLayoutParams.height) / 3);
            iop.markLayout.setLayoutParams(markLayoutParams);
            markLayoutParams.leftMargin = imgLayoutParams.width - markLayoutParams.width;
            markLayoutParams.topMargin = imgLayoutParams.height - markLayoutParams.height;
            imgLayout.addView(iop.markLayout);
        }
        return imgLayout;
    }

    /**
     * Builds the fixed-width column that shows the zero-padded row number, centred vertically.
     */
    private RelativeLayout getBookNumberView(int bookNumber, int blockTextWidth) {
        RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(blockTextWidth, LayoutParams.MATCH_PARENT);
        parentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        parentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView bookNumberTextView = new TextView(this.context);
        // Left-pads to four characters and replaces the spaces with zeros, so 3 becomes 0003;
        // numbers of five or more digits are shown unchanged.
        bookNumberTextView.setText(String.format("%4s", String.valueOf(bookNumber)).replace(' ', '0'));
        bookNumberTextView.setTextColor(Color.BLACK);
        // In sp, so the number stays at 16 sp whatever textSize is.
        bookNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        bookNumberTextView.setLayoutParams(textViewLayoutParams);
        RelativeLayout bookNumberLayout = new RelativeLayout(this.context);
        bookNumberLayout.setLayoutParams(parentLayoutParams);
        bookNumberLayout.addView(bookNumberTextView);
        return bookNumberLayout;
    }

    /**
     * Builds the scrollable text beside a book cover. The rows depend on the mode: a special-mode
     * category and name, a conference document with speaker and buttons, or a name, author,
     * outline and introduction.
     */
    private ScrollView getDetailArea(BookCache.BookXmlData bookXmlData, int blockWidth, int blockHeight2, boolean isDownloadBookButtonShow) {
        InnerScrollView scroll = new InnerScrollView(this.context);
        // The inner scroll view is given the outer one, so that scrolling can be coordinated with
        // the whole bookcase.
        scroll.parentScrollView = this.outterScrollView;
        LinearLayout idx2_textAreaLayout = new LinearLayout(this.context);
        idx2_textAreaLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lpidx2_textArea = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (this.isNewtonDetail) {
            // In numbered layout, the text width subtracts the cover's height plus two gaps, not
            // its width.
            lpidx2_textArea = new RelativeLayout.LayoutParams((blockWidth - (this.bookHeight + (this.imageGap * 2))) - 0, LayoutParams.WRAP_CONTENT);
        }
        if (Config.isExecutiveYuan || Config.isControlYuan) {
            // The text width is the block minus the cover and its gaps, minus 100 px more; for
            // example 620 − (140 + 20) − 100 = 360.
            textLayoutParams.width = (blockWidth - (this.bookWidth + (this.imageGap * 2))) - 100;
            if (Config.isControlYuan) {
                if (Config.isJudicial) {
                    TextView categoryLabel = new TextView(this.context);
                    categoryLabel.setText(" 資料類別 :  ");
                    categoryLabel.setTextColor(this.textColor);
                    categoryLabel.setTextSize(this.textSize);
                    this.authorContent = new TextView(this.context);
                    this.authorContent.setText(bookXmlData.CategoryName);
                    this.authorContent.setTextColor(this.textColor);
                    this.authorContent.setTextSize(this.textSize);
                    LinearLayout categoryLayout = new LinearLayout(this.context);
                    categoryLayout.addView(categoryLabel);
                    categoryLayout.addView(this.authorContent);
                    categoryLayout.setPadding(0, 0, 0, (int) (this.ratio * 5.0f));
                    idx2_textAreaLayout.addView(categoryLayout, textLayoutParams);
                } else {
                    TextView categoryText = new TextView(this.context);
                    categoryText.setText(bookXmlData.CategoryName);
                    categoryText.setTextColor(this.textColor);
                    categoryText.setTextSize(this.textSize);
                    categoryText.setPadding(0, 0, 0, (int) (this.ratio * 5.0f));
                    idx2_textAreaLayout.addView(categoryText, textLayoutParams);
                    TextView attachNameText = new TextView(this.context);
                    attachNameText.setText(StringUtility.unescape(bookXmlData.AttachName));
                    attachNameText.setTextColor(this.textColor);
                    attachNameText.setTextSize(this.textSize);
                    attachNameText.setPadding(0, 0, 0, (int) (this.ratio * 5.0f));
                    idx2_textAreaLayout.addView(attachNameText, textLayoutParams);
                }
            } else {
                TextView attachNameLabel = new TextView(this.context);
                if (Config.isExecutiveYuan) {
                    attachNameLabel.setText(" 文件名稱 :  ");
                } else if (Config.isJudicial) {
                    attachNameLabel.setText(" 資料名稱 :  ");
                } else {
                    attachNameLabel.setText(" 案件摘要 :  ");
                }
                attachNameLabel.setTextColor(this.textColor);
                attachNameLabel.setTextSize(this.textSize);
                this.outlineContent = new TextView(this.context);
                this.outlineContent.setText(bookXmlData.AttachName);
                this.outlineContent.setTextColor(this.textColor);
                this.outlineContent.setTextSize(this.textSize);
                LinearLayout attachNameLayout = new LinearLayout(this.context);
                attachNameLayout.addView(attachNameLabel);
                attachNameLayout.addView(this.outlineContent);
                attachNameLayout.setPadding(0, 0, 0, (int) (this.ratio * 5.0f));
                idx2_textAreaLayout.addView(attachNameLayout, textLayoutParams);
            }
            // This branch sizes its scroll content from textLayoutParams.width; the other branches
            // compute their own width.
            scroll.addView(idx2_textAreaLayout, new RelativeLayout.LayoutParams(textLayoutParams.width, blockHeight2));
        } else if (Config.conferenceBookcase) {
            TextView docCategoryLabel = new TextView(this.context);
            docCategoryLabel.setText(" " + Utility.getString("doccategory", "文件類別") + " :  ");
            docCategoryLabel.setTextColor(this.textColor);
            docCategoryLabel.setTextSize(this.textSize);
            this.authorContent = new TextView(this.context);
            this.authorContent.setText(bookXmlData.CategoryName);
            this.authorContent.setTextColor(this.textColor);
            this.authorContent.setTextSize(this.textSize);
            LinearLayout docTypeLayout = new LinearLayout(this.context);
            docTypeLayout.addView(docCategoryLabel);
            docTypeLayout.addView(this.authorContent);
            // Even when hidden, the views are still built and assigned to the fields; only adding
            // them to the layout depends on the flag.
            if (this.isShowAuthor) {
                idx2_textAreaLayout.addView(docTypeLayout, lpidx2_textArea);
            }
            TextView docNameLabel = new TextView(this.context);
            docNameLabel.setText(" " + Utility.getString("docname", "文件名稱") + " :  ");
            docNameLabel.setTextColor(this.textColor);
            docNameLabel.setTextSize(this.textSize);
            this.outlineContent = new TextView(this.context);
            this.outlineContent.setText(bookXmlData.AttachName);
            this.outlineContent.setTextColor(this.textColor);
            this.outlineContent.setTextSize(this.textSize);
            LinearLayout docNameLayout = new LinearLayout(this.context);
            docNameLayout.addView(docNameLabel);
            docNameLayout.addView(this.outlineContent);
            if (this.isShowOutline) {
                idx2_textAreaLayout.addView(docNameLayout, lpidx2_textArea);
            }
            if (Config.detailBookCaseSpeakerEnable) {
                TextView speakerLabel = new TextView(this.context);
                speakerLabel.setText(" 主 講 人 :  ");
                speakerLabel.setTextColor(this.textColor);
                speakerLabel.setTextSize(this.textSize);
                TextView speakerText = new TextView(this.context);
                speakerText.setText(bookXmlData.Author);
                speakerText.setTextColor(this.textColor);
                speakerText.setTextSize(this.textSize);
                LinearLayout speakerLayout = new LinearLayout(this.context);
                speakerLayout.addView(speakerLabel);
                speakerLayout.addView(speakerText);
                idx2_textAreaLayout.addView(speakerLayout, lpidx2_textArea);
            }
            if (Config.isEnableOffsetDownload) {
                RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams((int) (90.0f * this.ratio), (int) (38.0f * this.ratio));
                Button openBookButton = new Button(this.context);
                openBookButton.setText("開啟");
                openBookButton.setTextColor(Color.WHITE);
                openBookButton.setTextSize(this.textSize);
                openBookButton.setGravity(Gravity.CENTER);
                openBookButton.setLayoutParams(lpp);
                openBookButton.setBackgroundResource(R.drawable.blackbuttonbg);
                openBookButton.setPadding((int) (1.0f * this.ratio), (int) (1.0f * this.ratio), (int) (1.0f * this.ratio), (int) (1.0f * this.ratio));
                openBookButton.setVisibility(isDownloadBookButtonShow ? View.VISIBLE : View.GONE);
                openBookButton.setTag(bookXmlData);
                openBookButton.setOnClickListener(this.startBook);
                LinearLayout btnLayout = new LinearLayout(this.context);
                // The state button was left in the field by the getImageView call just before.
                // Clearing the field afterwards keeps it from being added again for another block.
                btnLayout.addView(this.meetingDownloadControlButton);
                btnLayout.addView(openBookButton);
                btnLayout.setPadding(0, (int) (this.ratio * 14.0f), 0, 0);
                this.meetingDownloadControlButton = null;
                idx2_textAreaLayout.addView(btnLayout, lpidx2_textArea);
            }
            // The conference content fills the scroll view's width instead of using a computed
            // width.
            scroll.addView(idx2_textAreaLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, blockHeight2));
        } else {
            // The default layout shows the name, then the author and outline unless aioSell is
            // set, then the introduction. Each row is shown only when its isShow flag is set.
            LinearLayout bookNameLayout = new LinearLayout(this.context);
            TextView nameLabel = new TextView(this.context);
            this.nameContent = new TextView(this.context);
            if (Config.aioPublic) {
                nameLabel.setText(" 課程 :  ");
            } else if (Config.aioSell) {
                nameLabel.setText(" 商品 :  ");
            } else if (Config.isNewtonkids) {
                nameLabel.setText(" 書　名 :  ");
            } else {
                // Labels come from Config.StringsDic unless one of the listed modes sets fixed
                // text.
                nameLabel.setText(" " + Config.StringsDic.get("bookname") + " :  ");
            }
            nameLabel.setTextColor(this.textColor);
            if (this.showKeyword) {
                this.nameContent.setText(StringUtility.highlightSpannableString(bookXmlData.BookName, this.keyword, -1, Color.parseColor("#3196FC")));
            } else {
                this.nameContent.setText(bookXmlData.BookName);
            }
            // Text size is set only in isNewtonkids mode; otherwise these views keep the
            // platform's default size.
            if (Config.isNewtonkids) {
                nameLabel.setTextSize(this.textSize);
                this.nameContent.setTextSize(this.textSize);
            }
            this.nameContent.setTextColor(this.textColor);
            bookNameLayout.addView(nameLabel);
            bookNameLayout.addView(this.nameContent);
            if (this.isShowBookName) {
                idx2_textAreaLayout.addView(bookNameLayout, lpidx2_textArea);
            }
            if (!Config.aioSell) {
                LinearLayout authorLayout = new LinearLayout(this.context);
                TextView authorLabel = new TextView(this.context);
                this.authorContent = new TextView(this.context);
                if (Config.aioPublic) {
                    authorLabel.setText(" 教師 :  ");
                } else {
                    authorLabel.setText(" " + Config.StringsDic.get("author") + " :  ");
                }
                authorLabel.setTextColor(this.textColor);
                this.authorContent.setText(bookXmlData.Author);
                this.authorContent.setTextColor(this.textColor);
                // In isNewtonkids mode, the author row is left empty, so even when isShowAuthor is
                // true it adds an empty row.
                if (!Config.isNewtonkids) {
                    authorLayout.addView(authorLabel);
                    authorLayout.addView(this.authorContent);
                }
                if (this.isShowAuthor) {
                    idx2_textAreaLayout.addView(authorLayout, lpidx2_textArea);
                }
                LinearLayout outlineLayout = new LinearLayout(this.context);
                TextView outlineLabel = new TextView(this.context);
                this.outlineContent = new TextView(this.context);
                outlineLabel.setText(" " + Config.StringsDic.get("outlineDetail") + " :  ");
                if (Config.isNewtonkids) {
                    outlineLabel.setText(" 關鍵字 :  ");
                }
                outlineLabel.setTextColor(this.textColor);
                if (this.showKeyword) {
                    this.outlineContent.setText(StringUtility.highlightSpannableString(bookXmlData.Outline, this.keyword, -1, Color.parseColor("#3196FC")));
                } else {
                    this.outlineContent.setText(bookXmlData.Outline);
                }
                if (Config.isNewtonkids) {
                    outlineLabel.setTextSize(this.textSize);
                    this.outlineContent.setTextSize(this.textSize);
                }
                this.outlineContent.setTextColor(this.textColor);
                outlineLayout.addView(outlineLabel);
                outlineLayout.addView(this.outlineContent);
                if (this.isShowOutline) {
                    idx2_textAreaLayout.addView(outlineLayout, lpidx2_textArea);
                }
            }
            LinearLayout introLayout = new LinearLayout(this.context);
            TextView introLabel = new TextView(this.context);
            this.introContent = new TextView(this.context);
            introLabel.setText(" " + Config.StringsDic.get("introduction") + " :  ");
            if (Config.isNewtonkids) {
                introLabel.setText(" 簡　介 :  ");
            }
            introLabel.setTextColor(this.textColor);
            if (this.showKeyword) {
                this.introContent.setText(StringUtility.highlightSpannableString(bookXmlData.Introduction, this.keyword, -1, Color.parseColor("#3196FC")));
            } else {
                this.introContent.setText(bookXmlData.Introduction);
            }
            if (Config.isNewtonkids) {
                introLabel.setTextSize(this.textSize);
                this.introContent.setTextSize(this.textSize);
            }
            this.introContent.setTextColor(this.textColor);
            introLayout.addView(introLabel);
            introLayout.addView(this.introContent);
            if (this.isShowIntroContent) {
                idx2_textAreaLayout.addView(introLayout, lpidx2_textArea);
            }
            // The content width is the block minus the cover and two gaps; the numbered layout
            // subtracts bookHeight, the others bookWidth.
            if (this.isNewtonDetail) {
                scroll.addView(idx2_textAreaLayout, new RelativeLayout.LayoutParams((blockWidth - (this.bookHeight + (this.imageGap * 2))) - 0, blockHeight2));
            } else {
                scroll.addView(idx2_textAreaLayout, new RelativeLayout.LayoutParams(blockWidth - (this.bookWidth + (this.imageGap * 2)), blockHeight2));
            }
        }
        // The padding grows with screen density, in raw pixels, and there is never any right
        // padding.
        if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
            scroll.setPadding(20, 20, 0, 20);
        } else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {
            scroll.setPadding(15, 15, 0, 15);
        } else {
            scroll.setPadding(10, 10, 0, 10);
        }
        return scroll;
    }

    /**
     * Builds the text area for a category block: a single "category" row with the name,
     * highlighted when showKeyword is on.
     */
    private ScrollView getDetailArea(FliperBookCase.CategoryXmlData categoryXmlData, int blockWidth, int blockHeight2) {
        InnerScrollView scroll = new InnerScrollView(this.context);
        scroll.parentScrollView = this.outterScrollView;
        LinearLayout idx2_textAreaLayout = new LinearLayout(this.context);
        idx2_textAreaLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lpidx2_textArea = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (this.isNewtonDetail) {
            lpidx2_textArea = new RelativeLayout.LayoutParams((blockWidth - (this.bookHeight + (this.imageGap * 2))) - 0, LayoutParams.WRAP_CONTENT);
        }
        LinearLayout bookNameLayout = new LinearLayout(this.context);
        TextView nameLabel = new TextView(this.context);
        this.nameContent = new TextView(this.context);
        nameLabel.setText(" " + Utility.getString("categoryMsg", "分類") + " :  ");
        nameLabel.setTextColor(this.textColor);
        if (this.showKeyword) {
            this.nameContent.setText(StringUtility.highlightSpannableString(categoryXmlData.categoryName, this.keyword, -1, Color.parseColor("#3196FC")));
        } else {
            this.nameContent.setText(categoryXmlData.categoryName);
        }
        if (Config.isNewtonkids) {
            nameLabel.setTextSize(this.textSize);
            this.nameContent.setTextSize(this.textSize);
        }
        this.nameContent.setTextColor(this.textColor);
        bookNameLayout.addView(nameLabel);
        bookNameLayout.addView(this.nameContent);
        idx2_textAreaLayout.addView(bookNameLayout, lpidx2_textArea);
        // The content width always subtracts bookWidth, even in numbered layout, where only the
        // row width uses bookHeight.
        scroll.addView(idx2_textAreaLayout, new RelativeLayout.LayoutParams(blockWidth - (this.bookWidth + (this.imageGap * 2)), blockHeight2));
        if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
            scroll.setPadding(20, 20, 0, 20);
        } else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {
            scroll.setPadding(15, 15, 0, 15);
        } else {
            scroll.setPadding(10, 10, 0, 10);
        }
        return scroll;
    }

    /**
     * Finds the block whose tag has the same FilePath as bookXmlData in each row and rebuilds its
     * cover and text area in place. The rebuild has no thread and a not-downloading state, and the
     * open button is shown.
     */
    public void updateDetailArea(BookCache.BookXmlData bookXmlData, boolean imgLongClickable, boolean isInDownloadQueue) {
        Log.d(this.DEV, "updateDetailArea");
        for (int i = 0; i < this.RowLayout.size(); i++) {
            LinearLayout layout = this.RowLayout.get(i);
            int j = 0;
            while (true) {
                if (j >= layout.getChildCount()) {
                    break;
                }
                // Every child of a row is cast to LinearLayout; both block builders return
                // LinearLayout, and dividers are not stored inside rows.
                LinearLayout imgLayout = (LinearLayout) layout.getChildAt(j);
                // Matches a block by comparing the path of the book data in its tag with the
                // book's path. The tag is set back to the book data so later updates match it
                // again. Only the first match in each row is rebuilt.
                if (imgLayout.getTag() instanceof BookCache.BookXmlData && bookXmlData.FilePath.equals(((BookCache.BookXmlData) imgLayout.getTag()).FilePath)) {
                    imgLayout.removeAllViews();
                    imgLayout.setOrientation(LinearLayout.HORIZONTAL);
                    imgLayout.setTag(bookXmlData);
                    // Passing a null thread with isDownloading false gives a state button labelled
                    // for download, with resumeDownload and an empty tag.
                    imgLayout.addView(getImageView(bookXmlData, imgLongClickable, null, new MeetingFileStateInfo(isInDownloadQueue, false), isInDownloadQueue));
                    // The width uses the same formula as getBookLayout's default case, and true
                    // makes the open button visible. Unlike getBookLayout, no row-number view is
                    // added here.
                    imgLayout.addView(getDetailArea(bookXmlData, (this.ScreenWidth - ((int) (40.0f * this.ratio))) / this.layerBookNum, this.blockHeight - ((int) (this.ratio * 10.0f)), true));
                    imgLayout.setPadding((int) (this.ratio * 15.0f), 0, 0, 0);
                    break;
                }
                j++;
            }
        }
    }

    /**
     * Holds the queue and downloading flags that getImageView uses to choose the meeting button's
     * label, visibility and listener.
     */
    private class MeetingFileStateInfo {
        private boolean IsDownloading;
        private boolean IsInDownloadQueue;

        public MeetingFileStateInfo(boolean isInDownloadQueue, boolean isDownloading) {
            this.IsInDownloadQueue = isInDownloadQueue;
            this.IsDownloading = isDownloading;
        }

        public boolean isInDownloadQueue() {
            return this.IsInDownloadQueue;
        }

        public boolean isDownloading() {
            return this.IsDownloading;
        }
    }

    /**
     * Describes how a cover is laid out: VERTICAL uses bookWidth by bookHeight, and HORIZONTAL
     * swaps them for covers at least as wide as they are tall.
     */
    private enum BookCoverOrientation {
        HORIZONTAL,
        VERTICAL
    }
}
