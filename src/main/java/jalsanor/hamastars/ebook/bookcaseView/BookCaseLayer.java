/*
 * Draws one shelf row of a bookcase. A left edge, a stretched body and a right edge are painted
 * under the child tiles, and book or category tiles sit in evenly spaced slots along the bottom of
 * the row. initial must run before any tile is created, because getLayoutParam and getSlotWidth
 * read the layoutParams, max and ratio it stores. createLink builds a book tile: a cover ImageView
 * inside a RelativeLayout, plus optional download progress, a pause/resume button and a format
 * badge. It then hands an ImgObjPackage to CommonThread.ChildHandler so the cover is loaded off
 * this call. The download listeners find their MyDownloadThread through the button's tag. Book
 * tiles carry their BookXmlData as a tag, and category tiles carry their CategoryXmlData.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader.MyDownloadThread;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase.CategoryXmlData;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase.ImgObjPackage;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * setParentFliperBookCase must be called before a category tile is tapped or an edit badge is
 * built, since intoCategory and the edit-badge path in createLink use parentFliperBookCase without
 * a null check.
 */
public class BookCaseLayer extends RelativeLayout{
	private RelativeLayout.LayoutParams layoutParams;
	String DEV="BookCaseLayer";
	private int width,height,max;
	private Drawable LayerLeft,LayerCenter,LayerRight;
	private double ratio;
	private FliperBookCase parentFliperBookCase;
	/**
	 * Starts at 35 and is replaced by the pixel width of the left-edge image when a background is
	 * loaded. Multiplied by ratio, it gives the on-screen width of each side strip.
	 */
	private int layerSideWidth=35;
	
	/**
	 * Read once from FliperBookCase.bookCache when the layer is constructed. Portrait tiles are
	 * linkWidth by linkHeight, and landscape tiles swap the two.
	 */
	private int linkWidth = FliperBookCase.bookCache.bookWidth;
	private int linkHeight = FliperBookCase.bookCache.bookHeight;
	
	public BookCaseLayer(Context context) {
		super(context);
		this.context=context;
	}
	
	public void setParentFliperBookCase(FliperBookCase parentFliperBookCase) {
		this.parentFliperBookCase=parentFliperBookCase;
	}
	
	/**
	 * Stores the geometry and sizes the view, then tries the styled background from assets. If
	 * that asset is missing, it measures myebag_04.png for the side width, and only when
	 * Config.isEBagCombineEBook is set does it take template drawables 3, 4 and 5. With neither
	 * source, the three layer drawables stay null and dispatchDraw paints only the children.
	 */
	public void initial(int width,int height,int max,double ratio){
		
		// ratio, width and height must be stored before changeBackgroundType runs, because it
		// computes the drawable bounds from them.
		this.ratio=ratio;
		this.max=max;
		this.width=width;
		this.height=height;
		
		layoutParams = new RelativeLayout.LayoutParams(width,height);
		setLayoutParams(layoutParams);
		if(!changeBackgroundType()){
			
			// The bitmap is loaded only to read its width and is recycled straight away.
			Bitmap b=LoadAssetsImage.loadBitmap("myebag_04.png", Bitmap.Config.RGB_565);
			layerSideWidth=b.getWidth();
			b.recycle();
			if(Config.isEBagCombineEBook){
				LayerLeft=getResources().getDrawable(Config.BookCaseTemplateList[3]);
				// Example: a side width of 35 and a ratio of 2 give 70 px strips, so on an 800 px
				// layer the body spans x 70 to 730.
				LayerLeft.setBounds(0, 0, (int)(layerSideWidth*ratio), height);
				LayerCenter=getResources().getDrawable(Config.BookCaseTemplateList[4]);
				LayerCenter.setBounds((int)(layerSideWidth*ratio), 0, width-(int)(layerSideWidth*ratio), height);
				LayerRight=getResources().getDrawable(Config.BookCaseTemplateList[5]);
				LayerRight.setBounds(width-(int)(layerSideWidth*ratio), 0, width, height);
			}
		}
	
	}
	/**
	 * Probes for type1/leftEdge.jpg by opening and closing its asset stream. An IOException means
	 * no styled backgrounds ship with the app, so it returns false and leaves the drawables
	 * untouched. Otherwise it loads the three pieces from bookcaseBg/type<n>/, where n is the
	 * style saved in preferences. It can be called again after that preference changes to restyle
	 * the shelf.
	 */
	public boolean changeBackgroundType(){
		try{
		
			Config.assetManager.open("drawable"+File.separator+"bookcaseBg"+File.separator+"type1"+File.separator+"leftEdge.jpg").close();
		}
		catch(IOException ex){
			return false;
		}
		
		SharedPreferences myPrefs = this.context.getSharedPreferences(
				Config.sharedPreferenceName, Context.MODE_PRIVATE);
		// The default of 1 is the same type folder the probe above checks.
		int type=myPrefs.getInt("bookCaseBackgroundStyle", 1);
		String path="bookcaseBg"+File.separator+"type"+Integer.toString(type)+File.separator;
		Bitmap b=LoadAssetsImage.loadBitmap(path+"leftEdge.jpg");
		LayerLeft=new BitmapDrawable(null,b);
		// The side width comes from the left-edge image only, and the right edge is given the same
		// strip width.
		layerSideWidth=b.getWidth();
		LayerLeft.setBounds(0, 0, (int)(layerSideWidth*ratio), height);
		LayerCenter=new BitmapDrawable(null,LoadAssetsImage.loadBitmap(path+"body.jpg"));
		LayerCenter.setBounds((int)(layerSideWidth*ratio), 0, width-(int)(layerSideWidth*ratio), height);
		LayerRight=new BitmapDrawable(null,LoadAssetsImage.loadBitmap(path+"rightEdge.jpg"));
		LayerRight.setBounds(width-(int)(layerSideWidth*ratio), 0, width, height);
		// Repaints the row so a restyle at run time shows at once.
		this.invalidate();
		return true;
		
	}
	/**
	 * Affects only later calls to getLayoutParam and getSlotWidth, because tiles already placed
	 * keep their margins. max must be positive, since both of those divide by it.
	 */
	public void setMax(int max){
		this.max=max;
	}
	/**
	 * Replaces the layout params with fresh ones, so margins from setPosition go back to zero
	 * until setPosition is called again. The three layer drawables must be non-null here, which
	 * means a background was loaded in initial.
	 */
	public void reSize(int width,int height){
		layoutParams = new RelativeLayout.LayoutParams(width,height);
		setLayoutParams(layoutParams);
		LayerLeft.setBounds(0, 0, (int)(layerSideWidth*ratio), height);
		LayerCenter.setBounds((int)(layerSideWidth*ratio), 0, width-(int)(layerSideWidth*ratio), height);
		LayerRight.setBounds(width-(int)(layerSideWidth*ratio), 0, width, height);
		
	}
	
