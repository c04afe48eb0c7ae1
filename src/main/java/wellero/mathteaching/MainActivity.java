/*
 * Main screen of the app: a full-screen page with a banner, a title bar and a vertically scrolling
 * bookcase of four book covers spread across shelf rows. Start-up first locks the orientation and
 * stores screen width and height in Config, then requests any runtime permissions not yet granted.
 * initial() runs either directly or from the permission callback, and sets up Config paths, the
 * database and the whole view tree. Tapping a cover opens the matching book folder on external
 * storage, copying it out of the assets on a background thread the first time.
 */
package wellero.mathteaching;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Class for the main page.
 */
public class MainActivity extends Activity {

    /**
     * Set in initial() and used by the click listener and its worker thread as the Activity that
     * shows messages and starts books.
     */
    private MainActivity mainActivity = null;

    private static final int BOOK_NUM = 4;
    /**
     * Base cover size and gap, reassigned per device type in onCreate, then multiplied by the
     * density ratio in initial(); bookGap is recomputed once more so covers are spread evenly
     * across the shelf.
     */
    public static int bookSize = 180;
    public static int bookGap = 20;

    private LinearLayout mainLayout = null;
    private RelativeLayout banner = null;
    private RelativeLayout bar = null;
    private ScrollView bookcaseScrollView = null;
    private LinearLayout bookcaseLayout = null;

    private float scaledRatio = 1;

    /**
     * Holds every created cover; its size is what stops the shelf loops at BOOK_NUM.
     */
    private List<ImageView> bookList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Don't show the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set the direction of screen.
        if (Config.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Get the size of the screen.
        int[] screenSize = Utility.getScreenSize(this);

        if (Config.isTablet(this)) {
            bookSize = 180;
            bookGap = 20;

            // Tablets are locked to landscape, but the measured size may still reflect the earlier
            // orientation, so the larger dimension always becomes the width; for example 800x1280
            // gives ScreenWidth 1280 and ScreenHeight 800.
            if (screenSize[0] > screenSize[1]) {
                Config.ScreenWidth = screenSize[0];
                Config.ScreenHeight = screenSize[1];
            } else {
                Config.ScreenWidth = screenSize[1];
                Config.ScreenHeight = screenSize[0];
            }
        } else {
            bookSize = 145;
            bookGap = 12;

            // Phones are locked to portrait, so the smaller dimension becomes the width whatever
            // orientation the measurement came from.
            if (screenSize[0] > screenSize[1]) {
                Config.ScreenWidth = screenSize[1];
                Config.ScreenHeight = screenSize[0];
            } else {
                Config.ScreenWidth = screenSize[0];
                Config.ScreenHeight = screenSize[1];
            }
        }

        // Ask permissions from 23-level API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only permissions not yet granted are collected; if none are missing, initialization
            // runs straight away.
            List<String> needQueryPermissionList = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needQueryPermissionList.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                needQueryPermissionList.add("android.permission.ACCESS_NETWORK_STATE");
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                needQueryPermissionList.add("android.permission.INTERNET");
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needQueryPermissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                needQueryPermissionList.add("android.permission.RECORD_AUDIO");
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                needQueryPermissionList.add("android.permission.CAMERA");
            }

