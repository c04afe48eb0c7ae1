/*
 * Lays out the book's pages inside a two-layer ViewFlipper. PageLayer and nextPageLayer each hold
 * either one single page or a left/right pair, and pages are loaded into them in turn, so one
 * layer can be shown while the other takes the next page for the flip animation. initialParams
 * derives the container size from Config screen sizes and fits the motherboard's aspect ratio into
 * it. ChangeMode then builds the page layouts for the play mode, and reSizeBook scales them for
 * zooming and rescales each loaded slice. currentPage and a double-page counter decide which layer
 * each add call fills, and animationEnd shows the filled layer and empties the other; initial must
 * run before ChangeMode or any page method, since those use the layers it creates.
 */
package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ButtonSide;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;

public class PageFlipperMotherBoardContainer extends ViewFlipper implements MotherBoardContainer{
	String DEV="PageFlipperMotherBoardContainer";
    /**
     * Container size in pixels set by initialParams. On tablets it excludes the system bar, and it
     * is the base that reSizeBook multiplies by the zoom ratio.
     */
    int LayoutWidth;
    int LayoutHeight;
    /**
     * The "Origin" sizes are the unzoomed page-area sizes for each mode: the proportional fit when
     * that Config flag is set, else the full layout size.
     */
    private int singlePageOriginWidth;
    private int singlePageOriginHeight;
    private int doublePageOriginWidth;
    private int doublePageOriginHeight;
    /**
     * Largest box, with even sides, that keeps the motherboard's aspect ratio and fits the layout;
     * for the double-page pair the box is two motherboards side by side.
     */
    private int singlePageProportionalWidth;
    private int singlePageProportionalHeight;
    private int doublePageProportionalWidth;
    private int doublePageProportionalHeight;
    /**
     * True until initial runs; initialComplete reports its negation.
     */
    private boolean FilstInitial=true;

    /**
     * Current zoom factor, where 1 means unzoomed. reStore compares against 1 to skip needless
     * resizes.
     */
    public double scaleRatio = 1;
    /**
     * Only read and written through its getter and setter; the resize methods here do not use it.
     */
    public double lastScaleRatio = 1;
    

    /**
     * The two alternating layers. initial adds them to the flipper as children 0 and 1, which
     * matches is_PageLayer and is_nextPageLayer.
     */
    public RelativeLayout PageLayer;
    public RelativeLayout nextPageLayer;

    /**
     * Page containers recreated by ChangeMode: singlePage, leftPage and rightPage sit in
     * PageLayer, and the next* ones sit in nextPageLayer. Each holds at most one MotherBoard,
     * because the add methods clear it first.
     */
    public RelativeLayout singlePage;
    public RelativeLayout nextSinglePage;
    public RelativeLayout leftPage;
    public RelativeLayout nextleftPage;
    public RelativeLayout rightPage;
    public RelativeLayout nextrightPage;

    /**
     * ChangeMode gives the same param objects to both layers' matching pages. Edits made in
     * reSizeBook therefore resize the page in both layers at once.
     */
    public RelativeLayout.LayoutParams singlePageParams;
    public RelativeLayout.LayoutParams leftPageLayoutParams;
    public RelativeLayout.LayoutParams rightPageLayoutParams;
    /**
     * Size of the whole container. It is scaled by reSizeBook and reported by getMotherboardWidth
     * and getMotherboardHeight.
     */
    public FrameLayout.LayoutParams layoutParams;

    public final int is_PageLayer = 0;
    public final int is_nextPageLayer = 1;

    /**
     * Which layer the next added page goes into: 1 means PageLayer's pages and 0 means
     * nextPageLayer's. ChangeCurrentPage flips it after adds.
     */
    public int currentPage = 1 ;
    /**
     * Counts left and right adds in double mode, so the target layer flips only once a whole
     * spread has been added.
     */
    private int ChangeCurrentPage_DoublePageCount=0;

    private Context activity;
    
    int toolBarSize=50;
	/**
	 * Midpoint where a pinch began. It is set by setStarMidPoint and used as the anchor by the
	 * focused reSizeBook.
	 */
	PointF starMid;

    public PageFlipperMotherBoardContainer(Context context) {
        super(context);
        this.activity =context;
        // Must run before the FrameLayout params are built, since it fills LayoutWidth and
        // LayoutHeight.
        initialParams();
  
        layoutParams=new FrameLayout.LayoutParams(LayoutWidth, LayoutHeight);
        this.setLayoutParams(layoutParams);
    }
    
