/*
 * Builds and shows a login prompt in one of three forms and reports the user's choice as a Message
 * to a caller-supplied Handler: what 1 after OK, what 2 after Cancel. NormalDialog and
 * DialogbyView configure an AlertDialog.Builder, while CustomDialog assembles an image-framed
 * layout from asset bitmaps sized for the screen density. showLoginDialog then picks the custom
 * layout when Config.isEnableCustomLoginDialog is on and CustomDialog has run, and otherwise shows
 * the builder. On OK, the typed account and password are copied into GlobalSetting.Account and
 * GlobalSetting.PassWord before the message is sent. The expected call order is constructor,
 * setHandler, one of the three build methods, then showLoginDialog.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * One instance holds the widgets of the dialog it last built. The OK handlers read those fields
 * back, so build and show should go through the same instance.
 */
public class LoginDialog
{
    /**
     * Tag passed as the first argument to DebugMessage.informationLog by both custom-dialog click
     * listeners.
     */
    final String DEV = "LoginDialog";
    /**
     * Context used to create every view and dialog here, including the views built by the create
     * methods, whatever context those are given.
     */
    Context activity;
    /**
     * Root view built by CustomDialog. showLoginDialog takes the custom path only while this is
     * non-null.
     */
    private LinearLayout customLoginLayout;
    /**
     * Created anew on each custom showLoginDialog call. The custom click listeners act only when
     * it is non-null.
     */
    private Dialog customLoginDialog;

    AlertDialog.Builder builder;
    /**
     * accEdit and passEdit are assigned only by createAccountLinear and createPasswordLinear, and
     * the AlertDialog OK listeners read them from there.
     */
    CustomEditText accEdit;
    CustomEditText passEdit;
    /**
     * Edit fields of the custom layout, filled by CustomDialog and read by customDialogLoginEvent.
     */
    CustomEditText accountTextView;
    CustomEditText passwordTextView;
    /**
     * Receiver of every result message. It must be set before any button is pressed, because
     * sendMessage dereferences it.
     */
    public Handler handler;
    /**
     * Used as Message.what. The receiving Handler tells OK (1) from Cancel (2) by these values.
     */
    private final int LOGIN_OK = 1;
    private final int LOGIN_CANCEL = 2;
    /**
     * Width in pixels given to the vertical container built by pwLinearView.
     */
    private int windowWidth = 400;
    /**
     * Text size for the labels and fields of the standard dialogs. The constructor lowers it to 16
     * on phones, and the custom dialog sets its own sizes in sp instead.
     */
    private float textSize = 18;

