/*
 * Runs the e-mail sign-up form. onCreate loads the last stored login name, binds the views and
 * wires the two buttons. The confirm listener runs an else-if chain of local checks, so only the
 * first failing rule shows a dialog, and only input that passes every rule reaches
 * ApiCall.register. The callback's success path stores the access token and user id in config and
 * in CloudMoneyApp. Its error path branches on the response's code field. Cancel and the back key
 * both open LoginActivity and finish this screen.
 */
package com.dorrirel.cloudmoney.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrirel.cloudmoney.CloudMoneyApp;
import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.utils.ApiCall;
import com.dorrirel.cloudmoney.utils.ApiCallCallback;
import com.dorrirel.cloudmoney.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen. It checks the e-mail and password locally, then calls ApiCall.register. On
 * success it moves to WelcomeAndAskActivity's ask page; on error code 1106 it moves to
 * LoginEmailActivity.
 */
public class RegisterActivity extends Activity {

    private ImageView mainBackgroundImageView, logoImageView;
    private ImageButton imageButtonYes, imageButtonNo;
    private EditText editTextNewUserName, editTextNewUserPassword, editTextNewUserPasswordDoubleCheck;
    /**
     * Preferences file "UserInfoLogin", opened in onCreate; only its "UserLoginName" entry is read
     * here.
     */
    private SharedPreferences newUserInfo;
    /**
     * Login name saved on this device, or "" when none is stored. The form rejects an e-mail equal
     * to it without contacting the server.
     */
    private String oldUserName;
    /**
     * Used as the dialog Context inside the anonymous listeners, where this would refer to the
     * listener instead of the activity.
     */
    Context context = this;

