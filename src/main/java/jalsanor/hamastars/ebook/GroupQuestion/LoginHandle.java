/*
 * Runs the login flow for the login view. A message handler validates the two fields, then a
 * worker thread clears the password field, calls the account web service and reports the outcome.
 * Every UI change (progress dialog, password clearing, hiding the view, toasts) goes through
 * loginHandler, so it runs on that handler's looper while the network call stays on the worker.
 * Message codes are ordinals of one private enum, and the server's numeric answer is matched
 * against the ordinals of a second one. On success the credentials are stored in GlobalSetting and
 * the group exam timer is started.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.ebook.view.LoginView;

public class LoginHandle {

    //=======================================
    //define variable
    //=======================================
    private final String LOG_TAG = LoginHandle.class.getSimpleName();
    private Context context = null;
    private LoginView loginView = null;
    private CustomEditText accountEditText = null;
    private CustomEditText passwordEditText = null;
    /**
     * Created anew by each show message and dismissed by the handler; it stays null until the
     * first show, which is why the dismiss branch checks for null.
     */
    private ProgressDialog loginProgressDialog;


    //=======================================
    //define enum type
    //=======================================
    private enum LoginHandlerMessageType {
        NULL,
        LOGIN_OK,
        LOGIN_CANCEL,
        NO_USE,
        SHOW_PROGRESS_DIALOG,
        DISMISS_PROGRESS_DIALOG,
        CLEAR_PASSWORD,
        HIDE_LOGIN_VIEW
    }

    /**
     * The web service's reply is compared with these ordinals, so 0 means failure and 1 means
     * success.
     */
    private enum LoginStatus {
        FAIL,
        SUCCESS
    }


    //=======================================
    //define function
    //=======================================
    public LoginHandle(Context context, LoginView loginView) {

        this.context = context;
        this.loginView = loginView;
        accountEditText = loginView.getAccountEditText();
        passwordEditText = loginView.getPasswordEditText();
    }

    /**
     * Built without an explicit looper, so it uses the looper of the thread constructing this
     * object; messages sent from the worker are handled there. Each code is tested separately, and
     * the callback always reports the message as handled.
     */
    public Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == LoginHandlerMessageType.LOGIN_OK.ordinal()) {

                loginView.setVisibility(View.VISIBLE);
                // If either field is empty, only the empty fields get a hint and the method
                // returns without starting a request.
                if (accountEditText.getText().toString().isEmpty() || passwordEditText.getText().toString().isEmpty()) {
                    if (accountEditText.getText().toString().isEmpty()) {
                        accountEditText.setHint(Config.StringsDic.containsKey("keyInAccountMsg") ? Config.StringsDic.get("keyInAccountMsg") : "請輸入帳號");
                    }
                    if (passwordEditText.getText().toString().isEmpty()) {
                        passwordEditText.setHint(Config.StringsDic.containsKey("keyInPasswordMsg") ? Config.StringsDic.get("keyInPasswordMsg") : "請輸入密碼");
                    }
                    return true;
                }
                accountEditText.setHint("");
                passwordEditText.setHint("");
                ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The password is read before the clear message is sent, so emptying the
                        // field cannot lose the value passed to loginOperation.
                        String passwordString = passwordEditText.getText().toString();
                        Message msg = new Message();
                        msg.obj = passwordEditText;
                        msg.what = LoginHandlerMessageType.CLEAR_PASSWORD.ordinal();
                        loginHandler.sendMessage(msg);
                        loginOperation(accountEditText.getText().toString(), passwordString);
                    }
                }).start();
            }

            if (msg.what == LoginHandlerMessageType.LOGIN_CANCEL.ordinal()) {
                Main.main.finish();
            }

            if (msg.what == LoginHandlerMessageType.SHOW_PROGRESS_DIALOG.ordinal()) {
                loginProgressDialog = new ProgressDialog(context);
                loginProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loginProgressDialog.setMessage(Config.StringsDic.containsKey("loginpleasewait") ? Config.StringsDic.get("loginpleasewait") : "登入中，請稍候！");
                loginProgressDialog.show();
            }

            if (msg.what == LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal()) {
                if (loginProgressDialog != null) {
                    loginProgressDialog.dismiss();
                }
            }

            if (msg.what == LoginHandlerMessageType.CLEAR_PASSWORD.ordinal()) {
                // Clears only when the payload is an EditText, which also skips a message without
                // an object.
                if (msg.obj != null && msg.obj instanceof EditText) {
                    EditText passwordEditText = (EditText)msg.obj;
                    passwordEditText.setText("");
                }
            }

            if (msg.what == LoginHandlerMessageType.HIDE_LOGIN_VIEW.ordinal()) {
                loginView.setVisibility(View.GONE);
            }


            return true;
        }
    });

    /**
     * Call from a worker thread. Toasts are shown through loginHandler.
     */
    public void loginOperation(String loginID, String password) {
        loginHandler.sendEmptyMessage(LoginHandlerMessageType.SHOW_PROGRESS_DIALOG.ordinal());
        int result = 0;
        try {
            WebService loginWebService = new WebService(Config.HOST_URL + "WebService/AccountService.asmx", "MobileLoginByString");
            // The login id is HTML-encoded so characters such as < or & cannot break the XML; the
            // password goes in the form CipherUtility returns.
            String userDataXMLString = "<UserData><LoginID>" + TextUtils.htmlEncode(String.valueOf(loginID)) + "</LoginID><PassWord>" + CipherUtility.getEncodePassword(password) + "</PassWord></UserData>";
            String response = loginWebService.getWebServiceReportString("doc", userDataXMLString);
            Log.d(LOG_TAG, "Web Service response = " + response);
            result = Integer.parseInt(response);

        } catch (NumberFormatException exception) {
            exception.printStackTrace();
            Log.d(LOG_TAG, exception.getMessage());
            // A parse error or any other exception leaves result at 0, which the check below
            // handles as a failed login.
            result = 0;
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.d(LOG_TAG, exception.getMessage());
            result = 0;
        }

        // Only 0 and 1 are handled; any other number takes neither branch.
        if (result == LoginStatus.FAIL.ordinal()) {
            loginHandler.sendEmptyMessage(LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal());

            // The Toast is shown on loginHandler's looper so the worker thread can finish.
            loginHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, Config.StringsDic.containsKey("loginfail") ? Config.StringsDic.get("loginfail") : "登入失敗", Toast.LENGTH_SHORT).show();
                }
            });

        } else if (result == LoginStatus.SUCCESS.ordinal()) {
            GlobalSetting.Account = loginID;
            GlobalSetting.PassWord = password;
            GlobalSetting.isLogIn = true;
            loginHandler.sendEmptyMessage(LoginHandlerMessageType.DISMISS_PROGRESS_DIALOG.ordinal());
            loginHandler.sendEmptyMessage(LoginHandlerMessageType.HIDE_LOGIN_VIEW.ordinal());

            // Called on the worker thread after dismiss and hide are queued, possibly before the
            // handler has processed them.
            GroupExamHandle.startTestTime();

            // Posted after the dismiss and hide messages on the same handler, so the success toast
            // runs after both.
            loginHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, Config.StringsDic.containsKey("loginsuccess") ? Config.StringsDic.get("loginsuccess") : "登入成功", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

}
