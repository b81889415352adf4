/*
 * Shows two buttons, email login and registration, each opening its screen and finishing this
 * chooser.
 */
package com.dorrirel.cloudmoney.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrirel.cloudmoney.R;

/**
 * 登入選擇：E-Mail登入或註冊。開啟後即結束，取消時那兩個畫面會再開一個新的LoginActivity。
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.button_login_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(LoginEmailActivity.class);
            }
        });
        findViewById(R.id.button_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(RegisterActivity.class);
            }
        });
    }

    /**
     * Finishing right after starting the screen takes this chooser off the back stack, so Back
     * from the opened screen does not return here.
     */
    private void open(Class<? extends Activity> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }
}
