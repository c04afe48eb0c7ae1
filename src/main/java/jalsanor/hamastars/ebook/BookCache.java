/*
 * Builds cover thumbnails for books and keeps them in fastMap, keyed by each book's FilePath. The
 * constructor first derives the portrait thumbnail box (bookWidth × bookHeight) and its swapped
 * landscape box (bookWidth2 × bookHeight2) from screen density and screen size, and every later
 * load depends on those fields. getImage tries three sources in order: a cached cover in the
 * imagecache folder for books listed in the "AssignRead" category, then fastMap, then a fresh
 * load. A fresh load reads either the book's TitlePage.dat or its ImageIconPath. LoadTitlePage
 * first runs checkCoverFile, which writes a placeholder TitlePage.dat when no title page exists.
 * Both loaders read the image bounds in one pass and then reopen the stream to decode with a
 * sample size.
 */
package jalsanor.hamastars.ebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BookCache {

    /**
     * Used as the Android log tag and as the prefix of every log message in this class, including
     * the nested BookXmlData.
     */
    static String DEV = "BookCache";
    /**
     * Both start at 1 and are always replaced by the constructor. They hold the portrait thumbnail
     * size in pixels.
     */
    public int bookWidth = 1, bookHeight = 1;
    /**
     * bookHeight2 and bookWidth2 are the portrait box with width and height swapped, so landscape
     * covers keep the same long and short sides. imageGap is the margin left on each side of a
     * thumbnail.
     */
    public int bookHeight2, bookWidth2 ,imageGap = 15;
    /**
     * Maps a book's FilePath to its loaded thumbnail. A value may be null after a failed load, and
     * getImage then treats the entry as a miss and loads again.
     */
    public Map<String, Bitmap> fastMap = new HashMap<String, Bitmap>();

    /**
     * Common file attribute.
     *
     */
    public static class BookXmlData {
        public String BookID = "";
        public String FilePath = "";
        public String BookName = "";
        public String Author = "";
        public String Outline = "";
        public String RoomName = "";
        public String CategoryName = "";
        public String AttachName = "";
        public String Introduction = "";
        public String ImageIconPath = "";
        public String Date = "0";
        public String Cover = "";
        public String expiredDate = "";

        public boolean IsBookMark;
        public int Position = 0;

        public String ParentBookCase = "";

        public boolean isDownloading = false ;

        void BookCache() {
            IsBookMark = true;
        }

        /**
         * Show file information by log.
         */
        public void showBookDetailsByLog() {
            DebugMessage.functionLog(DEV + ".BookXmlData", "showBookDetailsByLog");
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "BookID: " + BookID);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "FilePath: " + FilePath);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "BookName: " + BookName);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "Author: " + Author);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "Outline: " + Outline);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "RoomName: " + RoomName);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "CategoryName: " + CategoryName);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "AttachName: " + AttachName);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "Introduction: " + Introduction);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "ImageIconPath: " + ImageIconPath);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "Date: " + Date);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "Cover: " + Cover);
            DebugMessage.informationLog(DEV + ".BookXmlData",
                    "showBookDetailsByLog", "expiredDate: " + expiredDate);
        }
    }

    /**
     * Worked example with ratio 2.0 and Config.isNewtonkids false: imageGap = 30, bookWidth =
     * (int)198.4 = 198, bookHeight = (int)265.6 = 265.
     */
    public BookCache() {
        float ratio = CheckDeviceLayout.scaledRatioByDpi();
        if (Config.isNewtonkids) {
            imageGap = (int) (10 * ratio);
            bookWidth = (int) (74.4f * ratio);
            bookHeight = (int) (99.600006f * ratio);
        } else {
            imageGap = (int) (15 * ratio);
            bookWidth = (int) (99.200005f * ratio);
            bookHeight =(int) (132.8f * ratio);
        }

        // The height is capped so that the thumbnail plus a gap on both sides fits within the
        // screen's shorter side. With a 1080-pixel side, min(265 + 60, 1080) - 60 = 265, so
        // nothing changes. With a 300-pixel side the height becomes 240, and the next line gives a
        // width of 198 * 240 / 265 = 179, which keeps the aspect ratio.
        int resultH = Math.min(bookHeight + imageGap * 2, Math.min(Config.ScreenWidth, Config.ScreenHeight)) - imageGap * 2;
        int resultW = bookWidth * resultH / bookHeight;
        bookHeight = resultH;
        bookWidth = resultW;
        bookHeight2 = bookWidth;
        bookWidth2 = bookHeight;
    }

    /**
     * Returns the thumbnail for a book, or null when every source fails. A bitmap found through
     * the imagecache folder is returned without being put in fastMap, so that lookup runs again on
     * each call.
     */
    public Bitmap getImage(BookXmlData book) {

        Bitmap bm = null;
        try {
            boolean isExitBookInShelf = false;
            SellingBookData tmp = null;
            ArrayList<SellingBookData> shelfBooks = null;
            // The shelf lookup is skipped while GlobalSetting.isEditBook is true or when
            // Config.isNewtonkids is set. In that case only fastMap and the loaders are used.
            if(!GlobalSetting.isEditBook) {
                if(!Config.isNewtonkids) {
                    SellingCategoryData temp = SellingDataOperator.Category.getCategoryByCategoryType(GlobalSetting.dataOpenHelper, "AssignRead");
                    if(temp != null) {
                        shelfBooks = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, temp.getCategoryID());
                    }
                }
            }

            if(shelfBooks != null) {
                // A book matches a shelf entry when the entry's file name, taken after the last
                // separator, contains this book's file name. The first matching entry stays in tmp
                // for the cover lookup below.
                String tmpInput = book.FilePath.substring(book.FilePath.lastIndexOf(File.separator) + 1);
                for (int i = 0; i < shelfBooks.size(); i++) {
                    tmp = shelfBooks.get(i);
                    String tmpBookFile = tmp.getFilePath().substring(tmp.getFilePath().lastIndexOf(File.separator) + 1);
                    if (tmpBookFile.contains(tmpInput)) {
                        isExitBookInShelf = true;
                        break;
                    }
                }
            }

            if(isExitBookInShelf) {
                // get image from imagecache folder
                String coverPicturePath = tmp.getCover().replace("http://", "");
                coverPicturePath = coverPicturePath.substring(coverPicturePath.indexOf('/') + 1).replace('/', '-');
                bm = BitmapOperation.getBitMap(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator
                        + "imagecache" + File.separator + coverPicturePath);

                if(bm != null) {
                    // Wider-than-tall covers are scaled to the swapped landscape box, and all
                    // other covers to the portrait box.
                    if(bm.getWidth() > bm.getHeight()) {
                        bm = BitmapOperation.createScaledBitmap(bm, bookWidth2, bookHeight2, true);
                    } else {
                        bm = BitmapOperation.createScaledBitmap(bm, bookWidth, bookHeight, true);
                    }
                }
            } else {
                bm = fastMap.get(book.FilePath);
            }
        } catch (Exception e) {
            DebugMessage.errorLog(DEV, "getImage", "Exception: "+e.toString());
        }

        // The cache is written even when the loader returns null. That null entry counts as a miss
        // on the next call, so the load is tried again.
        if (bm == null) {
            if (book.ImageIconPath == null || book.ImageIconPath.length() == 0) {
                bm = LoadTitlePage(book.FilePath, bookWidth, bookHeight);
            } else {
                bm = LoadGraph(book.ImageIconPath, bookWidth, bookHeight);
            }
            fastMap.put(book.FilePath, bm);
        }
        return bm;
    }

    /**
     * Loads a book's thumbnail into fastMap ahead of time, using the same choice between
     * LoadTitlePage and LoadGraph as getImage. Nothing is returned, and an entry that is already
     * cached is left alone.
     */
    public void throwImage(BookXmlData book) {
        Log.d(DEV, DEV+".throwImage path = " + book.FilePath);
        Bitmap bm = fastMap.get(book.FilePath);
        if (bm == null) {
            if (book.ImageIconPath == null || book.ImageIconPath.length() == 0) {
                bm = LoadTitlePage(book.FilePath, bookWidth, bookHeight);
            } else {
                bm = LoadGraph(book.ImageIconPath, bookWidth, bookHeight);
            }
            fastMap.put(book.FilePath, bm);
        }

    }

    /**
     * Removes every cached thumbnail. The next getImage or throwImage call for each book then
     * reloads it from disk.
     */
    public void Clear() {
        fastMap.clear();
    }

    /**
     * 重新載入已快取書籍的封面圖片
     */
    public void updateTitleImage(BookXmlData book) {
        // The reload always goes through LoadTitlePage, even for a book whose cached image first
        // came from ImageIconPath through LoadGraph.
        if (fastMap != null) {
            if (fastMap.containsKey(book.FilePath)) {
                Log.e(DEV,"update Title Image :"+book.FilePath);
                Bitmap bm = LoadTitlePage(book.FilePath, bookWidth, bookHeight);
                fastMap.put(book.FilePath, bm);
            }
            // 針對未預載到臨時cache者,則不更新
        }
    }

    /**
     * Makes sure the book folder has a TitlePage.dat by writing a placeholder image when neither
     * TitlePage.dat nor TitlePage.jpg exists. The method returns early if the book is still in the
     * download queue, so a partly downloaded book does not get a placeholder.
     */
    private void checkCoverFile(String filePath) {
        File coverFile = new File(filePath + File.separator + Config.ResourceDirectoryPath);
        File coverFile2 = new File(filePath + File.separator + Config.ResourceDirectoryPath + File.separator
                + "TitlePage.dat");
        File coverFile3 = new File(filePath + File.separator + Config.ResourceDirectoryPath + File.separator
                + "TitlePage.jpg");
        Log.d(DEV, DEV + ".checkCoverFile start, path = " + filePath);
        Log.d(DEV, DEV + ".checkCoverFile start, Resource path = " + coverFile.getAbsolutePath());
        boolean isDownloading = false ;
        // The folder name after the last '/' is compared, ignoring case, with the file name of
        // each queued download.
        if (DownloadQueue.downloadURLQueue != null) {
            String tmp = filePath.substring(filePath.lastIndexOf('/') + 1);
            for (DownloadingBook book : DownloadQueue.downloadURLQueue) {
                if (book.getBookFileName().equalsIgnoreCase(tmp)) {   // 下載中
                    isDownloading = true ;
                    break;
                }
            }
        }
        if (isDownloading) {
            Log.d(DEV, DEV + ".checkCoverFile " + filePath + " downloading");
            return ;
        }

        // If only TitlePage.jpg exists, nothing is written. LoadTitlePage still reads
        // TitlePage.dat, so its open fails, the IOException is caught, and it returns null.
        if (!coverFile2.exists() && !coverFile3.exists()) {
            if(!coverFile.exists()){
                coverFile.mkdirs();
            }
            Bitmap cover = null;
            File bookFile = new File(filePath);
            // Only plain files directly inside the book folder are checked, in the order listFiles
            // returns them. The first file with a known extension chooses the placeholder image
            // from assets.
            for (File temp : bookFile.listFiles()) {
                if (!temp.isDirectory()) {
                    Log.d(DEV, DEV + ".checkCoverFile AbsolutePath = " + temp.getAbsolutePath());
                    if (temp.getAbsolutePath().endsWith(".pdf")) {
                        cover = LoadAssetsImage.loadBitmap("titlepage_pdf.png");
                        break;
                    } else if (temp.getAbsolutePath().endsWith(".doc") || temp.getAbsolutePath().endsWith(".docx")) {
                        cover = LoadAssetsImage.loadBitmap("titlepage_word.png");
                        break;
                    } else if (temp.getAbsolutePath().endsWith(".xls") || temp.getAbsolutePath().endsWith(".xlsx")) {
                        cover = LoadAssetsImage.loadBitmap("titlepage_xls.png");
                        break;
                    } else if (temp.getAbsolutePath().endsWith(".ppt") || temp.getAbsolutePath().endsWith(".pptx")) {
                        cover = LoadAssetsImage.loadBitmap("titlepage_ppt.png");
                        break;
                    } else if (temp.getAbsolutePath().endsWith(".mp4") || temp.getAbsolutePath().endsWith(".mpg") || temp.getAbsolutePath().endsWith(".wmv")) {
                        cover = LoadAssetsImage.loadBitmap("titlepage_video.png");
                        break;
                    }
                }
            }
            // Inside this block TitlePage.dat is known to be missing, so the waiting placeholder
            // is used whenever no extension matched.
            if (!coverFile2.exists() && cover == null) {
                cover = LoadAssetsImage.loadBitmap("titlepage_waiting.png");
            }
            // The placeholder is saved as a JPEG at quality 100 under the name TitlePage.dat.
            // LoadTitlePage then finds it on its next read.
            if (cover != null) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(coverFile2);
                    cover.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(DEV, DEV + ".checkCoverFile save cover error " + e.getMessage());
                } finally {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(DEV, DEV + ".checkCoverFile cover = null");
            }
        }

    }

    /**
     * Returns the book's title page scaled to the portrait box given by the arguments, or to the
     * landscape fields if the image is wider than tall. It returns null if the file cannot be read
     * or decoded.
     */
    public Bitmap LoadTitlePage(String path, int tumnailWidth, int tumnailHeight) {
        checkCoverFile(path);
        File imageFile = new File(path + File.separator + Config.ResourceDirectoryPath + File.separator + "TitlePage.dat");
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options o = null;
            InputStream is = null;
            String lcFileName = null;
            // For this mode the content path is taken from the absolute path. It is the text after
            // "mycp-data/" and before ".dat", with ".jpg" added. For example,
            // ".../mycp-data/x/TitlePage.dat" becomes "x/TitlePage.jpg".
            if (Config.isLeadconnCipher) {
                lcFileName = imageFile.getAbsolutePath().substring(imageFile.getAbsolutePath().indexOf("mycp-data/") + "mycp-data/".length(),
                        imageFile.getAbsolutePath().indexOf(".dat")) + ".jpg";
                is = Config.lcde.get_path_content_inputstream(lcFileName);
            } else {
                is = new BufferedInputStream(new FileInputStream(imageFile));
            }
            // The first pass only fills outWidth and outHeight and decodes no pixels. Those sizes
            // decide the sample size used in the second pass.
            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true; // 設定只解碼圖片的邊緣
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeStream(is, null, o);
            is.close();
            // The bounds pass has read through the stream, so a new stream is opened from the same
            // source before the real decode.
            if (Config.isLeadconnCipher) {
                is = Config.lcde.get_path_content_inputstream(lcFileName);
            } else {
                is = new BufferedInputStream(new FileInputStream(imageFile));
            }
            /* 原比例縮放 */
            Log.d(DEV, "outHeight " + o.outWidth + ", " + o.outHeight + " send value:" + tumnailWidth + " , " + tumnailHeight
                    + " dif book2:" + bookWidth2 + " , " + bookHeight2);
            // mark(Integer.MAX_VALUE) lets each branch below use reset() to rewind to the start of
            // the image, in case the decrypting attempt returns null.
            if (Config.scaledTitlePageEnable) {
                is.mark(Integer.MAX_VALUE);
                Log.i(DEV, "圖片縮放橫式直式 ");
                // A landscape image is compared with the swapped box bookWidth2 × bookHeight2
                // rather than with the argument sizes.
                if (o.outWidth > o.outHeight) {    // 餵入的長寬應該要跟寬高度相反
                    if (o.outHeight > bookHeight2 && o.outWidth > bookWidth2) {
                        // The sample size is the smaller of the two ratios, truncated to an
                        // integer. For a 1600×1200 image and a 265×198 box, min(6.06, 6.04) gives
                        // 6, and BitmapFactory may lower that to a power of two. Only images
                        // larger than the box on both sides are subsampled.
                        double yScale = o.outHeight / (double) bookHeight2;
                        double xScale = o.outWidth / (double) bookWidth2;
                        int scale = (int) Math.min(yScale, xScale);
                        o.inJustDecodeBounds = false;
                        o.inSampleSize = scale;
                        // A decrypting read is tried first. If it yields null, the plain decode
                        // below reads the same stream again from its start.
                        if (Config.cipherEnable) {
                            bitmap = BitmapFactory.decodeStream(new CipherInputStream(is, CipherInit.getDeCipher()), null, o);
                        }
                        if (bitmap == null) {
                            is.reset();
                            bitmap = BitmapFactory.decodeStream(is, null, o);
                        }
                    } else {    // 原始長寬比指定還要短
                        if (Config.cipherEnable) {
                            bitmap = BitmapFactory.decodeStream(new CipherInputStream(is, CipherInit.getDeCipher()));
                        }
                        if (bitmap == null) {
                            is.reset();
                            bitmap = BitmapFactory.decodeStream(is);
                        }
                    }
                } else {
                    if (o.outHeight > tumnailHeight && o.outWidth > tumnailWidth) {
                        double yScale = o.outHeight / (double) tumnailHeight;
                        double xScale = o.outWidth / (double) tumnailWidth;
                        int scale = (int) Math.min(yScale, xScale);
                        o.inJustDecodeBounds = false;
                        o.inSampleSize = scale;
                        if (Config.cipherEnable) {
                            bitmap = BitmapFactory.decodeStream(new CipherInputStream(is, CipherInit.getDeCipher()), null, o);
                        }
                        if (bitmap == null) {
                            is.reset();
                            bitmap = BitmapFactory.decodeStream(is, null, o);
                        }
                    } else {    // 原始長寬比指定還要短
                        if (Config.cipherEnable) {
                            bitmap = BitmapFactory.decodeStream(new CipherInputStream(is, CipherInit.getDeCipher()));
                        }
                        if (bitmap == null) {
                            is.reset();
                            bitmap = BitmapFactory.decodeStream(is);
                        }
                    }
                }

            } else {
                // Without scaledTitlePageEnable the stream is not marked. A failed decrypt attempt
                // is instead followed by reopening the file or content path.
                if (o.outHeight > tumnailHeight && o.outWidth > tumnailWidth) {
                    double yScale = o.outHeight / (double) tumnailHeight;
                    double xScale = o.outWidth / (double) tumnailWidth;
                    int scale = (int) Math.min(yScale, xScale);
                    o.inJustDecodeBounds = false;
                    o.inSampleSize = scale;
                    if (Config.cipherEnable) {
                        bitmap = BitmapFactory.decodeStream(
                                new CipherInputStream(is, CipherInit.getDeCipher()));
                        is.close();
                    }
                    // The stream is closed (the decrypt attempt may have closed it already), and
                    // the plain fallback opens the file again.
                    if (bitmap == null) {
                        is.close();
                        if (Config.isLeadconnCipher) {
                            is = Config.lcde.get_path_content_inputstream(lcFileName);
                        } else {
                            is = new BufferedInputStream(new FileInputStream(imageFile));
                        }
                        bitmap = BitmapFactory.decodeStream(is, null, o);
                    }
                } else {
                    if (Config.cipherEnable) {
                        bitmap = BitmapFactory.decodeStream(new CipherInputStream(is, CipherInit.getDeCipher()));
                        is.close();
                    }
                    if (bitmap == null) {
                        is.close();
                        if (Config.isLeadconnCipher) {
                            is = Config.lcde.get_path_content_inputstream(lcFileName);
                        } else {
                            is = new BufferedInputStream(new FileInputStream(imageFile));
                        }
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                }
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This covers read failures caught above as well as images that neither decode attempt
        // could read.
        if(bitmap == null){
            Log.d(DEV, "bitmap is null");
            return null;
        }
        Log.d(DEV, "圖片原始size " + bitmap.getWidth() + ", " + bitmap.getHeight());
        Log.d(DEV, "翻轉目標size " + tumnailWidth + ", " + tumnailHeight);
        // The final resize is exact and ignores aspect ratio. It uses filter=false, unlike
        // LoadGraph, which filters.
        if(bitmap.getWidth() > bitmap.getHeight()){
            bitmap = Bitmap.createScaledBitmap(bitmap, bookWidth2, bookHeight2, false);
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, tumnailWidth, tumnailHeight, false);
        }
        Log.d(DEV, "轉換後size " + bitmap.getWidth() + ", " + bitmap.getHeight());
        return bitmap;
    }


    /**
     * Loads the image at authPath and scales it exactly to the given size with filtering, whatever
     * its orientation. It returns null if reading fails. The two-pass bounds-then-decode steps
     * match LoadTitlePage, but there is no decrypting attempt.
     */
    public static Bitmap LoadGraph(String authPath, int tumnailWidth, int tumnailHeight) {

        Bitmap bitmap = null;
        // load image
        File imageFile = new File(authPath);
        try {
            BitmapFactory.Options o = null;

            BufferedInputStream is = null;
            String lcFileName = "";
            // The content path is built as in LoadTitlePage, so authPath is expected to contain
            // "mycp-data/" and ".dat" in this mode.
            if (Config.isLeadconnCipher) {
                lcFileName = imageFile.getAbsolutePath().substring(imageFile.getAbsolutePath().indexOf("mycp-data/") + "mycp-data/".length(),
                        imageFile.getAbsolutePath().indexOf(".dat")) + ".jpg";
                is = (BufferedInputStream) Config.lcde.get_path_content_inputstream(lcFileName);
            } else {
                is = new BufferedInputStream(new FileInputStream(imageFile));
            }
            o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true; // 設定只解碼圖片的邊緣
            BitmapFactory.decodeStream(is, null, o);
            is.close();
            if (Config.isLeadconnCipher) {
                is = (BufferedInputStream) Config.lcde.get_path_content_inputstream(lcFileName);
            } else {
                is = new BufferedInputStream(new FileInputStream(imageFile));
            }
            // The sample size is chosen as in LoadTitlePage. An image that does not exceed the box
            // on both sides is decoded at full size, with default options.
            if (o.outHeight > tumnailHeight && o.outWidth > tumnailWidth) {
                double yScale = o.outHeight / (double) tumnailHeight;
                double xScale = o.outWidth / (double) tumnailWidth;
                int scale = (int) Math.min(yScale, xScale);
                o.inJustDecodeBounds = false;
                o.inSampleSize = scale;
                bitmap = BitmapFactory.decodeStream(is, null, o);
            } else {
                bitmap = BitmapFactory.decodeStream(is);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 圖片縮放至指定大小

        if (bitmap != null) {
            Log.d(DEV, "LoadGraph 圖片原始size " + bitmap.getWidth() + ", " + bitmap.getHeight());
            // After the subsampled decode, this resize sets the exact size, so each returned
            // bitmap is tumnailWidth × tumnailHeight.
            bitmap = Bitmap.createScaledBitmap(bitmap, tumnailWidth, tumnailHeight, true);
            Log.d(DEV, "LoadGraph 轉換後size " + bitmap.getWidth() + ", " + bitmap.getHeight());
        }
        return bitmap;
    }


}