	/**
	 * The distance between two neighbouring books on this layer: the inner width split into max
	 * places, as getLayoutParam places them.
	 */
	public int getSlotWidth(){
		// Example: width 800, side width 35, ratio 2 and max 5 give (800 - 140) / 5 = 132 px per
		// slot.
		return (layoutParams.width-(int)(2*layerSideWidth*ratio))/max;
	}

	/**
	 * Centres a tile in slot order, counting from 0, inside the body area. Example with eachWidth
	 * 132, a 70 px strip and a portrait linkWidth of 100: leftMargin = 66 - 50 + 70 + 132 * order,
	 * which is 86 for slot 0 and 218 for slot 1.
	 */
	public RelativeLayout.LayoutParams getLayoutParam(int order,BookCoverOrientation cover){
		// Both side strips are taken off so the slots span only the body.
		int totalWidth=layoutParams.width-(int)(2*layerSideWidth*ratio);
		RelativeLayout.LayoutParams temp ;
		int eachWidth=totalWidth/max;
		if(cover == BookCoverOrientation.VERTICAL){
			
			temp = new RelativeLayout.LayoutParams(linkWidth, linkHeight);
			
			temp.leftMargin = eachWidth/2-linkWidth/2+(int)(layerSideWidth*ratio)+eachWidth*order;
			// Lifts tiles an eighth of the layer height above the bottom, for example 40 px on a
			// 320 px layer.
			temp.bottomMargin = (int)(layoutParams.height*0.125);
			temp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
		}
		else{
			
			// A landscape tile swaps its dimensions, so it is centred on linkHeight, its new
			// width.
			temp = new RelativeLayout.LayoutParams(linkHeight, linkWidth);
			
			temp.leftMargin = eachWidth/2-linkHeight/2+(int)(layerSideWidth*ratio)+eachWidth*order;
			temp.bottomMargin = (int)(layoutParams.height*0.125);
			temp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
		}
		return temp;
	}
	
	/**
	 * Changes the shared layoutParams in place, and requestLayout makes the parent apply the new
	 * margins.
	 */
	public void setPosition(int left,int top){
		layoutParams.topMargin=top;
		layoutParams.leftMargin=left;
		this.requestLayout();
	}
	
	public int getTopMargin(){
		return layoutParams.topMargin;
	}
	
	private Context context;
	
	/**
	 * Switches the button to the download icon and to resumeDownload before pausing, so the next
	 * tap resumes. If the tag is not a MyDownloadThread, the failure is only logged and the icon
	 * still toggles.
	 */
	private View.OnClickListener pauseDownload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
			v.setOnClickListener(resumeDownload);
			
