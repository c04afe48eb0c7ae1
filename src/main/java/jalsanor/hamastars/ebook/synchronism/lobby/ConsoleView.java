/*
 * Builds a full-screen panel that lists the users connected to a screen-sync session. Each user
 * gets one row with account, name, device icon, sync-state icon and an action button, framed by
 * bitmap-tiled header and footer strips above a bottom row of two buttons. The constructor fixes
 * dpi-scaled button sizes, and initial(width, height) must run next because it creates every child
 * view and layout-params object, computes all sizes and builds the header, footer and button row.
 * sendInfoRequest asks the server for the user list. updateContentView takes an XML user list,
 * parses it through parseXMLString into one map per user keyed by tag name, rebuilds the rows, and
 * through putLayoutCenter recentres the frame vertically around the new content height. Click and
 * touch handling comes from listeners held by the LobbyEventFunction created in the constructor.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class ConsoleView extends RelativeLayout {
	/**
	 * Tag passed to every Log call in this class.
	 */
	final String DEV = "ConsoleView";
	// core
	LinearLayout											contentLayout;
	RelativeLayout.LayoutParams				contentParams;
	/**
	 * The sole holder of contentLayout; updateContentView sets its height either to WRAP_CONTENT
	 * or to scrollHeightMax.
	 */
	ScrollView												scrollView;
	RelativeLayout.LayoutParams				scrollViewParams;
	/**
	 * Shows the meeting room name, or the sync-system label once updateContentView has run; it
	 * sits directly above the header frame.
	 */
	TextView													titleTextView;
	/**
	 * Right-aligned "count: N" text placed on the same line as titleTextView, above the header
	 * frame.
	 */
	TextView													onlineTextView;
	// parameter
	RelativeLayout.LayoutParams				titleTextParams;
	RelativeLayout.LayoutParams				onlineTextParams;
	RelativeLayout.LayoutParams				backButtonParams;
	/**
	 * The header frame's width is the reference for every column width below it. Its topMargin,
	 * set by putLayoutCenter, anchors the title texts, the scroll view and the footer.
	 */
	RelativeLayout.LayoutParams				titleBarParams;
	RelativeLayout.LayoutParams				bottomBoxParams;
	RelativeLayout.LayoutParams				closeButtonLayoutParams;
	RelativeLayout										titleBarLayout;
	RelativeLayout										bottomBoxLayout;
	RelativeLayout										closeButtonLayout;
	Context ctx;

	/**
	 * Source of every click and touch listener attached in this view.
	 */
	LobbyEventFunction								lobbyEventFunction;

	/**
	 * Size passed to initial; parentHeight drives vertical centring and the scroll cap.
	 */
	int parentWidth;
	int parentHeight;
	/**
	 * Horizontal inset applied on both sides, so each strip is parentWidth - 2 * boundaryX wide.
	 */
	int boundaryX;
	/**
	 * Top inset used only when computing scrollHeightMax and the initial margins; putLayoutCenter
	 * later replaces the header's top margin.
	 */
	int boundaryTop;
	/**
	 * Sizes of the corner and edge bitmap tiles that frame the header and footer.
	 */
	int boxTopW;
	int boxTopH;
	int boxBottomW;
	int boxBottomH;
	int boxCenterW;
	int contentCenterW;
	/**
	 * Height of every user row; contentMaxH grows by exactly rowH per row.
	 */
	int rowH;
	/**
	 * Text size for row and header-column text; the title and online texts use titleTextSize + 5.
	 */
	int titleTextSize;
	int deviceImageW;
	int deviceImageH;
	int stateImageSize;
	int downloadFileBtnW;
	int selfIconW;
	int selfIconH;

	/**
	 * Tallest the row area may be before the scroll view stops wrapping its content and starts
	 * scrolling.
	 */
	int scrollHeightMax;

	/**
	 * Fractions of contentTotalWidth for the account, name, device, state and button columns, in
	 * that order. initial replaces them on phones, and each set sums to 1.0 (tablet 0.2 + 0.2 +
	 * 0.15 + 0.15 + 0.3).
	 */
	double	column1Rate	=	0.2;
	double	column15Rate	=	0.2;
	double	column2Rate	=	0.15;
	double	column3Rate	=	0.15;
	double	column4Rate	=	0.3;
	double	column5Rate	=	0.00;

	/**
	 * Created in initialCloseButtonLayout. updateContentView writes the parsed list into its tag,
	 * so initial must run first or that call dereferences null.
	 */
	private BlackTextButton backBtn	=	null;
	/**
	 * Decides, together with a Config flag, which listener the disconnect button receives.
	 */
	private boolean isConsoleViewBackToLobby	=	true;
	private float scaledRatio	=	(float) 1.0;
	private int buttonHeight	=	0;
	private int authorityButtonWidth	=	0;
	private int disconnectButtonWidth	=	0;

	/************************************************************************
	 * Public Methods
	 ***********************************************************************/
	public ConsoleView(Context context, boolean consoleViewBackToLobby) {
		super(context);
		this.ctx = context;
		this.isConsoleViewBackToLobby	=	consoleViewBackToLobby;
		this.lobbyEventFunction = new LobbyEventFunction(ctx);
		// Button sizes are fixed once here from the dpi ratio; for example, ratio 1.5 gives
		// buttonHeight 57, authorityButtonWidth 97 (97.5 truncated) and disconnectButtonWidth 150.
		this.scaledRatio	=	CheckDeviceLayout.scaledRatioByDpi();
		this.buttonHeight	=	(int) (38 * scaledRatio);
		this.authorityButtonWidth	=	(int) (65 * scaledRatio);
		this.disconnectButtonWidth	=	(int) (100 * scaledRatio);

	}

	// 初始LAYOUT
	public void initial(int width, int height) {
		// Drops any earlier build so repeated calls do not stack children; every child view and
		// params object is recreated below.
		this.removeAllViews();
		parentWidth = width;
		parentHeight = height;

		titleTextView = new TextView(ctx);
		onlineTextView = new TextView(ctx);
		titleBarLayout = new RelativeLayout(ctx);
		contentLayout = new LinearLayout(ctx);
		closeButtonLayout = new RelativeLayout(ctx);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		bottomBoxLayout = new RelativeLayout(ctx);
		scrollView = new ScrollView(ctx);

		// Title and online text heights start at 40 px and are raised below on denser screens.
		titleTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 40);
		onlineTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 40);
		backButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeButtonLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bottomBoxParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scrollViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Tablets use 80 px at xhigh and above and 60 px at high. Phones need one density step
		// more for the same heights (xxhigh 80, xhigh 60) and use 50 px at high. Anything lower
		// keeps 40.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			{
				titleTextParams.height = 80;
				onlineTextParams.height = 80;
			}
			else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
			{
				titleTextParams.height = 60;
				onlineTextParams.height = 60;
			}
		}
		else
		{
			if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
			{
				titleTextParams.height = 80;
				onlineTextParams.height = 80;
			}
			else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			{
				titleTextParams.height = 60;
				onlineTextParams.height = 60;
			}
			else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
			{
				titleTextParams.height = 50;
				onlineTextParams.height = 50;
			}
		}

		titleTextView.setLayoutParams(titleTextParams);
		onlineTextView.setLayoutParams(onlineTextParams);

		titleBarLayout.setLayoutParams(titleBarParams);
		contentLayout.setLayoutParams(contentParams);
		closeButtonLayout.setLayoutParams(closeButtonLayoutParams);
		bottomBoxLayout.setLayoutParams(bottomBoxParams);
		scrollView.setLayoutParams(scrollViewParams);

		// 將外部容器加入
		this.addView(titleBarLayout);
		// Header frame and scroll view are added first. The title texts, footer and button row are
		// appended later by the helpers, so they draw above these where they overlap.
		this.addView(scrollView);

		// Phone and tablet branches compute the same quantities and differ only in titleTextSize,
		// the column rates and boundaryTop (50 against 100 scaled units).
		if (Config.platForm == GlobalSetting.PlatForm.Phone)
		{
			titleTextSize = 16;
			column1Rate = 0.25;
			column15Rate	=	0.25;
			column2Rate = 0.15;
			column3Rate = 0.15;
			column4Rate = 0.2;

			boundaryX = (int) (50 * GlobalSetting.scaleWidth);
			boundaryTop = (int) (50 * GlobalSetting.scaleHeight);

			// With parentWidth 1280 and scaleWidth 1: boundaryX is 50, the header, content, footer
			// and button strips are 1180 wide, and each starts 50 px from the left.
			titleBarParams.width = parentWidth - boundaryX * 2;
			titleBarParams.height = (int) (80 * GlobalSetting.scaleHeight);
			titleBarParams.leftMargin = boundaryX;
			titleBarParams.topMargin = boundaryTop;

			// The scroll view starts directly under the header frame, at its left edge.
			scrollViewParams.leftMargin = titleBarParams.leftMargin;
			scrollViewParams.topMargin = titleBarParams.topMargin
					+ titleBarParams.height;

			contentParams.width = parentWidth - boundaryX * 2;
			bottomBoxParams.width = parentWidth - boundaryX * 2;
			bottomBoxParams.height = (int) (30 * GlobalSetting.scaleHeight);
			bottomBoxParams.leftMargin = boundaryX;
			bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;
			// 關閉按鈕
			closeButtonLayoutParams.width = parentWidth - boundaryX * 2;
			closeButtonLayoutParams.height = (int) (70 * GlobalSetting.scaleHeight);
			closeButtonLayoutParams.leftMargin = boundaryX;
			// The button row is pinned 5 px above the bottom of Config.ScreenHeight, not
			// parentHeight, and stays there whatever the row count.
			closeButtonLayoutParams.topMargin = Config.ScreenHeight
					- closeButtonLayoutParams.height - 5;

			boxTopW = (int) (16 * GlobalSetting.scaleWidth);
			boxTopH = (int) (14 * GlobalSetting.scaleHeight);
			boxBottomW = (int) (16 * GlobalSetting.scaleWidth);
			boxBottomH = (int) (13 * GlobalSetting.scaleHeight);
			boxCenterW = (int) (16 * GlobalSetting.scaleWidth);
			contentCenterW = parentWidth - boundaryX * 2 - boxCenterW * 2;
			rowH = (int) (80 * GlobalSetting.scaleHeight);

			stateImageSize = (int) (70 * GlobalSetting.scaleWidth);
			deviceImageW = (int) (48 * GlobalSetting.scaleWidth);
			deviceImageH = (int) (45 * GlobalSetting.scaleHeight);
			downloadFileBtnW = (int) (129 * GlobalSetting.scaleWidth);
			selfIconW	= (int) (18 * GlobalSetting.scaleWidth);
			selfIconH	= (int) (22 * GlobalSetting.scaleHeight);

			// With parentHeight 800 and scaleHeight 1 on a phone: 800 - 50 - 80 - 30 - 70 = 570,
			// so seven 80 px rows (560) fit and an eighth makes the list scroll.
			scrollHeightMax = parentHeight - boundaryTop
					- titleBarParams.height - bottomBoxParams.height
					- closeButtonLayoutParams.height;

			titleTextParams.leftMargin = boundaryX;
			onlineTextParams.leftMargin = boundaryX;
			onlineTextParams.width = parentWidth - (boundaryX * 2);

		}
		else
		{
			titleTextSize = 20;

			boundaryX = (int) (50 * GlobalSetting.scaleWidth);
			boundaryTop = (int) (100 * GlobalSetting.scaleHeight);

			titleBarParams.width = parentWidth - boundaryX * 2;
			titleBarParams.height = (int) (80 * GlobalSetting.scaleHeight);
			titleBarParams.leftMargin = boundaryX;
			titleBarParams.topMargin = boundaryTop;

			scrollViewParams.leftMargin = titleBarParams.leftMargin;
			scrollViewParams.topMargin = titleBarParams.topMargin
					+ titleBarParams.height;

			contentParams.width = parentWidth - boundaryX * 2;
			bottomBoxParams.width = parentWidth - boundaryX * 2;
			bottomBoxParams.height = (int) (30 * GlobalSetting.scaleHeight);
			bottomBoxParams.leftMargin = boundaryX;
			bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;
			// 關閉按鈕
			closeButtonLayoutParams.width = parentWidth - boundaryX * 2;
			closeButtonLayoutParams.height = (int) (70 * GlobalSetting.scaleHeight);
			closeButtonLayoutParams.leftMargin = boundaryX;
			closeButtonLayoutParams.topMargin = Config.ScreenHeight
					- closeButtonLayoutParams.height - 5;

			boxTopW = (int) (16 * GlobalSetting.scaleWidth);
			boxTopH = (int) (14 * GlobalSetting.scaleHeight);
			boxBottomW = (int) (16 * GlobalSetting.scaleWidth);
			boxBottomH = (int) (13 * GlobalSetting.scaleHeight);
			boxCenterW = (int) (16 * GlobalSetting.scaleWidth);
			contentCenterW = parentWidth - boundaryX * 2 - boxCenterW * 2;
			rowH = (int) (80 * GlobalSetting.scaleHeight);

			stateImageSize = (int) (70 * GlobalSetting.scaleWidth);
			deviceImageW = (int) (48 * GlobalSetting.scaleWidth);
			deviceImageH = (int) (45 * GlobalSetting.scaleHeight);
			downloadFileBtnW = (int) (129 * GlobalSetting.scaleWidth);
			selfIconW	= (int) (18 * GlobalSetting.scaleWidth);
			selfIconH	= (int) (22 * GlobalSetting.scaleHeight);

			// Same cap with the taller tablet inset: 800 - 100 - 80 - 30 - 70 = 520 for an 800 px
			// parent, room for six full rows.
			scrollHeightMax = parentHeight - boundaryTop
					- titleBarParams.height - bottomBoxParams.height
					- closeButtonLayoutParams.height;

			titleTextParams.leftMargin = boundaryX;
			onlineTextParams.leftMargin = boundaryX;
			onlineTextParams.width = parentWidth - (boundaryX * 2);

		}

		backButtonParams.width = disconnectButtonWidth;
		backButtonParams.height = buttonHeight;
		backButtonParams.leftMargin = parentWidth - boundaryX
				- backButtonParams.width;

		// The whole panel is painted with one bundled background bitmap.
		Bitmap b	=	LoadAssetsImage.loadBitmap("bcsettingbg.png");
		this.setBackgroundDrawable(new BitmapDrawable(b));

		// These helpers read the sizes computed above, so they must follow them.
		// putLayoutCenter(0) then places the frame as if there were no rows until
		// updateContentView supplies the real height.
		initialTiTleBar();
		initialBottomBoxLayout();
		initialCloseButtonLayout();

		putLayoutCenter(0);

	}

	// 發送取得資訊
	public void sendInfoRequest() {
		// 送出取得使用者資訊訊息
		MessagePackage mp = new MessagePackage();
		// Servers at sync version 1.6 or later get a connection-type request; older ones get the
		// screen-sync-type request. Both carry an empty payload.
		if (Config.screenSyncVersion >= 1.6)
			mp.addMessageDataTypeConnectionMessage(
				GlobalSetting.ScreenSyncMessage.connectionMessageGetAllUserInfo,
				"");
		else
			mp.addMessageDataTypeScreenSyncMessage(
				GlobalSetting.ScreenSyncMessage.screenSyncMessageGetAllUserInfo,
				"");
		MessagePackageController.sendMessageToServer(ctx, mp);
	}
	
	// 更新在線資訊
	public void updateContentView(String xmlStr) {
		Log.d(DEV, "updateContentView");
		// Replaces the room name set by initialTiTleBar with the localized sync-system label, but
		// only when a room name exists.
		if(GlobalSetting.meetingRoomName	!=	null)
			titleTextView.setText(" " + Utility.getString("syncsystem", "同步系統"));
		// Both are cleared because a ScrollView holds a single child and contentLayout must be
		// detached before it is added back at the end.
		contentLayout.removeAllViews();
		scrollView.removeAllViews();
		scrollView.setVerticalFadingEdgeEnabled(false);
		
		ArrayList<HashMap<String,String>> TmpArry = parseXMLString(xmlStr);
		// A null parse result, when no list tag was found, shows a count of 0 and builds no rows.
		onlineTextView.setText(Config.StringsDic.get("onlinecount").toString()
				+ ":" + (TmpArry != null ? TmpArry.size() : 0));
		RelativeLayout		RowItem		= null;
		Bitmap					b							= null;
		BlackTextButton		PassBtn						= null;

		TextView Col1;
		TextView Col2;
		ImageView Col3;
		ImageView Col4;
		RelativeLayout.LayoutParams	colParams1;
		RelativeLayout.LayoutParams	colParams2;
		RelativeLayout.LayoutParams	colParams3;
		RelativeLayout.LayoutParams	colParams4;
		RelativeLayout.LayoutParams	colParams5;
		int contentMaxH	=	0;
		// Stores the parsed list, possibly null, on the back button's tag.
		backBtn.setTag(TmpArry);
		if (null != TmpArry)
		{
			for (int i = 0; i < TmpArry.size(); i++)
			{
				RowItem = new RelativeLayout(ctx);
				b = LoadAssetsImage.loadBitmap("sscontentbg.png");
				RowItem.setBackgroundDrawable(new BitmapDrawable(b));

				// Same content width as the header columns; with a 1180 px header and boxTopW 16
				// it is 1148.
				int contentTotalWidth = titleBarParams.width - boxTopW * 2;

				Col1 = new TextView(ctx);
				Col2 = new TextView(ctx);
				Col3 = new ImageView(ctx);
				Col4 = new ImageView(ctx);
				PassBtn										= new BlackTextButton(ctx,
																	Utility.getString("back","返回"), "blueButton"+File.separator);
				PassBtn.setButtonTotalWidth(authorityButtonWidth);
				PassBtn.setButtonTotalHeight(buttonHeight);

				Col3.setBackgroundDrawable(getDeviceID(TmpArry.get(i).get(
						"Device")));

				Col4.setBackgroundDrawable(getDrawableByStateID(TmpArry.get(i).get(
						"State"), TmpArry.get(i).get("IsHost")));

				// The button starts with the start label; non-hosts also get the on state. State 1
				// switches the label to close, states 2, 5 and 6 keep the start label, and state 0
				// leaves it unchanged.
				PassBtn.setText(Config.StringsDic.get("syncstart").toString());
				if(GlobalSetting.screenSynHostState != GlobalSetting.ScreenSynHostState.screenSyncStateHost)
				{
					PassBtn.setOn();
					PassBtn.setText(Config.StringsDic.get("syncstart").toString());
				}
				if (TmpArry.get(i).get("State").equals("1"))
				{
					PassBtn.setText(Config.StringsDic.get("closeMsg").toString());
				}
				else if (TmpArry.get(i).get("State").equals("2") || TmpArry.get(i).get("State").equals("6") || TmpArry.get(i).get("State").equals("5"))
				{
					PassBtn.setText(Config.StringsDic.get("syncstart").toString());
				}
				else if (TmpArry.get(i).get("State").equals("0"))
				{
				}
				
				RowItem.addView(Col1);
				RowItem.addView(Col2);
				RowItem.addView(Col3);
				RowItem.addView(Col4);
				RowItem.addView(PassBtn);

				// Columns are laid edge to edge after the left tile. With 1148 and the tablet
				// rates, widths are 229, 229, 172, 172 and 344, starting at 16, 245, 474, 646 and
				// 818.
				colParams1 = new RelativeLayout.LayoutParams((int) (contentTotalWidth * column1Rate), rowH);
				colParams1.leftMargin = boxTopW;
				
				colParams2 = new RelativeLayout.LayoutParams((int) (contentTotalWidth * column15Rate), rowH);
				colParams2.leftMargin = colParams1.leftMargin + colParams1.width;
				
				colParams3 = new RelativeLayout.LayoutParams((int) (contentTotalWidth * column2Rate), rowH);
				colParams3.leftMargin = colParams2.leftMargin + colParams2.width;
				
				colParams4 = new RelativeLayout.LayoutParams((int) (contentTotalWidth * column3Rate), rowH);
				colParams4.leftMargin = colParams3.leftMargin + colParams3.width;
				
				colParams5 = new RelativeLayout.LayoutParams((int) (contentTotalWidth * column4Rate), rowH);
				colParams5.leftMargin = colParams4.leftMargin + colParams4.width;

				RelativeLayout.LayoutParams colParamsImg1 = new RelativeLayout.LayoutParams(
						deviceImageW, deviceImageH);
				// The device icon is centred in column three: 474 + (172 - 48) / 2 = 536, and
				// vertically (80 - 45) / 2 = 17.
				colParamsImg1.leftMargin = colParams3.leftMargin
						+ ((colParams3.width - colParamsImg1.width) / 2);
				colParamsImg1.topMargin = (rowH - colParamsImg1.height) / 2;

				RelativeLayout.LayoutParams colParamsImg2 = new RelativeLayout.LayoutParams(
						stateImageSize, stateImageSize);
				colParamsImg2.leftMargin = colParams4.leftMargin
						+ ((colParams4.width - colParamsImg2.width) / 2);
				colParamsImg2.topMargin = (rowH - colParamsImg2.height) / 2;

				RelativeLayout.LayoutParams  colParamsPassBtn = new RelativeLayout.LayoutParams (
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The button is centred in the last column using authorityButtonWidth, not its
				// measured width: 818 + (344 - 65) / 2 = 957, top (80 - 38) / 2 = 21.
				colParamsPassBtn.leftMargin =
						colParams5.leftMargin + ((colParams5.width - authorityButtonWidth) / 2);
				colParamsPassBtn.topMargin 	= (rowH - buttonHeight) / 2;



				Col1.setLayoutParams(colParams1);
				Col2.setLayoutParams(colParams2);
				Col3.setLayoutParams(colParamsImg1);
				Col4.setLayoutParams(colParamsImg2);
				PassBtn.setLayoutParams(colParamsPassBtn);

				

				// For one specific application package the account column is left blank.
				String	Account		=	TmpArry.get(i).get("Account");
				if(ctx.getApplicationContext().getPackageName().equals("jalsanor.conference.taipei"))
					Account	=	"";
				Col1.setText(Account);
				Col1.setTextColor(Color.BLACK);
				Col1.setTextSize(titleTextSize);
				Col1.setGravity(Gravity.CENTER_VERTICAL);

				Col2.setText(TmpArry.get(i).get("UserName"));
				Col2.setTextColor(Color.BLACK);
				Col2.setTextSize(titleTextSize);
				Col2.setGravity(Gravity.CENTER_VERTICAL);
				
				// The row's UID is carried on the button's tag.
				PassBtn.setTag(TmpArry.get(i).get("UID"));
				
				// 設定按鈕監聽事件
				if(GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateHost){
					if (TmpArry.get(i).get("State").equals("1"))
					{
						PassBtn.setOnClickListener(lobbyEventFunction.passCloseAuthBtnListener);
						PassBtn.setOnTouchListener(lobbyEventFunction.TouchLight);
					}
					else if (TmpArry.get(i).get("State").equals("2"))
					{
						PassBtn.setOnClickListener(lobbyEventFunction.passAuthBtnListener);
						PassBtn.setOnTouchListener(lobbyEventFunction.TouchLight);
					}
				}
				
				// The row matching the local UID gets the self icon, scaled by the dpi ratio and
				// padded 10 * scaledRatio px from the text.
				if(TmpArry.get(i).get("UID").equals(GlobalSetting.UID))
				{
					Bitmap self = LoadAssetsImage.loadBitmap("selficon.png");
					float	sRatio	=	CheckDeviceLayout.scaledRatioByDpi();
					self = BitmapOperation.createScaledBitmap(self, (int)(self.getWidth() * sRatio), (int)(self.getHeight() * sRatio), true); 
					Resources r = ctx.getResources();
					BitmapDrawable bbd=new BitmapDrawable(r, self);
					Col1.setCompoundDrawablesWithIntrinsicBounds(bbd, null, null, null);
					Col1.setCompoundDrawablePadding((int)(10 * scaledRatio));
				}
				else
				{
					// Other rows still get a left drawable, a transparent image with 48 px
					// padding, the same treatment as the header's first column.
					Bitmap nulImg	=	LoadAssetsImage.loadBitmap("transparent.png");
					Col1.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(null, nulImg), null, null, null);
					Col1.setCompoundDrawablePadding(48);
				}
				
				contentLayout.addView(RowItem);
				// Accumulates the row-area height that decides scrolling and vertical centring
				// below.
				contentMaxH	+=	rowH;
			}
		}
		// Once the rows outgrow the cap, the scroll view is fixed at scrollHeightMax. The else
		// branch returns it to WRAP_CONTENT when the rows fit again.
		if (contentMaxH > scrollHeightMax)
		{
			// Example: eight rows (640) against a 570 cap leaves a 570 px scroll view, and the
			// footer sits 570 px below the header.
			scrollViewParams.height = scrollHeightMax;
			bottomBoxParams.topMargin = titleBarParams.topMargin
					+ titleBarParams.height + scrollHeightMax;
			// centre the layout on the visible (capped) content height
			contentMaxH = scrollHeightMax;
		}
		else
		{
			// Rows that fit let the scroll view wrap them, and the footer follows immediately
			// after the last row.
			scrollViewParams.height = LayoutParams.WRAP_CONTENT;
			bottomBoxParams.topMargin = titleBarParams.topMargin
					+ titleBarParams.height + contentMaxH;
		}
		// The button row is re-pinned to the screen bottom regardless of the content height.
		closeButtonLayoutParams.topMargin = Config.ScreenHeight
				- closeButtonLayoutParams.height - 5;

		// Must follow the removeAllViews above, since contentLayout is the scroll view's only
		// allowed child.
		scrollView.addView(contentLayout);
		// Recentres using the possibly capped height, then forces a layout pass so the params
		// edited in place take effect.
		this.putLayoutCenter(contentMaxH);
		this.invalidate();
		this.requestLayout();
		// Each direct child is also invalidated and re-laid out, because its params were mutated
		// rather than replaced.
		for (int i = 0 ; i < this.getChildCount() ; i++)
		{
			this.getChildAt(i).invalidate();
			this.getChildAt(i).requestLayout();
		}
		contentLayout.requestLayout();
		contentLayout.invalidate();
		scrollView.invalidate();
		scrollView.requestLayout();
	}

	/************************************************************************
	 * Private Methods
	 ***********************************************************************/
	private ArrayList<HashMap<String,String>> parseXMLString(String source) {

		// Turns self-closing empty tags into open/close pairs, so the "/UserName" and "/Account"
		// searches below find an end and yield "" instead of an index of -1 that would throw.
		String xmlStr = source.replace("<UserName />", "<UserName></UserName>");
		xmlStr = xmlStr.replace("<Account />", "<Account></Account>");

		ArrayList<HashMap<String,String>> TmpArry = null;
		HashMap<String,String> TmpUserInfo = null;

		// Walks the text by repeatedly searching the remaining string and cutting it. A list
		// opener creates the result list, each record adds one map, and the closer or any
		// unrecognised remainder stops the loop.
		try {
			while (xmlStr.length() > 0) {
				
					// Everything up to and including the list opener is discarded, so this branch
					// cannot match again.
					if (xmlStr.indexOf("<UserInfoList>") > -1) {
						TmpArry = new ArrayList<HashMap<String,String>>();
						xmlStr = xmlStr
								.substring(
										xmlStr.indexOf("<UserInfoList>")
												+ "<UserInfoList>".length(),
										xmlStr.length());
					} else if (xmlStr.indexOf("<UserInfo>") > -1) {
						// Values are taken from just after the opening tag to one before the
						// "/Tag" text. For "<Account>ab</Account>" that is substring(9, 11) =
						// "ab". UserName is optional; Account, Device, State and UID must be
						// present.
						TmpUserInfo = new HashMap<String,String>();
						TmpUserInfo
								.put("Account",
										xmlStr.substring(
												xmlStr.indexOf("<Account>")
														+ "<Account>".length(),
												xmlStr.indexOf("/Account") - 1));
						if (xmlStr.indexOf("<UserName>") != -1)
							TmpUserInfo
									.put("UserName",
											xmlStr.substring(
													xmlStr.indexOf("<UserName>")
															+ "<UserName>"
																	.length(),
													xmlStr.indexOf("/UserName") - 1));
						TmpUserInfo.put("Device",
								xmlStr.substring(xmlStr.indexOf("<Device>")
										+ "<Device>".length(),
										xmlStr.indexOf("/Device") - 1));
						TmpUserInfo.put("State",
								xmlStr.substring(xmlStr.indexOf("<State>")
										+ "<State>".length(),
										xmlStr.indexOf("/State") - 1));
						TmpUserInfo.put("UID",
								xmlStr.substring(xmlStr.indexOf("<UID>")
										+ "<UID>".length(),
										xmlStr.indexOf("/UID") - 1));
						// Accepts either capitalisation of the host tag and stores "False" when
						// neither appears, so callers always find an IsHost entry.
						if (xmlStr.indexOf("<IsHost>") != -1)
							TmpUserInfo
									.put("IsHost",
											xmlStr.substring(
													xmlStr.indexOf("<IsHost>")
															+ "<IsHost>"
																	.length(),
													xmlStr.indexOf("/IsHost") - 1));
						else if (xmlStr.indexOf("<isHost>") != -1)
							TmpUserInfo
									.put("IsHost",
											xmlStr.substring(
													xmlStr.indexOf("<isHost>")
															+ "<isHost>"
																	.length(),
													xmlStr.indexOf("/isHost") - 1));
						else
							TmpUserInfo.put("IsHost", "False");
						// Cuts the text just past this record's closing tag, so the next pass
						// searches the following record.
						xmlStr = xmlStr
								.substring(
										xmlStr.indexOf("</UserInfo>")
												+ "</UserInfo>".length(),
										xmlStr.length());
						TmpArry.add(TmpUserInfo);
					} else if (xmlStr.indexOf("</UserInfoList>") > -1) {
						break;
					}else
					{
						// Anything else left over logs the whole original input and ends parsing.
						Log.d(DEV, "xmlString = "+source);
						break;
					}
			}
		} catch (Exception e) {
			// Any parse failure is only logged; the method returns the users collected so far, or
			// null if the list was never opened.
			Log.e(DEV, "【parseXMLString】" + e.toString());
		}

		return TmpArry;
	}

	// 標題列
	private void initialTiTleBar() {
		// 第一列
		if(GlobalSetting.meetingRoomName	!=	null)
			titleTextView.setText(GlobalSetting.meetingRoomName);
		// Title and online texts are 5 sp larger than row text, and white.
		titleTextView.setTextSize(titleTextSize + 5);
		titleTextView.setTextColor(Color.WHITE);
		this.addView(titleTextView);
		
		onlineTextView.setGravity(Gravity.RIGHT);
		onlineTextView.setTextSize(titleTextSize + 5);
		onlineTextView.setTextColor(Color.WHITE);
		this.addView(onlineTextView);
		
		Bitmap b;

		// The header frame is five tiles: top-left corner, left edge under it, top strip,
		// top-right corner and right edge, each at its own offset inside titleBarLayout.
		RelativeLayout box01 = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams box01Params = new RelativeLayout.LayoutParams(
				boxTopW, boxTopH);
		box01Params.topMargin = 0;
		box01Params.leftMargin = 0;
		box01.setLayoutParams(box01Params);
		b = LoadAssetsImage.loadBitmap("box_01.png");
		box01.setBackgroundDrawable(new BitmapDrawable(b));
		titleBarLayout.addView(box01);

		RelativeLayout box04 = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams box04Params = new RelativeLayout.LayoutParams(
				boxTopW, titleBarParams.height - boxTopH);
		box04Params.topMargin = boxTopH;
		box04Params.leftMargin = 0;
		box04.setLayoutParams(box04Params);
		b = LoadAssetsImage.loadBitmap("sstitlebg.png");
		box04.setBackgroundDrawable(new BitmapDrawable(b));
		titleBarLayout.addView(box04);
		
		RelativeLayout box02 = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams box02Params = new RelativeLayout.LayoutParams(
				titleBarParams.width - boxTopW * 2 + 1, boxTopH);
		box02Params.leftMargin = boxTopW;
		box02.setLayoutParams(box02Params);
		b = LoadAssetsImage.loadBitmap("box_02.png");
		box02.setBackgroundDrawable(new BitmapDrawable(b));
		titleBarLayout.addView(box02);
		
		RelativeLayout box03 = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams box03Params = new RelativeLayout.LayoutParams(
				boxTopW, boxTopH);
		box03Params.topMargin = 0;
		box03Params.leftMargin = box02Params.leftMargin + box02Params.width;
		box03.setLayoutParams(box03Params);
		b = LoadAssetsImage.loadBitmap("box_03.png");
		box03.setBackgroundDrawable(new BitmapDrawable(b));
		titleBarLayout.addView(box03);

		RelativeLayout box05 = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams box05Params = new RelativeLayout.LayoutParams(
				boxTopW, titleBarParams.height - boxTopH);
		box05Params.topMargin = boxTopH;
		box05Params.leftMargin = box02Params.leftMargin + box02Params.width;
		box05.setLayoutParams(box05Params);
		b = LoadAssetsImage.loadBitmap("sstitlebg.png");
		box05.setBackgroundDrawable(new BitmapDrawable(b));
		titleBarLayout.addView(box05);
		
		// Header columns use the same widths as the row columns. The second header column takes
		// column1Rate while rows use column15Rate, which match in both branches of initial, so
		// changing one means changing the other.
		int contentTotalWidth = titleBarParams.width - boxTopW * 2;

		TextView title00 = new TextView(ctx);
		TextView title02 = new TextView(ctx);
		TextView title03 = new TextView(ctx);
		TextView title04 = new TextView(ctx);
		TextView title05 = new TextView(ctx);
		RelativeLayout.LayoutParams title00Params = new RelativeLayout.LayoutParams(
				(int) (contentTotalWidth * column1Rate),
				titleBarParams.height - boxTopH);
		title00Params.topMargin = boxTopH;
		title00Params.leftMargin = boxTopW;

		RelativeLayout.LayoutParams title02Params = new RelativeLayout.LayoutParams(
				(int) (contentTotalWidth * column1Rate),
				titleBarParams.height - boxTopH);
		title02Params.topMargin = boxTopH;
		title02Params.leftMargin = title00Params.leftMargin
				+ title00Params.width;

		RelativeLayout.LayoutParams title03Params = new RelativeLayout.LayoutParams(
				(int) (contentTotalWidth * column2Rate),
				titleBarParams.height - boxTopH);
		title03Params.topMargin = boxTopH;
		title03Params.leftMargin = title02Params.leftMargin
				+ title02Params.width;

		RelativeLayout.LayoutParams title04Params = new RelativeLayout.LayoutParams(
				(int) (contentTotalWidth * column3Rate),
				titleBarParams.height - boxTopH);
		title04Params.topMargin = boxTopH;
		title04Params.leftMargin = title03Params.leftMargin
				+ title03Params.width;

		// The last header column is 4 px wider than the row button column it sits above.
		RelativeLayout.LayoutParams title05Params = new RelativeLayout.LayoutParams(
				(int) (contentTotalWidth * column4Rate) + 4,
				titleBarParams.height - boxTopH);
		title05Params.topMargin = boxTopH;
		title05Params.leftMargin = title04Params.leftMargin
				+ title04Params.width;

		title00.setLayoutParams(title00Params);
		title02.setLayoutParams(title02Params);
		title03.setLayoutParams(title03Params);
		title04.setLayoutParams(title04Params);
		title05.setLayoutParams(title05Params);

		title00.setText(Config.StringsDic.get("onlineser"));
		title02.setText(Config.StringsDic.get("name"));
		title03.setText(Config.StringsDic.get("device"));
		title04.setText(Config.StringsDic.get("state"));
		title05.setText(Config.StringsDic.get("switchsyncauth"));

		title00.setTextColor(Color.BLACK);
		title02.setTextColor(Color.BLACK);
		title03.setTextColor(Color.BLACK);
		title04.setTextColor(Color.BLACK);
		title05.setTextColor(Color.BLACK);

		title00.setTextSize(titleTextSize);
		title02.setTextSize(titleTextSize);
		title03.setTextSize(titleTextSize);
		title04.setTextSize(titleTextSize);
		title05.setTextSize(titleTextSize);

		// A transparent left drawable with 48 px padding offsets the first header label the same
		// way as the non-self rows.
		title00.setCompoundDrawablePadding(48);
		Bitmap nulImg	=	LoadAssetsImage.loadBitmap("transparent.png");
		title00.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(nulImg), null, null, null);
		b = LoadAssetsImage.loadBitmap("sstitlebg.png");
		title02.setBackgroundDrawable(new BitmapDrawable(b));
		b = LoadAssetsImage.loadBitmap("sstitlebg.png");
		title00.setBackgroundDrawable(new BitmapDrawable(b));
		b = LoadAssetsImage.loadBitmap("sstitlebg.png");
		title03.setBackgroundDrawable(new BitmapDrawable(b));
		b = LoadAssetsImage.loadBitmap("sstitlebg.png");
		title04.setBackgroundDrawable(new BitmapDrawable(b));
		b = LoadAssetsImage.loadBitmap("sstitlebg.png");
		title05.setBackgroundDrawable(new BitmapDrawable(b));
		title00.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		title02.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		title03.setGravity(Gravity.CENTER);
		title04.setGravity(Gravity.CENTER);
		title05.setGravity(Gravity.CENTER);

		titleBarLayout.addView(title00);
		titleBarLayout.addView(title02);
		titleBarLayout.addView(title03);
		titleBarLayout.addView(title04);
		titleBarLayout.addView(title05);

	}

	// 漸層區域
	private void initialBottomBoxLayout() {
		Bitmap b;

		// The footer strip below the rows is three tiles: left corner, middle strip and right
		// corner.
		RelativeLayout box07 = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams box07Params = new RelativeLayout.LayoutParams(
				boxBottomW, boxBottomH);
		box07Params.topMargin = 0;
		box07Params.leftMargin = 0;
		box07.setLayoutParams(box07Params);
		b = LoadAssetsImage.loadBitmap("box_04.png");
		box07.setBackgroundDrawable(new BitmapDrawable(b));
		bottomBoxLayout.addView(box07);

		RelativeLayout box08 = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams box08Params = new RelativeLayout.LayoutParams(
				titleBarParams.width - boxBottomW * 2, boxTopH);
		box08Params.leftMargin = boxTopW;
		box08.setLayoutParams(box08Params);
		b = LoadAssetsImage.loadBitmap("box_05.png");
		box08.setBackgroundDrawable(new BitmapDrawable(b));
		bottomBoxLayout.addView(box08);

		RelativeLayout box09 = new RelativeLayout(ctx);
		RelativeLayout.LayoutParams box09Params = new RelativeLayout.LayoutParams(
				boxBottomW, boxBottomH);
		box09Params.topMargin = 0;
		// The right corner starts one pixel before the middle strip ends, overlapping it.
		box09Params.leftMargin = box08Params.leftMargin + box08Params.width - 1;
		box09.setLayoutParams(box09Params);
		b = LoadAssetsImage.loadBitmap("box_06.png");
		box09.setBackgroundDrawable(new BitmapDrawable(b));
		bottomBoxLayout.addView(box09);

		this.addView(bottomBoxLayout);
	}

	// 取消按鈕區域
	private void initialCloseButtonLayout() {
		if(!Config.conferenceNonSyncDownloadEnable)
			downloadFileBtnW	=	0;
		closeButtonLayoutParams.width	=	titleBarParams.width;

		backBtn = new BlackTextButton(ctx, Utility.getString("syncEnable", "開始同步"), "blueButton"+File.separator);
		backBtn.setButtonTotalWidth(disconnectButtonWidth);
		backBtn.setButtonTotalHeight(buttonHeight);
		RelativeLayout.LayoutParams cancelBtnParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The two buttons straddle the centre with a 40 px gap. With a 1180 px row and 100 px
		// buttons, back starts at 590 - 20 - 100 = 470 and disconnect at 610, both vertically
		// centred in the row.
		cancelBtnParam.topMargin = (closeButtonLayoutParams.height - buttonHeight) / 2;
		cancelBtnParam.leftMargin = (closeButtonLayoutParams.width / 2) - 20
				- disconnectButtonWidth;
		backBtn.setLayoutParams(cancelBtnParam);
		closeButtonLayout.addView(backBtn);
		backBtn.setOnClickListener(lobbyEventFunction.exitConsoleViewButtonListener);
		backBtn.setOnTouchListener(lobbyEventFunction.TouchLight);

		BlackTextButton disconnectBtn = new BlackTextButton(ctx, Utility.getString("disconnectsync", "中斷同步"), "blueButton"+File.separator);
		disconnectBtn.setButtonTotalWidth(disconnectButtonWidth);
		disconnectBtn.setButtonTotalHeight(buttonHeight);
		RelativeLayout.LayoutParams disconnectBtnParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		disconnectBtnParam.topMargin = (closeButtonLayoutParams.height - buttonHeight) / 2;
		disconnectBtnParam.leftMargin = (closeButtonLayoutParams.width / 2) + 20;
		disconnectBtn.setLayoutParams(disconnectBtnParam);
		
		closeButtonLayout.addView(disconnectBtn);
		
		// Unless the Config flag is set, a view built with consoleViewBackToLobby true ends sync
		// and returns to the lobby directly; otherwise the disconnect button shows an alert
		// listener.
		if(!Config.isExecutiveYuan && this.isConsoleViewBackToLobby)
			disconnectBtn.setOnClickListener(lobbyEventFunction.exitSyncAndBackToLobbyButtonListener);
		else
			disconnectBtn.setOnClickListener(lobbyEventFunction.disconnectAlertMessage);
		disconnectBtn.setOnTouchListener(lobbyEventFunction.TouchLight);

		
		if(!Config.conferenceNonSyncDownloadEnable)
		{
			cancelBtnParam.leftMargin = (closeButtonLayoutParams.width / 2) - 20
					- disconnectButtonWidth;
		}

		this.addView(closeButtonLayout);
	}

	/**
	 * Maps each recognised device-type string to its bundled icon. An unrecognised string returns
	 * null, which leaves the device column without a background.
	 */
	private BitmapDrawable getDeviceID(String DeviceID) {
		Bitmap b;

		if (DeviceID.equals("iPhone")) {
			b = LoadAssetsImage.loadBitmap("iphone.png");
			return new BitmapDrawable(b);
		} else if (DeviceID.equals("iPad")) {
			b = LoadAssetsImage.loadBitmap("ipad.png");
			return new BitmapDrawable(b);
		} else if (DeviceID.equals("AndroidPhone")) {
			b = LoadAssetsImage.loadBitmap("androidphone.png");
			return new BitmapDrawable(b);
		} else if (DeviceID.equals("AndroidPad")) {
			b = LoadAssetsImage.loadBitmap("androidpad.png");
			return new BitmapDrawable(b);
		} else if (DeviceID.equals("Silverlight")) {
			b = LoadAssetsImage.loadBitmap("pc.png");
			return new BitmapDrawable(b);
		} else if(DeviceID.equals("Windows8")) {
			b = LoadAssetsImage.loadBitmap("window8.png");
			return new BitmapDrawable(b);
		}else if (DeviceID.equals("Html")){
			b = LoadAssetsImage.loadBitmap("html.png");
			return new BitmapDrawable(b);
		} else if (DeviceID.equals("Html5")) {
			b = LoadAssetsImage.loadBitmap("html_pc.png");
			return new BitmapDrawable(b);
		} else if (DeviceID.equals("Html5_iOS")) {
			b = LoadAssetsImage.loadBitmap("html_ios.png");
			return new BitmapDrawable(b);
		} else if (DeviceID.equals("Html5_Android")) {
			b = LoadAssetsImage.loadBitmap("html_android.png");
			return new BitmapDrawable(b);
		}
		else {
			return null;
		}
	}

	/**
	 * State 1 gives the sender icon and states 2, 5 and 6 the receiver icon, each with a host
	 * variant only when isHostID is exactly "True" (case-sensitive). State 0 gives the plain icon
	 * and any other state gives null.
	 */
	private BitmapDrawable getDrawableByStateID(String stateID, String isHostID) {
		Bitmap b;

		if (stateID.equals("1")) {
			if (isHostID.equals("True")) {
				b = LoadAssetsImage.loadBitmap("synchronizeSenderMaster.png");
				return new BitmapDrawable(b);
			} else {
				b = LoadAssetsImage.loadBitmap("synchronizeSender.png");
				return new BitmapDrawable(b);
			}
		} else if (stateID.equals("2") || stateID.equals("6") || stateID.equals("5")) {
			if (isHostID.equals("True")) {
				b = LoadAssetsImage.loadBitmap("synchronizeReceiverMaster.png");
				return new BitmapDrawable(b);
			} else {
				b = LoadAssetsImage.loadBitmap("synchronizeReceiver.png");
				return new BitmapDrawable(b);
			}
		}
		else if (stateID.equals("0")) {
			b = LoadAssetsImage.loadBitmap("synchronize.png");
			return new BitmapDrawable(b);
		} else {
			return null;
		}
	}

	/**
	 * A host gets a close icon for state 1 and a request icon for states 2, 5 and 6, with null
	 * otherwise. A non-host always gets the disabled request icon, whatever the state.
	 */
	private BitmapDrawable getAuthorityID(String stateID, String isHostID) {
		Bitmap b;

		if(GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateHost){
			if (stateID.equals("1")) {
				b = LoadAssetsImage.loadBitmap("closebtn.png");
				return new BitmapDrawable(b);
			}else if  (stateID.equals("2") || stateID.equals("6") || stateID.equals("5")) {
				b = LoadAssetsImage.loadBitmap("requestsend.png");
				return new BitmapDrawable(b);
			} 
			else if (stateID.equals("0")) {
				return null;
			} 
			else {
				return null;
			}
		}else
		{
			b = LoadAssetsImage.loadBitmap("requestsenddisable.png");
			return new BitmapDrawable(b);
		}
	}

	/**
	 * Centres header, rows and footer vertically. For parentHeight 800, a header of 80, height 480
	 * and a footer of 30, the header top is (800 - 590) / 2 = 105, the title texts end there (top
	 * 65 at 40 px height), the scroll view starts at 185 and the footer at 665.
	 */
	private void putLayoutCenter(int height) {
		titleBarParams.topMargin = (parentHeight - (titleBarParams.height
				+ height + bottomBoxParams.height)) / 2;
		backButtonParams.topMargin = titleBarParams.topMargin
				- backButtonParams.height;
		titleTextParams.topMargin = titleBarParams.topMargin
				- titleTextParams.height;
		onlineTextParams.topMargin = titleBarParams.topMargin
				- onlineTextParams.height;

		scrollViewParams.topMargin = titleBarParams.topMargin
				+ titleBarParams.height;
		bottomBoxParams.topMargin = titleBarParams.topMargin
				+ titleBarParams.height + height;
		// The button row ignores centring and stays pinned to the screen bottom.
		closeButtonLayoutParams.topMargin = Config.ScreenHeight
				- closeButtonLayoutParams.height - 5;
		contentLayout.invalidate();
		scrollView.invalidate();
		this.invalidate();

	}


}
