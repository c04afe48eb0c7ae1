/*
 * Shows one sticky note on a whiteboard page as a layout that holds a StickyView, a close button,
 * a minimise button and, while collapsed, a StickyLittleButton. Its position and size are kept as
 * fractions of the parent size (scaleX, scaleY, scaleW, scaleH), so reScaling can turn them back
 * into pixels when the parent changes size. A new note calls initial with four arguments, which
 * builds the attribute dictionary and then calls initial with two arguments. A loaded note sets
 * its dictionary first and then calls the two-argument initial directly; that method reads the
 * dictionary and lays the note out. Touch handling drags or pinch-zooms the note, switches between
 * normal and collapsed modes, fits it inside the parent and sends the result through dual sync or
 * the image section. The expanded size saved before collapsing is shared through
 * Main.controller.allStickyObjectSizeBeforeChangeOrient, keyed by the note's identifier.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class StickyObject extends RelativeLayout implements ScaleAbleObject,GestureDetector.OnGestureListener,UserCreateObject,ReleaseAbleObject,LayerAbleChangedObject,WhiteboardObject
{
	/**
	 * Tag passed to every DebugMessage log call in this class.
	 */
	final static String DEV = "StickyObject";
	private Context context;
	public String Identifier;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * The 400x300 defaults are replaced by larger sizes on high-density tablets and then
	 * multiplied by the board scale ratio. finalwidth and finalheight hold the expanded pixel
	 * size, which getAttribute reports while the note is collapsed.
	 */
	private int finalwidth,finalheight,width=400,height=300,parentWidth,parentHeight;
	private float scale;
	/**
	 * scaleX and scaleY are the margins and scaleW and scaleH the size, each as a fraction of the
	 * parent size. currentScaleW and currentScaleH are snapshots taken when a pinch starts. The
	 * modifyposition values are the offset between raw screen coordinates and layout margins.
	 */
	private double scaleX,scaleY,scaleW,scaleH,currentScaleW,currentScaleH,modifypositionX=0,modifypositionY=0;
	/**
	 * iniLeftMargin and iniTopMargin hold the last settled margins. iniX and iniY are where the
	 * collapsed button is placed.
	 */
	private int iniLeftMargin,iniTopMargin,iniX,iniY;
	
	private float firstScale;
	/**
	 * twoFinger makes onInterceptTouchEvent take events away from the children during a pinch.
	 * isScale tells reScaling to keep the margins that scale() just set instead of recomputing
	 * them from the fractions.
	 */
	private boolean twoFinger = false,isScale=false;
	private StickyView stickyView;
	private StickyLittleButton stickyLittleButton;
	private StickyObject stickyObject;
	/**
	 * closeBtnSize is the side of the close and minimise buttons in pixels, before the board scale
	 * ratio is applied.
	 */
	private int buttonSize=50,closeBtnSize=36;
	ImageView closeBtn,minBtn;
	/**
	 * True while the note is collapsed into its little button; reScaling and initial then leave
	 * the size as wrap-content.
	 */
	private boolean isInLittleButton=false;
	/**
	 * firstTime is taken when the second finger touches down and secondTime on release; a gap
	 * under 500 ms can collapse the note.
	 */
	private long firstTime , secondTime;	
	RelativeLayout.LayoutParams closeParams,minParams;
	enum StickyMode{NormalMode,MinimunMode}
	StickyMode stickyMode;
	/**
	 * Gap between the close button and the note's right edge, as a fraction of the note width.
	 */
	double scaleGap;
	int count=1;
	/**
	 * Fractions of the parent size for the expanded note, used when the note is collapsed or
	 * reopened.
	 */
	private double scaleFW=0,scaleFH=0;
	public HashMap<String, Object> attributeDictionary;
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary){this.attributeDictionary=attributeDictionary;}
	ImageSection imageSection;
	PointF starMid;
	GestureDetector GestureDetector;
	public void setImageSection(ImageSection imageSection){this.imageSection=imageSection;stickyView.setImageSection(imageSection);}
	/**
	 * Chooses a base size by tablet density tier and then applies the board scale ratio. For
	 * example, a high-density tablet gets 600x450, which becomes 900x675 at a ratio of 1.5.
	 * setImageSection and one of the initial methods must be called afterwards to lay the note
	 * out.
	 */
	public StickyObject(Context context)
	{
		super(context);
		this.context=context;
		//依平板解析度調整大小
		if((Config.platForm==GlobalSetting.PlatForm.Tablet)&&(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH))
		{
			width=800;
			height=600;
			buttonSize=100;
			closeBtnSize=72;
		}else if((Config.platForm==GlobalSetting.PlatForm.Tablet)&&(Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH))
		{
			width=600;
			height=450;
			buttonSize=75;
			closeBtnSize=54;
		}
		// The button size is not multiplied here; it is scaled later through closeBtnscaleW and
		// closeBtnscaleH.
		width=(int)(width*Main.controller.motherBoardContainer.getScaleRatio());
		height=(int)(height*Main.controller.motherBoardContainer.getScaleRatio());
		stickyView = new StickyView(context,width,height);
		closeBtn = new ImageView(context);
		minBtn = new ImageView(context);	
		closeBtn.setImageDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("stickyclose.png")));
		minBtn.setImageDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("stickymin.png")));	
		stickyObject = this;
		// The detector receives events from onTouchEvent and reports single taps, which reopen a
		// collapsed note.
		GestureDetector = new GestureDetector(this);
		shouldDelete = false;
	}
	/**
	 * 
	 * @param targetWidth
	 * @param targetHeight
	 * @param centerX
	 * @param centerY
	 */
	public void initial(int targetWidth, int targetHeight,int centerX, int centerY)
	{
		// Builds a fresh dictionary centred on the touch point. With the border limit on, the
		// top-left corner is clamped so the note fits the target. For example, with a width of 400
		// and a target width of 1000, centerX 100 gives X=0, centerX 900 gives X=600, and centerX
		// 500 gives X=300.
		attributeDictionary = new HashMap<String, Object>();
		attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.StickyObjectFormatter");
		if (Config.stickyBorderLimitEnable) {
			if (centerX - width / 2 < 0) {
				attributeDictionary.put("BoundaryPoint.Bounds.Location.X", 0);
			} else if (centerX + width / 2 > targetWidth) {
				attributeDictionary.put("BoundaryPoint.Bounds.Location.X",
						targetWidth - width);
			} else {
				attributeDictionary.put("BoundaryPoint.Bounds.Location.X",centerX - width / 2);
			}
			if (centerY - height / 2 < 0) {
				attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", 0);
			} else if (centerY + height / 2 > targetHeight) {
				attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",targetHeight - height);
			} else {
				attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",centerY - height / 2);
			}
		} else{
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X", centerX - width / 2);
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", centerY - height / 2);
		}
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", height);
		attributeDictionary.put("InitialTargetSize.Width", targetWidth);
		attributeDictionary.put("InitialTargetSize.Height", targetHeight);
		// A newly created note starts in the expanded mode.
		attributeDictionary.put("StickyViewVisibility", true);//以StickyView檢視模式初始化
		/*縮放比例大於1時換算回未縮放的尺寸*/
		if(Main.controller.motherBoardContainer.getScaleRatio()>1)
		{	
			attributeDictionary.put("BoundaryPoint.Bounds.Location.X",Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/Main.controller.motherBoardContainer.getScaleRatio());	
			attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/Main.controller.motherBoardContainer.getScaleRatio());	
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Main.controller.motherBoardContainer.getScaleRatio());	
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",Float.parseFloat(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Main.controller.motherBoardContainer.getScaleRatio());	
			attributeDictionary.put("InitialTargetSize.Width",Float.parseFloat(attributeDictionary.get("InitialTargetSize.Width").toString())/Main.controller.motherBoardContainer.getScaleRatio());	
			attributeDictionary.put("InitialTargetSize.Height",Float.parseFloat(attributeDictionary.get("InitialTargetSize.Height").toString())/Main.controller.motherBoardContainer.getScaleRatio());	
		}
		// The identifier keys this note in the controller's saved-size map and is sent with erase
		// syncs.
		Identifier = "Sticky"+System.nanoTime();
		attributeDictionary.put("Identifier",Identifier);
		initial(targetWidth,targetHeight);
	}
	/**
	 * Lays the note out from attributeDictionary, which must hold the location, size and
	 * InitialTargetSize keys. It computes the fractions, adds the children, chooses the mode,
	 * applies the margins and finally calls reScaling for the given parent size.
	 */
	public void initial(int parentWidth,int parentHeight)
	{
		this.parentWidth=parentWidth;
		this.parentHeight=parentHeight;
		closeParams=new RelativeLayout.LayoutParams(closeBtnSize,closeBtnSize);
		minParams=new RelativeLayout.LayoutParams(closeBtnSize,closeBtnSize);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//建立一個LayoutParams(LayoutParams.WRAP_CONTENT=寬度自適應,LayoutParams.FILL_PARENT=寬度全螢幕)
		// Each fraction is relative to the target size saved with the note. For example, an X of
		// 300 with a saved width of 1200 gives 0.25, and reScaling later multiplies that by the
		// current parent width.
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		// If the visibility key is missing, stickyMode stays null, which is not NormalMode, so the
		// note starts collapsed below.
		if(attributeDictionary.containsKey("StickyViewVisibility"))
		{
			if(attributeDictionary.get("StickyViewVisibility")!=null)
			{
				if((Boolean)attributeDictionary.get("StickyViewVisibility")==true)
				 stickyMode=StickyMode.NormalMode;
				else
				 stickyMode=StickyMode.MinimunMode;
			}
			else
			{
				stickyMode=StickyMode.MinimunMode;
			}
		}	
		// Expanded pixel size in the current parent, which is passed to the StickyView.
		finalwidth=(int)(parentWidth*scaleW);
		finalheight=(int)(parentHeight*scaleH);
		stickyView.setAttributeDictionary(attributeDictionary);
		stickyView.initial(finalwidth, finalheight);
		stickyView.setImageSection(imageSection);
		// The StickyView is added first, so the two buttons added after it draw on top of it.
		this.addView(stickyView);
		this.addView(closeBtn,closeParams);
		this.addView(minBtn,minParams);
		closeBtn.setOnClickListener(closeBtnListener);
		minBtn.setOnClickListener(minBtnListener);
		// The width and height are set to the device-based size before the button fractions are
		// computed, and normalStickyView and reScaling depend on those fractions. For example,
		// closeBtnSize 36, ratio 1 and width 400 give closeBtnscaleW 0.09, and the 20 px gap gives
		// scaleGap 0.05.
		layoutParams.width=width;
		layoutParams.height=height;
		closeBtnscaleW=closeBtnSize*Main.controller.motherBoardContainer.getScaleRatio()/layoutParams.width;
		closeBtnscaleH=closeBtnSize*Main.controller.motherBoardContainer.getScaleRatio()/layoutParams.height;
		scaleGap=20*Main.controller.motherBoardContainer.getScaleRatio()/layoutParams.width;
		stickyView.reScaling(layoutParams.width, layoutParams.height,true);
		if(stickyMode==StickyMode.NormalMode)
		{//初始化為正常ViewMode
			normalStickyView();
		}else
		{//初始化為小陀螺ViewMode
			minimumStickyView();
		}
		DebugMessage.informationLog(DEV,"initial","StickyPage has Little Button");
		//left，top到手機顯示器左邊和頂邊的距離，以px為單位
		layoutParams.leftMargin=(int)Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		layoutParams.topMargin=(int)Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
			// Only an expanded note gets a fractional pixel size; a collapsed one keeps the
			// wrap-content size set by minimumStickyView.
			if(!isInLittleButton)
			{
				layoutParams.width=(int)(parentWidth*scaleW);
				layoutParams.height=(int)(parentHeight*scaleH);
			}
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
		this.setLayoutParams(layoutParams);//setLayoutParams要傳入一個含有了LayoutParams的物件，因此先建立一個LayoutParams的物件
		this.reScaling(parentWidth, parentHeight);
	}
	/**
	 * Records a note action only when TinCan recording is on. The uploader is created lazily and
	 * the record is keyed as "Notes" plus the action name. Type 1 is used for text stickies and
	 * type 2 for the others.
	 */
	private void upLoadTinCanRecode(String actionName,String objectName,int slice,int type)
	{
		if(Config.TinCanRecode==true)
		{
			if(Main.controller.tinCanUpLoader==null)
			{
				Main.controller.tinCanUpLoader=new TinCanUpLoader(context);
			}
			NoteJsonObject noteJsonObject=new NoteJsonObject(actionName, objectName, slice, type);
			Main.controller.tinCanUpLoader.upLoadRecode("Notes"+actionName,noteJsonObject);
		}
	}
	@Override
	public void release()
	{
		// Clears the StickyView background before releasing it.
		stickyView.setBackgroundResource(0);
		stickyView.release();
	}
	/**
	 * Deletes the note. When the StickyView asks for confirmation, the deletion runs only from the
	 * dialog's yes button; otherwise it runs at once. Deleting records the action, removes the
	 * note from the section and from the user-object list, syncs an erase by identifier or resends
	 * the page notes, and refreshes the gallery image. Any exception, such as one from a missing
	 * imageSection, is caught and logged.
	 */
	private OnClickListener closeBtnListener = new OnClickListener()//刪除StickyPage
	{
		@Override
		public void onClick(View v) {
			try{
				if(stickyView.getNeedAsk()==true)
				{//將需要詢問的更改成AlertDialog
					// Reuses the controller's shared alert and creates a new one only when that is
					// null.
					AlertMessage alertMessage=Main.controller.alertMessage;
					if(alertMessage==null)alertMessage=new AlertMessage(context);
					alertMessage.setTitle(Config.StringsDic.get("eraseMsg").toString());
					alertMessage.createAlertDialog();
					// Not cancelable, so the dialog closes only through the yes or no button.
					alertMessage.getAlertDialog().setCancelable(false);
					alertMessage.getAlertDialog().setPositiveButton(Utility.getString("yesMsg","是"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(stickyView.getViewType().equals("stickyText")){upLoadTinCanRecode("Delete","TextSticky",Main.controller.CurrentSlice,1);}
							else{upLoadTinCanRecode("Delete","Sticky",Main.controller.CurrentSlice,2);}
							imageSection.removeView(stickyObject);//將此StickyPage從版畫上刪除
							imageSection.userCreateObjectList.remove(stickyObject);//將此StickyPage從使用者建立的物件清單中移除
							if(GlobalSetting.isDualSyncEnabled==true)
							{
								Main.controller.dualSyncController.sendCurrentActionWithString(GlobalSetting.SyncAction.erase, getIdentifier());//將此StickyPage操作進行同步
							}else{imageSection.sendSinglePageNote();}
							imageSection.updateGalleryImageByNotes();
						}
					});
					alertMessage.getAlertDialog().setNegativeButton(Utility.getString("noMsg","否"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
					alertMessage.getAlertDialog().show();
				}else
				{
					if(stickyView.getViewType().equals("stickyText")){upLoadTinCanRecode("Delete","TextSticky",Main.controller.CurrentSlice,1);}
					else{upLoadTinCanRecode("Delete","Sticky",Main.controller.CurrentSlice,2);}
					imageSection.removeView(stickyObject);
					imageSection.userCreateObjectList.remove(stickyObject);
					if(GlobalSetting.isDualSyncEnabled==true){Main.controller.dualSyncController.sendCurrentActionWithString(GlobalSetting.SyncAction.erase, getIdentifier());//將此StickyPage操作進行同步
					}else{imageSection.sendSinglePageNote();}
					imageSection.updateGalleryImageByNotes();
				}
			}catch(Exception e){DebugMessage.errorLog(DEV, "closeBtnListener", ""+e.toString());}
		}
	};
	/**
	 * Collapses the note where it stands: the current margins become the button position. The
	 * expanded size is saved under the identifier as "fw,fh" fractions, so a later reopen restores
	 * it. For example, a width of 300 in a 1200 parent is saved as 0.25.
	 */
	private OnClickListener minBtnListener = new OnClickListener()
	{//縮小StickyPage
		@Override
		public void onClick(View v)
		{
			iniX=layoutParams.leftMargin;
			iniY=layoutParams.topMargin;
			scaleFW=(float)layoutParams.width/parentWidth;
			scaleFH=(float)layoutParams.height/parentHeight;
			if(Main.controller.allStickyObjectSizeBeforeChangeOrient==null)Main.controller.allStickyObjectSizeBeforeChangeOrient=new HashMap<>();
			Main.controller.allStickyObjectSizeBeforeChangeOrient.put((String)attributeDictionary.get("Identifier"),scaleFW+","+scaleFH);
			minimumStickyView();//縮小
			// Syncs only when the note is attached to a section.
			if(imageSection!=null)
			{
				if(GlobalSetting.isDualSyncEnabled==true)
				{
					Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, getAttribute());//將此StickyPage操作進行同步
				}else
				{
					imageSection.sendSinglePageNote();
				}
			}		
		}
	};		
	/**
	 * Writes the live margins and parent size into the dictionary and returns that same map. While
	 * collapsed the layout size is wrap-content, which is a negative constant, so the expanded
	 * finalwidth and finalheight are stored instead. The two-argument initial can then rebuild the
	 * fractions from these keys.
	 */
	@Override
	public HashMap<String, Object> getAttribute()
	{
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X",layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y",layoutParams.topMargin);
		if(attributeDictionary.containsKey("StickyViewVisibility"))
		{
			if((Boolean)attributeDictionary.get("StickyViewVisibility")==false)
			{
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",finalwidth);
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",finalheight);
			}	
			else
			{
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",layoutParams.width);
				attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",layoutParams.height);
			}
		}else
		{
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Width",layoutParams.width);
			attributeDictionary.put("BoundaryPoint.Bounds.Size.Height",layoutParams.height);
		}
		attributeDictionary.put("InitialTargetSize.Width",parentWidth);
		attributeDictionary.put("InitialTargetSize.Height",parentHeight);
		return attributeDictionary;
	}
	/**
	 * True when deleting this note needs user confirmation, as decided by the StickyView.
	 */
	@Override
	public boolean deleteAsk()
	{return stickyView.getNeedAsk();}
	/**
	 * Wrap-content sizes are negative, so the measured size is used for the box in that case. A
	 * note whose box meets the eraser rectangle is marked and held at 70% opacity by a zero-length
	 * animation that keeps its end state; a note outside it has the dimming cleared.
	 */
	@Override
	public void hitTest(Rect hitboxRect)
	{
		int hitWidth=layoutParams.width<0?getWidth():layoutParams.width;
		int hitHeight=layoutParams.height<0?getHeight():layoutParams.height;
		Rect stickyPageRect=new Rect(layoutParams.leftMargin,layoutParams.topMargin,layoutParams.leftMargin+hitWidth,layoutParams.topMargin+hitHeight);
		shouldDelete=Rect.intersects(hitboxRect, stickyPageRect);
		if(shouldDelete)
		{
			AlphaAnimation alphaAnimation=new AlphaAnimation(0.7f,0.7f);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);
			this.startAnimation(alphaAnimation);
		}else
		{
			this.clearAnimation();
		}		
	}
	private boolean shouldDelete;
	public boolean shouldDelete(){return shouldDelete;}
	public void setShouldDelete(boolean bool){shouldDelete=bool;}
	/**
	 * Undoes a pending erase by clearing both the flag and the dimming animation.
	 */
	public void cancleDelete()
	{
		shouldDelete=false;
		this.clearAnimation();
	}
	/**
	 * Same steps as release: clears the StickyView background and releases it.
	 */
	public void erase()
	{
		stickyView.setBackgroundResource(0);
		stickyView.release();
	}
	/**
	 * Button size as a fraction of the note size, computed once in the two-argument initial.
	 */
	private double closeBtnscaleW,closeBtnscaleH;
	/**
	 * Stores the new parent size. Unless scale() just placed the note, the margins come from the
	 * fractions; for example, scaleX 0.25 with a width of 800 gives 200. An expanded note also
	 * takes its size from scaleW and scaleH. With a 400 px note, the buttons are 0.09*400=36 px
	 * wide, the close button sits at 400-36-20=344 and the minimise button at 344-36=308.
	 */
	@Override
	public void reScaling(int parentWidth, int parentHeight)
	{
		this.parentHeight=parentHeight;
		this.parentWidth=parentWidth;
		if(isInLittleButton==false)
		{
			if(isScale==false)
			{
				layoutParams.leftMargin=(int)(scaleX*parentWidth);//尺寸乘上剛剛儲存(應為縮放的比例*background的總尺寸)/未縮放的總尺寸=>當前調整螢幕大小對應到的尺寸
				layoutParams.topMargin=(int)(scaleY*parentHeight);
				DebugMessage.informationLog(DEV, "reScaling", "參數: "+scaleX+" * "+parentWidth+" = "+layoutParams.leftMargin);
				DebugMessage.informationLog(DEV, "reScaling", "參數: "+scaleY+" * "+parentHeight+" = "+layoutParams.topMargin);
			}			
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
			layoutParams.width=(int)(scaleW*parentWidth);
			layoutParams.height=(int)(scaleH*parentHeight);
			DebugMessage.informationLog(DEV, "reScaling", "更改寬度: "+scaleW+" * "+parentWidth+" = "+layoutParams.width);
			DebugMessage.informationLog(DEV, "reScaling", "更改高度: "+scaleH+" * "+parentHeight+" = "+layoutParams.height);
		}else
		{
			if(isScale==false)
			{
				layoutParams.leftMargin=(int)(scaleX*parentWidth);//尺寸乘上剛剛儲存(應為縮放的比例*background的總尺寸)/未縮放的總尺寸=>當前調整螢幕大小對應到的尺寸
				layoutParams.topMargin=(int)(scaleY*parentHeight);
				DebugMessage.informationLog(DEV, "reScaling", "參數: "+scaleX+" * "+parentWidth+" = "+layoutParams.leftMargin);
				DebugMessage.informationLog(DEV, "reScaling", "參數: "+scaleY+" * "+parentHeight+" = "+layoutParams.topMargin);
			}
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
		}
		closeParams.width=(int)(closeBtnscaleW*layoutParams.width);
		closeParams.height=(int)(closeBtnscaleH*layoutParams.height);
		minParams.width=(int)(closeBtnscaleW*layoutParams.width);
		minParams.height=(int)(closeBtnscaleH*layoutParams.height);
		DebugMessage.informationLog(DEV, "reScaling", "scaleGap="+scaleGap);
		closeParams.leftMargin=(layoutParams.width-closeParams.width)-(int)(scaleGap*layoutParams.width);
		minParams.leftMargin=closeParams.leftMargin-minParams.width ;
		closeBtn.requestLayout();
		minBtn.requestLayout();
		// A very negative right and bottom margin keeps RelativeLayout from limiting the note by
		// those margins when it reaches past the parent's right or bottom edge.
		layoutParams.rightMargin=-0x7fffffff;//將layoutParams的map設為無限小
		layoutParams.bottomMargin=-0x7fffffff;
		// The flag is false during a pinch and true otherwise; a collapsed note does not resize
		// its StickyView.
		if (isScale)
			stickyView.reScaling(layoutParams.width, layoutParams.height, false);
		else if(!isInLittleButton)
			stickyView.reScaling(layoutParams.width, layoutParams.height, true);
		if(stickyLittleButton!=null){stickyLittleButton.reScaling(parentWidth, parentHeight);}//如果多出小陀螺按鈕就縮放
		requestLayout();
	}
	/**
	 * True until the first zoom move after the second finger touches down; that move takes the
	 * pre-pinch snapshot.
	 */
	private boolean firMove=true;
	/**
	 * Keeps the pinch midpoint fixed. The margin is the raw-screen midpoint minus the local
	 * midpoint times the factor, minus the parent's screen offset; for example, 500 - 100*1.5 - 50
	 * = 300. The size is the pre-pinch fraction times the factor. isScale stays set, so reScaling
	 * keeps these margins until the caller clears it.
	 */
	public void scale(double scale, PointF starMid)
	{
		layoutParams.leftMargin=(int)(starMid.x-(oldmid.x*scale)-modifypositionX);
		layoutParams.topMargin=(int)(starMid.y-(oldmid.y*scale)-modifypositionY);
		isScale=true;
		scaleW=(currentScaleW*scale);
		scaleH=(currentScaleH*scale);
		scaleX=(double)layoutParams.leftMargin/parentWidth;
		scaleY=(double)layoutParams.topMargin/parentHeight;
		DebugMessage.informationLog(DEV, "scale","scale "+layoutParams.leftMargin+"  "+layoutParams.topMargin+"  "+layoutParams.width+"  "+layoutParams.height);
		reScaling(parentWidth,parentHeight);
	}
	/**
	 * Last raw pointer position; each drag move adds the difference from this point.
	 */
	private float lastX,lastY;
	PointF start = new PointF(); 
	/**
	 * On the first touch it starts DRAG and stores the offset of the parent on screen. For
	 * example, a raw x of 600, a local x of 50 and a margin of 300 give 250. A second finger more
	 * than 10 px from the first switches to ZOOM and snapshots the size fractions and the local
	 * midpoint. It returns true only while two fingers are down, so the pinch events come to this
	 * view rather than its children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			twoFinger=false;
			start.set(event.getRawX(), event.getRawY());
			lastX=start.x;
			lastY=start.y;
			mode=DRAG;
			DebugMessage.informationLog(DEV, "onInterceptTouchEvent", ""+count+": "+"首次觸控螢幕layout大小: "+layoutParams.width+", "+layoutParams.height);
			count++;
			modifypositionX=event.getRawX()-event.getX()-iniLeftMargin;
			modifypositionY=event.getRawY()-event.getY()-iniTopMargin;
			DebugMessage.informationLog(DEV, "onInterceptTouchEvent", "StickyPage : "+modifypositionX+","+modifypositionY);
			break;
		case MotionEvent.ACTION_POINTER_DOWN: 
			twoFinger=true;
			firMove=true;
			oldDist = spacing(event); 
			oldDistPoint = spacingPoint(event);
			DebugMessage.informationLog(DEV, "onInterceptTouchEvent", ""+layoutParams.leftMargin+"  "+layoutParams.topMargin+"  "+layoutParams.width+"  "+layoutParams.height);
			if(oldDist > 10f)
			{
				mode=ZOOM;
				currentScaleW=scaleW;
				currentScaleH=scaleH;
				DebugMessage.informationLog(DEV, "onInterceptTouchEvent", "curr="+currentScaleW+", "+currentScaleH);
				midPoint(oldmid, event); 
				OuttermidPoint(new PointF(), event); 
				firstTime=System.currentTimeMillis();}
			break;
		case MotionEvent.ACTION_UP :
			twoFinger=false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}
		if (twoFinger)
			return true;
		else
			return false;
	}
	/**
	 * Gesture modes: a single finger drags, a two-finger spread zooms, and lifting a second finger
	 * stops both.
	 */
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int NONE = 0;
	private int mode=NONE;

	/**
	 * Finger spacing when the second finger touched down; it is the divisor for the pinch factor.
	 */
	private float oldDist = 1f;
	private PointF oldmid = new PointF();
	private PointF midPoint = new PointF();
	private PointF oldDistPoint = new PointF(); 
	/**
	 * A drag move adds raw deltas to the margins; moving from 400 to 430 adds 30 and updates
	 * scaleX. A zoom move divides the current spacing by the start spacing, so 300/200 gives 1.5.
	 * Release or cancel turns scrolling back on and then collapses, enforces the minimum, fits to
	 * the bounds or syncs. Every event except the early return goes on to the gesture detector at
	 * the end, so taps still reach onSingleTapUp.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		DebugMessage.informationLog(DEV, "onTouchEvent","StickyObject onTouchEvent catch the event on onTouchEvent");
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			// Page scrolling is disabled while the note is touched and re-enabled on ACTION_UP or
			// ACTION_CANCEL.
			Main.ScrollView.setScrollEnable(false);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			if(mode==DRAG)
			{
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);		
				lastX=event.getRawX();
				lastY=event.getRawY();
				layoutParams.topMargin+=dy;//StickyPage的位移=舊的位移+移動距離
				layoutParams.leftMargin+=dx;
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				scaleX=(double)layoutParams.leftMargin/parentWidth;
				scaleY=(double)layoutParams.topMargin/parentHeight;
				// Clearing isScale makes the next reScaling take its margins from the fractions
				// just updated.
				isScale=false;
				requestLayout();
			}else if(mode==ZOOM)
			{
				scale=spacing(event)/oldDist;
				DebugMessage.informationLog(DEV, "onTouchEvent", "scale="+scale);
				oldDistPoint = spacingPoint(event);
				OuttermidPoint(midPoint, event);
				// The first zoom move records the starting factor, the position for a later
				// collapse and the expanded size fractions.
				if(firMove==true){
					firMove=false;
					firstScale=scale;
					iniX=layoutParams.leftMargin;
					iniY=layoutParams.topMargin;
					finalwidth=layoutParams.width;
					finalheight=layoutParams.height;
					scaleFW=(float)finalwidth/parentWidth;
					scaleFH=(float)finalheight/parentHeight;
				}
				// Saves the pre-pinch snapshot on every zoom move, so a collapse or reopen after
				// the pinch restores the size the note had before it.
				if(Main.controller.allStickyObjectSizeBeforeChangeOrient==null)Main.controller.allStickyObjectSizeBeforeChangeOrient=new HashMap<>();
				Main.controller.allStickyObjectSizeBeforeChangeOrient.put((String)attributeDictionary.get("Identifier"),scaleFW+","+scaleFH);
				scale(scale,midPoint);
				// scale() left isScale set; clearing it lets later rescales use the fractions
				// again.
				isScale=false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP :
			Main.ScrollView.setScrollEnable(true);
			secondTime = System.currentTimeMillis();
			// A pinch released, not cancelled, within 500 ms of the second finger that ends
			// smaller than it started collapses the note. It returns early, so the bound fitting
			// and the second sync below are skipped.
			if (secondTime-firstTime < 500){
				if(firstScale>scale && event.getAction()!=MotionEvent.ACTION_CANCEL){//松開兩指時小於一定的時間差且前一個scale大於現在的才會縮小
					minimumStickyView();
					firMove=true;
					if(imageSection!=null)
					{
						if(GlobalSetting.isDualSyncEnabled==true)
						{
							Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, getAttribute());
						}else
						{
							imageSection.sendSinglePageNote();
						}
					}
					// The release event still goes to the detector on this early path.
					return GestureDetector.onTouchEvent(event);//將觸控事件傳給GestureDetector
				}
				else
				{
					// A quick pinch that did not shrink only rearms the snapshot for the next
					// pinch.
					firMove=true;
				}
			}else{
				// A width under 200 or a height under 150 sets both to 200x150. For example,
				// 180x160 becomes 200x150. The note is then collapsed, and when it reopens it
				// takes the saved map entry if one exists.
				if(stickyMode==StickyMode.NormalMode)//一般模式下限制最小尺寸
				{
					if(layoutParams.width<200||layoutParams.height<150)//最小200*150
					{
						layoutParams.width=200;
						layoutParams.height=150;
						scaleW=(double)layoutParams.width/parentWidth;
						scaleH=(double)layoutParams.height/parentHeight;
						stickyView.reScaling(layoutParams.width, layoutParams.height, false);
						minimumStickyView();
					}
				}
				requestLayout();
			}
			// Runs on every release that did not collapse through the early return.
			autoFitToBound();
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
			if(imageSection!=null)
			{
				if(GlobalSetting.isDualSyncEnabled==true)
				{
					Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, getAttribute());
				}else
				{
					imageSection.sendSinglePageNote();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode=NONE;
			break;
		}
		return GestureDetector.onTouchEvent(event);//將觸控事件傳給GestureDetector
	}
	/**
	 * Acts only when some edge lies outside the parent. A note larger than the parent first
	 * shrinks with its aspect ratio kept: 1200x600 in a 1000x800 parent uses min(0.833, 1.333),
	 * giving 1000x500. The margins are then clamped to the edges, the fractions refreshed, and
	 * reScaling applies the result.
	 */
	protected void autoFitToBound()
	{
		int width = layoutParams.width<0?getWidth():layoutParams.width;
		int height = layoutParams.height<0?getHeight():layoutParams.height;
		int leftMargin = layoutParams.leftMargin;
		int topMargin = layoutParams.topMargin;
		if(leftMargin<0||leftMargin+width>parentWidth||topMargin<0||topMargin+height>parentHeight){
			if(width>parentWidth||height>parentHeight){
				double scaleRatio = Math.min((double)parentWidth/(double)width, (double)parentHeight/(double)height);
				width = (int)(width * scaleRatio);
				height = (int)(height * scaleRatio);
				layoutParams.width=width;
				layoutParams.height=height;
				scaleW=(double)layoutParams.width/parentWidth;
				scaleH=(double)layoutParams.height/parentHeight;
			}
			if(leftMargin<0)leftMargin = 0;
			if(topMargin<0)topMargin = 0;
			if(leftMargin+width>parentWidth)leftMargin=parentWidth-width;
			if(topMargin+height>parentHeight)topMargin=parentHeight-height;
			layoutParams.leftMargin=leftMargin;
			layoutParams.topMargin=topMargin;
			scaleX = (double)layoutParams.leftMargin/parentWidth;
			scaleY = (double)layoutParams.topMargin/parentHeight; 
			reScaling(parentWidth, parentHeight);
		}
	}
	@Override
	public void onShowPress(MotionEvent e){}
	/**
	 * Reopens a collapsed note. normalStickyView does nothing when the note is already expanded,
	 * but the sync is still sent.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent arg0)
	{
		normalStickyView();//透過滑鼠點擊(Android:OnTouchEvent)切換StickyView模式，由小陀螺切換到正常
		if(imageSection!=null)
		{
			if(GlobalSetting.isDualSyncEnabled==true)
			{
				Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, getAttribute());//將此StickyPage操作進行同步
			}else
			{
				imageSection.sendSinglePageNote();
			}
		}
		return true;
	}
	/**
	 * Returning true lets the detector keep following the gesture, so it can report the single
	 * tap.
	 */
	@Override
	public boolean onDown(MotionEvent e){return true;}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){return false;}
	@Override
	public void onLongPress(MotionEvent e)
	{}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){return true;}
	/**
	 * Straight-line distance between the first two pointers in local coordinates; pointers at
	 * (0,0) and (30,40) give 50. The event must carry at least two pointers.
	 */
	private float spacing(MotionEvent event)
	{ 
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	/**
	 * Vector from the second pointer to the first in local coordinates.
	 */
	private PointF spacingPoint(MotionEvent event)
	{ 
		PointF point = new PointF(); 
		point.x = event.getX(0) - event.getX(1); 
		point.y = event.getY(0) - event.getY(1); 
		return point; 
	}	
	/**
	 * Midpoint of the first two pointers in the view's local coordinates.
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	/**
	 * Raw screen position of the first pointer plus half the vector to the second, giving the
	 * midpoint on screen. For example, a raw x of 400 with pointers at local 100 and 300 gives
	 * 500.
	 */
	private void OuttermidPoint(PointF point , MotionEvent event)
	{
		PointF point2 = new PointF();
		point2.x = event.getX(1)-event.getX(0);
		point2.y = event.getY(1)-event.getY(0);
		point2.x = point2.x/2;
		point2.y = point2.y/2;
		point.set(event.getRawX() + point2.x , event.getRawY() + point2.y);
	}
	/**
	 * Takes the expanded fractions from the saved map, or else from the current fractions, so
	 * getAttribute can report the full size. It places the button at iniX and iniY, switches the
	 * size to wrap-content, creates the little button only once, hides the other children and
	 * marks the dictionary as collapsed.
	 */
	private void minimumStickyView()
	{
		DebugMessage.informationLog(DEV, "minimumStickyView", "iniXY="+iniX+", "+iniY);
		if(Main.controller.allStickyObjectSizeBeforeChangeOrient!=null
				&& Main.controller.allStickyObjectSizeBeforeChangeOrient.containsKey(attributeDictionary.get("Identifier")))
		{
			String widthRatio_heightRatio=Main.controller.allStickyObjectSizeBeforeChangeOrient.get(attributeDictionary.get("Identifier")).toString();
			String scaleRatio[]=widthRatio_heightRatio.split(",");
			scaleFW=Double.parseDouble(scaleRatio[0]);
			scaleFH=Double.parseDouble(scaleRatio[1]);
		}else
		{
			scaleFW=scaleW;
			scaleFH=scaleH;
		}
		finalwidth=(int)(parentWidth*scaleFW);
		finalheight=(int)(parentHeight*scaleFH);	
		layoutParams.leftMargin=iniX;
		layoutParams.topMargin=iniY;
		layoutParams.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
		if (stickyLittleButton==null)
		{
			DebugMessage.informationLog(DEV, "minimumStickyView", "add sticky LittleButton");
			stickyLittleButton = new StickyLittleButton(context,getViewType());
			stickyLittleButton.setAttributeDictionary(attributeDictionary);
			this.addView(stickyLittleButton);
		}
		isInLittleButton=true;
		stickyMode=StickyMode.MinimunMode;
		stickyView.setVisibility(GONE);
		closeBtn.setVisibility(GONE);
		minBtn.setVisibility(GONE);
		stickyLittleButton.setVisibility(VISIBLE);
		attributeDictionary.put("StickyViewVisibility",false);
		requestLayout();
	}
	/**
	 * Does nothing unless the note is collapsed. Setting scale back to firstScale makes
	 * firstScale>scale false until a new pinch, so a quick release does not collapse the note
	 * again at once. It removes the little button, restores the saved size and repositions the
	 * buttons.
	 */
	private void normalStickyView()
	{
		if(isInLittleButton==true)
		{
		scale=firstScale;
		if(stickyLittleButton!=null)
		{
			stickyLittleButton.setVisibility(INVISIBLE);
			stickyLittleButton.removeAllViews();
			this.removeView(stickyLittleButton);
			stickyLittleButton=null;
			DebugMessage.informationLog(DEV, "normalStickyView", "remove sticky LittleButton");
		}
		if(Main.controller.allStickyObjectSizeBeforeChangeOrient!=null)
		{
			if(Main.controller.allStickyObjectSizeBeforeChangeOrient.containsKey(attributeDictionary.get("Identifier")))
			{
				String widthRatio_heightRatio=Main.controller.allStickyObjectSizeBeforeChangeOrient.get(attributeDictionary.get("Identifier")).toString();
				String scaleRatio[]=widthRatio_heightRatio.split(",");
				scaleFW=Double.parseDouble(scaleRatio[0]);
				scaleFH=Double.parseDouble(scaleRatio[1]);
			}else
			{
				scaleFW=scaleW;
				scaleFH=scaleH;
			}
		}else
		{
			scaleFW=scaleW;
			scaleFH=scaleH;
		}
		finalwidth=(int)(parentWidth*scaleFW);
		finalheight=(int)(parentHeight*scaleFH);	
		layoutParams.width=finalwidth;
		layoutParams.height=finalheight;
		closeParams.width=(int)(closeBtnscaleW*layoutParams.width);
		closeParams.height=(int)(closeBtnscaleH*layoutParams.height);
		minParams.width=(int)(closeBtnscaleW*layoutParams.width);
		minParams.height=(int)(closeBtnscaleH*layoutParams.height);
		closeParams.leftMargin=(layoutParams.width-closeParams.width)-(int)(scaleGap*layoutParams.width);
		minParams.leftMargin=closeParams.leftMargin-minParams.width ;
		closeBtn.requestLayout();
		minBtn.requestLayout();
		
		// With the border limit on, the restored size is clamped back inside the parent. For
		// example, a left margin of 900 with a width of 300 in a 1000 parent becomes 700.
		if(Config.stickyBorderLimitEnable==true)
		{
			//因為縮放關係，有可能會超出螢幕超出，故作判斷;
			//在大按鈕模式時，左邊超出螢幕。
			if(layoutParams.leftMargin<0)
			{
				layoutParams.leftMargin=0;
				scaleX=(double)layoutParams.leftMargin/parentWidth;	
			}
			//在大按鈕模式時，右邊超出螢幕。
			else if(layoutParams.leftMargin+layoutParams.width>parentWidth)
			{
				layoutParams.leftMargin=parentWidth-layoutParams.width;
				scaleX=(double)layoutParams.leftMargin/parentWidth;	
			}
			
			//在大按鈕模式時，上方超出螢幕。
			if(layoutParams.topMargin<0)
			{
				layoutParams.topMargin=0;
				scaleY=(double)layoutParams.topMargin/parentHeight;
			}
			//在大按鈕模式時，下方超出螢幕。
			else if(layoutParams.topMargin+layoutParams.height>parentHeight)
			{
				layoutParams.topMargin=parentHeight-layoutParams.height;
				scaleY=(double)layoutParams.topMargin/parentHeight;	
			}
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
		}
		// The fractions are refreshed from the restored size so that later rescales keep it.
		scaleW=(double)layoutParams.width/parentWidth;
		scaleH=(double)layoutParams.height/parentHeight;
		stickyView.reScaling(layoutParams.width, layoutParams.height,false);
		stickyView.setVisibility(VISIBLE);
		closeBtn.setVisibility(VISIBLE);
		minBtn.setVisibility(VISIBLE);
		stickyMode=StickyMode.NormalMode;
		attributeDictionary.put("StickyViewVisibility",true);
		stickyObject.requestLayout();
		stickyView.requestLayout();
		isInLittleButton=false;
		}
	}
	private String getViewType(){return stickyView.getViewType();}
	@Override
	public String getIdentifier(){return attributeDictionary.get("Identifier").toString();}
	/**
	 * Parses the LayerIndex entry, which must have been set through setLayerIndex or come with a
	 * loaded dictionary.
	 */
	@Override
	public int getLayerIndex() {return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());}
	/**
	 * No X file is tied to a note: this getter returns null, and setXFileName ignores its
	 * argument.
	 */
	@Override
	public String getXFileName() {return null;}
	@Override
	public void setLayerIndex(int layerIndex) {attributeDictionary.put("LayerIndex",layerIndex);}
	@Override
	public void setXFileName(String xFileName){}
}
