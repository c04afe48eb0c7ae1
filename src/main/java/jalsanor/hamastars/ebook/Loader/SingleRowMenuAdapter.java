/*
 * Builds the page-thumbnail gallery views. For each slice index, getView asks getBitMap for the
 * slice's Base64 image from the thumbnail map and scales it to a size set by the constructors from
 * device DPI and screen size, optionally fitted to the board's aspect ratio. It then wraps the
 * image in a RelativeLayout with a page-number label. When note hints are enabled it also adds a
 * note marker plus hidden-page and bookmark icons, and caches each built view in thumbnailView by
 * position so later calls for that position return it. release drops both maps.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class SingleRowMenuAdapter extends BaseAdapter {
	
	final String DEV = "GalleryImageAdapter";
	
	private Context activity;
	/**
	 * Maps a slice's thumbnail name to Base64-encoded image data; getBitMap looks keys up with
	 * GeneralProcedureSlice.getSliceThumbnail.
	 */
	public HashMap<String,String> thumbnail;
	/**
	 * Cache of built item views keyed by the position as a string; only the second constructor
	 * sets it, and in random-question leader-exam mode getView returns views from it alone.
	 */
	public HashMap<String,View> thumbnailView;

	/**
	 * Defaults only; both constructors replace height, width and gap with DPI-scaled values.
	 */
	private int height = 138;
	public int width = 184;
	public int gap = 25;
	/**
	 * Multiplier applied to the fixed pixel sizes of icons, margins and the plain label in
	 * getView.
	 */
	private float scaleRatio = 1;
	
	
	public SingleRowMenuAdapter(Context A,HashMap<String,String> thumbnail){
		activity = A;
		this.thumbnail = thumbnail;
		
		// Base size times scaledRatioByDpi divided by 10 times getDeviceSize, truncated by the int
		// cast; e.g. a ratio of 10 and device size 1 give 138.
		height = (int)(CheckDeviceLayout.scaledRatioByDpi() * 138 / 10 * CheckDeviceLayout.getDeviceSize(activity));
		width = (int)(CheckDeviceLayout.scaledRatioByDpi() * 184 / 10 * CheckDeviceLayout.getDeviceSize(activity));
		gap = (int)(CheckDeviceLayout.scaledRatioByDpi() * 25 / 10 * CheckDeviceLayout.getDeviceSize(activity));
		
		// fit the thumbnail to the board's aspect ratio, keeping even dimensions
		if(Config.thumbnailProportional){
			// The smaller of the two ratios keeps the board's shape inside the base box; e.g. a
			// 138x184 box and a 768x1024 board give scale 0.13477, width 103 made even as 102,
			// height 138.
			double scale = Math.min((double)height / (double)Main.motherBoardHeight,(double)width / (double)Main.motherBoardWidth);
			width = (int)(Main.motherBoardWidth * scale);
			width = (width % 2 == 1) ? width -1 : width; 
			height = (int)(Main.motherBoardHeight * scale);
			height = (height % 2 == 1) ? height -1 : height; 
		}
	}
	/**
	 * Same sizing as the other constructor with a larger 210x280 base box, and it also keeps the
	 * view cache that the note-hint and leader-exam paths use.
	 */
	public SingleRowMenuAdapter(Context A,HashMap<String,String> thumbnail,HashMap<String,View> thumbnailView){
		activity = A;
		this.thumbnail = thumbnail;
		this.thumbnailView = thumbnailView;
		
		height = (int)(CheckDeviceLayout.scaledRatioByDpi() * 210 / 10 * CheckDeviceLayout.getDeviceSize(activity));
		width = (int)(CheckDeviceLayout.scaledRatioByDpi() * 280 / 10 * CheckDeviceLayout.getDeviceSize(activity));
		gap = (int)(CheckDeviceLayout.scaledRatioByDpi() * 25 / 10 * CheckDeviceLayout.getDeviceSize(activity));
		
		// fit the thumbnail to the board's aspect ratio, keeping even dimensions
		if(Config.thumbnailProportional){
			double scale = Math.min((double)height / (double)Main.motherBoardHeight,(double)width / (double)Main.motherBoardWidth);
			width = (int)(Main.motherBoardWidth * scale);
			width = (width % 2 == 1) ? width -1 : width; 
			height = (int)(Main.motherBoardHeight * scale);
			height = (height % 2 == 1) ? height -1 : height; 
		}
		
	}
	
	@Override
	public int getCount() {
		try{
			// Any exception, such as a missing controller, yields an empty gallery instead of
			// failing the adapter.
			return Main.controller.SliceCount;
		}catch(Exception E){
			return 0;
		}
		
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(GlobalSetting.isRandomQuestion && Config.isLeaderExam){
			
			// No view is built here; the view must already be cached under this position's string.
			return thumbnailView.get(String.valueOf(position));
			
		}else{
		
			if (Config.notesGalleryHintEnable) {
	
				// A cached view is reused as-is, so its overlays reflect the state when it was
				// first built.
				if(thumbnailView != null && thumbnailView.containsKey(String.valueOf(position))) {
					return thumbnailView.get(String.valueOf(position));
				}

				// This local ImageView shadows the thumbnail map field within this branch.
				ImageView thumbnail = new ImageView(activity);
				// getBitMap may return null, in which case the ImageView simply shows no image.
				Bitmap bm = getBitMap(position,width,height);			
	
				thumbnail.setImageBitmap(bm);

				// The id only serves as the anchor for the ALIGN_RIGHT rules on the note marker
				// and icon row below.
				thumbnail.setId((int) (Math.random()*1000));
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width, height);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				thumbnail.setLayoutParams(relativeLayoutParams);
				thumbnail.setScaleType(ScaleType.FIT_CENTER);
				
				RelativeLayout mainview = new RelativeLayout(activity);
				mainview.addView(thumbnail);	
				
				// Horizontal padding on both sides spaces neighbouring thumbnails apart by twice
				// the gap.
				mainview.setPadding(gap, 0, gap, 0);
				
				try{
					// save loaded slices and collect their user-created notes by slice index
					HashMap<String, List<HashMap<String, Object>>> hashtable = new HashMap<String, List<HashMap<String,Object>>>();
					// Each call saves every loaded slice and rebuilds localSaveHashtable from
					// scratch, keyed by slice index, so the marker below reflects the current
					// notes.
					for(GeneralProcedureSlice gps : Main.controller.ProcedureSliceList){
						if(gps.isLoaded) gps.save();
						if(gps.getUserCreateObjectDictionaryArray() != null) hashtable.put(gps.sliceIndex+"", gps.getUserCreateObjectDictionaryArray());
					}
					Main.controller.localSaveHashtable = hashtable;
					
					if(Main.controller.localSaveHashtable.containsKey(String.valueOf(position))){
						int noteCount = 0;
						List<HashMap<String, Object>> notesList = Main.controller.localSaveHashtable.get(String.valueOf(position));
						if(notesList != null) noteCount = notesList.size();
						// The marker appears only when the page has at least one note.
						if(noteCount > 0){
							
							ImageView notesImage = new ImageView(activity);
							notesImage.setTag("NotesHint");
							notesImage.setId((int) (Math.random()*1111));
							// A 36x32 box at the thumbnail's right edge; on tablets at XHIGH
							// density or above both the box and the bitmap are doubled.
							RelativeLayout.LayoutParams relL = new RelativeLayout.LayoutParams(36, 32);
							relL.addRule(RelativeLayout.ALIGN_RIGHT, thumbnail.getId());
							relL.rightMargin = 2;
							if(Config.platForm == PlatForm.Tablet && Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH){
								relL.width = 72;
								relL.height = 64;
								relL.rightMargin = 4;
								Bitmap bitmap = LoadAssetsImage.loadBitmap("gallerynote.png");	
								Bitmap tempBm = BitmapOperation.createScaledBitmap(bitmap, bitmap.getWidth()*2, bitmap.getHeight()*2, true);
								notesImage.setBackgroundDrawable(new BitmapDrawable(tempBm));
							}else{
								Bitmap bitmap = LoadAssetsImage.loadBitmap("gallerynote.png");	
								notesImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
							mainview.addView(notesImage,relL);
						}
					}
				}catch(Exception e){
					// A failure here is only logged, and the view is still returned without the
					// note marker.
					Log.e(DEV, e.toString());
				}
				
				// Horizontal row of status icons aligned to the thumbnail's right edge, 10 units
				// below the top.
				LinearLayout lin = new LinearLayout(activity);
				
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				rl.addRule(RelativeLayout.ALIGN_RIGHT, thumbnail.getId());
				rl.topMargin = (int) (10 *scaleRatio);
				mainview.addView(lin,rl);
				
				// Square icon side; with scaleRatio 1 it is 110 pixels.
				int icon_size = (int) (110*scaleRatio);
				
				// The hidden-page icon needs both the hide-page button to exist and the page to be
				// marked hidden.
				if(Main.controller.buttonController.hidePageButton != null && Main.bookSettingController.isHiddenPage(position)) {
					ImageView hideIcon = new ImageView(activity);
					
					LinearLayout.LayoutParams linLP = new LinearLayout.LayoutParams(icon_size,icon_size);
					linLP.rightMargin = (int) (5 * scaleRatio);
					
					Bitmap bitmap = LoadAssetsImage.loadBitmap("hiddenPageMark.png");	
					hideIcon.setImageBitmap(bitmap);
					hideIcon.setScaleType(ScaleType.FIT_CENTER);
					lin.addView(hideIcon, linLP);
				}
				
				if(Main.controller.buttonController.bookmarkImageButton != null && Main.bookSettingController.isBookMarkPageExist(position)) {
					ImageView bookmarkIcon = new ImageView(activity);
					
					LinearLayout.LayoutParams linLP = new LinearLayout.LayoutParams(icon_size,icon_size);
					linLP.rightMargin = (int) (5 * scaleRatio);
					
					Bitmap bitmap = LoadAssetsImage.loadBitmap("bookmarklittle.png");	
					bookmarkIcon.setImageBitmap(bitmap);
					bookmarkIcon.setScaleType(ScaleType.FIT_CENTER);
					lin.addView(bookmarkIcon, linLP);
				}
	
				TextView label = new TextView(activity); 
				label.setText(String.valueOf(position + 1));
				
				label.setTextSize(CheckDeviceLayout.scaledRatioOfText(activity, 20));
				label.setTextColor(Color.BLACK);
				label.setPadding(gap, 0, gap, 0);
				label.setGravity(Gravity.CENTER);
				label.setTypeface(null, Typeface.BOLD);
	
				// Label height is 45 scaled units and its top sits 50 units above the thumbnail's
				// bottom, so the number overlays the lower edge of the image.
				RelativeLayout.LayoutParams paramsLabel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(CheckDeviceLayout.scaledRatioByDpi() * 45 / 10  * CheckDeviceLayout.getDeviceSize(activity)) );			
				paramsLabel.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramsLabel.leftMargin = 0;
				paramsLabel.topMargin = height -(int)(CheckDeviceLayout.scaledRatioByDpi() * 50 / 10  * CheckDeviceLayout.getDeviceSize(activity)) ;
				
				label.setLayoutParams(paramsLabel);
				
				mainview.addView(label);
				
				// The tag carries the zero-based position, while the label shows position plus
				// one.
				mainview.setTag(Integer.valueOf(position));
				// Caching here makes the next getView for this position return this exact view.
				if(thumbnailView != null) thumbnailView.put(String.valueOf(position), mainview);
	
				return mainview;
			}else{
				
				// Plain mode builds a fresh view on every call, with no caching, overlays or
				// saving.
				ImageView thumbnail = new ImageView(activity);
				
				thumbnail.setImageBitmap(getBitMap(position,width,height));
				
				thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	     		
	    		RelativeLayout mainview = new RelativeLayout(activity);
	    		mainview.addView(thumbnail);
	    		TextView label = new TextView(activity);
	    		label.setText(String.valueOf(position + 1));
	    		
	    		label.setTextSize(18);
	    		label.setTextColor(Color.BLACK);
	    		label.setGravity(Gravity.CENTER);
	    		label.setTypeface(null, Typeface.BOLD);
	    		
	    		RelativeLayout.LayoutParams paramsLabel = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(30*scaleRatio));			
	    		paramsLabel.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    		paramsLabel.topMargin = height - (int)(34*scaleRatio);
	    		label.setLayoutParams(paramsLabel);
	    		
	    		mainview.addView(label);
	    		
				return mainview;
			}
		}
		
	}

	/**
	 * Returns null when the controller, slice list, thumbnail key or map is missing, or when the
	 * bytes do not decode; otherwise returns the bitmap scaled to width by height without
	 * filtering.
	 */
	public Bitmap getBitMap(int index,int width,int height){
    	Log.d(DEV, "getBitMap");
		if(Main.controller != null && Main.controller.ProcedureSliceList != null) {
			GeneralProcedureSlice slice = Main.controller.ProcedureSliceList.get(index);
	    	
	    	String key = slice.getSliceThumbnail();
	
			if(key != null && thumbnail != null) {
				Log.d(DEV, "SliceThumbnail="+key);
				if(thumbnail.containsKey(key)) {
					// thumbnails are stored as Base64-encoded image data
					byte[] ost = Base64.decode(thumbnail.get(key),Base64.DEFAULT);
					
					Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(ost));
					if(bm == null) return null;
					Log.d("ThumbNail", "getBitMap by bm ");
					return Bitmap.createScaledBitmap(bm, width, height, false);
					
				} else {
					Log.d(DEV, "thumbnail has no "+key);
					// Logs every available key so a mismatched thumbnail name can be spotted.
					for(Iterator<String> iter = thumbnail.keySet().iterator(); iter.hasNext();) {
						String aKey = iter.next();
						Log.d(DEV, "thumbnail : "+aKey);
					}
					return null;
				}
			}
		}
		return null;
    }
	
	/**
	 * Afterwards getBitMap finds no map and returns null, and the note-hint path no longer caches
	 * views.
	 */
	public void release(){
		thumbnail = null;
		thumbnailView = null;
	}

}
