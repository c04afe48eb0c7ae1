/*
 * Startup activity. It requests runtime permissions, prepares the temp folders, and parses the
 * project's index, scenes and player files. For a single player it then starts JMonkeyMain; for
 * several players it shows a connection dialog. Static fields in GlobalData, GlobalSetting and
 * ConstantValue hold the state shared with the rest of the program. In the multiplayer path a
 * background thread polls the TCP client until it connects or fails, then switches the content to
 * the multiplayer room on the UI thread and sends an account confirmation. Pressing back sends a
 * leave message, disconnects one second later on another thread and finishes.
 */
package jalsanor.hamastars.magicvr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.magicvr.Network.Client.Client;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.ConfirmPlayerAccount;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.PlayerLeave;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Network.ConnectionView;
import jalsanor.hamastars.magicvr.Network.MultiPlayerRoom;
import jalsanor.hamastars.magicvr.Utility.AlertUtility;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.IndexXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.PlayerXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.XmlReader;

public class MainActivity extends Activity
{
    private static final String TAG = "MainActivity";
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static MainActivity mainActivity;
    /**
     * These keep the relative temp folder paths from the first initial() call. initial()
     * overwrites the ConstantValue paths with absolute ones, so without these a later call would
     * prepend the project path a second time.
     */
    private static String tempImageRelativePath;
    private static String tempAudioRelativePath;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mainActivity = MainActivity.this;
        GlobalSetting.currentActivity = this;
        // requestWindowFeature has to be called before any content view is set, so the title bar
        // is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Stores the screen size in the shared Config; index 0 is the width and index 1 is the
        // height.
        int[] screenSize = Utility.getScreenSize(MainActivity.this);
        Config.ScreenWidth = screenSize[0];
        Config.ScreenHeight = screenSize[1];