    @Override
    public int getParamsLeft(){
    	// Horizontal offset of the page area: the left page's margin in double modes, else the
    	// single page's margin, which stays 0 without proportional fitting. The params for the
    	// current mode must already exist from ChangeMode; with the example below this returns 40
    	// in double mode.
    	if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)
        	return leftPageLayoutParams.leftMargin;
        else
        	return singlePageParams.leftMargin;
    }
    public int getLayerWidth(){
    	// Measured width from the view system, unlike getLayoutWidth, which returns the computed
    	// target size.
    	return super.getWidth();
    }
    public int getLayoutWidth(){
    	return LayoutWidth;
    }
    public int getLayoutHeight(){
    	return LayoutHeight;
    }

    /**
     * Recomputes the layout size and the fitted page sizes from Config and from Main's motherboard
     * size. It is called from the constructor and again on a configuration change.
     */
    private void initialParams(){
    	
        if (Config.platForm == PlatForm.Tablet) {
        	// With random questions in a leader exam the toolbar size becomes 80. On phones this
        	// branch also sets the shared Config.systemBarHeight to 0, and every other reader of
        	// Config then sees that.
        	if(GlobalSetting.isRandomQuestion&&Config.isLeaderExam)
    			toolBarSize = 80;
            // Both button-side branches give the same size: full screen width, and screen height
            // minus the system bar.
            if(Config.buttonSide == ButtonSide.top){
            	LayoutWidth = Config.ScreenWidth ;
            	LayoutHeight = Config.ScreenHeight-Config.systemBarHeight ;
            }
            else{
            	LayoutWidth = Config.ScreenWidth ;
            	LayoutHeight = Config.ScreenHeight-Config.systemBarHeight ;
            }
        }
        else{
        	if(GlobalSetting.isRandomQuestion&&Config.isLeaderExam){
        		toolBarSize = 80;
        		Config.systemBarHeight = 0;
        	}
            LayoutWidth = Config.ScreenWidth ;
            LayoutHeight = Config.ScreenHeight ;
        }
    	

        
        if(Config.doublePageProportional){
        	// The smaller of the height and width ratios is used so the pair fits both ways.
        	// Example: layout 1280x800 and motherboard 768x1024 give min(800/1024, 1280/1536) =
        	// 0.78125, so the pair is 1200x800. This local scaleRatio shadows the zoom field and
        	// leaves it untouched.
        	double scaleRatio = Math.min((double)LayoutHeight/Main.motherBoardHeight,
        							(double)LayoutWidth/(Main.motherBoardWidth*2));
        	doublePageProportionalWidth = (int)(scaleRatio*Main.motherBoardWidth*2);
        	// An odd size is trimmed by one pixel so the pair splits into two equal whole-pixel
        	// halves.
        	if(doublePageProportionalWidth%2==1)
        		doublePageProportionalWidth--;
        	doublePageProportionalHeight = (int)(scaleRatio*Main.motherBoardHeight);
        	if(doublePageProportionalHeight%2==1)
        		doublePageProportionalHeight--;
        	
        	doublePageOriginWidth = doublePageProportionalWidth;
        	doublePageOriginHeight = doublePageProportionalHeight;
        }
        else{
        	doublePageOriginWidth = LayoutWidth;
        	doublePageOriginHeight = LayoutHeight;
        }
        if(Config.singlePageProportional){
        	// Same fit for one motherboard. With the example sizes, min(0.78125, 1280/768) =
        	// 0.78125 gives 600x800.
        	double scaleRatio = Math.min((double)LayoutHeight/Main.motherBoardHeight,
        							(double)LayoutWidth/Main.motherBoardWidth);
        	singlePageProportionalWidth = (int)(scaleRatio*Main.motherBoardWidth);
        	if(singlePageProportionalWidth%2==1)
        		singlePageProportionalWidth--;
        	singlePageProportionalHeight = (int)(scaleRatio*Main.motherBoardHeight);
        	if(singlePageProportionalHeight%2==1)
        		singlePageProportionalHeight--;
        	
        	singlePageOriginWidth = singlePageProportionalWidth;
        	singlePageOriginHeight = singlePageProportionalHeight;
        }
        else{
        	singlePageOriginWidth = LayoutWidth;
        	singlePageOriginHeight = LayoutHeight;
        }
    }

    public double getLastScaleRatio() {
        return lastScaleRatio;
    }
    public void setLastScaleRatio(double r) {
         lastScaleRatio=r;
        
     }
    public boolean initialComplete(){
    	return !FilstInitial;
    }
    
    @Override
    public void initial(){
        PageLayer = new RelativeLayout(activity);
        nextPageLayer = new RelativeLayout(activity);
        super.addView(PageLayer);
        super.addView(nextPageLayer);
        
        Main.controller.InitialChangeMode(Config.initialPlayMode);
        FilstInitial=false;
    }
    
    @Override
    public void updateByConfigurationChanged(boolean isLandscape){
    	initialParams();
        // Only the container params are updated in place. The page params are rebuilt by
        // ChangeMode, and the one-argument ChangeModeUpdate called next has an empty body here.
        layoutParams.width=LayoutWidth;
        layoutParams.height=LayoutHeight;
        ChangeModeUpdate(Main.controller.playMode);
    }
    
    @Override
    public void ChangeModeUpdate(PlayMode playMode, boolean IsLandscape){
    }
    

    
    public void ChangeModeUpdate(PlayMode playMode){
    }

    public int getOriginHeight(){
    	// Unzoomed page-area height for the current mode; getContainHeight returns the same value,
    	// and getOriginWidth and getContainWidth do likewise for width.
    	if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)
        	return doublePageOriginHeight;
        else
        	return singlePageOriginHeight;
    }
    public int getOriginWidth(){
    	if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)
        	return doublePageOriginWidth;
        else
        	return singlePageOriginWidth;
    }
    @Override
    public int getMotherboardWidth(){
    	// Returns the zoomed container size set by reSizeBook, not the page size, so it includes
    	// the centring space around fitted pages.
    	return layoutParams.width;
    }
    @Override
    public int getMotherboardHeight(){

    	return layoutParams.height;
    }
    @Override
    public int getContainHeight() {
        if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)
        	return doublePageOriginHeight;
        else
        	return singlePageOriginHeight;
    }
    
    @Override
    public int getContainWidth() {
        if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam)
        	return doublePageOriginWidth;
        else
        	return singlePageOriginWidth;
    }
    
    @Override
    public void ChangeMode(PlayMode playMode) {
    	// Touch and drag handling is switched off before the layouts are torn down; nothing in
    	// this method switches it back on.
    	Main.controller.motherBoardTouchRectEventEnable = false;
    	Main.controller.motherBoardMouseDragDropEventEnable = false;
    	
        // Zoom is reset first so the new params start from unzoomed sizes.
        reStore();
        if (playMode == PlayMode.doublePage||playMode == PlayMode.doublePageExam){
        	Main.controller.doublePageLeftMotherBoardTouchRectEventEnable = false;
        	Main.controller.doublePageRightMotherBoardTouchRectEventEnable = false;
        	Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable = false;
        	Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable = false;
            // Both branches remove every old page container from both layers, whatever the
            // previous mode was, so no stale page survives a mode switch.
            if (nextSinglePage != null) {
                nextPageLayer.removeView(nextSinglePage);
            }
            if (nextleftPage != null) {
                nextPageLayer.removeView(nextleftPage);
            }
            if (nextrightPage != null) {
                nextPageLayer.removeView(nextrightPage);
            }

            nextleftPage = new RelativeLayout(activity);
            nextrightPage = new RelativeLayout(activity);

            if (singlePage != null) {
                PageLayer.removeView(singlePage);

            }
            if (leftPage != null) {
                PageLayer.removeView(leftPage);

            }
            if (rightPage != null) {
                PageLayer.removeView(rightPage);
            }
            leftPage = new RelativeLayout(activity);
            // Fitted halves are centred in the layout. Example: leftMargin (1280 - 1200) / 2 = 40,
            // topMargin (800 - 800) / 2 = 0, and each half is 600 wide.
            if(Config.doublePageProportional){
                leftPageLayoutParams =
                        new RelativeLayout.LayoutParams(
        						doublePageProportionalWidth/2, doublePageProportionalHeight);
                leftPageLayoutParams.leftMargin =(LayoutWidth
                		-doublePageProportionalWidth)/2;
                leftPageLayoutParams.topMargin =(LayoutHeight
                		-doublePageProportionalHeight)/2;
            }
            else{
                // Without fitting, each half takes half the layout, with left margins 0 and
                // LayoutWidth/2 and the default top margin of 0.
                leftPageLayoutParams =new RelativeLayout.LayoutParams(LayoutWidth /2, LayoutHeight);
                leftPageLayoutParams.leftMargin = 0;
            }
            
            
            rightPage = new RelativeLayout(activity);
            if(Config.doublePageProportional){
                rightPageLayoutParams =
                        new RelativeLayout.LayoutParams(
        						doublePageProportionalWidth/2, doublePageProportionalHeight);
                // The right page starts where the left page ends: 40 + 600 = 640 in the example.
                rightPageLayoutParams.leftMargin =
                		(LayoutWidth
                		-doublePageProportionalWidth)/2+doublePageProportionalWidth/2;
                rightPageLayoutParams.topMargin =(LayoutHeight
                		-doublePageProportionalHeight)/2;
            }
            else{
                rightPageLayoutParams =new RelativeLayout.LayoutParams(LayoutWidth /2, LayoutHeight);
                rightPageLayoutParams.leftMargin = LayoutWidth /2 ;
            }
            
            
            
            // Both layers get identical geometry, so the incoming page lines up exactly with the
            // outgoing one.
            nextPageLayer.addView(nextleftPage, leftPageLayoutParams);
            nextPageLayer.addView(nextrightPage, rightPageLayoutParams);

            PageLayer.addView(leftPage, leftPageLayoutParams);
            PageLayer.addView(rightPage, rightPageLayoutParams);

        } else {
            if (nextSinglePage != null) {
                nextPageLayer.removeView(nextSinglePage);
            }
            if (nextleftPage != null) {
                nextPageLayer.removeView(nextleftPage);
            }
            if (nextrightPage != null) {
                nextPageLayer.removeView(nextrightPage);
            }

            nextSinglePage = new RelativeLayout(activity);

            if (singlePage != null) {
                PageLayer.removeView(singlePage);

            }
            if (leftPage != null) {
                PageLayer.removeView(leftPage);

            }
            if (rightPage != null) {
                PageLayer.removeView(rightPage);
            }

            singlePage = new RelativeLayout(activity);
            // Centred like the double pages. Example: (1280 - 600) / 2 = 340 on the left, with top
            // margin 0.
            if(Config.singlePageProportional){
                singlePageParams =
                        new RelativeLayout.LayoutParams(
        						singlePageProportionalWidth, singlePageProportionalHeight);
                singlePageParams.leftMargin =(LayoutWidth
                		-singlePageProportionalWidth)/2;
                singlePageParams.topMargin =(LayoutHeight
                		-singlePageProportionalHeight)/2;
            }
            else
                singlePageParams =
                        new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
            PageLayer.addView(singlePage, singlePageParams);
            nextPageLayer.addView(nextSinglePage, singlePageParams);
        }
        // Asks for a new layout pass so the new children and params take effect.
        requestLayout();
    }




    @Override
    public void addPage(MotherBoard newPage) {
        // Puts the board into the layer named by currentPage, replacing its previous board, then
        // flips the target. If currentPage is neither 0 nor 1, nothing is added, but
        // ChangeCurrentPage still sets it to 1.
        if (currentPage == 1) {
            singlePage.removeAllViews();
            singlePage.addView(newPage);


        } else if (currentPage == 0) {
            nextSinglePage.removeAllViews();
            nextSinglePage.addView(newPage);


        }
        ChangeCurrentPage();
    }

    /**
     * Always fills PageLayer's single page with a half-page board and, unlike the other add
     * methods, leaves currentPage alone.
     */
    public void addPage(MotherBoard newPage, String HalfPage) {
        singlePage.removeAllViews();
        newPage.setHalfPage(HalfPage);
        singlePage.addView(newPage);
    }

    /**
     * In double mode the left and right adds for one spread go in pairs, because ChangeCurrentPage
     * flips layers only on every second call.
     */
    public void addLeftPage(MotherBoard newPage) {
        if (currentPage == 1) {
            leftPage.removeAllViews();
            leftPage.addView(newPage);
        } else if (currentPage == 0) {
            nextleftPage.removeAllViews();
            nextleftPage.addView(newPage);
        }
        ChangeCurrentPage();
    }

    public void addRightPage(MotherBoard newPage) {
        if (currentPage == 1) {
            rightPage.removeAllViews();
            rightPage.addView(newPage);
        } else if (currentPage == 0) {
            nextrightPage.removeAllViews();
            nextrightPage.addView(newPage);
        }
        ChangeCurrentPage();
    }


    /**
     * Example in double mode: currentPage is 1 and the counter is 0. addLeftPage raises the
     * counter to 1 with no flip. addRightPage raises it to 2, flips currentPage to 0 and resets
     * the counter, so both halves landed in PageLayer. In single modes every call flips.
     */
    private void ChangeCurrentPage() {
        if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
        	ChangeCurrentPage_DoublePageCount++;
        	if(ChangeCurrentPage_DoublePageCount%2==0){
                if (currentPage == 1) {
                    currentPage = 0;
                } else {
                    currentPage = 1;
                }
                ChangeCurrentPage_DoublePageCount=0;
        	}
        } else {
            if (currentPage == 1) {
                currentPage = 0;
            } else {
                currentPage = 1;
            }
        }

        //  1 --> 0 ---> 1 ---> 0
    }

    public void removeRightPage() {
    }

    @Override
    public void removeLeftPage() {
    }

    @Override
    public void removeAllViews() {

        // This also removes the two layers; the layer fields still refer to the detached layouts.
        super.removeAllViews();
    }

    /**
     * Back to zoom 1, scrolled back to the top left. Only resizes when zoomed, to avoid a needless
     * relayout and rescale of every loaded slice.
     */
    @Override
    public void reStore() {
        if (scaleRatio != 1) {
            reSizeBook(1);
            // Scrolling is also switched off once the zoom is back at 1.
            Main.ScrollView.setScrollEnable(false);
            Main.ScrollView.scrollTo(0, 0);
        }
    }

    @Override
    public double getScaleRatio() {
        return scaleRatio;
    }

    @Override
    public void setVisibility(int i) {
        super.setVisibility(i);
    }
    
    @Override
    public void setPageVisibility(int i) {
    }

    /**
     * After an add, currentPage already points at the other layer, so 0 means PageLayer was just
     * filled: PageLayer is shown and nextPageLayer is hidden and emptied. 1 means the reverse.
     * Emptying the hidden layer frees it for the next add.
     */
    @Override
    public void animationEnd() {
        if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode ==PlayMode.doublePageExam) {
            if (currentPage == 0) {
                nextPageLayer.setVisibility(RelativeLayout.INVISIBLE);
                PageLayer.setVisibility(RelativeLayout.VISIBLE);
                nextleftPage.removeAllViews();
                nextrightPage.removeAllViews();


            } else if (currentPage == 1) {
                PageLayer.setVisibility(RelativeLayout.INVISIBLE);
                nextPageLayer.setVisibility(RelativeLayout.VISIBLE);
                leftPage.removeAllViews();
                rightPage.removeAllViews();

            }
        }else{
            if (currentPage == 0) {
                nextPageLayer.setVisibility(RelativeLayout.INVISIBLE);
                PageLayer.setVisibility(RelativeLayout.VISIBLE);
                nextSinglePage.removeAllViews();


            } else if (currentPage == 1) {
                PageLayer.setVisibility(RelativeLayout.INVISIBLE);
                nextPageLayer.setVisibility(RelativeLayout.VISIBLE);
                singlePage.removeAllViews();

            }
        }
    }

    @Override
    public void animationStart() {
        // Both layers are shown so the flip animation can draw the outgoing and incoming pages
        // together.
        PageLayer.setVisibility(RelativeLayout.VISIBLE);
        nextPageLayer.setVisibility(RelativeLayout.VISIBLE);
    }

    @Override
    public void jumpPageReset() {
        // Shows both layers and empties every page container of the current mode. currentPage is
        // kept, so the next add still goes to the layer that was due.
        nextPageLayer.setVisibility(RelativeLayout.VISIBLE);
        PageLayer.setVisibility(RelativeLayout.VISIBLE);
        if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
            nextleftPage.removeAllViews();
            nextrightPage.removeAllViews();
            leftPage.removeAllViews();
            rightPage.removeAllViews();
        } else {
            nextSinglePage.removeAllViews();
            singlePage.removeAllViews();
        }
    }

    @Override
    public void adjustTouchState() {
    }

    @Override
    public RelativeLayout getPageLayer() {
        return PageLayer;
    }

    @Override
    public void clearBackgroundImage() {
        // Acts only in single modes and only on PageLayer's page. That page must hold a
        // MotherBoard, since getChildAt(0) on an empty layout returns null.
        if (Main.controller.playMode != PlayMode.doublePage && Main.controller.playMode != PlayMode.doublePageExam) {
            MotherBoard mb=(MotherBoard)singlePage.getChildAt(0);
            mb.clearBackgroundImage();
        }
    }

	@Override
	public void loadExpireDayPicture() {
	}

	@Override
	public CrossPageMotherBoard getCrossPageMotherBoard(){
		return null;
	}

    @Override
    public void setStarMidPoint(PointF p){
        starMid = p;

    }
	@Override
    public void reSizeStart() {
	    		// Releases media on every page of the current mode that holds a board, in both
	    		// layers. videoReSizeStart performs the same steps.
	    		if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
		    	int DriverVersion = Config.osVersion;
		            if (nextleftPage.getChildCount() > 0) {
                        (( MotherBoard) nextleftPage.getChildAt(0)).releaseMedia();
			        }
		            if (nextrightPage.getChildCount() > 0) {
                        (( MotherBoard) nextrightPage.getChildAt(0)).releaseMedia();

                    }

		            if (leftPage.getChildCount() > 0) {
                        ((MotherBoard) leftPage.getChildAt(0)).releaseMedia();

                    }
		            if (rightPage.getChildCount() > 0) {
                        ((MotherBoard) rightPage.getChildAt(0)).releaseMedia();

                    }

		            
		        }else{
			        if (nextSinglePage.getChildCount() > 0) {
                        ((MotherBoard) nextSinglePage.getChildAt(0)).releaseMedia();
			        }


			        if (singlePage.getChildCount() > 0) {
                        ((MotherBoard) singlePage.getChildAt(0)).releaseMedia();

			        }
		        	
		        }
    }

    @Override
    public void videoReSizeStart() {
    	// Same releases as reSizeStart: every page holding a board in both layers, for the current
    	// mode.
    	if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
	            if (nextleftPage.getChildCount() > 0) {
                    (( MotherBoard) nextleftPage.getChildAt(0)).releaseMedia();
		        }
	            if (nextrightPage.getChildCount() > 0) {
                    (( MotherBoard) nextrightPage.getChildAt(0)).releaseMedia();

                }

	            if (leftPage.getChildCount() > 0) {
                    ((MotherBoard) leftPage.getChildAt(0)).releaseMedia();
                }

	            if (rightPage.getChildCount() > 0) {
                    ((MotherBoard) rightPage.getChildAt(0)).releaseMedia();

                }


	        }else{
	            if (nextSinglePage.getChildCount() > 0) {
                    ((MotherBoard) nextSinglePage.getChildAt(0)).releaseMedia();
	            }


	            if (singlePage.getChildCount() > 0) {
                    ((MotherBoard) singlePage.getChildAt(0)).releaseMedia();

                }
	        	
	        }
    }
    
    

    @Override
    public void reSizeBook(double sScaleRatio) {
        // Scales the container from the layout size and the pages from the fitted size, so the
        // centring space grows with the zoom as well. Example at ratio 2 with the 1200x800 pair in
        // 1280x800: the container becomes 2560x1600, each half 1200x1600, and the right margin
        // 1200 + 40 = 1240, while the left margin stays 40 and top margins are not scaled.
        Log.d("resize", sScaleRatio + "");
        scaleRatio = sScaleRatio;
        if (Main.controller.playMode == PlayMode.doublePage
        		|| Main.controller.playMode == PlayMode.doublePageExam) {

            int LayoutWidthScale = 0;
            int LayoutHeightScale = 0;
            if(Config.doublePageProportional){
                LayoutWidthScale =
                		(int) (doublePageProportionalWidth * sScaleRatio);
                LayoutHeightScale =
                		(int) (doublePageProportionalHeight * sScaleRatio);
            }
            else{
                LayoutWidthScale =
                		(int) (LayoutWidth * sScaleRatio);
                LayoutHeightScale =
                		(int) (LayoutHeight * sScaleRatio);
            }
            
            layoutParams.width = (int) (LayoutWidth * sScaleRatio);
            layoutParams.height = (int) (LayoutHeight * sScaleRatio);
            leftPageLayoutParams.width = LayoutWidthScale/2;
            leftPageLayoutParams.height = LayoutHeightScale;
            
            // The right page begins at the left page's unscaled margin plus the scaled half width;
            // without fitting, that margin is 0.
            if(Config.doublePageProportional)
            	rightPageLayoutParams.leftMargin = 
            		LayoutWidthScale/2 + (LayoutWidth
                		- doublePageProportionalWidth)/2;
            else
            	rightPageLayoutParams.leftMargin = LayoutWidthScale /2;
            
            rightPageLayoutParams.width = LayoutWidthScale/2;
            rightPageLayoutParams.height = LayoutHeightScale;
            // Each loaded slice is rescaled to one page's size, which in double mode is half the
            // pair; slices that are not loaded keep their old scale.
            for(int i=0;i<Main.controller.ProcedureSliceList.size();i++)
            {
            	if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
    						Main.controller.ProcedureSliceList.get(i).
    								motherboard.reScaling(leftPageLayoutParams.width,
									leftPageLayoutParams.height);
            	}
            	else
            		continue;
            }
            // Only the double-page branch rescales the transparent board.
            Main.controller.reScalingTransparentMotherBoard(leftPageLayoutParams.width,
            		leftPageLayoutParams.height);


        } else {
            int LayoutWidthScale = 0;
            int LayoutHeightScale = 0;
            if(Config.singlePageProportional){
                LayoutWidthScale =
                		(int) (singlePageProportionalWidth * sScaleRatio);
                LayoutHeightScale =
                		(int) (singlePageProportionalHeight * sScaleRatio);

            }
            else{
                // Without proportional fitting, the base is the full layout size.
                LayoutWidthScale =
                		(int) (LayoutWidth * sScaleRatio);
                LayoutHeightScale =
                		(int) (LayoutHeight * sScaleRatio);
                
            }
            // As in double mode, the container scales from the full layout size, whatever the page
            // size is.
            layoutParams.width = (int) (LayoutWidth * sScaleRatio);
            layoutParams.height = (int) (LayoutHeight * sScaleRatio);
            singlePageParams.width = LayoutWidthScale;
            singlePageParams.height = LayoutHeightScale;
            for(int i=0;i<Main.controller.ProcedureSliceList.size();i++)
            {
            	if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
    						Main.controller.ProcedureSliceList.get(i).
    								motherboard.reScaling(singlePageParams.width,
									singlePageParams.height);
    						
            	}
            	else
            		continue;
            }
        }
    }

    @Override
    public void loadThumbImage() {
        // In double mode only PageLayer's left and right pages load, and only those holding a
        // board. In single modes currentPage 1 means the last add went to nextSinglePage, so that
        // layer's board loads, and the chosen page must hold a board.
        if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
            if (rightPage.getChildCount() > 0) {
                MotherBoard mb = (MotherBoard) rightPage.getChildAt(0);
                mb.loadBackgroundImage();
            }
            if (leftPage.getChildCount() > 0) {
                MotherBoard mb = (MotherBoard) leftPage.getChildAt(0);
                mb.loadBackgroundImage();
            }
        } else {
        	  if (currentPage == 1) {
                  MotherBoard mb = (MotherBoard) nextSinglePage.getChildAt(0);
                  mb.loadBackgroundImage();
              } else {
                  MotherBoard mb = (MotherBoard) singlePage.getChildAt(0);
                  mb.loadBackgroundImage();
              }
        }
    }
    
    @Override
    public void loadOriginImage() {
        // Chooses pages exactly as loadThumbImage does, but loads full-resolution images.
        if (Main.controller.playMode == PlayMode.doublePage || Main.controller.playMode == PlayMode.doublePageExam) {
            if (rightPage.getChildCount() > 0) {
                MotherBoard mb = (MotherBoard) rightPage.getChildAt(0);
                mb.loadOriginImage();
            }
            if (leftPage.getChildCount() > 0) {
                MotherBoard mb = (MotherBoard) leftPage.getChildAt(0);
                mb.loadOriginImage();
            }
        } else {
        	  if (currentPage == 1) {
                  MotherBoard mb = (MotherBoard) nextSinglePage.getChildAt(0);
                  mb.loadOriginImage();
              } else {
                  MotherBoard mb = (MotherBoard) singlePage.getChildAt(0);
                  mb.loadOriginImage();
              }
        }
    }


    @Override
    public void releaseOriginImage() {
    }
    
    /**
     * Performs the same resizing as the one-argument reSizeBook, then scrolls so the content that
     * lay under starMid when the pinch began now sits under the current focus. setStarMidPoint
     * must have been called first, since starMid is read here.
     */
    public void reSizeBook(double sScaleRatio,int focusX,int focusY){
    	
        Log.d("resize", sScaleRatio + "");
        scaleRatio = sScaleRatio;
        if (Main.controller.playMode == PlayMode.doublePage
        		|| Main.controller.playMode == PlayMode.doublePageExam) {

            int LayoutWidthScale = 0;
            int LayoutHeightScale = 0;
            if(Config.doublePageProportional){
                LayoutWidthScale =
                		(int) (doublePageProportionalWidth * sScaleRatio);
                LayoutHeightScale =
                		(int) (doublePageProportionalHeight * sScaleRatio);
            }
            else{
                LayoutWidthScale =
                		(int) (LayoutWidth * sScaleRatio);
                LayoutHeightScale =
                		(int) (LayoutHeight * sScaleRatio);
            }
            
            layoutParams.width = (int) (LayoutWidth * sScaleRatio);
            layoutParams.height = (int) (LayoutHeight * sScaleRatio);
            leftPageLayoutParams.width = LayoutWidthScale/2;
            leftPageLayoutParams.height = LayoutHeightScale;
            
            if(Config.doublePageProportional)
            	rightPageLayoutParams.leftMargin = 
            		LayoutWidthScale/2 + (LayoutWidth
                		- doublePageProportionalWidth)/2;
            else
            	rightPageLayoutParams.leftMargin = LayoutWidthScale /2;
            
            rightPageLayoutParams.width = LayoutWidthScale/2;
            rightPageLayoutParams.height = LayoutHeightScale;
            for(int i=0;i<Main.controller.ProcedureSliceList.size();i++)
            {
            	if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
    						Main.controller.ProcedureSliceList.get(i).
    								motherboard.reScaling(leftPageLayoutParams.width,
									leftPageLayoutParams.height);
            	}
            	else
            		continue;
            }
            Main.controller.reScalingTransparentMotherBoard(leftPageLayoutParams.width,
            		leftPageLayoutParams.height);
            //***** Zoom compute *****//
            // keep the pinch focus point fixed relative to the starting midpoint
            double zoom_scale = sScaleRatio - 1;
            float offset_x = focusX - starMid.x;
            float offset_y = focusY - starMid.y;
            // The three terms reduce to starMid.x * ratio - focusX, apart from each cast
            // truncating on its own. Example: starMid (400,300), focus (420,310), ratio 1.5 give
            // zoom_scale 0.5 and offsets 20 and 10. Then scrollX = 210 - 10 - 20 = 180 = 400 * 1.5
            // - 420, and scrollY = 155 - 5 - 10 = 140.
            int scrollX = (int) (focusX * zoom_scale) - (int) (offset_x * zoom_scale) - (int) offset_x;
            int scrollY = (int) (focusY * zoom_scale) - (int) (zoom_scale * offset_y) - (int) offset_y;
            Log.d("x,y",scrollX+","+scrollY);
            
            Main.ScrollView.scrollTo(scrollX, scrollY);
            //***** End Zoom compute *****//
        } 
        else {
            int LayoutWidthScale = 0;
            int LayoutHeightScale = 0;
            if(Config.singlePageProportional){
                LayoutWidthScale =
                		(int) (singlePageProportionalWidth * sScaleRatio);
                LayoutHeightScale =
                		(int) (singlePageProportionalHeight * sScaleRatio);

            }
            else{
                LayoutWidthScale =
                		(int) (LayoutWidth * sScaleRatio);
                LayoutHeightScale =
                		(int) (LayoutHeight * sScaleRatio);
            }            
            layoutParams.width = (int) (LayoutWidth * sScaleRatio);
            layoutParams.height = (int) (LayoutHeight * sScaleRatio);
            singlePageParams.width = LayoutWidthScale;
            singlePageParams.height = LayoutHeightScale;
            for(int i=0;i<Main.controller.ProcedureSliceList.size();i++)
            {
            	if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
    						Main.controller.ProcedureSliceList.get(i).
    								motherboard.reScaling(singlePageParams.width,
									singlePageParams.height);
            	}
            	else
            		continue;
            }
            
            //***** Zoom compute *****//
            // keep the pinch focus point fixed relative to the starting midpoint
            double zoom_scale = sScaleRatio - 1;
            float offset_x = focusX - starMid.x;
            float offset_y = focusY - starMid.y;
            // Same scroll formula as in double mode: roughly starMid times the ratio minus the
            // focus point.
            int scrollX = (int) (focusX * zoom_scale) - (int) (offset_x * zoom_scale) - (int) offset_x;
            int scrollY = (int) (focusY * zoom_scale) - (int) (zoom_scale * offset_y) - (int) offset_y;
            Log.d("x,y",scrollX+","+scrollY);
            
            Main.ScrollView.scrollTo(scrollX, scrollY);
            //***** End Zoom compute *****//

        }
    }

    @Override
    public void synScrollTo(double x, double y) {

        // Hands the scroll straight to the scroll view's superScrollTo with the fractional
        // coordinates.
        Main.ScrollView.superScrollTo(x,y);
    }

    @Override
    public void reSizeBookAndOffset(int x, int y, float offset) {
    }

    @Override
    public void reSizeEnd() {
    }

}