			Log.d(DEV, "pauseDownload occur.");
			Thread loseThread = null;
			if(v.getTag() != null && v.getTag() instanceof Thread)
				loseThread = (Thread)v.getTag();
			else
				Log.d(DEV, "get thread failed.");
				
			
			if(loseThread != null && loseThread instanceof MyDownloadThread)
				((MyDownloadThread)loseThread).pause();
			else
				Log.d(DEV, "convert thread to MyDownloadThread failed.");
		}
		
	};
	/**
	 * Shows the cancel icon first. If DownloadQueue reports another book downloading, it puts back
	 * the download icon and this listener and shows a toast instead of calling restart, so this
	 * button never starts a second concurrent download.
	 */
	private View.OnClickListener resumeDownload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888)));
			v.setOnClickListener(pauseDownload);
			
			Log.d(DEV, "resumeDownload occur.");
			Thread loseThread = null;
			if(v.getTag() != null && v.getTag() instanceof Thread)
				loseThread = (Thread)v.getTag();
			else
				Log.d(DEV, "get thread failed.");
				
			
			if(loseThread != null && loseThread instanceof MyDownloadThread){
				if(DownloadQueue.isHaveBookDownloading()){
					v.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888)));
					v.setOnClickListener(resumeDownload);
					// Utility.getString returns the localised text for the key, with the literal
					// as its fallback.
					String other = Utility.getString("otherBookDownloading", "尚有其他電子書下載中");
					Toast.makeText(context, other, 
							Toast.LENGTH_SHORT).show();
				}
				else
					((MyDownloadThread)loseThread).restart();
			}
			else
				Log.d(DEV, "convert thread to MyDownloadThread failed.");
		}
	};
	
	
	/**
	 * Opens a book through the OpenBookOperation singleton, using the BookXmlData tag set in
	 * createLink. A tile whose FilePath is empty is ignored, and a null tag is only logged.
	 */
	public OnClickListener StarBook=new OnClickListener(){

		public void onClick(View v) {
			if(v.getTag()==null)
				Log.e("StarBook", "v.getTag()==null");
			if(v.getTag()!=null&&!((BookXmlData)v.getTag()).FilePath.equals(""))
			{
				jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation.getSelf().startBook(
						context, (BookXmlData)v.getTag());
			}
			
 		}
	};
	/**
	 * The order matters: the category ID goes into GlobalSetting first, so the rebuild, the list
	 * reload and the refresh that follow all read the new category. Views whose tag is not a
	 * CategoryXmlData are only logged.
	 */
	private View.OnClickListener intoCategory = new View.OnClickListener(){
		
		public void onClick(View v) {
			
			if(v != null && v.getTag()!=null && v.getTag() instanceof CategoryXmlData){
				GlobalSetting.latestSelectedBookCaseCategoryID = ((CategoryXmlData)v.getTag()).categoryID;
				parentFliperBookCase.reBuildFliperBookCase();
				parentFliperBookCase.loadBookList();
				parentFliperBookCase.reFreshAllBook();
			}
			else{
				DebugMessage.informationLog(DEV, "intoCategory", "Data Null !!");
			}
			
		}
		
	};

	/**
	 * Brightens a touched view's background while it is held down. It needs a view that has a
	 * background drawable.
	 */
	public OnTouchListener TouchLight=new OnTouchListener(){

	// Colour matrix that adds 50 to red, green and blue and leaves alpha alone. For example, a
	// pixel of (100, 120, 200) becomes (150, 170, 250), with results capped at 255.
	public final float []BT_SELECTED = new float[] {
	    1, 0, 0, 0, 50,

	    0, 1, 0, 0, 50,

	    0, 0, 1, 0, 50,

	    0, 0, 0, 1, 0
	 };

	// Identity matrix that puts the colours back on ACTION_UP.
	public final float []BT_NOT_SELECTED = new float[] {
	    1, 0, 0, 0, 0,

	    0, 1, 0, 0, 0,

	    0, 0, 1, 0, 0,

	    0, 0, 0, 1, 0
	 };

	public boolean onTouch(View v, MotionEvent event) {
	     if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
	        v.setBackgroundDrawable(v.getBackground());
	     }
	     else if (event.getAction() == MotionEvent.ACTION_UP) {
	        v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
	        v.setBackgroundDrawable(v.getBackground());
	     }

	     // Returning false leaves the event unconsumed, so click and long-click handlers on the
	     // same view still fire.
	     return false;
	}

	};

    /**
     * Chosen from the cached cover's aspect ratio. HORIZONTAL makes getLayoutParam swap the tile's
     * width and height.
     */
    private enum BookCoverOrientation {
    	HORIZONTAL, 
    	VERTICAL
    }
	/**
	 * Builds one book tile in slot order and adds it to this layer. isTouch attaches the drag
	 * handler, and longClickable is passed on in the ImgObjPackage. downloadThread drives the
	 * progress bar and pause button, and isOffSet adds the download widgets even when no TEMP
	 * folder exists. The cover bitmap itself is filled in later by the worker that receives the
	 * package.
	 */
	public void createLink(BookXmlData name,int order, boolean isTouch, boolean longClickable, Thread downloadThread, boolean isOffSet) {
    	RelativeLayout.LayoutParams temp;
    	ImageView int_image=new ImageView(context);
    	RelativeLayout rl=new RelativeLayout(context);
    	
    	boolean isAssignBook = false;
		// Marks a book as assigned reading by comparing the last path segment of its FilePath with
		// the last segment of each AssignRead record. The test is a substring one, so an online
		// name of abc_2 matches a local abc.
		if(!Config.isNewtonkids){
        	ArrayList<SellingBookData> queryRs =
        			SellingDataOperator.Books.lookupDataByCategoryType(GlobalSetting.dataOpenHelper, "AssignRead");
        	if(queryRs != null){
        		// lastIndexOf gives -1 when there is no separator, so adding 1 keeps the whole
        		// string.
        		String bookNameTmp = name.FilePath.substring(name.FilePath.lastIndexOf(File.separator) + 1);
		    	for(int ll=0; ll < queryRs.size(); ll++){
		    		SellingBookData data = queryRs.get(ll);
		    		String onlineBookName = data.getFilePath().substring(data.getFilePath().lastIndexOf(File.separator) + 1);
		    		
		    		if(onlineBookName.contains(bookNameTmp)){
		    			isAssignBook = true;
		    			break;
		    		}
		    	}
        	}
		}
    	
    	Bitmap image = FliperBookCase.bookCache.getImage(name);
    	BookCoverOrientation orientation = BookCoverOrientation.VERTICAL;
    	// A square cover counts as HORIZONTAL. With no cached image, the tile stays VERTICAL.
    	if(image != null){
    		
    		orientation = image.getWidth() >= image.getHeight() ?
    				BookCoverOrientation.HORIZONTAL : BookCoverOrientation.VERTICAL;
    	}
    	
    	temp=getLayoutParam(order, orientation);
    	rl.setLayoutParams(temp);
    	int_image.setTag(name);
    	int_image.setId(name.Position);
    	int_image.setOnClickListener(StarBook);
    	int_image.setScaleType(ImageView.ScaleType.FIT_XY);
    	int_image.setBackgroundColor(Color.WHITE);
    	
    	// The tile carries the book too, so code that holds the outer layout can reach its data.
    	rl.setTag(name);
    	
    	if(isTouch)
    	{	
    		int_image.setOnTouchListener(new BookImageDragEventFuntion(rl,context));
    	}
    	
    	rl.addView(int_image);
    	ProgressBar networkProgress = null;
    	ProgressBar onPreHandle = null;
    	ImageView pauseBtn = null;
    	// Download widgets are built only for these two modes. The first branch runs while the
    	// book's Resource/TEMP folder exists and isOffSet is false, and it also flags
    	// name.isDownloading.
    	if(Config.isEBag || Config.eBookHubSynDownload){
    		
    		RelativeLayout.LayoutParams proLayout = null;
    		Log.d(this.DEV, "download thread null is "+(downloadThread == null));
    		if(Config.isCreateTempDirectoryOnDownloading 
    				&& (new File(name.FilePath+"/Resource/TEMP").exists())
    				&& !isOffSet){
    			
    			name.isDownloading = true;
    			// Example with linkHeight 150 and a 100 px tile: the bar is 15 px high with a 7 px
    			// corner, 85 px wide and 7 px from the left. Its top margin is 150 - 22 = 128,
    			// because 15 * 1.5 truncates to 22.
    			int height = linkHeight / 10;
    			int cornerValue = height / 2;
    			proLayout = new RelativeLayout.LayoutParams(
    					temp.width - height,
    					height);
    	    	proLayout.topMargin = temp.height - (int)(height * 1.5);
    	    	proLayout.leftMargin = cornerValue;
    	    	Log.i(DEV, "554 linkHeight:"+linkHeight+" proLayout.topMargin:"+proLayout.topMargin);
    	    			
    	    	
    	    	// Eight radii give an x and a y radius for each of the four corners.
    	    	float []round       = new float[] {cornerValue,cornerValue,
    	    						cornerValue,cornerValue,
    	    						cornerValue,cornerValue,
    	    						cornerValue,cornerValue};
    	    			
    			ShapeDrawable d = new ShapeDrawable(new RoundRectShape(round,null,null));  
    		    d.getPaint().setColor(Color.DKGRAY); 
    		    
    		    ShapeDrawable d2 = new ShapeDrawable(new RoundRectShape(round,null,null));  
    		    d2.getPaint().setColor(Color.YELLOW);
    			
    	    	
    			networkProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    			networkProgress.setLayoutParams(proLayout);
    			networkProgress.setMax(100);
    			networkProgress.setBackgroundDrawable(d);
    			networkProgress.setProgress(0);
    			// The yellow fill is clipped from the left by the progress level, so a progress of
    			// 40 out of 100 reveals the left 40% over the dark grey track.
    			networkProgress.setProgressDrawable(new ClipDrawable(d2, Gravity.LEFT, ClipDrawable.HORIZONTAL));
    			
    			networkProgress.bringToFront();
    			networkProgress.setVisibility(View.VISIBLE);
    			rl.addView(networkProgress);
    			
    			if(orientation == BookCoverOrientation.VERTICAL){
    				
    				// The spinner is a square of side linkWidth / 1.7, for example 58 px for a
    				// width of 100, centred on the tile. The landscape branch swaps the axes
    				// because the tile's dimensions are swapped.
    				int phs = (int)(linkWidth / 1.7);
    				proLayout = new RelativeLayout.LayoutParams(phs,phs);
    		    	proLayout.topMargin = linkHeight / 2 - (phs / 2);
    		    	proLayout.leftMargin = linkWidth / 2 - (phs / 2);
    			}
    			else{
    				int phs = (int)(linkWidth / 1.7);
    				proLayout = new RelativeLayout.LayoutParams(phs,phs);
    		    	proLayout.topMargin = linkWidth / 2 - (phs / 2);
    		    	proLayout.leftMargin = linkHeight / 2 - (phs / 2);
    			}
    			onPreHandle = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
    			onPreHandle.setLayoutParams(proLayout);
    			// The spinner starts hidden only when offset downloads are on and temp directories
    			// are off.
    			onPreHandle.setVisibility(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? View.GONE : View.VISIBLE);

    			pauseBtn = new ImageView(context);
    			
    			// The pause button is 60 * ratio square and sits 40 * ratio from the top. It is
    			// centred on linkWidth, the portrait tile width.
    			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)(60 * ratio), (int)(60 * ratio)); 
    			para.topMargin = (int)(40 * ratio);
    			para.leftMargin = linkWidth / 2 - (int)(30 * ratio);
    			
    			Bitmap pauseImage = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
    			
    			OnClickListener listener = pauseDownload;
    			boolean needShowPause = false;
    			
    			if(downloadThread != null && downloadThread instanceof MyDownloadThread){
    				MyDownloadThread oDT = (MyDownloadThread)downloadThread;
    				// A paused download, or one that has not started while another book downloads,
    				// is shown in the resume state: a download icon and a green fill at its
    				// current share.
    				if(oDT.isPause() ||
    						(oDT.getDownloadOffset() == 0
    						&& DownloadQueue.isHaveBookDownloading())){
    					listener = resumeDownload;
    					pauseImage = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);
    					
    					d2.getPaint().setColor(Color.GREEN); 
    					networkProgress.setProgressDrawable(new ClipDrawable(d2, Gravity.LEFT, ClipDrawable.HORIZONTAL));
    					if(oDT.getTotalSize() == 0)
    						networkProgress.setProgress(0);
    					else
    						networkProgress.setProgress((int) ((long) oDT.getDownloadOffset()*100 / oDT.getTotalSize()));
    				}
    				
    				// A finished download hides the pause button and shows the spinner. Otherwise
    				// the button shows only if offset downloads are enabled globally, temp
    				// directories are off and this thread supports offsets. A thread without
    				// offset support shows the spinner instead.
    				if(oDT.isDownloaded()){
    					needShowPause = false;
    					onPreHandle.setVisibility(View.VISIBLE);
    				}
    				else{
    					needShowPause = 
    							Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading && oDT.isEnableOffsetDownload();
    					if(!oDT.isEnableOffsetDownload())
    						onPreHandle.setVisibility(View.VISIBLE);
    				}    				
    			}
    			
    			pauseBtn.setLayoutParams(para);
    			pauseBtn.setBackgroundDrawable(new BitmapDrawable(pauseImage));
    			pauseBtn.setOnClickListener(listener);
    			// The thread goes in the tag because pauseDownload and resumeDownload are shared
    			// by every tile and find their thread there.
    			pauseBtn.setTag(downloadThread);
    			
    			pauseBtn.setVisibility(needShowPause ? View.VISIBLE : View.GONE);
    			// A long press pauses the thread and asks for confirmation in a dialog that cannot
    			// be dismissed without a choice. "No" restarts the thread. "Yes" refuses with a
    			// toast if the download already finished. Otherwise it finds the queue entry by
    			// comparing URLs case-insensitively and returns if none matches. Then it deletes
    			// the first file in Config.ZipRootDirectoryPath whose name starts with the entry's
    			// book file name, removes the entry and refreshes every book.
    			pauseBtn.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(downloadThread != null && downloadThread instanceof MyDownloadThread)
							((MyDownloadThread)downloadThread).pause();
						AlertDialog.Builder builder=new AlertDialog.Builder(context);
		    			builder.setMessage("取消下載此電子書?");
		    			builder.setCancelable(false);
		    			builder.setPositiveButton("是",new DialogInterface.OnClickListener(){
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(downloadThread != null && downloadThread instanceof MyDownloadThread){
									
									if(((MyDownloadThread)downloadThread).isFinish()){
										Toast.makeText(
												context,
												Utility.getString("eBookDownloadedDeleteLater","電子書下載完成, 請稍後再刪除"),
												Toast.LENGTH_SHORT).show();
										return;
									}
									((MyDownloadThread)downloadThread).pause();
									
									int remIndex = -1;
									for(int zz = 0; zz < DownloadQueue.downloadURLQueue.size(); zz++){
										if(DownloadQueue.downloadURLQueue.get(zz).getUrlPath()
												.equalsIgnoreCase(((MyDownloadThread)downloadThread).getDownloadUrl())){
											remIndex = zz;
											break;
										}
									}
									if(remIndex < 0 || DownloadQueue.downloadURLQueue.size() <= remIndex)
										return;
									if(parentFliperBookCase != null){
										File f = new File(Config.ZipRootDirectoryPath);
										for(File zipF : f.listFiles()){
											if(zipF.getName().startsWith(DownloadQueue.downloadURLQueue.get(remIndex).getBookFileName())){
												zipF.delete();
												break;
											}
										}
										DownloadQueue.downloadURLQueue.remove(remIndex);
										parentFliperBookCase.reFreshAllBook();
									}
								}
							}
		    			
		    			});
		    			builder.setNegativeButton("否", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(downloadThread != null && downloadThread instanceof MyDownloadThread)
									((MyDownloadThread)downloadThread).restart();
							}
		    			});
		    			builder.show();
						return true;
					}
				});
    			rl.addView(onPreHandle);
    			rl.addView(pauseBtn);
    			rl.setBackgroundColor(Color.WHITE);
    		}
    		else if(isOffSet){
    			
    			int height = linkHeight / 10;
    			int cornerValue = height / 2;
    			proLayout = new RelativeLayout.LayoutParams(
    					temp.width - height,
    					height);
    	    	// The same bar geometry as above: a tenth of linkHeight tall, sitting one and a
    	    	// half bar heights above the tile bottom.
    	    	proLayout.topMargin = temp.height - (int)(height * 1.5);
    	    	proLayout.leftMargin = cornerValue;
    	    	Log.i(DEV, "680 linkHeight:"+linkHeight+" proLayout.topMargin:"+proLayout.topMargin);
    	    			
    	    	float []round       = new float[] {cornerValue,cornerValue,
    	    						cornerValue,cornerValue,
    	    						cornerValue,cornerValue,
    	    						cornerValue,cornerValue};
    	    			
    			ShapeDrawable d = new ShapeDrawable(new RoundRectShape(round,null,null));  
    		    d.getPaint().setColor(Color.DKGRAY); 
    		    
    		    ShapeDrawable d2 = new ShapeDrawable(new RoundRectShape(round,null,null));  
    		    d2.getPaint().setColor(Color.YELLOW);
    			
    	    	
    			networkProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
    			networkProgress.setLayoutParams(proLayout);
    			networkProgress.setMax(100);
    			networkProgress.setBackgroundDrawable(d);
    			networkProgress.setProgress(0);
    			networkProgress.setProgressDrawable(new ClipDrawable(d2, Gravity.LEFT, ClipDrawable.HORIZONTAL));
    			
    			networkProgress.bringToFront();
    			networkProgress.setVisibility(View.VISIBLE);
    			rl.addView(networkProgress);
    			
    			if(orientation == BookCoverOrientation.VERTICAL){
    				
    				int phs = (int)(linkWidth / 1.7);
    				proLayout = new RelativeLayout.LayoutParams(phs,phs);
    		    	proLayout.topMargin = linkHeight / 2 - (phs / 2);
    		    	proLayout.leftMargin = linkWidth / 2 - (phs / 2);
    			}
    			else{
    				int phs = (int)(linkWidth / 1.7);
    				proLayout = new RelativeLayout.LayoutParams(phs,phs);
    		    	proLayout.topMargin = linkWidth / 2 - (phs / 2);
    		    	proLayout.leftMargin = linkHeight / 2 - (phs / 2);
    			}
    			onPreHandle = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
    			onPreHandle.setLayoutParams(proLayout);
    			onPreHandle.setVisibility(Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading ? View.GONE : View.VISIBLE);

    			pauseBtn = new ImageView(context);
    			
    			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams((int)(60 * ratio), (int)(60 * ratio)); 
    			para.topMargin = (int)(40 * ratio);
    			para.leftMargin = linkWidth / 2 - (int)(30 * ratio);
    			
    			Bitmap pauseImage = LoadAssetsImage.loadBitmap("book_canceldownload.png", Bitmap.Config.ARGB_8888);
    			
    			OnClickListener listener = pauseDownload;
    			boolean needShowPause = false;
    			
    			if(downloadThread != null && downloadThread instanceof MyDownloadThread){
    				MyDownloadThread oDT = (MyDownloadThread)downloadThread;
    				// The same resume-state test as above, so a queued offset download also shows
    				// the green bar and the download icon.
    				if(oDT.isPause() ||
    						(oDT.getDownloadOffset() == 0
    						&& DownloadQueue.isHaveBookDownloading())){
    					listener = resumeDownload;
    					pauseImage = LoadAssetsImage.loadBitmap("book_download.png", Bitmap.Config.ARGB_8888);
    					
    					d2.getPaint().setColor(Color.GREEN); 
    					networkProgress.setProgressDrawable(new ClipDrawable(d2, Gravity.LEFT, ClipDrawable.HORIZONTAL));
    					if(oDT.getTotalSize() == 0)
    						networkProgress.setProgress(0);
    					else
    						networkProgress.setProgress((int) ((long) oDT.getDownloadOffset()*100 / oDT.getTotalSize()));
    				}
    				
    				if(oDT.isDownloaded()){
    					needShowPause = false;
    					onPreHandle.setVisibility(View.VISIBLE);
    				}
    				else{
    					needShowPause = 
    							Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading && oDT.isEnableOffsetDownload();
    					if(!oDT.isEnableOffsetDownload())
    						onPreHandle.setVisibility(View.VISIBLE);
    				}    				
    			}
    			
    			pauseBtn.setLayoutParams(para);
    			pauseBtn.setBackgroundDrawable(new BitmapDrawable(pauseImage));
    			pauseBtn.setOnClickListener(listener);
    			pauseBtn.setTag(downloadThread);
    			
    			pauseBtn.setVisibility(needShowPause ? View.VISIBLE : View.GONE);
    			// The same cancel-confirmation flow as in the branch above, bound to this tile's
    			// thread.
    			pauseBtn.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(downloadThread != null && downloadThread instanceof MyDownloadThread)
							((MyDownloadThread)downloadThread).pause();
						AlertDialog.Builder builder=new AlertDialog.Builder(context);
		    			builder.setMessage("取消下載此電子書?");
		    			builder.setCancelable(false);
		    			builder.setPositiveButton("是",new DialogInterface.OnClickListener(){
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(downloadThread != null && downloadThread instanceof MyDownloadThread){
									
									if(((MyDownloadThread)downloadThread).isFinish()){
										Toast.makeText(
												context,
												Utility.getString("eBookDownloadedDeleteLater","電子書下載完成, 請稍後再刪除"),
												Toast.LENGTH_SHORT).show();
										return;
									}
									((MyDownloadThread)downloadThread).pause();
									
									int remIndex = -1;
									for(int zz = 0; zz < DownloadQueue.downloadURLQueue.size(); zz++){
										if(DownloadQueue.downloadURLQueue.get(zz).getUrlPath()
												.equalsIgnoreCase(((MyDownloadThread)downloadThread).getDownloadUrl())){
											remIndex = zz;
											break;
										}
									}
									if(remIndex < 0 || DownloadQueue.downloadURLQueue.size() <= remIndex)
										return;
									if(parentFliperBookCase != null){
										File f = new File(Config.ZipRootDirectoryPath);
										for(File zipF : f.listFiles()){
											if(zipF.getName().startsWith(DownloadQueue.downloadURLQueue.get(remIndex).getBookFileName())){
												zipF.delete();
												break;
											}
										}
										DownloadQueue.downloadURLQueue.remove(remIndex);
										parentFliperBookCase.reFreshAllBook();
									}
								}
							}
		    			
		    			});
		    			builder.setNegativeButton("否", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(downloadThread != null && downloadThread instanceof MyDownloadThread)
									((MyDownloadThread)downloadThread).restart();
							}
		    			});
		    			builder.show();
						return true;
					}
				});
    			rl.addView(onPreHandle);
    			rl.addView(pauseBtn);
    			rl.setBackgroundColor(Color.WHITE);
    		}
    	}
    	
    	ImgObjPackage pack = null;
    	// In the download modes, the package also carries the progress bar, the spinner, the pause
    	// button and both listeners, so the worker can update them. Otherwise only the image and
    	// the book are sent.
    	if(Config.isEBag || Config.eBookHubSynDownload){
    		pack = new ImgObjPackage(int_image, name, networkProgress, onPreHandle, "normal", pauseBtn, pauseDownload, resumeDownload);
    	}
    	else
    		pack = new ImgObjPackage(int_image, name);
    	pack.longClickable = longClickable;
    	pack.imageLayout = rl;
    	
    	// ask the worker thread to load the cover image
    	CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(2,pack));
    	
    	// The bookmark badge has a fixed size of 43 by 26 px and is not scaled by ratio. For
    	// example, with linkWidth 100 it sits at left 67 and with linkHeight 150 at top 119.
    	if(Config.isEBagCombineEBook){
    		//如果是某些版本 將書籤在封面上方呈現
    		if(name.IsBookMark==true){//這本書被標籤
    			Log.d("eBagBookMark", "BookCaseLayer: "+name.FilePath+" is mark");
    			ImageView bookMarkImg=new ImageView(context);
    			bookMarkImg.setImageResource(Config.drawableinbookmark);
    			RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(43,26);
    			p.setMargins((linkWidth-43)+10, linkHeight-26-5, -10, 5);
    			rl.addView(bookMarkImg, p);
    		}
    		else{
    			Log.d("eBagBookMark", "BookCaseLayer: "+name.FilePath+" is not mark");
    		}
    	}

    	
    	
        // The epub is expected to be named after the book folder: for .../books/abc it looks for
        // .../books/abc/abc.epub.
        File file = new File(name.FilePath + File.separator +
				name.FilePath.substring(name.FilePath.lastIndexOf('/')+1) + ".epub");
        File html_file = new File(name.FilePath + File.separator + "index.html");
        File dat_file = new File(name.FilePath + File.separator + "index.dat");
        pack.markLayout = new RelativeLayout(context);
        
        // At most one badge is added, chosen in this order: epub, then HTML (index.html without
        // index.dat), then assigned reading. Each badge is a square a third of the tile's shorter
        // side, for example 33 px for a 100 by 150 tile, pinned to the bottom right. For the
        // package name compared here, or when IsGoEzB_BookCase is set, only the edit badge below
        // can appear.
        if(!Config.PackageName.equals("hamastars.ezbook") && !FliperBookCase.IsGoEzB_BookCase){
        	
            if(file.exists()){
        		Bitmap b = LoadAssetsImage.loadBitmap("ePub_flag.png");
        		rl.addView(pack.markLayout);
        		pack.markLayout.setBackgroundDrawable(new BitmapDrawable(b));
        		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
        				Math.min(rl.getLayoutParams().width, rl.getLayoutParams().height) / 3, 
        				Math.min(rl.getLayoutParams().width, rl.getLayoutParams().height) / 3);
        		pack.markLayout.setLayoutParams(para);
        		
        		para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        		para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	}
            else if(html_file.exists() && !dat_file.exists()){
            	Bitmap b = LoadAssetsImage.loadBitmap("html5_flag.png");
        		rl.addView(pack.markLayout);
        		pack.markLayout.setBackgroundDrawable(new BitmapDrawable(b));
        		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
        				Math.min(rl.getLayoutParams().width, rl.getLayoutParams().height) / 3, 
        				Math.min(rl.getLayoutParams().width, rl.getLayoutParams().height) / 3);
        		pack.markLayout.setLayoutParams(para);
        		
        		para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        		para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            else if(isAssignBook){
				Bitmap b = LoadAssetsImage.loadBitmap("teachingCloud"+
		        		File.separator+"assignReadMark.png");
		        		
        		rl.addView(pack.markLayout);
        		pack.markLayout.setBackgroundDrawable(new BitmapDrawable(b));
        		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
        				Math.min(rl.getLayoutParams().width, rl.getLayoutParams().height) / 3, 
        				Math.min(rl.getLayoutParams().width, rl.getLayoutParams().height) / 3);
        		pack.markLayout.setLayoutParams(para);
        		
        		para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        		para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
                   
        }
        else{
        	// The marker file names come from Config.isEditBook and Config.doneEditBook, joined to
        	// the book folder.
        	File editFile=new File(name.FilePath +"/"+ Config.isEditBook);
        	File editDoneFile=new File(name.FilePath +"/"+ Config.doneEditBook);
            if(editFile.exists()){//編輯中 
            	Bitmap b = LoadAssetsImage.loadBitmap("toolbarbtn"+
		        		File.separator+"type"+Integer.toString(GlobalSetting.toolBarButtonVersion)  +File.separator+"btnreedit.png");
		        		
		        // The tag marks this layout as the edit-in-progress badge; a tap on it edits the book's details.
		        pack.markLayout.setTag(Config.isEditBook);
		        pack.markLayout.setOnClickListener(parentFliperBookCase.bookEditListener(name.FilePath));
	        		rl.addView(pack.markLayout);
	        		pack.markLayout.setBackgroundDrawable(new BitmapDrawable(b));
	        		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
	        				Math.min(rl.getLayoutParams().width, rl.getLayoutParams().height) / 3, 
	        				Math.min(rl.getLayoutParams().width, rl.getLayoutParams().height) / 3);
	        		pack.markLayout.setLayoutParams(para);
	        		
	        		para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        		para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	
            }
        }
        
        // Scans the book folder's files, skipping directories. If any file has an extension in
        // otherFileExtension and none has one in otherEBookExtension, a white name label of up to
        // two lines goes at the top of the tile. The scan stops at the first e-book file. A
        // missing folder gives a null listing, so no label is added.
        if(!Config.IsGoEzB_BookCase && !Config.isNewtonkids){
        	File bookDir = new File(name.FilePath);
        	File[] fs = bookDir.listFiles();
        	boolean hasOtherExtension = false;
    		boolean hasEbookFile = false;
        	if(fs != null)
        		for(int i = 0; i < fs.length; i++){
        			String extension = ImportingBookOperation.getExtension(fs[i].getAbsolutePath());
        			if(!fs[i].isDirectory()){
        				if(Config.otherFileExtension.contains(extension))
        					hasOtherExtension = true;
        				if(Config.otherEBookExtension.contains(extension)){
        					hasEbookFile = true;
        					break;
        				}
        			}
        		}
        	
	        if(!hasEbookFile && hasOtherExtension){
	        	
	        	pack.bookName = new TextView(context);
        		pack.bookName.setMaxLines(2);
        		pack.bookName.setText(name.BookName);
        		pack.bookName.setTextColor(Color.WHITE);
        		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
        				RelativeLayout.LayoutParams.WRAP_CONTENT,
        				RelativeLayout.LayoutParams.WRAP_CONTENT);
        		pack.bookName.setLayoutParams(para);
        		para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        		para.addRule(RelativeLayout.CENTER_VERTICAL);
        		rl.addView(pack.bookName);
        		
	        }
        }
        
    	// The tile is added only after all its children are in place.
    	this.addView(rl);
	}
	/**
	 * Builds a folder tile in a landscape-sized slot, with the category name centred on it. Both
	 * the image and the tile open the category through intoCategory. No cover load is requested
	 * for it.
	 */
	public void createCategoryLink(CategoryXmlData category,int order) {

    	ImageView int_image=new ImageView(context);
    	RelativeLayout rl=new RelativeLayout(context);
    	RelativeLayout.LayoutParams temp=getLayoutParam(order,BookCoverOrientation.HORIZONTAL);
    	rl.setLayoutParams(temp);
    	int_image.setTag(category);
    	int_image.setOnClickListener(intoCategory);
    	int_image.setScaleType(ImageView.ScaleType.FIT_XY);
    	int_image.setBackgroundColor(Color.WHITE);
    	
    	rl.setTag(category);
    	rl.addView(int_image);
    	
    	rl.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("folder.png")));
    	rl.setOnClickListener(intoCategory);
    	
    	TextView tv = new TextView(context);
		tv.setMaxLines(2);
		tv.setText(category.categoryName);
		tv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		para.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(tv, para);
    	
    	this.addView(rl);
	}
	
	/**
	 * Clears the bitmaps of direct ImageView children before removing every child. Children of
	 * other types throw on the cast, and that exception is swallowed.
	 */
	public void CleanBook()
	{
		for(int i=0;i<this.getChildCount();i++)
		{
			try{
				ImageView img=(ImageView)this.getChildAt(i);
				img.setImageBitmap(null);
				
			}
			catch(Exception ex){}
		}
		this.removeAllViews();
	}
	/**
	 * Removes the children from index end down to start, both inclusive, so that removing one
	 * never shifts the indices still to come. For example, start 2 and end 4 removes 4, then 3,
	 * then 2. An index out of range is swallowed.
	 */
	public void CleanBook(int start,int end)
	{
		Log.d("bookPositionChange", "remove "+start+" to "+end);
		for(int i=end;i>=start;i--)
		{
			try{
				View child=this.getChildAt(i);
				if(child instanceof ImageView)
					((ImageView)child).setImageBitmap(null);
				this.removeViewAt(i);
				
			}
			catch(Exception ex){}
		}
		
	}
	
	/**
	 * The background pieces are painted before super.dispatchDraw so the tiles appear on top. Null
	 * pieces, left when no background was loaded, are skipped.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		if(LayerLeft!=null) LayerLeft.draw(canvas);
		if(LayerCenter!=null) LayerCenter.draw(canvas);
		if(LayerRight!=null) LayerRight.draw(canvas);
		super.dispatchDraw(canvas);
	}
	
}
