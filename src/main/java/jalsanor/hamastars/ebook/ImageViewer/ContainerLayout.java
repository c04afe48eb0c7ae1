/*
 * Builds one gallery page that stacks a zoomable ScaleImage, a rounded horizontal progress bar
 * near the bottom, a hidden VideoView with a MediaController, a hidden centred play button and a
 * spinner dialog. setVideoUrl stores the URL and turns off image scaling. The play button becomes
 * visible only through stopVideo, once a URL is set, or when starting playback throws. A click
 * shows the spinner and starts the video. The prepared listener and the error listener both
 * dismiss the spinner, and the error path also calls stopVideo and shows a toast with the two
 * error codes.
 */
package jalsanor.hamastars.ebook.ImageViewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class ContainerLayout extends RelativeLayout {
	private Context _context = null;
	public ScaleImage imageView = null;
	public ProgressBar progressBar = null;
	public ProgressDialog waitingCircle = null;
	public RelativeLayout playButton = null;
	public VideoView player = null;
	/**
	 * An empty string means the page has no video, and stopVideo relies on that to decide whether
	 * to reveal the play button.
	 */
	private String videoUrl = "";

	public ContainerLayout(Context context, GalleryViewPager pager) {
		super(context);
		_context = context;
		imageView = new ScaleImage(context);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.SetViewPager(pager);
		addView(imageView);
		// Create a shape with rounded corners
		float r = 5;
		// Eight radii are x/y pairs for the four corners, each 5 px, and the null inner shapes
		// give a solid rounded rectangle.
		RoundRectShape rr = new RoundRectShape(new float[] { r, r, r, r, r, r, r, r}, null, null);
		// Create the ProgressBar's background shape
		ShapeDrawable progressBarBackground = new ShapeDrawable(rr);
		progressBarBackground.getPaint().setColor(Color.WHITE);
		// Create the ProgressBar's progress shape
		RoundRectShape rr2 = new RoundRectShape(new float[] { r, r, r, r, r, r, r, r}, null, null);
		ShapeDrawable progressBarTop = new ShapeDrawable(rr2);
		progressBarTop.getPaint().setColor(Color.BLUE);
		
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

		// Gravity.LEFT with HORIZONTAL clipping reveals the blue shape from the left by level, so
		// progress 40 of max 100 shows the left 40% over the white background.
		progressBar.setProgressDrawable(new ClipDrawable(progressBarTop, Gravity.LEFT, ClipDrawable.HORIZONTAL));
		progressBar.setBackground(progressBarBackground);
		progressBar.setMax(100);

		// The bar is 80% of the screen width and 10 scaled units high, with its top at 80% of the
		// screen height; a 1000x1600 screen gives an 800 px bar with an 1280 px top margin.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (Config.ScreenWidth*0.8), (int)(10*CheckDeviceLayout.scaledRatioByDpi()));
		params2.topMargin = (int) (Config.ScreenHeight*0.8);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(progressBar, params2);
		
		final MediaController mc = new MediaController(context);
		player = new VideoView(context);
		mc.setAnchorView(player);
		mc.setMediaPlayer(player);
		player.setMediaController(mc);
		
		RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The MATCH_PARENT params are copied so the CENTER_IN_PARENT rule can be added before the
		// player is attached hidden.
		RelativeLayout.LayoutParams videoParams2 = new RelativeLayout.LayoutParams(
				videoParams);
		videoParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(player, videoParams2);
		player.setVisibility(View.GONE);
		
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// a completion listener.
				mp.reset();
				stopVideo();
				waitingCircle.dismiss();
				Toast.makeText(_context, 
								Utility.getString("cannotPlay", "無法播放")
								+"(" + Integer.toString(what) + ", "
								+ Integer.toString(extra) + ")", 
								Toast.LENGTH_SHORT)
						.show();
				return true;
			}
		});

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				waitingCircle.dismiss();
			}
		});
		
		// The button is a fifth of the shorter screen side, so 1080x1920 gives a 216 px square.
		int buttonSize = Math.min(Config.ScreenWidth, Config.ScreenHeight) / 5;
		
		this.playButton = new RelativeLayout(context);
		
		playButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("videostart.png")));
		
		RelativeLayout.LayoutParams videoStartParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		RelativeLayout.LayoutParams videoStartParams2 = new RelativeLayout.LayoutParams(
				videoStartParams);
		videoStartParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(playButton, videoStartParams2);
		playButton.setVisibility(View.GONE);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitingCircle.show();
				playButton.setVisibility(View.GONE);
				player.setVisibility(View.VISIBLE);
				player.setVideoURI(Uri.parse(videoUrl));
				
				
				// If start throws, the button comes back and the spinner is dismissed so the page
				// is not left blocked.
				try {
					player.start();
				}
				catch (Exception e) {
					playButton.setVisibility(View.VISIBLE);
					waitingCircle.dismiss();
				}
				
			}
		});
		// The dialog is created last, but the listeners above only read it when they fire, which
		// is after construction.
		waitingCircle = new ProgressDialog(context);
		waitingCircle.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingCircle.setMessage(Utility.getString(
				"loadingpleasewait", "載入中..."));
	}

	/**
	 * stopPlayback runs only while playing; the player is always hidden, and the button returns
	 * only when a URL exists.
	 */
	public void stopVideo() {
		if (player.isPlaying()) {
			player.stopPlayback();
		}
		if (!this.videoUrl.equals("")) {
			playButton.setVisibility(View.VISIBLE);
		}
		player.setVisibility(View.GONE);
	}

	/**
	 * Only stores the URL and disables zoom; the play button stays hidden until stopVideo runs.
	 */
	public void setVideoUrl(String url) {
		videoUrl = url;
		imageView.setIsScaledEnabled(false);
	}
}
