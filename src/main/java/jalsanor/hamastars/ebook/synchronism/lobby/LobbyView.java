/*
 * Shows a table of meeting rooms on Android: a title bar with column headings, a scrolling list of
 * room rows, a bottom frame edge, and a row holding back and disconnect buttons. initial(width,
 * height) must run first, because it creates every child view and LayoutParams object and computes
 * all sizes that updateContentView later reads. setRoomList supplies the room maps and
 * updateContentView rebuilds the rows from them. With exactly one room and auto-enter on,
 * updateContentView instead sends an enter-room request and switches to the console view. The
 * LayoutParams objects are kept in fields and shared with their views, so putLayoutCenter can
 * re-centre the block vertically by changing margins in place.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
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
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Root view of the lobby screen, filling its parent; child geometry comes from initial and
 * updateContentView.
 */
public class LobbyView extends RelativeLayout {

    Context context = null;
    /**
     * Log tag for every Log.d call in this class.
     */
    final  String DEV = "Lobby";

    RelativeLayout titleBarLayout = null;
    RelativeLayout bottomBoxLayout = null;
    LinearLayout contentLayout = null;
    ScrollView scrollView = null;

    /**
     * The five rates split containerWidth into columns and add up to 1.0. The header in
     * initialTiTleBar and each row in updateContentView both read them, so changing one rate moves
     * the heading and the row cells together.
     */
    double column1Rate = 0.1;  //序號
    double column2Rate = 0.35; //會議室
    double column3Rate = 0.2;  //會議時間
    double column4Rate = 0.2;  //在線人數
    double column5Rate = 0.15;  //功能

    int boxCenterW = 0;//格子尺寸
    int contentCenterW = 0;//格子尺寸

    int boundaryX = 0;
    int boundaryTop = 0;

    int parentWidth = 0;
    int parentHeight = 0;
    int rowH = 0;
    int scrollHeightMax = 0;

    ImageButton closeButton = null;
    RelativeLayout closeButtonLayout = null;

    TextView titleTextView = null;
    private TextView hintTextView = null;
    int titleTextSize;

    RelativeLayout.LayoutParams titleTextParams = null;
    private RelativeLayout.LayoutParams hintTextParams = null;
    RelativeLayout.LayoutParams titleBarParams = null;
    RelativeLayout.LayoutParams contentParams = null;
    RelativeLayout.LayoutParams closeButtonLayoutParams = null;
    RelativeLayout.LayoutParams bottomBoxParams = null;
    RelativeLayout.LayoutParams scrollViewParams = null;

    int boxTopW = 0;
    int boxTopH = 0;
    int boxBottomW = 0;
    int boxBottomH = 0;

    int stateImageSize = 0;
    int deviceImageW = 0;
    int deviceImageH = 0;

    /**
     * One map per room, read by key (RoomID, RoomName, BeginTime, UserCount, SyncServer_IP,
     * SyncServer_port); stays null until setRoomList is called.
     */
    private ArrayList<HashMap<String, String>> list = null;

    /**
     * Supplies the click and touch listeners shared by every enter, back and disconnect button
     * built here.
     */
    LobbyEventFunction lobbyEventFunction = null;


    /**
     * Java runs the field initialisers, including the ones declared near the end of the class,
     * before this body, so the DPI-scaled button sizes set here replace those defaults. Example:
     * with a ratio of 2, buttons are 76 px high, enter and back are 130 px wide, and disconnect is
     * 200 px wide.
     */
    public LobbyView(Context cxt) {
        super(cxt);
        context = cxt;
        lobbyEventFunction = new LobbyEventFunction(context);

        this.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        scaledRatio     = CheckDeviceLayout.scaledRatioByDpi();
        buttonHeight    = (int)((float)38*scaledRatio);
        enterButtonWidth    = (int)((float)65*scaledRatio);
        disconnectButtonWidth    = (int)((float)100*scaledRatio);
    }

    /**
     * Keeps the caller's list reference as is; nothing changes on screen until updateContentView
     * runs, and a null list gives an empty table.
     */
    public void setRoomList(ArrayList<HashMap<String, String>> listData) {
        list = listData;
    }


