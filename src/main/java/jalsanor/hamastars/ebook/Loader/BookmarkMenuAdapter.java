/*
 * Builds the rows of a menu that lists only bookmarked pages, with the same structure as the
 * bookmark gallery adapter. The size comes from CheckDeviceLayout instead of fixed density
 * buckets, and the container uses its own hide and show calls. getCount asks the book settings
 * controller for the number of bookmarks. getView maps a position to a page index, decodes that
 * page's Base64 thumbnail and layers notes and bookmark markers plus a 1-based page number over
 * it. Rows are stored in the optional thumbnailView map keyed by position, and tapping one toggles
 * the gallery container and jumps to the page.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BookmarkMenuAdapter extends BaseAdapter {
    final String DEV = "BookMarkImageAdapter";
    // 圖片寬
    public int width = 184;
    /**
     * Thumbnail height in pixels. With width it both scales the decoded bitmap and sizes its
     * ImageView.
     */
    private int height = 138;
    private Context activity;
    /**
     * Never changed in this class, so the page label is always 30 px high and placed 34 px above
     * the thumbnail's bottom.
     */
    private float scaleRatio = 1f;
    /**
     * Maps a slice's thumbnail name to Base64 image data.
     */
    public HashMap<String, String> thumbnail;
    /**
     * Row cache keyed by list position as a string. It is null with the two-argument constructor,
     * and then each getView call builds a new row.
     */
    public HashMap<String, View> thumbnailView;
    public int gap = 25;// 縮圖左右padding

    public BookmarkMenuAdapter(Context c, HashMap<String, String> thumbnail) {
        activity = c;
        this.thumbnail = thumbnail;

        // Scales the 184x138 base and gap by scaledRatioByDpi()/10 and by getDeviceSize, then
        // truncates each result to int.
        height = (int) (((138 * CheckDeviceLayout.scaledRatioByDpi()) / 10) * CheckDeviceLayout.getDeviceSize(c));
        width = (int) (((184 * CheckDeviceLayout.scaledRatioByDpi()) / 10) * CheckDeviceLayout.getDeviceSize(c));
        gap = (int) (((gap * CheckDeviceLayout.scaledRatioByDpi()) / 10) * CheckDeviceLayout.getDeviceSize(c));

        // Fit the thumbnail to the mother board's aspect ratio, keeping both sizes even
        if (Config.thumbnailProportional) {

            // Each ratio is how far the board must shrink to fit one side of the scaled box.
            // Despite the names, widthscale compares heights and heightscale compares widths.
            double widthscale = 0;
            widthscale = (double) height / (double) Main.motherBoardHeight;

            double heightscale = 0;
            heightscale = (double) width / (double) Main.motherBoardWidth;

            // The smaller ratio fits the whole board inside the box. Example: box 368x276, board
            // 1024x600 gives 0.359375, so width 368 and height 215.625, truncated to 215 and made
            // even as 214.
            double zoomkind = Math.min(widthscale, heightscale);

            width = (int) (Main.motherBoardWidth * zoomkind);
            // Truncation and this one-pixel trim leave both sides even.
            if (width % 2 == 1) {
                width -= 1;
            }
            height = (int) (Main.motherBoardHeight * zoomkind);
            if (height % 2 == 1) {
                height -= 1;
            }
        }

    }

    /**
     * Keeps the caller's view cache and starts from a larger 280x210 base than the other
     * constructor; gap still starts at 25.
     */
    public BookmarkMenuAdapter(Context c, HashMap<String, String> thumbnail, HashMap<String, View> thumbnailView) {
        activity = c;
        this.thumbnail = thumbnail;
        this.thumbnailView = thumbnailView;

        height = (int) (((210 * CheckDeviceLayout.scaledRatioByDpi()) / 10) * CheckDeviceLayout.getDeviceSize(c));
        width = (int) (((280 * CheckDeviceLayout.scaledRatioByDpi()) / 10) * CheckDeviceLayout.getDeviceSize(c));
        gap = (int) (((gap * CheckDeviceLayout.scaledRatioByDpi()) / 10) * CheckDeviceLayout.getDeviceSize(c));

        // Fit the thumbnail to the mother board's aspect ratio, keeping both sizes even
        if (Config.thumbnailProportional) {

            // Same fitting as the other constructor: smaller ratio, truncation, even sides.
            double widthscale = 0;
            widthscale = (double) height / (double) Main.motherBoardHeight;

            double heightscale = 0;
            heightscale = (double) width / (double) Main.motherBoardWidth;

            double zoomkind = Math.min(widthscale, heightscale);

            width = (int) (Main.motherBoardWidth * zoomkind);
            if (width % 2 == 1) {
                width -= 1;
            }
            height = (int) (Main.motherBoardHeight * zoomkind);
            if (height % 2 == 1) {
                height -= 1;
            }
        }
    }

    @Override
    public int getCount() {
        // A null controller or any exception it throws gives zero rows.
        try {
            return Main.bookSettingController.getBookMarkPageCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object or id; the page index is stored as the row's tag.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 產生ImageView物件
        if (thumbnailView != null && thumbnailView.containsKey(String.valueOf(position))) {
            // A cached row is returned as is, markers included; convertView is not used.
            return thumbnailView.get(String.valueOf(position));
        }

        // The nth bookmark becomes the book page index used for the thumbnail, markers, label and
        // jump.
        int thumbnailPosition = Main.bookSettingController.getBookMarkIndexPage(position);
        ImageView i = new ImageView(activity);
        // 設定圖片來源
        i.setImageBitmap(getBitMap(thumbnailPosition, width, height));
        // The id lets markers align to this image's right edge.
        int id = (int) (Math.random() * 1000);
        i.setId(id);
        // LayoutParams(寬度, 高度)
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        i.setLayoutParams(params);
        // 設定縮放類型，此為高寬皆符合ImageView的尺寸
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout parent_relative = new RelativeLayout(activity);

        parent_relative.addView(i);
        // Side padding of gap separates neighbouring thumbnails.
        parent_relative.setPadding(gap, 0, gap, 0);

        try {

            // Replaces the controller's localSaveHashtable on every call. Loaded slices save
            // first, then each slice's non-null list of user-created objects is stored under its
            // index as a string.
            HashMap<String, List<HashMap<String, Object>>> tempHashTable = new HashMap<String, List<HashMap<String, Object>>>();
            for (GeneralProcedureSlice gps : Main.controller.ProcedureSliceList) {
                if (gps.isLoaded) {
                    gps.save();
                }
                if (gps.getUserCreateObjectDictionaryArray() != null) {
                    tempHashTable.put(gps.sliceIndex + "", gps.getUserCreateObjectDictionaryArray());
                }

            }
            Main.controller.localSaveHashtable = tempHashTable;
            List<HashMap<String, Object>> listCollect;

            boolean isExist = Main.controller.localSaveHashtable.containsKey(String.valueOf(thumbnailPosition));
            if (isExist) {
                listCollect = Main.controller.localSaveHashtable.get(String.valueOf(thumbnailPosition));
                // Any user-created object on this page adds a NotesHint marker at the thumbnail's
                // right edge.
                if (listCollect != null && listCollect.size() > 0) {
                    ImageView noteFlag = new ImageView(activity);
                    noteFlag.setTag("NotesHint");
                    int randomId = (int) (Math.random() * 1111);
                    noteFlag.setId(randomId);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(36, 32);

                    params2.addRule(RelativeLayout.ALIGN_RIGHT, i.getId());
                    params2.rightMargin = 2;

                    // Only xhdpi-or-denser tablets double the 36x32 box and the asset.
                    if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
                        params2.width = 36 * 2;
                        params2.height = 32 * 2;
                        params2.rightMargin = 2 * 2;
                        Bitmap bg = LoadAssetsImage.loadBitmap("gallerynote.png");
                        bg = BitmapOperation.createScaledBitmap(bg, bg.getWidth() * 2, bg.getHeight() * 2, true);
                        noteFlag.setBackgroundDrawable(new BitmapDrawable(bg));
                    } else {
                        noteFlag.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("gallerynote.png")));
                    }

                    parent_relative.addView(noteFlag, params2);

                }
            }

        } catch (Exception ex) {
            // A failure here only drops the note marker; the rest of the row is still built.
            Log.e("GalleryImageAdapter", ex.toString());
        }

        // Shown only while the bookmark button exists. The marker sits 34 px down, below the 32 px
        // note slot, or 66 px on large tablets.
        if (Main.controller.buttonController.bookmarkImageButton != null && Main.bookSettingController.isBookMarkPageExist(thumbnailPosition)) {
            final ImageView bookmarkFlag = new ImageView(activity);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(36, 32);

            params2.addRule(RelativeLayout.ALIGN_RIGHT, i.getId());
            params2.rightMargin = 2;
            params2.topMargin = 34;

            if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
                params2.width = 36 * 2;
                params2.height = 32 * 2;
                params2.rightMargin = 2 * 2;
                params2.topMargin = 33 * 2;
                Bitmap bg = LoadAssetsImage.loadBitmap("bookmarklittle.png");
                // The bitmap is scaled straight to the 72x64 box.
                bg = BitmapOperation.createScaledBitmap(bg, params2.width, params2.height, true);
                bookmarkFlag.setBackgroundDrawable(new BitmapDrawable(bg));
            } else {

                bookmarkFlag.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bookmarklittle.png")));
            }

            parent_relative.addView(bookmarkFlag, params2);

        }

        TextView pageNumber = new TextView(activity);
        // Page numbers are shown from 1.
        pageNumber.setText(String.valueOf(thumbnailPosition + 1));
        pageNumber.setTextSize(18);
        pageNumber.setTextColor(Color.BLACK);
        pageNumber.setPadding(gap, 0, gap, 0);
        pageNumber.setGravity(Gravity.CENTER);
        pageNumber.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (30 * scaleRatio));

        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.leftMargin = 0;
        // With scaleRatio at 1 and height 276, the label's top margin is 242.
        params2.topMargin = height - (int) (34 * scaleRatio);

        parent_relative.addView(pageNumber, params2);

        // The click handler reads this page index back.
        parent_relative.setTag(thumbnailPosition);
        if (thumbnailView != null) {
            thumbnailView.put(String.valueOf(position), parent_relative);
        }

        parent_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The container's own hide and show replace the plain visibility switch; the jump
                // runs after either one.
                if (Main.controller.galleryContainer.getVisibility() != View.GONE) {
                    Main.controller.galleryContainer.hide(false);
                } else {
                    Main.controller.galleryContainer.show();
                }
                Main.controller.jumpPage((Integer) v.getTag());
            }

        });

        return parent_relative;
    }

    public Bitmap getBitMap(int thumbnailPosition, int width, int height) {

        Log.d(DEV, "getBitMap");
        // Returns null when the controller, slice list, slice name or map is missing, when the
        // name is not a key, or when decoding fails.
        if (Main.controller == null || Main.controller.ProcedureSliceList == null) {
            return null;
        }

        // thumbnailPosition must be a valid index into ProcedureSliceList.
        String sliceThumbnail = Main.controller.ProcedureSliceList.get(thumbnailPosition).getSliceThumbnail();
        if (sliceThumbnail == null || thumbnail == null) {
            return null;
        }

        Log.d(DEV, "SliceThumbnail=" + sliceThumbnail);
        if (!thumbnail.containsKey(sliceThumbnail)) {

            Log.d(DEV, "thumbnail has no " + sliceThumbnail);

            // Lists every known key in the debug log.
            for (String k : thumbnail.keySet()) {
                Log.d(DEV, "thumbnail : " + k);

            }
            return null;
        }
        byte[] b = Base64.decode(thumbnail.get(sliceThumbnail), 0);
        Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(b));
        if (bm == null) {
            return null;
        }
        Log.d("ThumbNail", "getBitMap by bm ");

        // Stretches without filtering to the exact size computed in the constructor.
        return Bitmap.createScaledBitmap(bm, width, height, false);

    }

    /**
     * Afterwards getBitMap returns null and rows are no longer cached.
     */
    public void release() {
        thumbnail = null;
        thumbnailView = null;
    }

}