    /**
     * Only stores the context and picks the text size. No views are created until one of the build
     * methods runs.
     */
    public LoginDialog(Context activity)
    {
        this.activity = activity;

        // 如果是手機, 更改字體大小
        if(Config.platForm == GlobalSetting.PlatForm.Phone)
        {
            textSize = 16f;
        }
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Shows whichever dialog was prepared. If the custom flag is off or CustomDialog never ran, it
     * falls back to builder, which is null until NormalDialog or DialogbyView has been called.
     */
    public void showLoginDialog()
    {
        if(Config.isEnableCustomLoginDialog && customLoginLayout != null)
        {
            customLoginDialog = new Dialog(activity);
            customLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customLoginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // An Android view may have only one parent. When the dialog is shown again, the layout
            // is still attached to the previous Dialog's content, so it is detached first, or
            // setContentView would fail.
            if(customLoginLayout.getParent() != null)
            {
                ((ViewGroup) customLoginLayout.getParent()).removeView(customLoginLayout);
            }
            customLoginDialog.setContentView(customLoginLayout);
            // The back key cannot close the dialog, so it ends only through the OK or Cancel
            // images, each of which sends a message.
            customLoginDialog.setCancelable(false);
            customLoginDialog.show();
        }
        else
        {
            // Each call shows a new AlertDialog from the same builder configuration, so repeated
            // calls reuse the title, view and buttons set earlier.
            builder.show();
        }
    }

    /**
     * Uses the caller's RelativeLayout as the dialog body with fixed "Cancel"/"OK" captions. OK
     * reads accEdit and passEdit, so the caller's layout should contain the rows from
     * createAccountLinear and createPasswordLinear.
     */
    public void DialogbyView(RelativeLayout RL, String title)
    {
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setView(RL);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                sendMessage(LOGIN_CANCEL);
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Copies the typed text into the shared GlobalSetting values before notifying, so
                // the handler can read the credentials from there.
                GlobalSetting.Account = accEdit.getText().toString();
                GlobalSetting.PassWord = passEdit.getText().toString();
                sendMessage(LOGIN_OK);
            }
        });
        // Without this, the back key could dismiss the dialog without either message being sent.
        builder.setCancelable(false);
    }

    /**
     * Returns one horizontal row: a localized "account" label followed by accEdit. As a side
     * effect it replaces the accEdit field, so the latest row built is the one the OK listener
     * reads.
     */
    public LinearLayout createAccountLinear(Context context)
    {
        // [Variable] //////////////////////////////////////////
        LinearLayout.LayoutParams TVparam;
        TextView accLable = new TextView(activity);
        ///////////////////////////////////////////////////////
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);

        // The label text comes from Config.StringsDic under the key "account", padded with two
        // spaces on each side.
        accLable.setText("  " + Config.StringsDic.get("account") + "  ");
        accLable.setTextSize(textSize);
        accLable.setSingleLine(true);
        // A long label stays on one line and is cut at the end with an ellipsis, rather than
        // wrapping and pushing the edit field down.
        accLable.setEllipsize(TruncateAt.END);
        accLable.setGravity(Gravity.CENTER_VERTICAL);
        accLable.setPadding(5, 5, 5, 5);

        TVparam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        accEdit = new CustomEditText(activity);
        accEdit.setTextSize(textSize);
        accEdit.setPadding(5, 5, 5, 5);
        // Pre-fills the last account stored in GlobalSetting, so a repeated prompt shows the
        // previous entry.
        accEdit.setText(GlobalSetting.Account);

        linear.addView(accLable, TVparam);
        // FILL_PARENT makes the edit field take the width left over after the wrap-content label.
        linear.addView(accEdit, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        return linear;
    }

    /**
     * Same structure as createAccountLinear, but for passEdit, with its input masked. It also
     * replaces the passEdit field each time it is called.
     */
    public LinearLayout createPasswordLinear(Context context)
    {
        // [Variable] //////////////////////////////////////////
        LinearLayout.LayoutParams TVparam;
        TextView passwordLabel = new TextView(activity);
        ///////////////////////////////////////////////////////
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);

        passwordLabel.setText("  " + Config.StringsDic.get("password") + "  ");
        passwordLabel.setTextSize(textSize);
        passwordLabel.setSingleLine(true);
        passwordLabel.setEllipsize(TruncateAt.END);
        passwordLabel.setGravity(Gravity.CENTER_VERTICAL);
        passwordLabel.setPadding(5, 5, 5, 5);

        TVparam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        passEdit = new CustomEditText(activity);
        passEdit.setTextSize(textSize);
        // Shows the typed characters as dots while getText still returns the real text.
        passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Pre-fills the stored password from GlobalSetting.PassWord, still masked by the
        // transformation above.
        passEdit.setText(GlobalSetting.PassWord);
        passEdit.setPadding(5, 5, 5, 5);
        linear.addView(passwordLabel, TVparam);
        linear.addView(passEdit, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        return linear;
    }

    /**
     * Stacks, top to bottom: an optional red error-count line, the account row, the password row
     * and an optional instruction line, inside a windowWidth-wide vertical layout. NormalDialog
     * uses it as its dialog body.
     */
    public LinearLayout pwLinearView(Context context)
    {
        // [Variable] //////////////////////////////////////////
        LinearLayout returnLinear;
        LinearLayout.LayoutParams linearParam;
        LinearLayout accountLinear;
        LinearLayout passwordLinear;
        TextView instruction;

        ///////////////////////////////////////////////////////
        returnLinear = new LinearLayout(context);
        // Width is fixed at windowWidth (400 px). Height wraps the rows.
        linearParam = new LinearLayout.LayoutParams(windowWidth, LayoutParams.WRAP_CONTENT);

        returnLinear.setOrientation(LinearLayout.VERTICAL);
        returnLinear.setLayoutParams(linearParam);

        // 如果有設定要顯示登入錯誤次數, 則在此把錯誤次數顯示出來
        if(Config.errorLoginLockDelete)
        {
            // The count is read from the app's private preferences under "ErrorCount", defaulting
            // to 0; this class only reads it. Example: a stored value of 2 produces a red line
            // showing 2, while 0 or a missing key adds nothing.
            SharedPreferences pref = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
            int errorCount = pref.getInt("ErrorCount", 0);

            // 有錯誤次數發生
            if(errorCount != 0)
            {
                TextView errorCountTextView = new TextView(context);
                errorCountTextView.setText("登入錯誤次數 : " + errorCount + "次  (註:3次以上將刪除文件)");
                errorCountTextView.setTextSize(textSize);
                errorCountTextView.setGravity(Gravity.CENTER_VERTICAL);
                errorCountTextView.setPadding(5, 5, 5, 5);
                errorCountTextView.setTextColor(Color.RED);
                returnLinear.addView(errorCountTextView);
            }
        }

        // 帳號區域
        accountLinear = createAccountLinear(context);
        // Padding around each row keeps the account and password rows from touching each other and
        // the dialog edge.
        accountLinear.setPadding(5, 5, 5, 5);
        returnLinear.addView(accountLinear);

        // 密碼區域
        passwordLinear = createPasswordLinear(context);
        passwordLinear.setPadding(5, 5, 5, 5);
        returnLinear.addView(passwordLinear);

        // 如果有設定說明字串, 則顯示說明字串
        if(Config.loginDialogInstruction != null && !Config.loginDialogInstruction.equals(""))
        {
            // Added only when Config.loginDialogInstruction is neither null nor empty. Its white,
            // centered text goes below the password row.
            instruction = new TextView(context);
            instruction.setText(Config.loginDialogInstruction);
            instruction.setTextSize(textSize);
            instruction.setGravity(Gravity.CENTER);
            instruction.setPadding(5, 5, 5, 5);
            instruction.setTextColor(Color.WHITE);
            returnLinear.addView(instruction, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        return returnLinear;
    }

    /**
     * Live text of accEdit. This is valid only after createAccountLinear has run.
     */
    public String getAccount()
    {
        return accEdit.getText().toString();
    }

    /**
     * Live text of passEdit. This is valid only after createPasswordLinear has run.
     */
    public String getPassword()
    {
        return passEdit.getText().toString();
    }

    /**
     * Builds the standard AlertDialog. The body comes from pwLinearView, and the button captions
     * come from Config.StringsDic under "cancelMsg" and "okMsg". A null title leaves the dialog
     * without a title bar text.
     */
    public void NormalDialog(String title)
    {
        builder = new AlertDialog.Builder(activity);

        if(title != null)
        {
            builder.setTitle(title);
        }
        // Building the body here also replaces accEdit and passEdit, which the OK listener below
        // reads through getAccount and getPassword.
        builder.setView(pwLinearView(activity));

        builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                sendMessage(LOGIN_CANCEL);
            }
        });

        builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Credentials are stored globally before LOGIN_OK is sent, so the receiving
                // Handler sees the values the user just typed.
                GlobalSetting.Account = getAccount();
                GlobalSetting.PassWord = getPassword();
                sendMessage(LOGIN_OK);
            }
        });
        builder.setCancelable(false);
    }

    // 註冊自定義登入對話框
    public void CustomDialog()
    {
        // [Variable] //////////////////////////////////////////
        Bitmap loginBitmap01;
        // Builds the custom dialog as a 3x3 frame: corners 01, 03, 07 and 09, stretchable edges 02
        // and 08, side edges 04 and 06, and a center panel on background 05 holding the account
        // row, the password row and the OK/Cancel images. Two fixed text lines sit below the
        // frame. The result is kept in customLoginLayout.
        Bitmap loginBitmap02;
        Bitmap loginBitmap03;
        Bitmap loginBitmap04;
        Bitmap loginBitmap06;
        Bitmap loginBitmap07;
        Bitmap loginBitmap08;
        Bitmap loginBitmap09;
        Bitmap loginBitmapAccount;
        Bitmap loginBitmapPassword;
        Bitmap loginBitmapOK;
        Bitmap loginBitmapCancel;
        ImageView loginImage01;
        ImageView loginImage02;
        ImageView loginImage03;
        ImageView loginImage04;
        ImageView loginImage06;
        ImageView loginImage07;
        ImageView loginImage08;
        ImageView loginImage09;
        ImageView loginImageAccount;
        ImageView loginImagePassword;
            
        ImageButton loginImageOK;
        ImageButton loginImageCancel;

        LinearLayout linearLayout01;
        LinearLayout linearLayout02;
        LinearLayout linearLayout03;
        LinearLayout linearLayout04;
        LinearLayout linearLayout05;
            
        TextView screenRowText01;
        TextView screenRowText02;

        LinearLayout.LayoutParams linearLayoutParams01;
        ///////////////////////////////////////////////////////

        int iDensityDpi = new ContextWrapper(activity).getResources().getDisplayMetrics().densityDpi;
        // Every image size below is bitmap pixels divided by 4.0 and multiplied by this ratio,
        // which amounts to scaling by dpi/160. At 240 dpi the ratio is 6.0, so a 200 px wide
        // bitmap gets 200 / 4 * 6 = 300 px.
        double dblScaling = getTargetRatio(iDensityDpi);

        // 圖 01
        loginBitmap01 = LoadAssetsImage.loadBitmap("custom_login01.png");

        // 圖 02
        loginBitmap02 = LoadAssetsImage.loadBitmap("custom_login02.png");

        // 圖 03
        loginBitmap03 = LoadAssetsImage.loadBitmap("custom_login03.png");

        // 圖 04
        loginBitmap04 = LoadAssetsImage.loadBitmap("custom_login04.png");

        // 圖 06
        loginBitmap06 = LoadAssetsImage.loadBitmap("custom_login06.png");

        // 圖 07
        loginBitmap07 = LoadAssetsImage.loadBitmap("custom_login07.png");

        // 圖 08
        loginBitmap08 = LoadAssetsImage.loadBitmap("custom_login08.png");

        // 圖 09
        loginBitmap09 = LoadAssetsImage.loadBitmap("custom_login09.png");

        // 圖 帳號
        loginBitmapAccount = LoadAssetsImage.loadBitmap("custom_login_account.png");

        // 圖 密碼
        loginBitmapPassword = LoadAssetsImage.loadBitmap("custom_login_password.png");

        // 圖 確定
        loginBitmapOK = LoadAssetsImage.loadBitmap("custom_login_ok.png");

        // 圖 取消
        loginBitmapCancel = LoadAssetsImage.loadBitmap("custom_login_cancel.png");

        // 影像 01
        loginImage01 = new ImageView(activity);
        // The cast truncates toward zero. At 120 dpi a 30 px bitmap gets 30 / 4 * 3 = 22.5, so it
        // is laid out 22 px wide.
        loginImage01.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmap01.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmap01.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImage01.setBackgroundDrawable(new BitmapDrawable(loginBitmap01));

        // 影像 02
        linearLayoutParams01 = new LinearLayout.LayoutParams((int)(loginBitmap02.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmap02.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling));
        // Weight 1 lets the top edge image absorb the width left between the two fixed-size
        // corners.
        linearLayoutParams01.weight = 1.0f;

        loginImage02 = new ImageView(activity);
        loginImage02.setLayoutParams(linearLayoutParams01);
        loginImage02.setBackgroundDrawable(new BitmapDrawable(loginBitmap02));
        loginImage02.setScaleType(ScaleType.FIT_XY);
        
        // 影像 03
        loginImage03 = new ImageView(activity);
        loginImage03.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmap03.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmap03.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImage03.setBackgroundDrawable(new BitmapDrawable(loginBitmap03));
        
        // 列 (圖01, 圖02, 圖03)
        linearLayout01 = new LinearLayout(activity);
        // Top row: fixed corner, stretching edge, fixed corner.
        linearLayout01.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout01.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout01.addView(loginImage01);
        linearLayout01.addView(loginImage02);
        linearLayout01.addView(loginImage03);
        
        // 影像 04
        loginImage04 = new ImageView(activity);
        loginImage04.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmap04.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmap04.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImage04.setBackgroundDrawable(new BitmapDrawable(loginBitmap04));
        
        // 影像 帳號
        loginImageAccount = new ImageView(activity);
        loginImageAccount.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmapAccount.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmapAccount.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImageAccount.setBackgroundDrawable(new BitmapDrawable(loginBitmapAccount));
        
        // 帳號輸入欄
        linearLayoutParams01 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams01.weight = 1.0f;
        // CustomEditText is assumed to behave as an EditText here, since it takes input type,
        // ellipsize and transformation settings.
        accountTextView = new CustomEditText(activity);
        accountTextView.setLayoutParams(linearLayoutParams01);
        accountTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        accountTextView.setTextColor(Color.BLACK);
        accountTextView.setBackgroundColor(Color.WHITE);
        accountTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        accountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        accountTextView.setSingleLine(true);
        // Single-line field cut at the start, so with long input the end of the text remains
        // visible.
        accountTextView.setEllipsize(TruncateAt.START);
        accountTextView.setPadding(1,1,1,1);

        // The account row fills its share of the center panel, and weight 1 splits the panel's
        // height evenly with the other two rows.
        linearLayoutParams01 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        linearLayoutParams01.weight = 1.0f;
        linearLayoutParams01.gravity = Gravity.CENTER;
        linearLayout03 = new LinearLayout(activity);
        linearLayout03.setLayoutParams(linearLayoutParams01);
        linearLayout03.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout03.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout03.addView(loginImageAccount);
        linearLayout03.addView(accountTextView);
        
        // 影像 密碼
        loginImagePassword = new ImageView(activity);
        loginImagePassword.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmapPassword.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmapPassword.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImagePassword.setBackgroundDrawable(new BitmapDrawable(loginBitmapPassword));

        linearLayoutParams01 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams01.weight = 1.0f;
        passwordTextView = new CustomEditText(activity);
        passwordTextView.setLayoutParams(linearLayoutParams01);
        // The password variation together with the transformation method below masks the input;
        // getText still returns the plain text.
        passwordTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordTextView.setTextColor(Color.BLACK);
        passwordTextView.setBackgroundColor(Color.WHITE);
        passwordTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        passwordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        passwordTextView.setSingleLine(true);
        passwordTextView.setEllipsize(TruncateAt.START);
        passwordTextView.setPadding(1,1,1,1);
        passwordTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());

        linearLayoutParams01 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        linearLayoutParams01.weight = 1.0f;
        linearLayoutParams01.gravity = Gravity.CENTER;
        linearLayout04 = new LinearLayout(activity);
        linearLayout04.setLayoutParams(linearLayoutParams01);
        linearLayout04.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout04.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout04.addView(loginImagePassword);
        linearLayout04.addView(passwordTextView);
        
        // 影像 確定
        loginImageOK = new ImageButton(activity);
        loginImageOK.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmapOK.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmapOK.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImageOK.setBackgroundDrawable(new BitmapDrawable(loginBitmapOK));
        // The OK image calls customDialogLoginEvent, which stores the credentials, notifies and
        // dismisses the dialog.
        loginImageOK.setOnClickListener(customDialogLoginEvent);
        
        // 影像 取消
        loginImageCancel = new ImageButton(activity);
        loginImageCancel.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmapCancel.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmapCancel.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImageCancel.setBackgroundDrawable(new BitmapDrawable(loginBitmapCancel));
        loginImageCancel.setOnClickListener(customDialogCancelEvent);

        // 列 (確定, 取消)
        linearLayoutParams01 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        // The button row also gets weight 1, so the account, password and button rows share the
        // panel height equally.
        linearLayoutParams01.weight = 1.0f;
        linearLayoutParams01.gravity = Gravity.CENTER;
        linearLayout05 = new LinearLayout(activity);
        linearLayout05.setLayoutParams(linearLayoutParams01);
        linearLayout05.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout05.setGravity(Gravity.CENTER);
        linearLayout05.addView(loginImageOK);
        linearLayout05.addView(loginImageCancel);

        //---------------------------------------//

        // 自定義背景
        linearLayout02 = new LinearLayout(activity);
        linearLayout02.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        linearLayout02.setOrientation(LinearLayout.VERTICAL);
        // Background 05 is drawn behind the three input rows, filling the center cell of the
        // frame.
        Bitmap backgroundBMP = LoadAssetsImage.loadBitmap("custom_login05.png");
        linearLayout02.setBackgroundDrawable(new BitmapDrawable(backgroundBMP));

        linearLayout02.addView(linearLayout03);
        linearLayout02.addView(linearLayout04);
        linearLayout02.addView(linearLayout05);

        // 影像 06
        loginImage06 = new ImageView(activity);
        loginImage06.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmap06.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmap06.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImage06.setBackgroundDrawable(new BitmapDrawable(loginBitmap06));

        // 列 (圖04, 帳號密碼及按鈕背景, 圖06)
        linearLayout04 = new LinearLayout(activity);
        // Middle row: left edge 04, center panel, right edge 06. The local linearLayout04 is
        // reused here now that the password row is attached to the panel.
        linearLayout04.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linearLayout04.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout04.addView(loginImage04);
        linearLayout04.addView(linearLayout02);
        linearLayout04.addView(loginImage06);

        // 影像 07
        loginImage07 = new ImageView(activity);
        loginImage07.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmap07.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmap07.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImage07.setBackgroundDrawable(new BitmapDrawable(loginBitmap07));

        // 影像 08
        linearLayoutParams01 = new LinearLayout.LayoutParams((int)(loginBitmap08.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmap08.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling));
        // Weight 1 lets the bottom edge stretch between corners 07 and 09, mirroring the top row.
        linearLayoutParams01.weight = 1.0f;

        loginImage08 = new ImageView(activity);
        loginImage08.setLayoutParams(linearLayoutParams01);
        loginImage08.setBackgroundDrawable(new BitmapDrawable(loginBitmap08));
        loginImage08.setScaleType(ScaleType.FIT_XY);

        // 影像 09
        loginImage09 = new ImageView(activity);
        loginImage09.setLayoutParams(new LinearLayout.LayoutParams((int)(loginBitmap09.getWidth() / ScalingRatio.MEDIUM_DENSITY * dblScaling), (int)(loginBitmap09.getHeight() / ScalingRatio.MEDIUM_DENSITY * dblScaling)));
        loginImage09.setBackgroundDrawable(new BitmapDrawable(loginBitmap09));

        // 列 (圖07, 圖08, 圖09)
        linearLayout02 = new LinearLayout(activity);
        linearLayout02.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout02.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout02.addView(loginImage07);
        linearLayout02.addView(loginImage08);
        linearLayout02.addView(loginImage09);

        // 對話框本體 (上列, 中列, 下列)
        linearLayout03 = new LinearLayout(activity);
        // Frame column: top row, middle row, bottom row, wrapped to the frame's own size.
        linearLayout03.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linearLayout03.setOrientation(LinearLayout.VERTICAL);
        linearLayout03.addView(linearLayout01);
        linearLayout03.addView(linearLayout04);
        linearLayout03.addView(linearLayout02);

        // 螢幕文字列一
        screenRowText01 = new TextView(activity);
        screenRowText01.setGravity(Gravity.LEFT);
        screenRowText01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        screenRowText01.setTextColor(Color.YELLOW);
        // Fixed text, not taken from Config.StringsDic, so it does not follow the localized
        // strings used by the standard dialogs.
        screenRowText01.setText("請輸入範例書城帳密，若您尚未加入會員，請進入範");

        // 螢幕文字列二
        screenRowText02 = new TextView(activity);
        screenRowText02.setGravity(Gravity.LEFT);
        screenRowText02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        screenRowText02.setTextColor(Color.YELLOW);
        screenRowText02.setText("例書城http://www.bookstore.example/，免費加入會員。");

        // 螢幕文字列
        linearLayout04 = new LinearLayout(activity);
        linearLayout04.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linearLayout04.setOrientation(LinearLayout.VERTICAL);
        linearLayout04.addView(screenRowText01);
        linearLayout04.addView(screenRowText02);

        // 建立根元件
        linearLayout05 = new LinearLayout(activity);
        // Root container that centers the frame horizontally above the two text lines.
        linearLayout05.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linearLayout05.setOrientation(LinearLayout.VERTICAL);
        linearLayout05.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout05.addView(linearLayout03);
        // After this, the finished root is stored in customLoginLayout, which lets showLoginDialog
        // take the custom path.
        linearLayout05.addView(linearLayout04);
        
        // 直接保存加入到類別變數
        customLoginLayout = linearLayout05;
    }

    /**
     * Wraps the result code in a new Message with an empty Bundle and posts it to handler. It
     * throws if setHandler was never called with a non-null handler.
     */
    private void sendMessage(int sType)
    {
        Message msg = new Message();
        msg.what = sType;
        msg.setData(new Bundle());
        handler.sendMessage(msg);
    }

    // 取得目標螢幕 Density 的 Ratio, 未知的 Density 以 Medium Density 計算
    private double getTargetRatio(int iDpi)
    {
        // Only exact matches of the five known dpi values change the ratio. Any other density, for
        // example 213, keeps 4.0 and is drawn at the bitmaps' medium-density size.
        double dblScaling = ScalingRatio.MEDIUM_DENSITY;
        switch (iDpi)
        {
            case DensityDPI.LOW_DENSITY :
                dblScaling = ScalingRatio.LOW_DENSITY;
                break;
            case DensityDPI.MEDIUM_DENSITY :
                dblScaling = ScalingRatio.MEDIUM_DENSITY;
                break;
            case DensityDPI.HIGH_DENSITY :
                dblScaling = ScalingRatio.HIGH_DENSITY;
                break;
            case DensityDPI.EXTRA_HIGH_DENSITY :
                dblScaling = ScalingRatio.EXTRA_HIGH_DENSITY;
                break;
            case DensityDPI.EXTRA_LARGE_HIGH_DENSITY :
                dblScaling = ScalingRatio.EXTRA_LARGE_HIGH_DENSITY;
                break;
        }
        return dblScaling;
    }
        
    /**
     * Android densityDpi values that getTargetRatio recognizes.
     */
    private static class DensityDPI
    {
        static final int LOW_DENSITY = 120;
        static final int MEDIUM_DENSITY = 160;
        static final int HIGH_DENSITY = 240;
        static final int EXTRA_HIGH_DENSITY = 320;
        static final int EXTRA_LARGE_HIGH_DENSITY = 480;
    }
    
    /**
     * Multipliers paired with DensityDPI. Each equals 4 × dpi / 160 (120→3, 160→4, 240→6, 320→8,
     * 480→12), so dividing by MEDIUM_DENSITY yields the dpi/160 scale.
     */
    private static class ScalingRatio
    {
        static final double LOW_DENSITY = 3.0;
        static final double MEDIUM_DENSITY = 4.0;
        static final double HIGH_DENSITY = 6.0;
        static final double EXTRA_HIGH_DENSITY = 8.0;
        static final double EXTRA_LARGE_HIGH_DENSITY = 12.0;
    }

    /** 自定義登入對話框, 登入事件處理 **/
    private View.OnClickListener customDialogLoginEvent = new View.OnClickListener()
    {
        // Runs when the custom OK image is tapped. It logs the event, copies both fields into
        // GlobalSetting, and then reports LOGIN_OK.
        @Override
        public void onClick(View paramView)
        {
            DebugMessage.informationLog(DEV, "customDialogLoginEvent",
                    "LoginDialog.customDialogLoginEvent occur"); 

            // Both fields exist only after CustomDialog has run. Before that, a tap logs and does
            // nothing else.
            if(accountTextView != null && passwordTextView != null)
            {
                GlobalSetting.Account = accountTextView.getText().toString();
                GlobalSetting.PassWord = passwordTextView.getText().toString();

                if(customLoginDialog != null)
                {
                    // The message is sent only when a dialog instance exists, and before it is
                    // dismissed, so the handler is notified once per OK tap while the dialog is
                    // open.
                    sendMessage(LOGIN_OK);
                    customLoginDialog.dismiss();
                }
            }
        }
    };

    /** 自定義登入對話框, 取消事件處理 **/
    private View.OnClickListener customDialogCancelEvent = new View.OnClickListener()
    {
        // Runs when the custom Cancel image is tapped. It sends LOGIN_CANCEL and closes the
        // dialog, leaving GlobalSetting unchanged.
        @Override
        public void onClick(View paramView)
        {
            DebugMessage.informationLog(DEV, "customDialogCancelEvent",
                    "LoginDialog.customDialogCancelEvent occur"); 

            // Without a dialog created by showLoginDialog, the tap is only logged and no message
            // is sent.
            if(customLoginDialog != null)
            {
                sendMessage(LOGIN_CANCEL);
                customLoginDialog.dismiss();
            }
        }
    };
}