            if (needQueryPermissionList.size() > 0) {
                String[] permissions = new String[needQueryPermissionList.size()];
                for (int i = 0; i < needQueryPermissionList.size(); ++i) {
                    permissions[i] = needQueryPermissionList.get(i).toString();
                }
                // Initialization waits until the system reports back through
                // onRequestPermissionsResult for request code 0.
                ActivityCompat.requestPermissions(MainActivity.this, permissions, 0);
            } else {
                initial();
            }
        } else {
            initial();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Neither the request code nor the grant results are inspected, so the page is built
        // whether or not each permission was allowed.
        initial();
    }

    /**
     * Initialize some variables and functions.
     * Prepare the layout and pictures.
     */
    private void initial() {

        // initApplication fills Config (asset manager, OS version, directory paths) before
        // initPath and the database set-up read those values.
        initApplication();
        initPath();

        // Init the database of the application.
        Utility.initSQLite(this, false, Config.dbName);

        // Init the scaled ratio of the screen.
        new CheckDeviceLayout(this);
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        // Scales the base sizes that onCreate assigned; because the fields are static, the
        // multiplication applies to whatever they hold at this point.
        bookSize = (int) (bookSize * scaledRatio);
        bookGap = (int) (bookGap * scaledRatio);

        // Set up the main page.
        mainActivity = this;
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mainLayout);

        banner = new RelativeLayout(this);
        if (Config.isTablet(this)) {
            banner.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("Math" + File.separator + "Banner" + File.separator + "Pad.jpg")));
            // Banner height keeps a 2048:876 width-to-height ratio on tablets and 1080:942 on
            // phones; for example a 1280-pixel tablet width gives 1280 / 2048 * 876 = 547.5,
            // truncated to 547.
            banner.setLayoutParams(new LinearLayout.LayoutParams(Config.ScreenWidth, (int) (Config.ScreenWidth / 2048f * 876f)));
        } else {
            banner.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("Math" + File.separator + "Banner" + File.separator + "Phone.jpg")));
            banner.setLayoutParams(new LinearLayout.LayoutParams(Config.ScreenWidth, (int) (Config.ScreenWidth / 1080f * 942f)));
        }
        mainLayout.addView(banner);

        bar = new RelativeLayout(this);
        bar.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcaseBg" + File.separator + "type1" + File.separator + "bar.jpg")));
        // The bar is the full screen width and 43 scaled units tall, a height the scroll view
        // below subtracts again.
        bar.setLayoutParams(new LinearLayout.LayoutParams(Config.ScreenWidth, (int) (43 * scaledRatio)));
        mainLayout.addView(bar);

        RelativeLayout title = new RelativeLayout(this);
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams((int) (282 * scaledRatio), (int) (32 * scaledRatio));
        // The title image is centred inside the bar both horizontally and vertically.
        titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titleLP);
        title.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("Math" + File.separator + "Title.png")));
        bar.addView(title);

        // Set up the scroll view for the bookcase.
        bookcaseScrollView = new ScrollView(this);
        if (Config.isTablet(this)) {
            // The scroll view gets the height left after the banner and bar, using the same banner
            // formula, so the three stacked views fill the screen height.
            bookcaseScrollView.setLayoutParams(new LinearLayout.LayoutParams(Config.ScreenWidth, Config.ScreenHeight - (int) (43 * scaledRatio) - (int) (Config.ScreenWidth / 2048f * 876f)));
        } else {
            bookcaseScrollView.setLayoutParams(new LinearLayout.LayoutParams(Config.ScreenWidth, Config.ScreenHeight - (int) (43 * scaledRatio) - (int) (Config.ScreenWidth / 1080f * 942f)));
        }
        mainLayout.addView(bookcaseScrollView);

        bookcaseLayout = new LinearLayout(this);
        bookcaseLayout.setOrientation(LinearLayout.VERTICAL);
        bookcaseScrollView.addView(bookcaseLayout);

        // The width for displaying the bookcase.
        int displayRealWidth = (Config.ScreenWidth - (int) (28 * scaledRatio));
        // Each cover needs bookSize plus one gap, with one extra gap closing the row; bookLayerNum
        // is then the number of rows needed for BOOK_NUM covers.
        int bookNumPerLayer = (int) Math.floor((float) (displayRealWidth - bookGap) / (float) (bookSize + bookGap));
        int bookLayerNum = (int) Math.ceil((float) BOOK_NUM / (float) bookNumPerLayer);

        // Spreads the leftover width over bookNumPerLayer + 1 equal gaps; with ratio 1 and a
        // 1280-pixel tablet width: 1252 usable, (1252 - 20) / 200 = 6.16 gives 6 per row, ceil(4 /
        // 6) = 1 row, and the gap becomes (1252 - 1080) / 7 = 24.
        bookGap = (displayRealWidth - bookSize * bookNumPerLayer) / (bookNumPerLayer + 1);

        bookList = new ArrayList<ImageView>();
        int bookNum = 0;
        for (int i = 0; i < bookLayerNum; i++) {
            BookcaseLayer ble = new BookcaseLayer(this);
            bookcaseLayout.addView(ble);

            for (int j = 1; j <= bookNumPerLayer; j++) {

                // Stops once all BOOK_NUM covers exist, so the last row may hold fewer than
                // bookNumPerLayer; the matching check after the inner loop ends the row loop as
                // well.
                if (bookList.size() == BOOK_NUM){
                    break;
                }

                bookNum++;

                ImageView book = new ImageView(this);
                book.setScaleType(ImageView.ScaleType.FIT_CENTER);
                RelativeLayout.LayoutParams bookLP = new RelativeLayout.LayoutParams(bookSize, bookSize);
                bookLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // j is 1-based, so cover j sits after j gaps and j - 1 covers; with the example
                // above the covers start at 24, 228, 432 and 636.
                bookLP.leftMargin = bookGap * j + (j - 1) * bookSize;
                bookLP.bottomMargin = (int) (20 * scaledRatio);
                book.setLayoutParams(bookLP);
                book.setImageBitmap(LoadAssetsImage.loadBitmap("Math" + File.separator + "Books" + File.separator + "Book" + bookNum + ".jpg"));
                // The same 1-based number names the cover image and becomes the tag that the click
                // listener turns into the folder name BookN.
                book.setTag("" + bookNum);
                bookList.add(book);

                ble.insertBook(book);

                book.setOnClickListener(openBack);
            }

            if (bookList.size() == BOOK_NUM){
                break;
            }
        }
    }

    public View.OnClickListener openBack = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the cover's number, so tapping cover 2 targets the folder Book2 under
            // Config.NewRootDirectoryPath on external storage and the asset folder Book2.
            final String tag = view.getTag().toString();
            final String bookPath = Environment.getExternalStorageDirectory() + File.separator + Config.NewRootDirectoryPath + File.separator + "Book" + tag;
            // An existing folder is taken as already copied and opened directly without touching
            // the assets.
            if (new File(bookPath).exists()){
                OpenBookOperation.getSelf().startBook(mainActivity, bookPath);
            } else {
                // showWaitingMessage is called with 1 before the asset copy and with 0 once it has
                // finished on the worker thread.
                Utility.showWaitingMessage(mainActivity, 1, "", false);
                Thread coreThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Copying into a .tmp folder and renaming it afterwards means bookPath
                        // appears only after copying returns, so the existence check above does
                        // not pick up a half-copied book.
                        final String tempPath = bookPath + ".tmp";
                        copyAssets("Book" + tag, tempPath);
                        new File(tempPath).renameTo(new File(bookPath));
                        Utility.showWaitingMessage(mainActivity, 0, "", false);
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // startBook is posted to the UI thread because this code runs on
                                // the worker thread.
                                OpenBookOperation.getSelf().startBook(mainActivity, bookPath);
                            }
                        });
                    }
                });

                coreThread.start();
            }
        }
    };

    /**
     * Copy file from Android assets.
     *
     * @param assetsPath
     * @param destinationPath
     */
    private void copyAssets(String assetsPath, String destinationPath){

        AssetManager assetManager = getAssets();
        String[] assetsFiles = null;

        // Create the destination folder.
        File file = new File(destinationPath);
        // mkdirs also creates missing parent folders; here the destination is the .tmp folder
        // passed by the click listener.
        if (!file.exists()){
            file.mkdirs();
        }

        try {
            assetsFiles = assetManager.list(assetsPath);
        } catch (IOException e) {}

        // Copy the files.
        for (String assetsFile : assetsFiles){

            String target = "";

            // Only textlocation.xml and index.xml (stored as .dat) and the question bank
            // QuestionBase.dat are taken from the top level; all other top-level files are
            // skipped. The resource folder is copied separately below.
            if (assetsFile.endsWith("textlocation.xml")){
                target = file.getAbsolutePath() + File.separator + "textlocation.dat"; // store with a .dat extension
            } else if (assetsFile.endsWith("index.xml")){
                target = file.getAbsolutePath() + File.separator + "index.dat";
            } else if (assetsFile.equals("QuestionBase.dat")){
                target = file.getAbsolutePath() + File.separator + "QuestionBase.dat";
            }

            // An empty target marks a listed entry that none of the name rules above selected.
            if (!target.equals("")){
                FileOperation.copyAssetsFile(assetsPath + File.separator + assetsFile, target);
            }
        }

        // The resource subfolder keeps the same name beneath the destination folder.
        FileOperation.copyAssetsFolder(assetsPath + File.separator + Config.ResourceDirectoryPath, file.getAbsolutePath() + File.separator + Config.ResourceDirectoryPath, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Init the application parameters.
     */
    private void initApplication() {

        Config.assetManager = this.getAssets();
        // Build.VERSION.SDK is a string, so it is parsed to an int before setPlatForm receives it.
        Config.osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        Config.PackageName = getPackageName();

        Config.setPlatForm(Config.osVersion, this);
        Config.setVersion(this.getPackageName(), this);
        Config.setDirectoryPath(this.getPackageName(), this);
        Config.setStrings(this);

        // Built only after the Config set-up calls above have run, joining the two parts with a
        // literal forward slash.
        Config.RootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + Config.defaultBookCaseCategoryType;

        // Leaves the download queue empty and non-null on every initialization, whether or not an
        // earlier queue exists.
        if (DownloadQueue.downloadURLQueue != null) {
            DownloadQueue.downloadURLQueue.clear();
        } else {
            DownloadQueue.downloadURLQueue = new ArrayList<>();
        }
    }

    /**
     * Init the path of the application.
     */
    private void initPath(){
        // Creates the root folder and its Books and Download subfolders under Config.SDCardRoot;
        // mkdirs builds any missing parents and existing folders are left alone.
        File dir = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath);
        File data = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "Books");
        File download = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "Download");

        if (!dir.exists()){
            dir.mkdirs();
        }

        if (!data.exists()){
            data.mkdirs();
        }

        if (!download.exists()){
            download.mkdirs();
        }
    }
}
