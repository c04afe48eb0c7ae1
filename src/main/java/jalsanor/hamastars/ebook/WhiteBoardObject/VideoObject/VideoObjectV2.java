/*
 * Shows one video on a book page as a RelativeLayout that holds a fixed-size ScaleVideoView, an
 * optional seek and time bar, a centre play/pause button and an optional close button. Either
 * parseXml reads fractional bounds from attributeDictionary or takes them as arguments, then
 * multiplies them by the size given to setParent, so setAttributeDictionary and setParent must
 * come first. initialVideoView then builds the player and either sets its URI at once or first
 * decrypts the file on a worker thread; while that runs, isDecodeFileSuccess blocks startVideo and
 * AutoPlay. Start, pause, seek and full-screen changes are sent out through sendBookSyncMessage
 * and replayed from incoming messages by startSync. A HideBarThread polling with mHandler hides
 * the controls once 500 ms pass after the last recorded touch, and release or keepState tear the
 * player down.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.CipherInputStream;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherInit;
import jalsanor.hamastars.ebook.EventFunction.VideoGestureEventFunction;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.TinCan.VideoJsonObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class VideoObjectV2 extends RelativeLayout implements VideoObjectInterface, ScaleAbleObject, ReleaseAbleObject, SyncAbleObject, MediaPlayer.OnPreparedListener, WhiteboardObject {

    /**
     * Log tag passed to every DebugMessage call in this class and its inner classes.
     */
    final String DEV = "VideoObjectV2";
    /**
     * List this object removes itself from when its close button is pressed; may stay null, and
     * each use checks for that.
     */
    public List<VideoObjectInterface> VideoObjectListV2;
    /**
     * Page attributes keyed by dotted names such as "BoundaryPoint.Bounds.Location.X"; every value
     * is read through toString and parsed where a number is needed.
     */
    protected HashMap<String, Object> attributeDictionary;
    /*controlBar component*/
    public VideoScrollBar scrollBar;
    /**
     * "1" removes the gesture listener, keeps the centre button out of the first parseXml layout,
     * ignores double taps and turns to the next page when playback ends; "0" mirrors start, pause
     * and jumps to imageSection.
     */
    public String PowerCamMode = "0";
    /**
     * Pixel size of the containing area; parseXml multiplies the scale fractions by these, so they
     * must be set through setParent before parsing.
     */
    public int parentWidth, parentHeight;
    /**
     * Resolved media path; once decryption succeeds it is replaced with the path of the decrypted
     * temporary file.
     */
    public String videopath;
    // The decrypted copy that videopath points to, deleted at release.
    private File decodedFile;
    /**
     * Becomes null after removeVideoView, release and keepState, which is why most methods test it
     * before use; startVideo and resumeState rebuild it.
     */
    public ScaleVideoView videoView;
    public float Volume = 1;

    public Uri uri;
    /**
     * Parent captured by fullScreenLevelOne before the view moves into the full-screen container;
     * origin adds the view back here.
     */
    public ViewGroup originParent;
    public RelativeLayout.LayoutParams originParams;
    public ImageSection imageSection;
    /**
     * When this is Main.controller.fullScreenView the object already lives in the full-screen
     * container, so both full-screen toggles resize it in place instead of moving it between
     * parents.
     */
    public View initialParentView;
    public ImageView centerButton;
    public IntroductionViewVer3 introductionViewVer3;
    /**
     * Frame at time 0, used as a still background while the video is not playing.
     */
    Bitmap firstFrameBg = null;
    ImageButton btnFullScreen, btnPause;
    /**
     * Layout supplied by the argument form of parseXml; hidden in full screen, on close and on
     * release, and shown again by origin.
     */
    RelativeLayout backgroundLayout;
    public RelativeLayout.LayoutParams layoutParams;
    VideoObjectV2 videoObjectV2;
    private Context activity;
    private GlobalSetting.VideoFullScreenMode videoFullScreenMode;
    /**
     * Base sizes in unscaled units; the constructor multiplies them by scaledRatio, so with a
     * ratio of 1.5 the full-screen button becomes 52 px (35 * 1.5 = 52.5, truncated).
     */
    private int fullScreenSize = 35;
    /**
     * Pixel spacing between items of the new-style control bar; unlike the sizes above it is not
     * scaled.
     */
    int gap = 3;
    int PaintWidth = 3;
    /**
     * Position and size as fractions of the parent; reScaling recomputes pixels from these, so
     * repeated resizes do not build up rounding error.
     */
    private double scaleX = 0.5, scaleY = 0.5, scaleW = 0.5, scaleH = 0.5;
    /**
     * Offsets added to the X and Y locations before they are divided by the target size in the
     * attribute form of parseXml; setOutXY must run before that call.
     */
    double outX = 0, outY = 0;
    public int scrollBarHeight = 35;
    int prewidth, preheight;

    private int page;
    private boolean AutoPlay = false;
    public boolean isSliderBar = true;
    private boolean isFadeout = false;
    public String identifier;
    Handler handler;
    private boolean hasVideoView;
    /**
     * Position and play state saved by keepState and restored by resumeState.
     */
    private int keepPosition;
    private boolean keepIsPlaying;
    /**
     * Scaled in the constructor, but the attribute form of parseXml resets it to an unscaled 160
     * before fitting it to the box.
     */
    int topImageSize = 160;
    private RelativeLayout.LayoutParams topImageParams;
    private RelativeLayout.LayoutParams videoCloseBtnParams;
    private RelativeLayout.LayoutParams centerButtonParams;
    int centerBtnSize = 110;

    public ImageView videoCloseBtn;
    public boolean closeButtonEnable = true;
    public boolean showCloseBtn = false;
    public Handler finishCloseHandler;
    public Handler CloseHandler;
    /**
     * System.nanoTime of the last interaction; HideBarThread hides the controls only after at
     * least 500 ms have passed since this moment.
     */
    public long finalTouchTime = 0;
    /**
     * At most one instance at a time: it is created only when the field is null and cleared when
     * the thread is stopped.
     */
    HideBarThread hideBarThread;
    boolean isBarShowing = true;
    /**
     * Intended play state, set by start, stop and the full-screen toggles; onPrepared and origin
     * read it to decide whether to resume.
     */
    public boolean isPlaying = false;
    /**
     * Sets up the view shell only: the layout params set here are overwritten by parseXml, and
     * scaledRatio must be read before the four scaled sizes, which are multiplied once here (for
     * example centerBtnSize 110 becomes 165 at a ratio of 1.5).
     */
    public VideoObjectV2(Context context) {
        super(context);
        activity = context;
        setOnTouchListener(new VideoGestureEventFunction(activity));
        setBackgroundColor(Color.BLACK);
        videoObjectV2 = this;
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // Field initializers, including scaledRatio = 1.0, run before this body, so this
        // assignment is the value the lines below use.
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        fullScreenSize = (int) (fullScreenSize * scaledRatio);
        scrollBarHeight = (int) (scrollBarHeight * scaledRatio);
        topImageSize = (int) (topImageSize * scaledRatio);
        centerBtnSize = (int) (centerBtnSize * scaledRatio);
    }

    public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
        this.attributeDictionary = attributeDictionary;
    }

    public void setVideoObjectListV2(List<VideoObjectInterface> VideoObjectListV2) {
        this.VideoObjectListV2 = VideoObjectListV2;
    }

    /**
     * The page number becomes the first field of sync messages sent through Main.controller.
     */
    public void setPage(int page) {
        DebugMessage.informationLog(DEV, "setPage", "setPage page=" + page);
        this.page = page;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Decrypts on a worker thread because the whole file is read into memory. videopath is
     * switched to the temp file before the message is posted, so the handler sees the decrypted
     * path. On IOException the message is still posted and videopath keeps the original path.
     */
    private void decodeFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passing null as the suffix gives a ".tmp" name in the default temporary
                    // directory; decodedFile is recorded before writing so release deletes even a
                    // partly written file.
                    File tfile = File.createTempFile("video", null);
                    decodedFile = tfile;
                    FileOutputStream fileOutputStream = new FileOutputStream(tfile);
                    CipherInputStream cipherInputStream = new CipherInputStream(new FileInputStream(videopath), CipherInit.getDeCipher());
                    // The entire plaintext is held in memory before it is written out.
                    byte[] data = FileOperation.getBytesFromInputStream(cipherInputStream);
                    fileOutputStream.write(data);
                    fileOutputStream.close();
                    videopath = tfile.getPath();

                    // The Handler was built without a Looper argument, so it is bound to the
                    // thread that constructed this object, and the URI and frame setup run there
                    // rather than on this worker.
                    decodeFileHandler.sendEmptyMessage(0);
                } catch (IOException e) {
                    DebugMessage.errorLog(DEV, "decodeFile", "AES decode fail !!");
                    decodeFileHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * True except while an asynchronous decryption is running; the decode handler sets it back to
     * true whether or not decryption worked.
     */
    private boolean isDecodeFileSuccess = true;

    /**
     * Finishes the steps initialVideoView skipped while decrypting, then tries auto play, which
     * would have been refused while the flag was false.
     */
    private Handler decodeFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            setVideoURI();
            setVideoFirstFrame(true);
            if (videoCloseBtn != null) {
                videoCloseBtn.bringToFront();
            }
            isDecodeFileSuccess = true;
            // Runs after the flag is restored, because AutoPlay does nothing while
            // isDecodeFileSuccess is false.
            AutoPlay();
        }
    };
    private float scaledRatio = (float) 1.0;

    /**
     * Worked example: Location.X 100 with InitialTargetSize.Width 1024 and outX 0 gives scaleX
     * 0.0977, so a 2048 px wide parent puts the left margin at 200 px. A missing location becomes
     * 0 and a missing size becomes 1, the full parent.
     */
    public void parseXml() {
        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.X")) {
            // InitialTargetSize.Width, and below InitialTargetSize.Height, is read without a
            // containsKey check, so it has to be present whenever the matching bounds key is.
            scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        } else {
            scaleX = 0;
        }
        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.Y")) {
            scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        } else {
            scaleY = 0;
        }

        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Width")) {
            scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        } else {
            scaleW = 1;
        }
        if (attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.Height")) {
            scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        } else {
            scaleH = 1;
        }

        // Mode "1" drops the gesture listener the constructor installed, so taps on the view are
        // no longer handled by it.
        if (attributeDictionary.containsKey("PowerCamMode")) {
            PowerCamMode = attributeDictionary.get("PowerCamMode").toString();
            if (PowerCamMode.equals("1")) {
                setOnTouchListener(null);
            }
        }

        // Identifier and VideoFileName are read without a containsKey check, so every attribute
        // set must carry them.
        identifier = attributeDictionary.get("Identifier").toString();
        videopath = Main.loader.LoadMedia(attributeDictionary.get("VideoFileName").toString());
        DebugMessage.informationLog(DEV, "parseXml", "parseXml videopath=" + videopath);
        // MediaMetadataRetriever is available from API level 10, so older systems simply get no
        // still frame; extraction failures are logged and the retriever is released in every case.
        if (Config.osVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            DebugMessage.informationLog(DEV, "parseXml", "vp=" + videopath);
            try {
                mediaMetadataRetriever.setDataSource(videopath);
                firstFrameBg = mediaMetadataRetriever.getFrameAtTime(0);
                setBackgroundDrawable(new BitmapDrawable(firstFrameBg));
            } catch (Exception e) {
                DebugMessage.errorLog(DEV, "parseXml", "MediaMetadataRetriever error " + e.toString());
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    DebugMessage.errorLog(DEV, "parseXml", "MediaMetadataRetriever release error " + e.toString());
                }
            }
        }
        // AutoPlay is on only for "1", SliderBar only for "true", and Fadeout for either "true" or
        // "1".
        if (attributeDictionary.containsKey("AutoPlay")) {
            AutoPlay = attributeDictionary.get("AutoPlay").toString().equals("1");
        }
        if (attributeDictionary.containsKey("SliderBar")) {
            isSliderBar = attributeDictionary.get("SliderBar").toString().equals("true");
        }
        if (attributeDictionary.containsKey("Fadeout")) {
            isFadeout = attributeDictionary.get("Fadeout").toString().equals("true") || attributeDictionary.get("Fadeout").toString().equals("1");
        }
        // isSliderBar ends up true whatever the SliderBar attribute said.
        isSliderBar = true;
        // Example: a 1000x600 parent with fractions 0.1, 0.2, 0.5, 0.5 gives margins 100 and 120
        // and a 500x300 box.
        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) (parentWidth * scaleW);
        layoutParams.height = (int) (parentHeight * scaleH);
        DebugMessage.informationLog(DEV, "parseXml", layoutParams.leftMargin + ", " + layoutParams.topMargin + ",  w=" + layoutParams.width + ", h=" + layoutParams.height);
        topImageSize = 160;
        topImageParams = new RelativeLayout.LayoutParams(topImageSize, topImageSize);
        // When 80% of either side is below 160, the image shrinks to 80% of the smaller side and
        // is centred by hand: a 150x300 box gives min(120/160, 240/160) = 0.75, so 120 px, with
        // margins 90 and 15.
        if ((layoutParams.width * 0.8 < topImageSize) || (layoutParams.height * 0.8 < topImageSize)) {
            int btnWidth = (int) (topImageSize * Math.min((layoutParams.width * 0.8) / topImageSize, (layoutParams.height * 0.8) / topImageSize));
            int btnWidthHeight = (int) (topImageSize * Math.min((layoutParams.width * 0.8) / topImageSize, (layoutParams.height * 0.8) / topImageSize));

            topImageParams.width = btnWidth;
            topImageParams.height = btnWidthHeight;
            topImageParams.topMargin = layoutParams.height / 2 - btnWidthHeight / 2;
            topImageParams.leftMargin = layoutParams.width / 2 - btnWidth / 2;

        } else {
            topImageParams.topMargin = layoutParams.height / 2 - topImageSize / 2;
            topImageParams.leftMargin = layoutParams.width / 2 - topImageSize / 2;
        }
        if (Config.newVideoController) {

            // The close button is 32 px, 48 on high-density tablets and 64 on extra-high ones;
            // when both density tests pass, the bitmap is scaled by 1.5 and then by 2 while the
            // box ends at 64.
            int btn_w = 32, btn_h = 32;
            if (showCloseBtn) {
                Bitmap bitmap = LoadAssetsImage.loadBitmap("videoclose.png");
                if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                    if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                        bitmap = BitmapOperation.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.5), (int) (bitmap.getHeight() * 1.5), true);
                        btn_w = 48;
                        btn_h = 48;
                    }
                    if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
                        bitmap = BitmapOperation.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);
                        btn_w = 64;
                        btn_h = 64;
                    }
                }
                videoCloseBtn = new ImageView(this.activity);
                videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
                videoCloseBtn.setOnClickListener(videoCloseBtnListener);
                videoCloseBtnParams = new LayoutParams(btn_w, btn_h);
                videoCloseBtnParams.topMargin = 0;
                // Pins the close button to the top right corner: a 500 px wide box with a 48 px
                // button gives a left margin of 452.
                videoCloseBtnParams.leftMargin = layoutParams.width - btn_w;
                videoCloseBtn.setLayoutParams(videoCloseBtnParams);
                addView(videoCloseBtn);
            }

            // Here the density tests form an if/else, so the start icon is scaled by at most one
            // factor.
            Bitmap bitmap = LoadAssetsImage.loadBitmap("videostart.png");
            if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
                    bitmap = BitmapOperation.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);
                } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                    bitmap = BitmapOperation.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.5), (int) (bitmap.getHeight() * 1.5), true);
                }
            }
            centerButton = new ImageView(this.activity);
            centerButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
            centerButton.setOnClickListener(centerButtonListener);
            centerButtonParams = new RelativeLayout.LayoutParams(centerBtnSize, centerBtnSize);

            // Shrinks the centre button to 80% of the box's smaller side when it would not fit; no
            // margins are needed because CENTER_IN_PARENT positions it.
            if ((layoutParams.width * 0.8 < centerBtnSize) || (layoutParams.height * 0.8 < centerBtnSize)) {
                int btnWidth = (int) (centerBtnSize * Math.min((layoutParams.width * 0.8) / centerBtnSize, (layoutParams.height * 0.8) / centerBtnSize));
                int btnHeight = (int) (centerBtnSize * Math.min((layoutParams.width * 0.8) / centerBtnSize, (layoutParams.height * 0.8) / centerBtnSize));
                centerButtonParams.width = btnWidth;
                centerButtonParams.height = btnHeight;
            }

            centerButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            centerButton.setLayoutParams(centerButtonParams);

            // In PowerCam mode the button is built but never attached, so no play control is
            // shown.
            if (!this.PowerCamMode.equals("1")) {
                addView(centerButton);
            }

        }

        // The video view is added after the buttons and so would cover them; raising the centre
        // button afterwards puts it back on top.
        initialVideoView();
        if (centerButton != null) {
            centerButton.bringToFront();
        }
    }

    /**
     * Variant that takes the fractions and path directly instead of reading bounds from
     * attributes; attributeDictionary must still be set, because Fadeout and Identifier are read
     * from it.
     */
    public void parseXml(double X, double Y, double W, double H, String pathname, RelativeLayout backgroundLayout) {
        this.backgroundLayout = backgroundLayout;
        scaleX = X;
        scaleY = Y;
        scaleW = W;
        scaleH = H;

        videopath = pathname;

        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) (parentWidth * scaleW);
        layoutParams.height = (int) (parentHeight * scaleH);
        if (attributeDictionary.containsKey("Fadeout")) {
            isFadeout = attributeDictionary.get("Fadeout").toString().equals("true") || attributeDictionary.get("Fadeout").toString().equals("1");
        }
        if (attributeDictionary.containsKey("Identifier")) {
            identifier = attributeDictionary.get("Identifier").toString();
        }
        // Decrypts synchronously on the calling thread; on IOException videopath keeps the
        // encrypted path and only the stack trace is printed.
        if (Config.cipherEnable && GlobalSetting.isCipherEnable) {
            File tfile = null;
            try {
                tfile = File.createTempFile("vedio", null);
                decodedFile = tfile;
                FileOutputStream fileOutputStream = new FileOutputStream(tfile);
                CipherInputStream cipherInputStream = new CipherInputStream(new FileInputStream(videopath), CipherInit.getDeCipher());
                byte[] data = FileOperation.getBytesFromInputStream(cipherInputStream);
                fileOutputStream.write(data);
                fileOutputStream.close();
                videopath = tfile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (Config.newVideoController) {
            // This form uses closeButtonEnable, true by default, where the attribute form uses
            // showCloseBtn.
            if (closeButtonEnable) {
                int btn_w = 32, btn_h = 32;
                videoCloseBtn = new ImageView(this.activity);
                Bitmap bitmap = LoadAssetsImage.loadBitmap("videoclose.png");
                if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                    if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                        bitmap = BitmapOperation.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.5), (int) (bitmap.getHeight() * 1.5), true);
                        btn_w = 48;
                        btn_h = 48;
                    }
                    if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
                        bitmap = BitmapOperation.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);
                        btn_w = 64;
                        btn_h = 64;
                    }
                }
                videoCloseBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
                videoCloseBtn.setOnClickListener(videoCloseBtnListener);
                videoCloseBtnParams = new LayoutParams(btn_w, btn_h);
                videoCloseBtnParams.topMargin = 0;
                videoCloseBtnParams.leftMargin = layoutParams.width - btn_w;
                videoCloseBtn.setLayoutParams(videoCloseBtnParams);
                addView(videoCloseBtn);
            }

            // Fixed centre button sizes: 126x128, 189x192 on high-density tablets and 252x256 on
            // extra-high ones, the last matching test deciding; the stop icon is used and the
            // button starts hidden until mHandler shows it.
            int btn_widths = 126, btn_heights = 128;
            centerButton = new ImageView(this.activity);
            Bitmap bitmap = LoadAssetsImage.loadBitmap("videostop.png");
            if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                    bitmap = BitmapOperation.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.5), (int) (bitmap.getHeight() * 1.5), true);
                    btn_widths = 189;
                    btn_heights = 192;
                }
                if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
                    bitmap = BitmapOperation.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);
                    btn_widths = 252;
                    btn_heights = 256;
                }
            }
            centerButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
            centerButton.setOnClickListener(centerButtonListener);
            centerButtonParams = new RelativeLayout.LayoutParams(btn_widths, btn_heights);
            centerButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            centerButton.setLayoutParams(centerButtonParams);
            centerButton.setVisibility(View.INVISIBLE);
            addView(centerButton);
        }

        initialVideoView();
        if (centerButton != null) {
            centerButton.bringToFront();
        }
        DebugMessage.informationLog(DEV, "parseXml(X)", "left,top,w,h=" + layoutParams.leftMargin + ", " + layoutParams.topMargin + ", " + layoutParams.width + ", " + layoutParams.height);
    }

    /**
     * Only stores the size; it takes effect at the next parseXml, as reScaling takes its own size.
     */
    public void setParent(int parentWidth, int parentHeight) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;

    }

    /**
     * Builds a new player each time it runs (first parse, startVideo after teardown, resumeState);
     * the scroll bar is reused if it still exists and is added only when detached.
     */
    private void initialVideoView() {
        videoView = new ScaleVideoView(activity);
        videoView.setOnPreparedListener(this);
        // Makes a fade-out object visible again after a finished playback hid it.
        if (isFadeout) {
            videoObjectV2.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            if (isSliderBar && scrollBar != null) {
                scrollBar.setVisibility(View.VISIBLE);
            }
        }
        videoView.setOnCompletionListener(videoCompletion);

        // The new controller lays the bar over a full-height video; the old one shrinks the video
        // by the bar height, so a 300 px box with a 35 px bar gives a 265 px video and a bar top
        // margin of 265.
        if (Config.useVideoController && isSliderBar) {
            if (Config.newVideoController) {
                videoView.setSize(layoutParams.width, layoutParams.height);
            } else {
                videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
            }
            addView(videoView);
            if (scrollBar == null) {
                // Created after videoView exists because the bar's constructor reads
                // videoView.getDuration().
                scrollBar = this.new VideoScrollBar(activity, layoutParams.width, scrollBarHeight, 0, layoutParams.height - scrollBarHeight);
            }
            if (scrollBar.getParent() == null) {
                addView(scrollBar);
            }
        } else {
            videoView.setSize(layoutParams.width, layoutParams.height);
            addView(videoView);
        }
        // Rebuilding the player returns the tracked mode to the windowed state.
        videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;

        // Only encrypted files under the SD card root go through the asynchronous decoder;
        // everything else gets its URI and still frame immediately.
        if (Config.cipherEnable && GlobalSetting.isCipherEnable && videopath.contains(Config.SDCardRoot.toString())) {
            isDecodeFileSuccess = false;
            decodeFile();
        } else {
            setVideoURI();
            setVideoFirstFrame(true);
            if (videoCloseBtn != null) {
                videoCloseBtn.bringToFront();
            }
        }
    }

    /**
     * Three sources: a single-book layout without expansion files reads through
     * FileOperation.readFileFromAssets; otherwise isLeadconnCipher takes the URI string from
     * Config.lcde.get_uri, and the remaining case reads through FileOperation again. A missing
     * file leaves the URI unset and only logs.
     */
    private void setVideoURI() {
        File fp;
        if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
            DebugMessage.informationLog(DEV, "setVideoURI", "videopath=" + videopath);
            fp = FileOperation.readFileFromAssets(videopath);
            if (fp.exists()) {
                // The decode handler can run after release has cleared videoView, hence the check.
                if (videoView != null) {
                    videoView.setVideoURI(Uri.fromFile(fp));
                    DebugMessage.informationLog(DEV, "setVideoURI", "fp.exists");
                }
            }
        } else {
            DebugMessage.informationLog(DEV, "setVideoURI", "videopath=" + videopath);
            if (Config.isLeadconnCipher) {
                DebugMessage.informationLog(DEV, "setVideoURI", "lcde path =" + Config.lcde.get_uri(videopath));
                if (videoView != null) {
                    videoView.setVideoURI(Uri.parse(Config.lcde.get_uri(videopath)));
                }
            } else {
                fp = FileOperation.readFileFromAssets(videopath);
                if (fp.exists()) {
                    if (videoView != null) {
                        videoView.setVideoURI(Uri.fromFile(fp));
                        DebugMessage.informationLog(DEV, "setVideoURI", "fp.exists");
                        return;
                    }
                }
                DebugMessage.informationLog(DEV, "setVideoURI", "fp.not.exists");
            }
        }
    }

    /**
     * true puts frame 0 behind the video view so something shows before playback; false removes
     * it, and each start path calls it with false just before start().
     */
    private void setVideoFirstFrame(boolean isSet) {
        if (isSet) {
            if (Config.osVersion >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                DebugMessage.informationLog(DEV, "setVideoFirstFrame", "vp=" + videopath);
                try {
                    mediaMetadataRetriever.setDataSource(videopath);
                    firstFrameBg = mediaMetadataRetriever.getFrameAtTime(0);
                    videoView.setBackgroundDrawable(new BitmapDrawable(firstFrameBg));
                } catch (Exception e) {
                    DebugMessage.errorLog(DEV, "setVideoFirstFrame", "MediaMetadataRetriever error " + e.toString());
                } finally {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        DebugMessage.errorLog(DEV, "setVideoFirstFrame", "MediaMetadataRetriever release error " + e.toString());
                    }
                }
            }
        } else {
            videoView.setBackgroundDrawable(null);
        }
    }

    /**
     * Recomputes the box from the new parent size and the stored fractions, e.g. an 800 px parent
     * with scaleW 0.5 gives 400 px, then refits the centre button, re-pins the close button and
     * resizes the player and bar.
     */
    @Override
    public void reScaling(int prewidth, int preheight) {

        this.prewidth = prewidth;
        this.preheight = preheight;
        layoutParams.leftMargin = (int) (prewidth * scaleX);
        layoutParams.topMargin = (int) (preheight * scaleY);
        layoutParams.width = (int) (prewidth * scaleW);
        layoutParams.height = (int) (preheight * scaleH);
        DebugMessage.informationLog(DEV, "reScaling", "reScaling  " + layoutParams.leftMargin + ", " + layoutParams.topMargin + ",  w=" + layoutParams.width + ", h=" + layoutParams.height);
        if (Config.newVideoController && centerButtonParams != null) {
            if ((layoutParams.width * 0.8 < centerBtnSize) || (layoutParams.height * 0.8 < centerBtnSize)) {
                int btnWidth = (int) (centerBtnSize * Math.min((layoutParams.width * 0.8) / centerBtnSize, (layoutParams.height * 0.8) / centerBtnSize));
                int btnWidthHeight = (int) (centerBtnSize * Math.min((layoutParams.width * 0.8) / centerBtnSize, (layoutParams.height * 0.8) / centerBtnSize));
                centerButtonParams.width = btnWidth;
                centerButtonParams.height = btnWidthHeight;
            } else {
                // Restores the full centre button size when the box has room again, undoing an
                // earlier shrink.
                centerButtonParams.width = centerBtnSize;
                centerButtonParams.height = centerBtnSize;
            }
            if (videoCloseBtnParams != null) {
                videoCloseBtnParams.leftMargin = layoutParams.width - videoCloseBtnParams.width;
            }
        }

        if (videoView != null) {
            if (Config.useVideoController && isSliderBar) {
                if (Config.newVideoController) {
                    videoView.setSize(layoutParams.width, layoutParams.height);
                } else {
                    videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
                }
                // Needs scrollBar to exist, which initialVideoView guarantees whenever the
                // controller and slider bar are on.
                scrollBar.reScale(layoutParams.width, scrollBarHeight, 0, layoutParams.height - scrollBarHeight);
            } else {
                videoView.setSize(layoutParams.width, layoutParams.height);
            }
        }
    }

    /**
     * With the new controller a tap on a torn-down player starts it and hides the controls;
     * otherwise the tap only shows the controls and the centre button does the toggling. The old
     * controller toggles playback directly.
     */
    public void videoClick() {
        if (Config.newVideoController) {
            // Stamping the time gives the controls at least 500 ms before HideBarThread may hide
            // them.
            finalTouchTime = System.nanoTime();
            if (videoView == null) {
                startVideo();
                mHandler.sendEmptyMessage(msg_InVisible);
            } else {
                mHandler.sendEmptyMessage(msg_Visible);
            }
        } else if (videoView != null && videoView.isPlaying()) {
            stopVideo();
        } else {
            startVideo();
        }
    }

    /**
     * Toggles between the two screen modes; it does nothing in PowerCam mode or without a slider
     * bar, and btnFullScreen exists only when the new controller built the bar.
     */
    public void videoDoubleClick() {
        if (this.PowerCamMode.equals("1")) {
            return;
        }
        if (!isSliderBar) {
            return;
        }
        if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin) {
            Main.controller.videoFullscreenMode = true;
            if (Config.newVideoController) {
                btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videorestoresize.png")));
            }
            fullScreenLevelOne();
        } else if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne) {
            Main.controller.videoFullscreenMode = false;
            if (Config.newVideoController) {
                btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
            }
            origin();
        }

    }

    /**
     * Returns from full screen. The position is read after pausing so it stays stable across
     * re-parenting; the view then either stays in the full-screen container or goes back to
     * originParent, and the player is resized, sought and resumed or left paused.
     */
    public void origin() {
        DebugMessage.functionLog(DEV, "origin");
        if (videoCloseBtn != null) {
            videoCloseBtn.setVisibility(View.VISIBLE);
        }

        int CurrentPosition = 0;
        if (backgroundLayout != null) {
            backgroundLayout.setVisibility(View.VISIBLE);
        }
        if (imageSection != null) {
            // Lets imageSection resume the other videos that fullScreenLevelOne asked it to keep.
            imageSection.resumeOtherVideoObject(this);
        }
        sendBookSyncMessage("NORMAL_MODE");
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            CurrentPosition = videoView.getCurrentPosition();
            isPlaying = true;
        } else if (Config.newVideoController) {
            if (videoView != null) {
                CurrentPosition = videoView.getCurrentPosition();
            }
            isPlaying = false;
        }

        // In-place case: only the stored windowed params are reapplied and the close button is
        // re-pinned; this branch needs videoCloseBtn and its params to exist.
        if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {
            DebugMessage.informationLog(DEV, "origin", "initialParentView!=null && initialParentView==Main.controller.fullScreenView");
            setLayoutParams(layoutParams);
            videoCloseBtnParams.leftMargin = layoutParams.width - videoCloseBtnParams.width;
            videoCloseBtn.requestLayout();
            videoCloseBtn.bringToFront();
        } else {
            Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
            Main.controller.fullScreenView.setVisibility(View.GONE);
            Main.controller.fullScreenView.removeView(this);
            // originParent must have been captured by an earlier fullScreenLevelOne call.
            originParent.addView(this, layoutParams);
        }

        // Re-adding the video puts it above the introduction view's own close button, so that
        // button is raised again.
        if (originParent != null && originParent instanceof IntroductionViewVer3) {
            if (((IntroductionViewVer3) originParent).closeButton != null) {
                ((IntroductionViewVer3) originParent).closeButton.bringToFront();
            }
        }

        if (Config.useVideoController && isSliderBar) {
            if (Config.newVideoController) {
                if (videoView != null) {
                videoView.setSize(layoutParams.width, layoutParams.height);
                }
            } else {
                if (videoView != null) {
                videoView.setSize(layoutParams.width, layoutParams.height - scrollBarHeight);
                }
            }
            scrollBar.reScale(layoutParams.width, scrollBarHeight, 0, layoutParams.height - scrollBarHeight);
        } else {
            if (videoView != null) {
            videoView.setSize(layoutParams.width, layoutParams.height);
            }
        }
        invalidate();
        videoFullScreenMode = GlobalSetting.VideoFullScreenMode.origin;

        // Clears the still frame only when resuming, so a paused video keeps showing it.
        if (isPlaying) {
            if (videoView != null) {
                videoView.seekTo(CurrentPosition);
                setVideoFirstFrame(false);
                videoView.start();
            }
        } else {
            if (videoView != null) {
                videoView.seekTo(CurrentPosition);
            }
            pauseVideo();
        }
    }

    /**
     * Enlarges the view to the biggest size that keeps its aspect ratio on screen and centres it.
     * Example: a 1280x800 phone screen and a 640x300 box give ratio min(2.0, 2.67) = 2.0, a
     * 1280x600 size, top margin 100 and left margin 0.
     */
    public void fullScreenLevelOne() {
        DebugMessage.functionLog(DEV, "fullScreenLevelOne");
        if (Config.newVideoController) {
            if(initialParentView == null || initialParentView != Main.controller.fullScreenView) {
                if (videoCloseBtn != null) {
                    videoCloseBtn.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (imageSection != null) {
            // Asks imageSection to keep the other video objects while this one fills the screen;
            // origin reverses it.
            imageSection.keepOtherVideoObject(this);
        }
        sendBookSyncMessage("FULLSCREEN_MODE");
        int CurrentPosition = 0;
        if (initialParentView == null || initialParentView != Main.controller.fullScreenView) {
            if (backgroundLayout != null) {
                backgroundLayout.setVisibility(View.GONE);
            }
        }

        if (videoView != null && videoView.isPlaying()) {
            DebugMessage.informationLog(DEV, "fullScreenLevelOne", "prevideoView is play");
            videoView.pause();
            CurrentPosition = videoView.getCurrentPosition();
            isPlaying = true;
        } else {
            DebugMessage.informationLog(DEV, "fullScreenLevelOne", "prevideoView is pause");
            if (videoView != null) {
                CurrentPosition = videoView.getCurrentPosition();
            }
            isPlaying = false;
        }

        if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {
            Main.controller.fullScreenView.setVisibility(View.VISIBLE);
            DebugMessage.informationLog(DEV, "fullScreenLevelOne", "initialParentView!=null && initialParentView==Main.controller.fullScreenView");
        } else {
            Main.controller.fullScreenView.setVisibility(View.VISIBLE);
            Main.controller.fullScreenView.bringToFront();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Stored here so origin knows where to put the view back.
        originParent = (ViewGroup) getParent();

        if (initialParentView == null || initialParentView != Main.controller.fullScreenView) {
            originParent.removeView(this);
        }
        int Wwidth = Config.ScreenWidth;
        int Wheight = Config.ScreenHeight;
        float ratio;
        int targetW, targetH;
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
            // On tablets the system bar height is taken off the usable height before fitting.
            Wheight = Wheight - Config.systemBarHeight;
        }

        ratio = Math.min((float) Wwidth / layoutParams.width, (float) Wheight / layoutParams.height);
        targetW = (int) (layoutParams.width * ratio);
        targetH = (int) (layoutParams.height * ratio);

        params.width = targetW;
        params.height = targetH;
        params.topMargin = (Wheight - targetH) / 2;
        params.leftMargin = (Wwidth - targetW) / 2;


        // Dereferences centerButton, so the new controller path needs it to exist.
        if (Config.newVideoController) {
            centerButton.requestLayout();
        }
        // In-place case: the stored windowed params lose their margins and gain CENTER_IN_PARENT,
        // so origin later shows the windowed size centred; the close button moves to the right
        // edge of the enlarged box.
        if (initialParentView != null && initialParentView == Main.controller.fullScreenView) {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoCloseBtnParams.leftMargin = params.width - videoCloseBtnParams.width;
            videoCloseBtn.requestLayout();
            setLayoutParams(params);
        } else {
            Main.controller.fullScreenView.addView(this, params);
        }

        if (Config.useVideoController && isSliderBar) {
            if (videoView != null) {
            videoView.setSize(params.width, params.height);
            // The bar sits on the bottom edge of the enlarged box, at top margin params.height -
            // scrollBarHeight.
            scrollBar.reScale(params.width, scrollBarHeight, 0, params.height - scrollBarHeight);
            }
        } else {
            if (videoView != null) {
            videoView.setSize(params.width, params.height);
            }
        }
        invalidate();
        videoFullScreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
        // The position taken before the move is restored whether or not playback resumes.
        if (videoView != null) {
            videoView.seekTo(CurrentPosition);
        }
        if (isPlaying) {
            DebugMessage.informationLog(DEV, "fullScreenLevelOne", "fullScreenLevelOne isPlaying");
            if (videoView != null) {
            setVideoFirstFrame(false);
            videoView.start();
            }
        } else if (Config.newVideoController) {
            DebugMessage.informationLog(DEV, "fullScreenLevelOne", "fullScreenLevelOne isPausing");
            if (videoView != null) {
                videoView.pause();
            }
        }
    }

    /* (non-Javadoc)
     * @see jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface#startVideo()
     */
    @Override
    public void startVideo() {
        // While decryption runs, only a short toast is shown and nothing starts.
        if (isDecodeFileSuccess) {
            if (videoView == null) {
                DebugMessage.informationLog(DEV, "startVideo", "videoView is null");
                initialVideoView();
            }
            try {
                sendBookSyncMessage("START");
                // Only objects with an explicit PowerCamMode of "0" mirror START to imageSection.
                if (imageSection != null && attributeDictionary.containsKey("PowerCamMode")) {
                    if (PowerCamMode.equals("0")) {
                        imageSection.syncPowerCamVideo("START");
                    }
                }

                if (Config.showPageTurnEffect) {
                    Main.controller.pageTurnEffrect.setVisibility(View.GONE);
                }
                DebugMessage.informationLog(DEV, "startVideo", "video starVideo");
                isPlaying = true;
                if (videoView != null) {
                    // After a completed playback the URI is set again before start, so the source
                    // is reloaded for the new run.
                    if (videoCompletionTAG) {
                        setVideoFirstFrame(false);
                        setVideoURI();
                        videoView.start();
                    } else {
                        setVideoFirstFrame(false);
                        videoView.start();
                    }
                    videoCompletionTAG = false;
                }

                if (Config.useVideoController && isSliderBar) {
                    // Starts the 300 ms progress polling of the bar.
                    scrollBar.upDateSeekBar();
                }
                Main.controller.keepAllMusicAndStop();
            } catch (Exception e) {
                DebugMessage.informationLog(DEV, "startVideo", "startVideo Error " + e.toString());
            }
            // Starts the auto-hide thread once; later starts find it already running and leave it
            // alone.
            if (Config.newVideoController) {
                if (hideBarThread == null) {
                    hideBarThread = new HideBarThread();
                    hideBarThread.start();
                    finalTouchTime = System.nanoTime();
                }
            }

        } else {
            Toast.makeText(activity, Utility.getString("fileLoading", "檔案加載中請稍後") + "...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pauses without changing isPlaying, sending a sync message or resuming music, unlike
     * stopVideo.
     */
    public void pauseVideo() {
        DebugMessage.functionLog(DEV, "pauseVideo");
        if (videoView != null) {
            videoView.pause();
        }
    }

    /* (non-Javadoc)
     * @see jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface#stopVideo()
     */
    @Override
    public void stopVideo() {
        DebugMessage.functionLog(DEV, "stopVideo");
        if (videoView != null) {
            videoView.pause();
        }
        isPlaying = false;
        sendBookSyncMessage("PAUSE");
        if (imageSection != null && attributeDictionary.containsKey("PowerCamMode")) {
            if (PowerCamMode.equals("0")) {
                imageSection.syncPowerCamVideo("PAUSE");
            }
        }
        Main.controller.resumeAllMusic();

    }

    /**
     * Drops the player while keeping the controls; startVideo rebuilds it through
     * initialVideoView.
     */
    public void removeVideoView() {
        if (videoView != null) {
            videoView.stopPlayback();
            removeView(videoView);
            videoView = null;
        }
    }

    @Override
    public void release() {
        // Fully tears the object down: it leaves the full-screen container, stops the hide thread,
        // destroys the player, hides every remaining child, deletes the decrypted copy and
        // releases the bar.
        DebugMessage.functionLog(DEV, "release");
        Main.controller.fullScreenView.setVisibility(View.GONE);
        Main.controller.fullScreenView.removeView(this);
        Main.controller.videoFullscreenMode = false;
        if (hideBarThread != null) {
            // Suspending and interrupting ends the loop, whether it is sleeping or parked in
            // wait().
            hideBarThread.suspendThread();
            hideBarThread.interrupt();
            hideBarThread = null;
            mHandler.removeCallbacks(hideBarThread);
        }
        if (videoView != null) {
            videoView.stopPlayback();
            removeView(videoView);
            videoView = null;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(View.GONE);
            }

        }
        if (decodedFile != null) {
            decodedFile.delete();
        }

        // The bar, close button and background are cleaned up only when the video controller is
        // enabled; the centre button is reset to the start icon and hidden.
        if (Config.useVideoController) {
            if (isSliderBar && scrollBar != null) {
                scrollBar.release();
                removeView(scrollBar);
                scrollBar = null;
            }
            if (videoCloseBtn != null) {
                videoCloseBtn = null;
            }
            if (centerButton != null) {
                centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
                centerButton.setVisibility(GONE);
            }

            if (backgroundLayout != null) {
                backgroundLayout.setVisibility(GONE);
            }
        }
    }

    /* (non-Javadoc)
     * @see jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface#AutoPlay()
     */
    @Override
    public boolean AutoPlay() {
        if (isDecodeFileSuccess) {
            DebugMessage.functionLog(DEV, "AutoPlay");
            if (Config.newVideoController) {
                if (AutoPlay) {
                    Main.controller.keepAllMusicAndStop();
                    startVideo();
                    mHandler.sendEmptyMessage(msg_InVisible);
                    return true;
                } else {
                    DebugMessage.functionLog(DEV, "Not AutoPlay");
                }
            } else {
                if (AutoPlay) {
                    Main.controller.keepAllMusicAndStop();
                    startVideo();
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * The int argument acts as a flag: 1 starts playback, any other value pauses if playing. With
     * the new controller a start is skipped when isPlaying is already true, though the controls
     * are hidden either way.
     */
    public void playVideo(int file_path) {
        DebugMessage.informationLog(DEV, "playVideo", "playVideo " + file_path);
        if (Config.newVideoController) {
            if (file_path == 1) {
                DebugMessage.informationLog(DEV, "playVideo", "isPlaying = " + isPlaying);
                if (!isPlaying) {
                    Main.controller.keepAllMusicAndStop();
                    startVideo();
                }
                mHandler.sendEmptyMessage(msg_InVisible);
            } else if (videoView != null && videoView.isPlaying()) {
                stopVideo();
            }
        } else {
            if (file_path == 1) {
                Main.controller.keepAllMusicAndStop();
                startVideo();
            } else if (videoView != null && videoView.isPlaying()) {
                stopVideo();
            }
        }

    }

    /**
     * Set when playback ends so the next startVideo sets the URI again before playing.
     */
    boolean videoCompletionTAG = false;

    /**
     * After playback ends, a fade-out object hides itself and leaves full screen; otherwise the
     * start icon returns, the controls show and the position rewinds to 0. Music resumes and
     * finishCloseHandler is notified in both cases.
     */
    public MediaPlayer.OnCompletionListener videoCompletion = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            DebugMessage.informationLog(DEV, "videoCompletion", "videoCompletion 影片播完");
            videoCompletionTAG = true;

            isPlaying = false;

            if (isFadeout) {
                Main.controller.videoFullscreenMode = false;
                Main.controller.motherBoardContainer.setVisibility(View.VISIBLE);
                Main.controller.fullScreenView.setVisibility(View.GONE);
                Main.controller.fullScreenView.removeView(videoObjectV2);
                videoObjectV2.setVisibility(View.GONE);
                // videoView is used without a null check, so fade-out completion assumes the
                // player still exists.
                videoView.setVisibility(View.GONE);
                if (scrollBar != null) {
                    scrollBar.setVisibility(View.GONE);
                }
                if (backgroundLayout != null) {
                    backgroundLayout.setVisibility(View.GONE);
                }
            } else {
                if (Config.newVideoController) {
                    Bitmap bitmap = LoadAssetsImage.loadBitmap("videostart.png");
                    if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                        if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                            bitmap = BitmapOperation.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.5), (int) (bitmap.getHeight() * 1.5), true);
                        }
                        if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
                            bitmap = BitmapOperation.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, true);
                        }
                    }
                    centerButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    mHandler.sendEmptyMessage(msg_Visible);
                }
                finalTouchTime = System.nanoTime();
                if (scrollBar != null) {
                    // Goes through the bar when it exists; playAtTime swallows failures such as a
                    // missing player.
                    scrollBar.playAtTime(0);
                } else if (videoView != null) {
                    videoView.seekTo(0);
                }
            }
            Main.controller.resumeAllMusic();
            if (finishCloseHandler != null) {
                finishCloseHandler.sendEmptyMessage(0);
            }
            // PowerCam videos advance the book unless this is the last slice: slice 3 of 5 gives 4
            // < 5 and turns the page, slice 4 gives 5 < 5 and stays.
            if (PowerCamMode.equals("1")) {
                if ((Main.controller.CurrentSlice + 1) < Main.controller.SliceCount) {
                    Main.controller.nextPage();
                }
            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        DebugMessage.functionLog(DEV, "onPrepared");
        if (isPlaying) {
            setVideoFirstFrame(false);
            upLoadTinCanRecode("Play");
        }
    }

    /**
     * Must be called before the attribute form of parseXml, which is the only reader of these
     * offsets.
     */
    public void setOutXY(double outX, double outY) {
        this.outX = outX;
        this.outY = outY;
    }

    /**
     * Control bar with two layouts. The new controller places current time, seek bar, total time
     * and a full-screen button in a row; the old one is just a full-size seek bar. Its max is 100,
     * so progress is a percentage.
     */
    public class VideoScrollBar extends RelativeLayout {

        int ButtonWidth, ButtonHeight;
        int pausebtnSize = 0;
        /**
         * Both defaults are overwritten: seekBarWidth from the bar width, TimeTextWidth by scaling
         * in the constructor.
         */
        int seekBarWidth = 400, TimeTextWidth = 80;
        int unitWidth;
        int textSize;
        /**
         * The full-screen button follows the same path as a double tap on the video.
         */
        public View.OnClickListener btnFullScreenListener = new View.OnClickListener() {
            /* (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                videoDoubleClick();
            }
        };

        public TextView nowPlayTime, allTime;


        private seekBarHandler SeekBarHandler;
        public SeekBar seekBar;


        /**
         * Pauses a playing video while the thumb is dragged, seeks when it is released and resumes
         * only if it was playing when the drag began.
         */
        SeekBar.OnSeekBarChangeListener seekBarChangeEvent = new SeekBar.OnSeekBarChangeListener() {

            String functionName = "seekBarChangeEvent";
            private boolean currentPlaying;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Duration is divided by 100 before multiplying: 95,000 ms at progress 50 gives
                // 950 * 50 = 47,500 ms, and durations under 100 ms give 0 for every position.
                int curMsec = VideoScrollBar.this.seekBar.getProgress() * (videoView.getDuration() / 100);
                DebugMessage.informationLog(DEV, functionName, "curMsec=" + curMsec);
                videoView.seekTo(curMsec);
                if (currentPlaying) {
                    DebugMessage.informationLog(DEV, functionName, "seekBarChangeEvent currentPlaying");
                    setVideoFirstFrame(false);
                    VideoObjectV2.this.videoView.start();
                } else {
                    DebugMessage.informationLog(DEV, functionName, "seekBarChangeEvent pause");
                }

            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                currentPlaying = videoView.isPlaying();
                if (currentPlaying)
                    videoView.pause();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (Config.newVideoController && fromUser) {
                    finalTouchTime = System.nanoTime();
                    DebugMessage.functionLog(DEV, "onProgressChanged");
                    // Converts the percentage to milliseconds with a float ratio (50% of 95,000 ms
                    // is 47,500) and sends it as "JUMP:47500", which startSync parses back from
                    // after the last colon.
                    long position = (long) ((progress / 100f) * videoView.getDuration());
                    sendBookSyncMessage("JUMP:" + position);
                    if (imageSection != null && attributeDictionary.containsKey("PowerCamMode") && PowerCamMode.equals("0")) {
                        imageSection.syncPowerCamVideo("JUMP:" + position);
                    }
                }
            }
        };

        /**
         * Field initializers run before the constructor body, so ScrollBarParam exists when the
         * constructor applies it and reScale edits it.
         */
        RelativeLayout.LayoutParams ScrollBarParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), seekBarParam, StopParam, PauseParam;
        RelativeLayout.LayoutParams nowPlayTimeParam, allTimeParam, btnFullScreenParams;

        /**
         * 建構子，初使化元件、加入監聽事件
         *
         * @param context
         * @param width   bar width
         * @param height  bar height
         * @param x       left margin
         * @param y       top margin
         */


        public VideoScrollBar(Context context, int width, int height, int x, int y) {
            // Text is 16 on phones and 20 elsewhere; the time labels and the full-screen button
            // use the outer scrollBarHeight and fullScreenSize instead of the height argument.
            super(context);

            setBackgroundColor(Color.BLACK);
            setLayoutParams(ScrollBarParam);
            if (Config.platForm == GlobalSetting.PlatForm.Phone) textSize = 16;
            else
                textSize = 20;

            TimeTextWidth = (int) (TimeTextWidth * scaledRatio);
            if (Config.newVideoController) {
                ScrollBarParam.leftMargin = x;
                ScrollBarParam.topMargin = y;

                // The background from setBackgroundColor is made partly see-through (alpha 150 of
                // 255) so the video shows beneath the bar.
                getBackground().setAlpha(150);

                nowPlayTime = new TextView(context);
                nowPlayTime.setTextColor(Color.WHITE);
                nowPlayTime.setTextSize(textSize);
                nowPlayTime.setGravity(Gravity.CENTER);
                nowPlayTime.setText("00:00");
                nowPlayTimeParam = new RelativeLayout.LayoutParams(TimeTextWidth, scrollBarHeight);
                nowPlayTimeParam.leftMargin = 0;
                addView(nowPlayTime, nowPlayTimeParam);

                seekBar = new SeekBar(context);
                // Example: width 500, gap 3, labels 80 and button 35 leave 500 - (9 + 160 + 35) =
                // 296 px for the seek bar.
                seekBarWidth = width - (gap * 3 + TimeTextWidth * 2 + fullScreenSize);
                seekBarParam = new RelativeLayout.LayoutParams(seekBarWidth, scrollBarHeight);
                seekBarParam.leftMargin = TimeTextWidth + gap;
                addView(seekBar, seekBarParam);

                allTime = new TextView(context);
                allTime.setTextSize(textSize);
                allTime.setTextColor(Color.WHITE);
                allTime.setGravity(Gravity.CENTER);
                // Reads the outer videoView, so the bar must be built after the player.
                allTime.setText(ShowTime(videoView.getDuration()));
                allTimeParam = new RelativeLayout.LayoutParams(TimeTextWidth, scrollBarHeight);
                allTimeParam.leftMargin = TimeTextWidth + gap + seekBarWidth + gap;
                addView(allTime, allTimeParam);

                btnFullScreen = new ImageButton(context);
                btnFullScreen.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("videofullscreen.png")));
                btnFullScreenParams = new RelativeLayout.LayoutParams(fullScreenSize, fullScreenSize);
                // Continuing the example, total time starts at 382 and the button at 382 + 80 + 3
                // = 465, ending at 500.
                btnFullScreenParams.leftMargin = TimeTextWidth + gap + seekBarWidth + gap + TimeTextWidth + gap;
                btnFullScreen.setLayoutParams(btnFullScreenParams);
                btnFullScreen.setOnClickListener(btnFullScreenListener);
                addView(btnFullScreen);
            } else {
                // The old layout only sizes and places the bar and fills it with the seek bar.
                reScale(width, height, x, y);
                seekBar = new SeekBar(context);
                seekBarParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                addView(seekBar, seekBarParam);
            }
            seekBar.setMax(100);
            seekBar.setOnSeekBarChangeListener(seekBarChangeEvent);

            SeekBarHandler = new seekBarHandler();
        }

        /**
         * Task that refreshes progress through the handler and, with the new controller, updates
         * both time labels; release removes it from the handler.
         */
        private Runnable SeekBarUpdater = new Runnable() {
            @Override
            public void run() {
                SeekBarHandler.sendEmptyMessage(0);
                if (Config.newVideoController) {
                        if (VideoObjectV2.this.videoView != null) {
                        VideoScrollBar.this.nowPlayTime.setText(VideoScrollBar.this.ShowTime(VideoScrollBar.this.getVideoObject().videoView.getCurrentPosition()));
                        VideoScrollBar.this.allTime.setText(VideoScrollBar.this.ShowTime(VideoScrollBar.this.getVideoObject().videoView.getDuration()));
                        }
                }

            }
        };

        /**
         * Cancels pending updates before the bar is removed; only the new layout also drops its
         * child views.
         */
        public void release() {
            SeekBarHandler.removeCallbacks(SeekBarUpdater);
            SeekBarHandler.removeMessages(0);
            if (Config.newVideoController) {
                removeAllViews();
            }
        }

        /**
         * 調整元件大小、位置
         *
         * @param width
         * @param height
         * @param x
         * @param y
         */
        public void reScale(int width, int height, int x, int y) {

            if (Config.newVideoController) {

                SetSize(ScrollBarParam, width, height);
                SetMargin(ScrollBarParam, x, y);

                seekBarWidth = width - (gap * 3 + TimeTextWidth * 2 + fullScreenSize);
                SetSize(seekBarParam, seekBarWidth, height);

                SetMargin(seekBarParam, TimeTextWidth + gap, 0);
                SetMargin(allTimeParam, TimeTextWidth + gap + seekBarWidth + gap, 0);
                SetMargin(btnFullScreenParams, TimeTextWidth + gap + seekBarWidth + gap + TimeTextWidth + gap, 0);
            } else {
                unitWidth = width / 3;
                ButtonWidth = height;
                ButtonHeight = height;
                SetSize(ScrollBarParam, width, height);
                SetMargin(ScrollBarParam, x, y);
            }
            invalidate();
        }

        private void SetSize(RelativeLayout.LayoutParams p, int w, int h) {
            p.width = w;
            p.height = h;
        }

        private void SetMargin(RelativeLayout.LayoutParams p, int LeftMargin, int TopMargin) {
            p.leftMargin = LeftMargin;
            p.topMargin = TopMargin;
        }

        /**
         * Millisecond 轉換為 String, ex:00:00
         *
         * @param Msec Millisecond
         * @return String(mm:ss)
         */
        public String ShowTime(int Msec) {
            int Seconds = Msec / 1000;
            int mi, se;
            se = Seconds % 60;
            mi = Seconds / 60;
            mi = mi % 60;
            return String.format("%02d:%02d", mi, se);
        }

        /**
         * 啟動 seekBar &#160; timer
         */

        public void upDateSeekBar() {
            // Sets the polling flag and posts the first message; each handled message schedules
            // the next one.
            try {
                SeekBarHandler.start();
            } catch (Exception ex) {
                DebugMessage.errorLog(DEV, "SeekBarHandler.upDateSeekBar", "Exception = " + ex.toString());
            }
        }

        /**
         * 停止 seekBar &#160; timer
         */

        public void stopSeekBar() {
            // Clears the flag, so the next message does nothing and the polling chain ends.
            SeekBarHandler.stop();
        }

        /**
         * 設定指定時間
         *
         * @param Msec Millisecond
         */

        public void playAtTime(int Msec) {
            // Failures, including a null videoView, end in the empty catch and are ignored.
            DebugMessage.informationLog(DEV, "SeekBarHandler.playAtTime", "video jump to msec=" + Msec);
            try {
                videoView.seekTo(Msec);
            } catch (Exception e) {

            }
        }

        /**
         * 取得VideoObject
         *
         * @return VideoObject
         */
        final VideoObjectV2 getVideoObject() {
            return VideoObjectV2.this;
        }

        /**
         * Self-rescheduling progress poller: while updating, each message reads the player,
         * refreshes the UI when the percentage changes and posts the next message 300 ms later.
         */
        class seekBarHandler extends Handler {
            private boolean updateing = false;
            int preProgress = -1;

            public void start() {
                updateing = true;
                this.sendEmptyMessage(0);
            }

            public void stop() {
                updateing = false;
            }

            /* (non-Javadoc)
             * @see android.os.Handler#handleMessage(android.os.Message)
			 */
            @Override
            public void handleMessage(Message msg) {
                int progress;


                if (updateing) {
                    try {
                        if (videoView != null) {
                            // The +1 shifts the integer percentage: 47,500 of 95,000 ms gives 50 +
                            // 1 = 51; a zero duration throws, ends in the catch and stops the
                            // chain.
                            progress = videoView.getCurrentPosition() * 100 / videoView.getDuration() + 1;

                            // preProgress skips repeated UI updates when the value has not changed
                            // since the last poll.
                            if (progress != preProgress) {
                                DebugMessage.informationLog(DEV, "SeekBarHandler.handleMessage", "seekBar setProgress " + progress);
                                seekBar.setProgress(progress);
                                nowPlayTime.setText(ShowTime(videoView.getCurrentPosition()));
                                allTime.setText(ShowTime(videoView.getDuration()));
                                preProgress = progress;
                            }
                            // Rescheduling stops only when progress equals exactly 100, that is
                            // when the integer percentage is 99 (94,100 of 95,000 ms gives 99 +
                            // 1); a null player also ends the chain.
                            if (progress != 100)
                                sendEmptyMessageDelayed(0, 300);
                        }
                    } catch (Exception ex) {

                    }
                }


            }
        }

    }

    @Override
    public void sendBookSyncMessage(String aMsg) {
        if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
            if (introductionViewVer3 != null) {
                DebugMessage.informationLog(DEV, "sendBookSyncMessage", "introductionViewVer3 " + identifier + ":" + aMsg);
                introductionViewVer3.sendBookSyncMessage(identifier + ":" + aMsg);
            } else {
                DebugMessage.informationLog(DEV, "sendBookSyncMessage", "screenSynchronousEnable " + page + "," + identifier + "," + aMsg);
                Main.controller.sendBookSyncMessage(page + "," + identifier + "," + aMsg);
            }
        }
    }

    /**
     * Creates the shared uploader on first use and records the duration, position and current
     * slice under "Videos" plus the status; it reads videoView without a null check.
     */
    private void upLoadTinCanRecode(String videoStatus) {
        if (Config.TinCanRecode) {
            if (Main.controller.tinCanUpLoader == null) {
                Main.controller.tinCanUpLoader = new TinCanUpLoader(activity);
            }
            int TotalPlayTime = videoView.getDuration();
            int PlayPosition = videoView.getCurrentPosition();

            VideoJsonObject videoJsonObject = new VideoJsonObject(videoStatus, TotalPlayTime, PlayPosition, Main.controller.CurrentSlice);
            Main.controller.tinCanUpLoader.upLoadRecode("Videos" + videoStatus, videoJsonObject);
        }
    }

    @Override
    public void startSync(String aMsg) {
        DebugMessage.informationLog(DEV, "startSync", "params=" + aMsg);
        if (aMsg.indexOf("JUMP") != -1) {
            String sub_content = aMsg.substring(aMsg.lastIndexOf(":") + 1, aMsg.length());
            int time = (int) Double.parseDouble(sub_content);
            scrollBar.playAtTime(time);
        } else if (aMsg.equals("START")) {
            playVideo(1);
        } else if (aMsg.equals("PAUSE")) {
            stopVideo();
        } else if (aMsg.equals("FULLSCREEN_MODE")) {
            Main.controller.videoFullscreenMode = true;
            if (Config.newVideoController) {
                btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videorestoresize.png")));
            }
            fullScreenLevelOne();
        } else if (aMsg.equals("NORMAL_MODE")) {
            Main.controller.videoFullscreenMode = false;
            if (Config.newVideoController) {
                btnFullScreen.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videofullscreen.png")));
            }
            origin();
        }
    }

    @Override
    public boolean isPowerCam() {
        if (PowerCamMode.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defaults to 0 when LayerIndex is absent; a non-integer value makes Integer.parseInt throw.
     */
    @Override
    public int getLayerIndex() {
        if (attributeDictionary.containsKey("LayerIndex")) {
            return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
        }
        return 0;
    }

    /**
     * Saves position and play state, then destroys the player and stops the hide thread; with no
     * player it records that, so resumeState does nothing.
     */
    public void keepState() {
        if (videoView != null) {
            hasVideoView = true;
            if (videoView.isPlaying()) {
                videoView.pause();
                keepPosition = videoView.getCurrentPosition();
                keepIsPlaying = true;
            } else {
                keepPosition = videoView.getCurrentPosition();
                keepIsPlaying = false;
            }
            videoView.stopPlayback();
            removeView(videoView);
            videoView = null;
            if (hideBarThread != null) {
                hideBarThread.suspendThread();
                hideBarThread.interrupt();
                hideBarThread = null;
                mHandler.removeCallbacks(hideBarThread);
            }
        } else {
            hasVideoView = false;
        }
    }

    /**
     * Rebuilds the player, restores the kept position and play state, then raises the bar and
     * centre button, which the newly added video view would otherwise cover.
     */
    public void resumeState() {
        if (hasVideoView) {
            initialVideoView();
            if (keepIsPlaying) {
                videoView.seekTo(keepPosition);
                setVideoFirstFrame(false);
                videoView.start();
            } else {
                videoView.seekTo(keepPosition);
            }
            if (scrollBar != null) {
                scrollBar.bringToFront();
            }
            if (centerButton != null) {
                centerButton.bringToFront();
            }
        }


    }

    /**
     * Starts the auto-hide thread if needed, stamps the touch time, records the action for TinCan
     * before toggling, and shows the icon for the new state.
     */
    public OnClickListener centerButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Config.newVideoController) {
                if (hideBarThread == null) {
                    hideBarThread = new HideBarThread();
                    hideBarThread.start();
                }
            }
            finalTouchTime = System.nanoTime();
            if (videoView != null && videoView.isPlaying()) {
                upLoadTinCanRecode("Pause");
                stopVideo();
                centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
            } else {
                upLoadTinCanRecode("Play");
                startVideo();
                centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
            }
        }
    };
    /**
     * Closing tears the object down only in windowed mode with a live player; finishCloseHandler
     * and CloseHandler are notified whenever they are set, and the full-screen container is hidden
     * when finishCloseHandler exists.
     */
    public OnClickListener videoCloseBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoView != null) {
                if (videoFullScreenMode == GlobalSetting.VideoFullScreenMode.origin) {
                    if (backgroundLayout != null) {
                        backgroundLayout.setVisibility(View.GONE);
                    }
                    if (VideoObjectListV2 != null) {
                        VideoObjectListV2.remove(this);
                    }
                    videoView.setVisibility(View.GONE);
                    videoObjectV2.setVisibility(View.GONE);

                    videoObjectV2.stopVideo();
                    videoObjectV2.release();
                    Main.controller.resumeAllMusic();

                    if (VideoObjectListV2 != null) {
                        VideoObjectListV2.remove(videoObjectV2);
                    }
                }
            }
            if (finishCloseHandler != null) {
                Main.controller.fullScreenView.setVisibility(View.GONE);
                finishCloseHandler.sendEmptyMessage(0);
            }
            if (CloseHandler != null) {
                CloseHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Message codes for mHandler, used by HideBarThread and the click handlers.
     */
    public final int msg_Visible = 1;
    public final int msg_InVisible = 0;
    /**
     * Applies control visibility on the handler's thread. Both cases set the centre icon from the
     * player's real state, and hiding also disables the button.
     */
    public Handler mHandler = new Handler() {
        String functionName = "mHandler";

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msg_Visible:
                    DebugMessage.informationLog(DEV, functionName, "msg_Visible");
                    {
                        isBarShowing = true;
                        if (scrollBar != null) {
                            scrollBar.setVisibility(View.VISIBLE);
                            scrollBar.bringToFront();
                        }
                        if (centerButton != null) {
                            centerButton.setVisibility(View.VISIBLE);
                            centerButton.setEnabled(true);
                            centerButton.bringToFront();
                            if (videoView != null && videoView.isPlaying()) {
                                centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
                            } else {
                                centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
                            }

                        }
                    }
                    break;
                case msg_InVisible:
                    DebugMessage.informationLog(DEV, functionName, "msg_InVisible");
                    {
                        isBarShowing = false;
                        if (scrollBar != null) {
                            scrollBar.setVisibility(View.INVISIBLE);
                        }
                        if (centerButton != null) {
                            centerButton.setVisibility(View.INVISIBLE);
                            centerButton.setEnabled(false);
                            if (videoView != null && videoView.isPlaying()) {
                                centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostop.png")));
                            } else {
                                centerButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("videostart.png")));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Background loop that waits while suspended, otherwise sleeps 500 ms and then posts a hide
     * once the bar is showing and 500 ms have passed since finalTouchTime, so controls disappear
     * 500 to about 1000 ms after the last touch.
     */
    class HideBarThread extends Thread {

        public boolean threadSuspend;

        @Override
        public void run() {
            DebugMessage.informationLog(DEV, "HideBarThread", "start HideBarThread");
            while (true) {
                synchronized (this) {
                    while (threadSuspend) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt while waiting or sleeping ends the thread, which is how
                            // release and keepState stop it after suspending it.
                            return;
                        }
                    }
                }
                try {
                    Thread.sleep(500);
                    // nanoTime difference divided by 1,000,000 gives milliseconds.
                    if (isBarShowing && ((System.nanoTime() - finalTouchTime) / 1000000) >= 500) {
                        mHandler.sendEmptyMessage(msg_InVisible);
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    DebugMessage.errorLog(DEV, "HideBarThread", "Exception e=" + e.toString());
                }
            }
        }

        public void suspendThread() {
            threadSuspend = true;
        }

        /**
         * Clears the flag and wakes a thread parked in wait(); both happen under the same lock the
         * loop waits on.
         */
        public void resumeThread() {
            synchronized (this) {
                threadSuspend = false;
                notify();
            }
        }
    }

    /**
     * VideoView that ignores the parent's measure specs and reports exactly the size set through
     * setSize, so the player fills its box; before setSize it measures 0 by 0.
     */
    public class ScaleVideoView extends VideoView {
        private int Width, Height;

        public ScaleVideoView(Context context) {
            super(context);
        }

        public void setSize(int w, int h) {
            Width = w;
            Height = h;
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(Width, Height);
        }

    }

}