        //依裝置初始化版面設定
        CheckDeviceLayout checkDeviceLayout = new CheckDeviceLayout(MainActivity.this);
        //收集尚未取得的權限
        List<String> permissions = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) !=
                PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.INTERNET);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) !=
                PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.CAMERA);
        }

        // If any permission is missing, initialization waits for onRequestPermissionsResult, which
        // calls initial() whatever the user answered; otherwise initial() runs at once.
        if (permissions.size() > 0)
        {
            // Copies the list into the array form that requestPermissions takes, with request code
            // 0.
            String[] permissionsArray = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); ++i)
            {
                permissionsArray[i] = permissions.get(i);
            }
            ActivityCompat.requestPermissions(MainActivity.this, permissionsArray, 0);
        }
        else
        {
            initial();
        }
    }
    
    /**
     * Clears and prepares the temp folders, parses the project files, then branches on the number
     * of players. It has to run only once per activity. The temp path constants are rewritten to
     * full paths below, built from the relative paths kept on the first run.
     */
    private void initial()
    {
        if (tempImageRelativePath == null)
        {
            tempImageRelativePath = ConstantValue.TEMP_IMAGE_FOLDER_PATH;
            tempAudioRelativePath = ConstantValue.TEMP_AUDIO_FOLDER_PATH;
        }
        ConstantValue.TEMP_IMAGE_FOLDER_PATH = tempImageRelativePath;
        ConstantValue.TEMP_AUDIO_FOLDER_PATH = tempAudioRelativePath;
        // The image temp folder is created if absent or emptied if present; the audio folder is
        // only created, so old audio files stay.
        if(!new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH).exists())
        {
            new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH).mkdirs();
        }
        else
        {
            FileOperation.delAllFileFromFolder(GlobalData.projectPath + File.separator +
                    ConstantValue.TEMP_IMAGE_FOLDER_PATH);
        }
        // From here on the constant holds an absolute path, so the path is joined to the project
        // path only once per call.
        ConstantValue.TEMP_IMAGE_FOLDER_PATH = GlobalData.projectPath + File.separator +
                ConstantValue.TEMP_IMAGE_FOLDER_PATH;

        if(!new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH).exists())
        {
            new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH).mkdirs();
        }
        ConstantValue.TEMP_AUDIO_FOLDER_PATH = GlobalData.projectPath + File.separator +
                ConstantValue.TEMP_AUDIO_FOLDER_PATH;

        XmlReader xmlReader = new XmlReader();
        // The scenes and player file paths below are read from GlobalData.projectObject after the
        // index file has been parsed.
        boolean parsed = xmlReader.parseXml(GlobalData.projectPath + File.separator + "Index.dat",
            new IndexXmlParser());
        // Only the trailing "xml" of the path is swapped, not other occurrences. For example,
        // "Scenes.xml" becomes "Scenes.dat".
        parsed = xmlReader.parseXml(GlobalData.projectPath + File.separator + GlobalData.projectObject
            .getScenesFilePath().replaceAll("xml$", "dat"), new ScenesXmlParser()) && parsed;
        // Each parse call comes before && with the previous flag, so every file is parsed even
        // after an earlier failure, and parsed stays true only if all three succeeded.
        parsed = xmlReader.parseXml(GlobalData.projectPath + File.separator + GlobalData.projectObject
            .getPlayerFilePath().replaceAll("xml$", "dat"), new PlayerXmlParser()) && parsed;

        // A file that failed to parse (its format alert shows) or a null or empty player list goes
        // to the error branch.
        if(parsed && GlobalData.playerList != null && GlobalData.playerList.size() > 0)
        {
            // Clears any player selection left over from an earlier run before one is chosen.
            GlobalData.selfPlayer = null;
            GlobalData.playerID = null;
            // With exactly one player, that player is this device's player and the game starts
            // with no networking.
            if(GlobalData.playerList.size() == 1)
            {
                GlobalData.selfPlayer = GlobalData.playerList.get(0);
                GlobalData.playerID = GlobalData.selfPlayer.getIdentifier();
                //單一玩家時直接將連線狀態設定為已連線
                GlobalData.selfPlayer.setIsConnected(true);
                GlobalData.selfPlayer.setAccount(GlobalSetting.Account);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, JMonkeyMain.class);
                startActivity(intent);
                // Finishing keeps this activity off the back stack once the game activity has
                // started.
                MainActivity.this.finish();
            }
            else
            {
                //跳出選單
                final ConnectionView connectionView = new ConnectionView(MainActivity.this);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setView(connectionView);
                //設定取消按鈕
                alertDialog.setNeutralButton(Utility.getString("cancelMsg", "取消"),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            MainActivity.this.finish();
                        }
                    });
                //設定確定按鈕
                alertDialog.setPositiveButton(Utility.getString("okMsg", "確定"),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    // Port text that is not numeric throws NumberFormatException,
                                    // caught at the bottom with a general port message; zero or
                                    // negative ports get their own messages.
                                    final int TCP_PORT = Integer.parseInt(connectionView.getTCPPort());
                                    final int UDP_PORT = Integer.parseInt(connectionView.getUDPPort());
                                    if (TCP_PORT <= 0)
                                    {
                                        AlertUtility.showErrorMessage(false, "TCP Port " +
                                                Utility.getString("formatError", "格式錯誤"));
                                    }
                                    else if (UDP_PORT <= 0)
                                    {
                                        AlertUtility.showErrorMessage(false, "UDP Port " +
                                                Utility.getString("formatError", "格式錯誤"));
                                    }
                                    else
                                    {
                                        // The error flag is cleared before the client is created,
                                        // so a failure from an earlier attempt cannot end the new
                                        // wait loop at once.
                                        GlobalData.isConnectingError = false;
                                        GlobalData.client = new Client(connectionView.getIP(), TCP_PORT, UDP_PORT);
                                        // A client that is not established (no address) gets its message.
                                        if(!GlobalData.client.getIsEstablished())
                                        {
                                            AlertUtility.showErrorMessage(false, "IP " +
                                                    Utility.getString("formatError", "格式錯誤"));
                                        }
                                        else
                                        {
                                            //此Thread等待TCP連線建立，成功後進入多人房間
                                            new Thread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    //loop等待TCP連線成功或開始連線後失敗、離開連線
                                                    while (GlobalData.client.tcpClient.getIsConnecting() &&
                                                            !GlobalData.client.tcpClient.getIsConnected())
                                                    {
                                                        try
                                                        {
                                                            // The loop polls every 100 ms. It stops when the
                                                            // connection succeeds, when connecting stops, or
                                                            // when isConnectingError is set.
                                                            Thread.sleep(100);
                                                        }
                                                        catch (InterruptedException ie){}

                                                        if(GlobalData.isConnectingError)
                                                        {
                                                            break;
                                                        }
                                                    }

                                                    //成功連上TCP
                                                    if(GlobalData.client.tcpClient.getIsConnected())
                                                    {
                                                        // The polling thread cannot touch views, so the
                                                        // switch to the room is posted to the UI thread of
                                                        // the current activity.
                                                        GlobalSetting.currentActivity.runOnUiThread(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                // The game state is switched to the multiplayer room
                                                                // before the room view is created and shown.
                                                                GlobalData.currentGameState = ConstantValue.GameState.MULTIPLAYER_ROOM;
                                                                GlobalData.multiPlayerRoom = new MultiPlayerRoom(GlobalSetting.currentActivity, false);
                                                                GlobalSetting.currentActivity.setContentView(GlobalData.multiPlayerRoom);
                                                                // The confirmation is sent from a new thread rather
                                                                // than from the UI thread this runnable runs on.
                                                                new Thread(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        String msg = new ConfirmPlayerAccount(false)
                                                                                .toEncodedString();
                                                                        SendMessage.sendTCPMessage(msg);
                                                                    }
                                                                }).start();
                                                            }
                                                        });
                                                    }
                                                    else
                                                    {
                                                        AlertUtility.showErrorMessage(false, Utility.getString(
                                                                "connectFailed", "無法連線到伺服器"));
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                }
                                catch (NumberFormatException e)
                                {
                                    AlertUtility.showErrorMessage(false, "Port " +
                                            Utility.getString("formatError", "格式錯誤"));
                                }
                            }
                        });
                alertDialog.show();
            }
        }
        else
        {
            AlertUtility.showErrorMessage(true, Utility.getString("playerDeserializeFailed", "玩家人數解析失敗"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Initialization goes ahead whatever was granted; the request code and results are not
        // checked.
        initial();
    }
    
    @Override
    public void onPause()
    {
        // The background flag is shared through GlobalSetting; onResume clears it again.
        GlobalSetting.isAppGoBackground = true;
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Setting currentActivity again on resume keeps GlobalSetting pointing at the visible
        // activity, which the connection thread uses for runOnUiThread.
        GlobalSetting.currentActivity = this;
        GlobalSetting.isAppGoBackground = false;
    }

    @Override
    public void onBackPressed()
    {
        // The leave message is sent before the disconnect thread starts, and the activity finishes
        // at once without waiting for either.
        SendMessage.sendTCPMessage(new PlayerLeave().toEncodedString());
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //等待離開訊息送出後再中斷連線
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e){}
                // Disconnecting is skipped when no client or TCP client exists, as when no
                // connection was ever attempted.
                if(GlobalData.client != null && GlobalData.client.tcpClient != null)
                {
                    GlobalData.client.disconnect();
                }
            }
        }).start();
        MainActivity.this.finish();
    }
}
