/*
 * Builds the rows of a gallery that lists only bookmarked pages. getCount asks the book settings
 * controller how many bookmarks exist. getView turns each list position into a page index, decodes
 * that page's Base64 thumbnail from the shared thumbnail map and stacks it in a RelativeLayout
 * with a notes marker, a bookmark marker and a page number. The constructors fix the thumbnail
 * size and side padding once, from screen density and, when proportional thumbnails are on, from
 * the mother board's aspect ratio. Rows go into the optional thumbnailView map keyed by position,
 * and tapping a row toggles the gallery container and jumps to its page.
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
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BookMarkImageAdapter extends BaseAdapter {
    final String DEV = "BookMarkImageAdapter";
    // 圖片寬
    public int width = 184;
    /**
     * Thumbnail height in pixels. Together with width it both scales the decoded bitmap and sizes
     * its ImageView, so the two always match.
     */
    private int height = 138;
    private Context activity;
    // 預設圖片
    private int GalleryItemBackgroundConstant;
    /**
     * Density factor (1, 1.5, 2 or 3) used only to size and place the page number label;
     * proportional fitting does not change it.
     */
    private float scaleRatio = 1f;
    /**
     * Maps a slice's thumbnail name, as returned by getSliceThumbnail, to Base64 image data.
     */
    public HashMap<String, String> thumbnail;
    /**
     * Cache of built rows keyed by list position as a string. It is null with the two-argument
     * constructor, and then every getView call builds a fresh row.
     */
    public HashMap<String, View> thumbnailView;
    public int gap = 25;// 縮圖左右padding

    public BookMarkImageAdapter(Context c, HashMap<String, String> thumbnail) {
        activity = c;
        this.thumbnail = thumbnail;

        // Buckets are tested from densest down, so the first match wins. Below DENSITY_HIGH the
        // 184x138 base and gap 25 stay; an xhdpi screen gets 368x276 with gap 50.
        if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            scaleRatio = 3;
            height = 138 * 3;
            width = 184 * 3;
            gap = 25 * 3;
        } else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
            scaleRatio = 2;
            height = 138 * 2;
            width = 184 * 2;
            gap = 25 * 2;
        } else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {
            // One and a half times the base: 184*1.5 = 276, 138*1.5 = 207, and 25*1.5 = 37.5 taken
            // as 37.
            scaleRatio = 1.5f;
            height = 207;
            width = 276;
            gap = 37;
        }

        // Fit the thumbnail to the mother board's aspect ratio, keeping both sizes even
        if (Config.thumbnailProportional) {

            // Each ratio is how far the board must shrink to fit one side of the density box.
            // Despite the names, widthscale compares heights and heightscale compares widths.
            double widthscale = (double) height / (double) Main.motherBoardHeight;
            double heightscale = (double) width / (double) Main.motherBoardWidth;

            // The smaller ratio fits the whole board inside the box. Example: box 368x276, board
            // 1024x600 gives min(0.46, 0.359375) = 0.359375, so width 368 and height 215.625,
            // truncated to 215, then made even as 214.
            double zoomkind = Math.min(widthscale, heightscale);

            width = (int) (Main.motherBoardWidth * zoomkind);
            // The casts truncate, and an odd side loses one pixel so both sides end up even.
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
     * Sizes exactly like the other constructor, but also keeps the caller's view cache, which
     * getView reads and fills.
     */
    public BookMarkImageAdapter(Context c, HashMap<String, String> thumbnail, HashMap<String, View> thumbnailView) {
        activity = c;
        this.thumbnail = thumbnail;
        this.thumbnailView = thumbnailView;
        if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            scaleRatio = 3;
            height = 138 * 3;
            width = 184 * 3;
            gap = 25 * 3;
        } else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
            scaleRatio = 2;
            height = 138 * 2;
            width = 184 * 2;
            gap = 25 * 2;
        } else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {
            scaleRatio = 1.5f;
            height = 207;
            width = 276;
            gap = 37;
        }

        // Fit the thumbnail to the mother board's aspect ratio, keeping both sizes even
        if (Config.thumbnailProportional) {

            // Same fitting as above: the smaller ratio wins, then each side is truncated and made
            // even.
            double widthscale = (double) height / (double) Main.motherBoardHeight;
            double heightscale = (double) width / (double) Main.motherBoardWidth;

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
        // A null controller or any exception it throws yields zero rows instead of failing the
        // list.
        try {
            return Main.bookSettingController.getBookMarkPageCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item object or stable id; the page index lives in the row view's tag
        // instead.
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
            // A cached row is returned unchanged, without rebuilding its markers; convertView is
            // not used.
            return thumbnailView.get(String.valueOf(position));
        }

        // The position is the nth bookmark. This gives the book page index used for the thumbnail,
        // markers, label and jump target.
        int thumbnailPosition = Main.bookSettingController.getBookMarkIndexPage(position);
        ImageView i = new ImageView(activity);
        // 設定圖片來源
        i.setImageBitmap(getBitMap(thumbnailPosition, width, height));
        // The id lets the markers anchor to this image with ALIGN_RIGHT.
        int id = (int) (Math.random() * 1000);
        i.setId(id);
        // LayoutParams(寬度, 高度)
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        i.setLayoutParams(params);
        i.setBackgroundResource(GalleryItemBackgroundConstant);
        // 設定縮放類型，此為高寬皆符合ImageView的尺寸
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout parent_relative = new RelativeLayout(activity);

        parent_relative.addView(i);
        // Side padding of gap keeps neighbouring thumbnails apart.
        parent_relative.setPadding(gap, 0, gap, 0);

        try {

            // Rebuilds the controller's localSaveHashtable from every slice. Loaded slices save
            // first so their user-created objects are current, and each non-null list is stored
            // under its slice index as a string. The table is replaced on every getView call.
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
                // A non-empty list of user-created objects for this page draws a marker tagged
                // NotesHint at the thumbnail's right edge.
                if (listCollect != null && listCollect.size() > 0) {
                    ImageView noteFlag = new ImageView(activity);
                    noteFlag.setTag("NotesHint");
                    int randomId = (int) (Math.random() * 1111);
                    noteFlag.setId(randomId);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(36, 32);

                    params2.addRule(RelativeLayout.ALIGN_RIGHT, i.getId());
                    params2.rightMargin = 2;

                    // Only xhdpi-or-denser tablets double both the 36x32 box and the asset; other
                    // devices show the asset unscaled.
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
            // Any failure while saving or marking only skips the note marker; the row is still
            // built.
            Log.e("GalleryImageAdapter", ex.toString());
        }

        // Shown only while the bookmark button exists. The marker sits 34 px down, just under the
        // 32 px note slot, or 66 px on large tablets.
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
                // Unlike the note marker, this bitmap is scaled to the 72x64 box itself.
                bg = BitmapOperation.createScaledBitmap(bg, params2.width, params2.height, true);
                bookmarkFlag.setBackgroundDrawable(new BitmapDrawable(bg));
            } else {

                bookmarkFlag.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("bookmarklittle.png")));
            }

            parent_relative.addView(bookmarkFlag, params2);

        }

        TextView pageNumber = new TextView(activity);
        // Pages are labelled from 1.
        pageNumber.setText(String.valueOf(thumbnailPosition + 1));
        pageNumber.setTextSize(18);
        pageNumber.setTextColor(Color.BLACK);
        pageNumber.setPadding(gap, 0, gap, 0);
        pageNumber.setGravity(Gravity.CENTER);
        pageNumber.setTypeface(null, Typeface.BOLD);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (30 * scaleRatio));

        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.leftMargin = 0;
        // Puts the label 34*scaleRatio above the thumbnail's bottom. For example, height 276 with
        // ratio 2 gives a top margin of 208 and a label 60 px high.
        params2.topMargin = height - (int) (34 * scaleRatio);

        parent_relative.addView(pageNumber, params2);

        // The click listener reads this page index back.
        parent_relative.setTag(thumbnailPosition);
        if (thumbnailView != null) {
            thumbnailView.put(String.valueOf(position), parent_relative);
        }

        parent_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the container between gone and visible, bringing it to the front
                // when shown, then jumps to the tagged page.
                if (Main.controller.galleryContainer.getVisibility() != View.GONE) {
                    Main.controller.galleryContainer.setVisibility(View.GONE);
                } else {
                    Main.controller.galleryContainer.setVisibility(View.VISIBLE);
                    Main.controller.galleryContainer.bringToFront();
                }
                Main.controller.jumpPage((Integer) v.getTag());
            }

        });

        return parent_relative;
    }

    public Bitmap getBitMap(int thumbnailPosition, int width, int height) {

        Log.d(DEV, "getBitMap");
        // Returns null when the controller, slice list, slice name or map is missing, when the
        // name is not a key, or when the data fails to decode.
        if (Main.controller == null || Main.controller.ProcedureSliceList == null) {
            return null;
        }

        // thumbnailPosition indexes ProcedureSliceList directly, so it must be a valid slice
        // index.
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

        // Stretches to the exact target size without filtering; the proportional mode has already
        // matched width and height to the board's shape.
        return Bitmap.createScaledBitmap(bm, width, height, false);

    }

    /**
     * Afterwards getBitMap returns null for every page, and getView builds rows without caching
     * them.
     */
    public void release() {
        thumbnail = null;
        thumbnailView = null;
    }

}