    /**
     * Static handle to the most recently created instance, set in onCreate. The API callbacks and
     * dialogs use it as their Context and call finish on it, so a later instance replaces the one
     * they act on.
     */
    public static RegisterActivity _this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        _this = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        newUserInfo = getSharedPreferences("UserInfoLogin", Activity.MODE_PRIVATE);
        oldUserName = newUserInfo.getString("UserLoginName", "");
        // Order matters: setEventListener and init dereference the view fields that findView
        // fills, and would throw NullPointerException if called first.
        findView();
        setEventListener();
        init();
    }

    private void findView() {
        mainBackgroundImageView = (ImageView) findViewById(R.id.imageView_main_background);
        logoImageView = (ImageView) findViewById(R.id.imageView_register_logo);
        imageButtonYes = (ImageButton) findViewById(R.id.imageButton_register_yes);
        imageButtonNo = (ImageButton) findViewById(R.id.imageButton_register_no);
        editTextNewUserName = (EditText) findViewById(R.id.editText_register_username);
        editTextNewUserPassword = (EditText) findViewById(R.id.editText_register_password);
        editTextNewUserPasswordDoubleCheck = (EditText) findViewById(R.id.editText_register_password_double_check);
    }

    private void setEventListener() {
        imageButtonYes.setOnClickListener(imageButtonYesOnClickListener);
        imageButtonNo.setOnClickListener(imageButtonNoOnClickListener);
    }

    private void init() {
        // Each image is decoded from a drawable resource by Utility.readBitMap and set as a bitmap
        // at runtime rather than taken from the layout.
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.shared_underlay_stveak_1152x1920));
        logoImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.initial_cloud_charge_icon_logo_320x480));
        imageButtonYes.setImageBitmap(Utility.readBitMap(this, R.drawable.initial_bottom_right_enter_user_data_icon_determine_1152x1920));
        imageButtonNo.setImageBitmap(Utility.readBitMap(this, R.drawable.initial_bottom_left_enter_user_data_icon_cancel_1152x1920));
    }

    private View.OnClickListener imageButtonYesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // All inputs and the device values are read on every tap before any check runs, but
            // they are sent only when the whole chain passes.
            String newUserName = editTextNewUserName.getText().toString();
            String newUserPassword = editTextNewUserPassword.getText().toString();
            String newUserPasswordDoubleCheck = editTextNewUserPasswordDoubleCheck.getText().toString();
            String app_version = Utility.getVersionName(context);
            String os_version = android.os.Build.VERSION.RELEASE;
            String udid = Utility.getUdid();

            // Checks run top to bottom and stop at the first failure; for example, a new valid
            // e-mail with an empty password shows only the enter-password dialog.
            if (!Utility.isValidEmailFormat(newUserName)) {
                Utility.mAlertDialog(context, "E-Mail格式錯誤");

            } else if (newUserName.equals(oldUserName)) {
                // Only the single name stored in this device's preferences is compared here.
                Utility.mAlertDialog(context,"使用者已存在");

            }else if(newUserPassword.equals("")){
                Utility.mAlertDialog(context,"請輸入密碼");


            }else if (!newUserPassword.matches(
                    "^(?=.*[0-9])(?=.*[a-zA-Z])[a-zA-Z0-9]{6,12}$")){
                // Reached when the password fails the pattern: 6 to 12 ASCII letters or digits,
                // with at least one of each. "abc123" passes, while "abcdef" (no digit), "abc12"
                // (five characters) and "abc_123" (underscore) all land here.
                Utility.mAlertDialog(context,"密碼格式錯誤，必須為6-12位英文和數字組合.");

            }else if (newUserPasswordDoubleCheck.equals("")){
                Utility.mAlertDialog(context,"請輸入再次確認密碼");
            }else if (!newUserPassword.equals(newUserPasswordDoubleCheck)){
                Utility.mAlertDialog(context,"兩次密碼輸入不同，請再次確認密碼");
            } else {
                // 設置要call WebAPI的函式
                ApiCall.context = getApplicationContext();
                // The e-mail fills two argument positions, and the udid, app version and OS
                // release travel with the request; the outcome arrives only through the three
                // callback methods below.
                ApiCall.register(RegisterActivity.this, newUserName, newUserPassword, newUserName, "", "", 23, 0, "g",
                        udid, app_version, os_version, new ApiCallCallback() {
                            @Override
                            public void success(JSONObject successJSON) {
                                try {
                                    // Only a response carrying access_token counts as a completed
                                    // registration; the token and user id are stored (config and
                                    // app) before the dialog opens, as after an e-mail login.
                                    if (successJSON.has("access_token")) {
                                        String access_token = successJSON.getString("access_token");

                                        Utility.setConfig(_this, "access_token", access_token);
                                        String user_id = successJSON.getString("user_id");
                                        Utility.setConfig(_this, "user_id", user_id);
                                        ((CloudMoneyApp)getApplication()).userId = user_id;
                                        ((CloudMoneyApp)getApplication()).accessToken = access_token;

                                        new AlertDialog.Builder(_this)
                                                .setTitle("提示")
                                                .setMessage("註冊成功")
                                                .setPositiveButton("確認",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Confirming opens the ask page (no extra) and finishes
                                                                // this screen, so back does not return to the form.
                                                                _this.startActivity(new Intent(_this, WelcomeAndAskActivity.class));
                                                                _this.finish();
                                                            }
                                                        }).show();
                                    } else if (successJSON.has("error")) {

                                    }



                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void error(JSONObject errorJSON) {
                                try {
                                    // org.json's getString also turns a numeric 1106 into the text
                                    // "1106", so both forms match. A missing code or message
                                    // throws JSONException, which is logged with the whole
                                    // response instead of being shown.
                                    switch (errorJSON.getString("code")) {
                                        case "1106":
                                            // The dialog shows the server's message, and its
                                            // confirm opens LoginEmailActivity and finishes this
                                            // screen, so the user goes on to sign in with that
                                            // e-mail instead of registering.
                                            new AlertDialog.Builder(_this)
                                                    .setTitle("提示")
                                                    .setMessage(errorJSON.getString("message"))
                                                    .setPositiveButton("確認",
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    Intent intent = new Intent();
                                                                    intent.setClass(_this, LoginEmailActivity.class);
                                                                    _this.startActivity(intent);
                                                                    _this.finish();
                                                                }
                                                            }).show();
                                            break;
                                        default:
                                            // Any other code only shows the server's message as a
                                            // short toast and leaves the form filled in for
                                            // another try.
                                            Toast.makeText(_this, errorJSON.getString("message"), Toast.LENGTH_SHORT).show();
                                            break;
                                    }

                                } catch (JSONException e) {
                                    Log.d(RegisterActivity.class.getSimpleName(), errorJSON.toString(), e);
                                }
                            }

                            @Override
                            public void httpError() {

                            }
                        });
            }
        }
    };

    /**
     * Cancel does not rely on the back stack: it opens LoginActivity explicitly and finishes.
     */
    private View.OnClickListener imageButtonNoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(RegisterActivity.this, LoginActivity.class);
            RegisterActivity.this.startActivity(intent);
            RegisterActivity.this.finish();
        }
    };

    /**
     * Overridden without calling super, so the default back handling never runs and a fresh
     * LoginActivity replaces this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(RegisterActivity.this, LoginActivity.class);
        RegisterActivity.this.startActivity(intent);
        RegisterActivity.this.finish();
    }
}