    /**
     * 畫面初始化
     */
    public void initial(int width, int height) {
        // Clears the previous children so initial can run again, for a new size for example,
        // without stacking duplicates; every child view and params object below is then created
        // fresh.
        this.removeAllViews();
        parentWidth = width;
        parentHeight = height;

        titleTextView = new TextView(context);
        hintTextView = new TextView(context);
        titleBarLayout = new RelativeLayout(context);
        contentLayout = new LinearLayout(context);
        closeButtonLayout = new RelativeLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        bottomBoxLayout = new RelativeLayout(context);
        scrollView = new ScrollView(context);

        titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (35 * CheckDeviceLayout.scaledRatioByDpi()));
        hintTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (35 * CheckDeviceLayout.scaledRatioByDpi()));
        hintTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        titleBarParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        closeButtonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        bottomBoxParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        scrollViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        titleTextView.setLayoutParams(titleTextParams);
        titleBarLayout.setLayoutParams(titleBarParams);
        contentLayout.setLayoutParams(contentParams);
        closeButtonLayout.setLayoutParams(closeButtonLayoutParams);
        bottomBoxLayout.setLayoutParams(bottomBoxParams);
        scrollView.setLayoutParams(scrollViewParams);

        // The title bar and scroll view are added first, so the title text, bottom frame and
        // button row added later by the helper methods draw above them where they overlap.
        this.addView(titleBarLayout);
        this.addView(scrollView);

        // The two branches differ only in titleTextSize (16 or 20), boundaryTop (50 or 100 scaled)
        // and stateImageSize (80 or 70); all other sizes are the same formulas.
        if (Config.platForm == GlobalSetting.PlatForm.Phone)//手機版
        {

            titleTextSize = 16;

            boundaryX = (int) (50 * GlobalSetting.scaleWidth);
            boundaryTop = (int) (50 * GlobalSetting.scaleHeight);

            titleTextParams.leftMargin = boundaryX;
            // Puts the title text directly above the bar. This, like the other top margins set in
            // this branch, is recomputed by putLayoutCenter at the end of initial.
            titleTextParams.topMargin = boundaryTop - titleTextParams.height;

            titleBarParams.width = parentWidth - boundaryX * 2;
            titleBarParams.height = (int) (80 * GlobalSetting.scaleHeight);

            titleBarParams.leftMargin = boundaryX;
            titleBarParams.topMargin = boundaryTop;

            scrollViewParams.leftMargin = boundaryX;
            scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;

            contentParams.width = parentWidth - boundaryX * 2;

            bottomBoxParams.width = parentWidth - boundaryX * 2;
            bottomBoxParams.height = (int) (30 * GlobalSetting.scaleHeight);
            bottomBoxParams.leftMargin = boundaryX;
            bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;

            closeButtonLayoutParams.width = parentWidth - boundaryX * 2;
            closeButtonLayoutParams.height = (int) (70 * GlobalSetting.scaleHeight);
            closeButtonLayoutParams.leftMargin = boundaryX;
            // The button row is pinned 5 px above the bottom of Config.ScreenHeight, not
            // parentHeight, and every later pass reapplies this same formula.
            closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;

            boxTopW = (int) (16 * GlobalSetting.scaleWidth);
            boxTopH = (int) (14 * GlobalSetting.scaleHeight);
            boxBottomW = (int) (16 * GlobalSetting.scaleWidth);
            boxBottomH = (int) (13 * GlobalSetting.scaleHeight);
            boxCenterW = (int) (16 * GlobalSetting.scaleWidth);
            contentCenterW = parentWidth - boundaryX * 2 - boxCenterW * 2;

            rowH = (int) (80 * GlobalSetting.scaleHeight);
            stateImageSize = (int) (80 * GlobalSetting.scaleWidth);
            deviceImageW = (int) (48 * GlobalSetting.scaleWidth);
            deviceImageH = (int) (45 * GlobalSetting.scaleHeight);

            // Height left for rows after the top gap, title bar, bottom frame and button row.
            // Example at scale 1 on a tablet with parentHeight 1000: 1000 - 100 - 80 - 30 - 70 =
            // 720, which is nine 80 px rows before the list has to scroll.
            scrollHeightMax = parentHeight - boundaryTop - titleBarParams.height - bottomBoxParams.height - closeButtonLayoutParams.height;

        } else {

            titleTextSize = 20;

            boundaryX = (int) (50 * GlobalSetting.scaleWidth);
            boundaryTop = (int) (100 * GlobalSetting.scaleHeight);

            titleTextParams.leftMargin = boundaryX;
            titleTextParams.topMargin = boundaryTop - titleTextParams.height;

            titleBarParams.width = parentWidth - boundaryX * 2;
            titleBarParams.height = (int) (80 * GlobalSetting.scaleHeight);



            titleBarParams.leftMargin = boundaryX;
            titleBarParams.topMargin = boundaryTop;

            scrollViewParams.leftMargin = boundaryX;
            scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;

            contentParams.width = parentWidth - boundaryX * 2;

            bottomBoxParams.width = parentWidth - boundaryX * 2;
            bottomBoxParams.height = (int) (30 * GlobalSetting.scaleHeight);
            bottomBoxParams.leftMargin = boundaryX;
            bottomBoxParams.topMargin = boundaryTop + titleBarParams.height;

            closeButtonLayoutParams.width = parentWidth - boundaryX * 2;
            closeButtonLayoutParams.height = (int) (70 * GlobalSetting.scaleHeight);
            closeButtonLayoutParams.leftMargin = boundaryX;
            closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;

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

            scrollHeightMax = parentHeight - boundaryTop - titleBarParams.height - bottomBoxParams.height - closeButtonLayoutParams.height;
        }

        // The hint shares the title's top line and is held boundaryX away from the right edge by
        // its ALIGN_PARENT_RIGHT rule.
        hintTextParams.topMargin = titleTextParams.topMargin;
        hintTextParams.rightMargin = boundaryX;


        BitmapDrawable bgDrawable_1 = new BitmapDrawable(LoadAssetsImage.loadBitmap("bcsettingbg.png"));
        this.setBackgroundDrawable(bgDrawable_1);

        // These helpers must run after the branch above, because they read titleTextSize, the box
        // sizes and titleBarParams. putLayoutCenter(0) then centres the empty frame until rows
        // arrive.
        initialTiTleBar();
        initialBottomBoxLayout();
        initialCloseButtonLayout();
        putLayoutCenter(0);

    }


    /**
     * Asks the server for the room info of GlobalSetting.Account; the reply is not handled here.
     * The flag stored at the end is the one updateContentView checks to decide whether a single
     * room is entered without showing the list.
     */
    public void sendInfoRequest(boolean isAutoEnterRoom) {
        Log.d(DEV, "sendInfoRequest");
        MessagePackage messagePackage = new MessagePackage();
        // Protocol versions 1.6 and above carry the request as a connection message; older
        // versions carry it as a screen-sync message with the same account payload.
        if (Config.screenSyncVersion >= 1.6) {
            messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount, GlobalSetting.Account);
        } else {
            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount, GlobalSetting.Account);
        }
        MessagePackageController.sendMessageToServer(context, messagePackage);
        // Writes the flag on the view held by the lobby controller, which need not be this
        // instance.
        LobbyActivity.lobbyController.lobbyView.autoEnterRoom = isAutoEnterRoom;
    }


    /**
     * Requires initial to have run, because it reuses contentLayout, scrollView and the sized
     * params. It either auto-enters a room and returns, or rebuilds one row per room and
     * re-centres the block.
     */
    public void updateContentView() {

        Log.d(DEV, "updateContentView");
        HashMap<String, String> teachingRoom = null;
        // contentLayout is still the scroll view's child from the previous pass, and a ScrollView
        // holds only one child. Emptying both lets contentLayout be added again further down
        // without the already-has-a-parent exception.
        contentLayout.removeAllViews();
        scrollView.removeAllViews();
        scrollView.setVerticalFadingEdgeEnabled(false);

        int totalHeight = 0;
        if (list != null) {
            Log.d(DEV, "房間數:" + list.size() + "\n" + list.toString());
            // Auto-enter needs all three conditions: rooms come from the sync server,
            // autoEnterRoom is set, and exactly one room is listed. A list of two or more rooms
            // always shows the table.
            if (((LobbyActivity.lobbyController.isGetRoomListFromSyncServerEnabled)) && (autoEnterRoom) && (list.size() == 1)) {
                if(Config.isTeachingCloud){
                    // In teaching-cloud mode the single room is entered only if its RoomID equals
                    // the class ID; otherwise teachingRoom stays null and the table is shown.
                    teachingRoom = checkRoom(GlobalSetting.teachingCloudClassID);
                }
                // teachingRoom is only assigned in teaching-cloud mode, so this reduces to: the
                // class room was found, or teaching-cloud mode is off. In the second case the
                // ternaries below fall back to list.get(0).
                if( ( (teachingRoom != null) && (Config.isTeachingCloud)) || (!(Config.isTeachingCloud))){
                     MessagePackage messagePackage = new MessagePackage();
                    if (Config.screenSyncVersion >= 1.6) {
                        // The chosen map must hold RoomID, RoomName and BeginTime, because get
                        // returns null for an absent key and toString on it throws.
                        messagePackage.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, (teachingRoom!=null?teachingRoom.get("RoomID"):list.get(0).get("RoomID")).toString());
                    } else {
                        messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, (teachingRoom!=null?teachingRoom.get("RoomID"):list.get(0).get("RoomID")).toString());
                    }
                    MessagePackageController.sendMessageToServer(context, messagePackage);
                    GlobalSetting.meetingRoomName = (teachingRoom!=null?teachingRoom.get("RoomName"):list.get(0).get("RoomName")).toString();
                    GlobalSetting.meetingRoomID = (teachingRoom!=null?teachingRoom.get("RoomID"):list.get(0).get("RoomID")).toString();
                    GlobalSetting.meetingRoomBeginTime = (teachingRoom!=null?teachingRoom.get("BeginTime"):list.get(0).get("BeginTime")).toString();
                    // Returns before any row is built and before contentLayout is put back into
                    // the scroll view, so the lobby list stays empty behind the console.
                    LobbyActivity.lobbyController.showConsoleView();
                    return;
                }
            }

            for (int i = 0; i < list.size(); i++) {

                RelativeLayout btnLayout = new RelativeLayout(context);

                BitmapDrawable bgDrawable = new BitmapDrawable(LoadAssetsImage.loadBitmap("sscontentbg.png"));
                btnLayout.setBackgroundDrawable(bgDrawable);

                // Same width formula as the header in initialTiTleBar, so row cells line up under
                // the headings.
                int containerWidth = titleBarParams.width - boxTopW * 2;
                int itemNumberW = 0;
                int roomW = 0;
                int RoomTimeW = 0;
                int PeopleNoW = 0;
                int functionW = 0;
                String strRoomID = "";
                String strRoomName = "";
                String strRoomBeginTime = "";
                String strRoomPeopleCount = "";
                String strRoomSyncServerIP = "";
                String strRoomSyncServerPort = "";

                // Row numbers are 1-based.
                TextView itemNumber = getTextView(i + 1 + "");

                // Absent keys leave the empty-string defaults, so a sparse map still renders and
                // still yields a five-part tag.
                if(list.get(i).containsKey("RoomID")){
                    strRoomID = list.get(i).get("RoomID").toString();
                }
                if(list.get(i).containsKey("RoomName")){
                    strRoomName = list.get(i).get("RoomName").toString();
                }
                if(list.get(i).containsKey("BeginTime")){
                    strRoomBeginTime = list.get(i).get("BeginTime").toString();
                }
                if(list.get(i).containsKey("UserCount")){
                    strRoomPeopleCount = list.get(i).get("UserCount").toString();
                }
                if(list.get(i).containsKey("SyncServer_IP")){
                    strRoomSyncServerIP = list.get(i).get("SyncServer_IP").toString();
                }
                if(list.get(i).containsKey("SyncServer_port")){
                    strRoomSyncServerPort = list.get(i).get("SyncServer_port").toString();
                }

                TextView meetingName = getTextView(strRoomName);
                TextView meetingTime = getTextView(strRoomBeginTime);
                TextView peopleCount = getTextView(strRoomPeopleCount);

                //進入會議按鈕
                final BlackTextButton enterRoomButton = new BlackTextButton(context, Utility.getString("syncenter", "進入"), "blueButton" + File.separator);
                enterRoomButton.setButtonTotalWidth(enterButtonWidth);
                enterRoomButton.setButtonTotalHeight(buttonHeight);
                // Packs ID, name, begin time, server IP and port into the tag, joined by
                // semicolons, so the single shared enterRoomButtonListener can tell which row was
                // tapped.
                enterRoomButton.setTag(strRoomID+";"+strRoomName+";"+strRoomBeginTime+";"+strRoomSyncServerIP+";"+strRoomSyncServerPort);
                enterRoomButton.setOnClickListener(lobbyEventFunction.enterRoomButtonListener);
                enterRoomButton.setOnTouchListener(lobbyEventFunction.TouchLight);

                btnLayout.addView(itemNumber);
                btnLayout.addView(meetingName);
                btnLayout.addView(meetingTime);
                btnLayout.addView(peopleCount);
                btnLayout.addView(enterRoomButton);

                // The casts truncate, so the cells can fall a few pixels short of containerWidth.
                // Example: 917 gives 91 + 320 + 183 + 183 + 137 = 914.
                itemNumberW = (int) (containerWidth * column1Rate);
                roomW = (int) (containerWidth * column2Rate);
                RoomTimeW = (int) (containerWidth * column3Rate);
                PeopleNoW = (int) (containerWidth * column4Rate);
                functionW = (int) (containerWidth * column5Rate);

                RelativeLayout.LayoutParams itemNumberParam = new RelativeLayout.LayoutParams(itemNumberW, rowH);
                itemNumberParam.leftMargin = boxTopW;
                RelativeLayout.LayoutParams roomParam = new RelativeLayout.LayoutParams(roomW, rowH);
                // Each cell starts where the previous one ends, beginning after the left frame
                // width boxTopW.
                roomParam.leftMargin = itemNumberParam.leftMargin + itemNumberParam.width;
                RelativeLayout.LayoutParams timeParam = new RelativeLayout.LayoutParams(RoomTimeW, rowH);
                timeParam.leftMargin = roomParam.leftMargin + roomParam.width;
                RelativeLayout.LayoutParams peopleNoParam = new RelativeLayout.LayoutParams(PeopleNoW, rowH);
                peopleNoParam.leftMargin = timeParam.leftMargin + timeParam.width;
                RelativeLayout.LayoutParams functionParam = new RelativeLayout.LayoutParams(functionW, rowH);
                functionParam.leftMargin = peopleNoParam.leftMargin + peopleNoParam.width;
                //進入會議按鈕
                RelativeLayout.LayoutParams enterRoomButtonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // functionParam is given to no view; it only marks the last column so the button
                // can be centred in it. If the column is narrower than the button, the offset goes
                // negative and the button extends to the left.
                enterRoomButtonParam.leftMargin = functionParam.leftMargin+( functionParam.width-enterButtonWidth)/2;
                enterRoomButtonParam.topMargin =  (rowH-buttonHeight)/2;

                enterRoomButton.setLayoutParams(enterRoomButtonParam);


                itemNumber.setLayoutParams(itemNumberParam);
                meetingName.setLayoutParams(roomParam);
                meetingTime.setLayoutParams(timeParam);
                peopleCount.setLayoutParams(peopleNoParam);

                // Every row is exactly rowH tall, so totalHeight equals the row count times rowH.
                contentLayout.addView(btnLayout);
                totalHeight += rowH;

            }
        }

        // Past scrollHeightMax the scroll view is capped and the rows scroll inside it.
        // totalHeight is clamped too, so the bottom frame and the centring use the visible height.
        // Example: 12 rows of 80 = 960 > 720, which caps both at 720.
        if (totalHeight > scrollHeightMax) {
            scrollViewParams.height = scrollHeightMax;
            totalHeight = scrollHeightMax;
            bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + totalHeight;


        } else {
            // WRAP_CONTENT lets a short list take only the height of its rows.
            scrollViewParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + totalHeight;
        }

        closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;


        // Re-attaching after the rows are built restores the scroll view's single child.
        scrollView.addView(contentLayout);
        // Re-centres using the clamped height; this also overwrites the bottom-frame margin set
        // just above.
        putLayoutCenter(totalHeight);

    }

    /**
     * Builds the title text, the optional hint and the title bar frame. The frame is two corner
     * images on top, a top edge between them, strips under each corner, and the five heading cells
     * under the top edge.
     */
    private void initialTiTleBar() {

        titleTextView.setText(Config.StringsDic.get("conferencelobby"));// 會議室列表
        // The title is drawn 5 sp larger than the heading and row text.
        titleTextView.setTextSize(titleTextSize + 5);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setGravity(Gravity.BOTTOM);
        this.addView(titleTextView);

        hintTextView.setText(Utility.getString("syncRoomValidHint", "可同步時間: 會議前4小時  ~  會議後2小時"));
        hintTextView.setTextSize(titleTextSize);
        hintTextView.setTextColor(Color.parseColor("#00A0E8"));
        hintTextView.setGravity(Gravity.BOTTOM);

        // The hint is attached only when the package name contains this string. Otherwise it is
        // created and positioned but never added, so it does not appear.
        if(context.getPackageName().contains("jalsanor.conference.taipei")) {
            this.addView(hintTextView, hintTextParams);
        }

        //四個角落的格子
        RelativeLayout topLeft = new RelativeLayout(context);
        RelativeLayout.LayoutParams topLeftParams = new RelativeLayout.LayoutParams(boxTopW, boxTopH);
        topLeftParams.topMargin = 0;
        topLeftParams.leftMargin = 0;
        topLeft.setLayoutParams(topLeftParams);
        BitmapDrawable buttonBgDrawable_topLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("box_01.png"));
        topLeft.setBackgroundDrawable(buttonBgDrawable_topLeft);
        titleBarLayout.addView(topLeft);

        RelativeLayout topLeftDown = new RelativeLayout(context);
        // Side strip filling the height below the corner: titleBar height minus boxTopH.
        RelativeLayout.LayoutParams topLeftParamsDown = new RelativeLayout.LayoutParams(boxTopW, titleBarParams.height - boxTopH);
        topLeftParamsDown.topMargin = boxTopH;
        topLeftParamsDown.leftMargin = 0;
        topLeftDown.setLayoutParams(topLeftParamsDown);
        BitmapDrawable buttonBgDrawable_topLeftDown = new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png"));
        topLeftDown.setBackgroundDrawable(buttonBgDrawable_topLeftDown);
        titleBarLayout.addView(topLeftDown);

        RelativeLayout topCenter = new RelativeLayout(context);
        // The +1 moves the right corner one pixel further out. Example: width 900 and boxTopW 16
        // give a 869 px edge at 16, so the right corner runs from 885 to 901.
        RelativeLayout.LayoutParams topCenterParams = new RelativeLayout.LayoutParams(titleBarParams.width - boxTopW * 2 + 1, boxTopH);
        topCenterParams.leftMargin = boxTopW;
        topCenter.setLayoutParams(topCenterParams);
        BitmapDrawable buttonBgDrawable_topCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("box_02.png"));
        topCenter.setBackgroundDrawable(buttonBgDrawable_topCenter);
        titleBarLayout.addView(topCenter);


        RelativeLayout topRight = new RelativeLayout(context);
        RelativeLayout.LayoutParams topRightParams = new RelativeLayout.LayoutParams(boxTopW, boxTopH);
        topRightParams.topMargin = 0;
        topRightParams.leftMargin = topCenterParams.leftMargin + topCenterParams.width;
        topRight.setLayoutParams(topRightParams);
        BitmapDrawable buttonBgDrawable_topRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("box_03.png"));
        topRight.setBackgroundDrawable(buttonBgDrawable_topRight);
        titleBarLayout.addView(topRight);

        RelativeLayout topRightDown = new RelativeLayout(context);
        RelativeLayout.LayoutParams topRightParamsDown = new RelativeLayout.LayoutParams(boxTopW, titleBarParams.height - boxTopH);
        topRightParamsDown.topMargin = boxTopH;
        topRightParamsDown.leftMargin = topCenterParams.leftMargin + topCenterParams.width;
        topRightDown.setLayoutParams(topRightParamsDown);
        BitmapDrawable buttonBgDrawable_topRightDown = new BitmapDrawable(LoadAssetsImage.loadBitmap("sstitlebg.png"));
        topRightDown.setBackgroundDrawable(buttonBgDrawable_topRightDown);
        titleBarLayout.addView(topRightDown);


        // Heading cells sit below the top edge, spanning titleBar height minus boxTopH, and use
        // the same rates as the rows.
        int containerWidth = titleBarParams.width - boxTopW * 2;
        itemNumberText = new TextView(context);
        meetingNameText = new TextView(context);
        meetingTimeText = new TextView(context);
        peopleCountText = new TextView(context);
        functionText = new TextView(context);

        int itemNumberW = (int) (containerWidth * column1Rate);
        int roomW = (int) (containerWidth * column2Rate);
        int timeW = (int) (containerWidth * column3Rate);
        int peopleW = (int) (containerWidth * column4Rate);
        int functionW = (int) (containerWidth * column5Rate);

        RelativeLayout.LayoutParams itemNumberParam = new RelativeLayout.LayoutParams(itemNumberW, titleBarParams.height - boxTopH);
        itemNumberParam.topMargin = boxTopH;
        itemNumberParam.leftMargin = boxTopW;
        RelativeLayout.LayoutParams roomParam = new RelativeLayout.LayoutParams(roomW, titleBarParams.height - boxTopH);
        roomParam.topMargin = boxTopH;
        roomParam.leftMargin = itemNumberParam.leftMargin + itemNumberParam.width;
        RelativeLayout.LayoutParams timeParam = new RelativeLayout.LayoutParams(timeW, titleBarParams.height - boxTopH);
        timeParam.topMargin = boxTopH;
        timeParam.leftMargin = roomParam.leftMargin + roomParam.width;
        RelativeLayout.LayoutParams peopleNoParam = new RelativeLayout.LayoutParams(peopleW, titleBarParams.height - boxTopH);
        peopleNoParam.topMargin = boxTopH;
        peopleNoParam.leftMargin = timeParam.leftMargin + timeParam.width;
        // Only the function heading gets 5 extra pixels; row cells use plain functionW.
        RelativeLayout.LayoutParams functionParam = new RelativeLayout.LayoutParams(5 + functionW, titleBarParams.height - boxTopH);
        functionParam.topMargin = boxTopH;
        functionParam.leftMargin = peopleNoParam.leftMargin + peopleNoParam.width;


        itemNumberText.setLayoutParams(itemNumberParam);
        meetingNameText.setLayoutParams(roomParam);
        meetingTimeText.setLayoutParams(timeParam);
        peopleCountText.setLayoutParams(peopleNoParam);
        functionText.setLayoutParams(functionParam);

        itemNumberText.setText(Config.StringsDic.get("item"));// "項目"
        meetingNameText.setText(Config.StringsDic.get("meetingname"));// "會議室名稱"
        meetingTimeText.setText(Config.StringsDic.get("meetingtime"));// "會議時間"
        peopleCountText.setText(Config.StringsDic.get("onlinecount")); // "在線人數"
        functionText.setText(Config.StringsDic.get("function"));//"功能"
        setText(itemNumberText);
        setText(meetingNameText);
        setText(meetingTimeText);
        setText(peopleCountText);
        setText(functionText);

        titleBarLayout.addView(itemNumberText);
        titleBarLayout.addView(meetingNameText);
        titleBarLayout.addView(meetingTimeText);
        titleBarLayout.addView(peopleCountText);
        titleBarLayout.addView(functionText);
    }

    /**
     * Styles a heading cell and leaves its text unchanged: black centred text at titleTextSize on
     * the title background bitmap.
     */
    private void setText(TextView text){
        text.setTextColor(Color.BLACK);
        text.setTextSize(titleTextSize);

        BitmapDrawable background = new BitmapDrawable(null,LoadAssetsImage.loadBitmap("sstitlebg.png"));
        text.setBackground(background);

        text.setGravity(Gravity.CENTER);

    }

    /**
     * Bottom frame: two corner images with an edge image between them, all laid out inside
     * bottomBoxLayout. That container's own height is bottomBoxParams.height, and its position is
     * set by putLayoutCenter.
     */
    private void initialBottomBoxLayout() {


        RelativeLayout bottomLeft = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomLeftParams = new RelativeLayout.LayoutParams(boxBottomW, boxBottomH);
        bottomLeftParams.topMargin = 0;
        bottomLeftParams.leftMargin = 0;
        bottomLeft.setLayoutParams(bottomLeftParams);
        BitmapDrawable buttonBgDrawable_bottomLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("box_04.png"));
        bottomLeft.setBackgroundDrawable(buttonBgDrawable_bottomLeft);
        bottomBoxLayout.addView(bottomLeft);


        RelativeLayout bottomCenter = new RelativeLayout(context);
        // The edge image takes the top-edge height boxTopH and left offset boxTopW rather than the
        // bottom values. The widths match because boxTopW and boxBottomW come from the same
        // formula.
        RelativeLayout.LayoutParams bottomCenterParams = new RelativeLayout.LayoutParams(titleBarParams.width - boxBottomW * 2, boxTopH);
        bottomCenterParams.leftMargin = boxTopW;
        bottomCenter.setLayoutParams(bottomCenterParams);
        BitmapDrawable buttonBgDrawable_bottomCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("box_05.png"));
        bottomCenter.setBackgroundDrawable(buttonBgDrawable_bottomCenter);

        bottomBoxLayout.addView(bottomCenter);

        RelativeLayout bottomRight = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomRightParams = new RelativeLayout.LayoutParams(boxBottomW, boxBottomH);
        bottomRightParams.topMargin = 0;
        // The -1 overlaps the right corner one pixel onto the edge image.
        bottomRightParams.leftMargin = bottomCenterParams.leftMargin + bottomCenterParams.width - 1;
        bottomRight.setLayoutParams(bottomRightParams);
        BitmapDrawable buttonBgDrawable_bottomRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("box_06.png"));
        bottomRight.setBackgroundDrawable(buttonBgDrawable_bottomRight);
        bottomBoxLayout.addView(bottomRight);

        // Added after the scroll view, so it draws over the rows' lower edge where they overlap.
        this.addView(bottomBoxLayout);


    }


    /**
     * Builds the button row; both buttons are centred vertically in
     * closeButtonLayoutParams.height.
     */
    private void initialCloseButtonLayout() {

        closeButtonLayoutParams.width = titleBarParams.width;

        final BlackTextButton backButton = new BlackTextButton(context,Utility.getString("back", "返回"), "blueButton" + File.separator);

        RelativeLayout.LayoutParams backButtonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backButton.setButtonTotalWidth(enterButtonWidth);
        backButton.setButtonTotalHeight(buttonHeight);
        backButtonParam.topMargin =  (closeButtonLayoutParams.height-buttonHeight)/2;
        // Puts the back button's right edge 30 px left of the row's centre. Example: width 900 and
        // button width 65 give 450 - 30 - 65 = 355, so the button spans 355 to 420.
        backButtonParam.leftMargin = closeButtonLayoutParams.width/2-30-enterButtonWidth;
        backButton.setLayoutParams(backButtonParam);
        closeButtonLayout.addView(backButton);
        backButton.setOnClickListener(lobbyEventFunction.lobbybackBtnListener);
        backButton.setOnTouchListener(lobbyEventFunction.TouchLight);

        final BlackTextButton disconnectButton = new BlackTextButton(context,Utility.getString("disconnect", "中斷連線"), "blueButton" + File.separator);

        RelativeLayout.LayoutParams disconnectButtonParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        disconnectButton.setButtonTotalWidth(disconnectButtonWidth);
        disconnectButton.setButtonTotalHeight(buttonHeight);
        disconnectButtonParam.topMargin = (closeButtonLayoutParams.height-buttonHeight)/2;
        // The disconnect button hugs the right edge of the row, mirroring the hint above.
        disconnectButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        disconnectButton.setLayoutParams(disconnectButtonParam);
        closeButtonLayout.addView(disconnectButton);
        disconnectButton.setOnClickListener(lobbyEventFunction.disconnectAlertMessage);
        disconnectButton.setOnTouchListener(lobbyEventFunction.TouchLight);

        this.addView(closeButtonLayout);
        // In this mode both buttons are GONE but the row stays attached, so its space is still
        // reserved at the bottom.
        if (Config.isCanNotInterruptSync) {
            backButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.GONE);
        }

    }

    /**
     * Row cell style: black centred text at titleTextSize with no background, so the row's bitmap
     * shows through.
     */
    private TextView getTextView(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(titleTextSize);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);

        return textView;
    }

    /**
     * Centres the title bar, content and bottom frame vertically in parentHeight, then re-derives
     * the dependent margins. The params are the objects the views already hold, so the new values
     * apply on the next layout pass.
     */
    private void putLayoutCenter(int contentHeight) {
        //內容置中
        titleBarParams.topMargin = (parentHeight - (titleBarParams.height + contentHeight + bottomBoxParams.height)) / 2;
        titleTextParams.topMargin = titleBarParams.topMargin - titleTextParams.height;
        hintTextParams.topMargin = titleTextParams.topMargin;
        // The scroll view starts directly under the bar, and the bottom frame directly under the
        // content height.
        scrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height;

        bottomBoxParams.topMargin = titleBarParams.topMargin + titleBarParams.height + contentHeight;
        closeButtonLayoutParams.topMargin = Config.ScreenHeight - closeButtonLayoutParams.height - 5;

        // requestLayout travels up the parent chain to this view, so the sibling params changed
        // above are laid out again. The invalidate calls only redraw.
        titleTextView.requestLayout();
        hintTextView.requestLayout();
        contentLayout.invalidate();
        scrollView.invalidate();
        this.invalidate();
    }

    /**
     * These run before the constructor body, which overwrites them with DPI-scaled values.
     */
    private int buttonHeight = 0;
    private int enterButtonWidth = 0;
    private int disconnectButtonWidth = 0;
    /**
     * The constructor replaces this default of 1 with CheckDeviceLayout.scaledRatioByDpi().
     */
    private float scaledRatio   = (float)1;

    public TextView itemNumberText = null;
    public TextView meetingNameText = null;
    public TextView meetingTimeText = null;
    public TextView peopleCountText = null;
    public TextView functionText = null;

    /**
     * Starts true, so the first room list can auto-enter. sendInfoRequest resets it on each
     * request.
     */
    public boolean autoEnterRoom = true;

    /**
     * Linear scan that returns the first map whose RoomID parses to roomId, or null if none
     * matches. It needs a non-null list, and a missing or non-numeric RoomID makes
     * Integer.parseInt throw NumberFormatException.
     */
    public HashMap<String, String> checkRoom(int roomId) {
        HashMap<String, String> map = null;

        for ( HashMap<String, String>  iterable_element :  list ) {
            if (Integer.parseInt(iterable_element.get("RoomID")) == roomId) {
                return iterable_element;
            }
        }
        return map;
    }


}
