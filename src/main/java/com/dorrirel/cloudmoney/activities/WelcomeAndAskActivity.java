/*
 * Holds two panels in one layout, a welcome panel and an ask panel. onCreate picks which one is
 * visible from the specialty_register string extra on the launching intent. The ask panel offers
 * the extra profile form or a skip, and skipping just swaps panels in place. Tapping the welcome
 * panel opens MainActivity and finishes this screen.
 */
package com.dorrirel.cloudmoney.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.utils.Utility;

public class WelcomeAndAskActivity extends Activity {

    private ImageView mainBackgroundImageView, logoImageView;
    private LinearLayout linearLayoutWelcomePage, linearLayoutAskPage;
    private Button buttonGoToSpecialtyRegister, buttonNextTimeAskMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_and_ask);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Launches from RegisterActivity carry no extra, so getStringExtra gives null;
        // SpecialtyRegisterActivity sends "success" or "cancel".
        String isSuccess;
        Intent intent = getIntent();
        if (intent != null)
            isSuccess = intent.getStringExtra("specialty_register");
        else
            isSuccess = "default";

        findView();
        listener();
        // init needs the views that findView fills, so it runs last.
        init(isSuccess);
    }

    private void findView() {
        mainBackgroundImageView = (ImageView) findViewById(R.id.imageView_main_background);
        logoImageView = (ImageView) findViewById(R.id.imageView_welcome_logo);
        linearLayoutWelcomePage = (LinearLayout) findViewById(R.id.linearLayout_welcome_page);
        linearLayoutAskPage = (LinearLayout) findViewById(R.id.linearLayout_ask_page);
        buttonGoToSpecialtyRegister = (Button) findViewById(R.id.button_welcome_goto);
        buttonNextTimeAskMe = (Button) findViewById(R.id.button_welcome_next_time);
    }

    private void listener() {
        linearLayoutWelcomePage.setOnClickListener(linearLayoutWelcomePageOnClickListener);
        buttonGoToSpecialtyRegister.setOnClickListener(buttonGoToSpecialtyRegisterOnClickListener);
        buttonNextTimeAskMe.setOnClickListener(buttonNextTimeAskMeOnClickListener);
    }

    private void init(String isSuccess) {
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.shared_underlay_stveak_1152x1920));
        logoImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.initial_cloud_charge_icon_logo_320x480));
        // Only the exact text "success" shows the welcome panel; null, "cancel", "default" or any
        // other value shows the ask panel. Each branch hides one panel and shows the other.
        if (isSuccess != null) {
            if (isSuccess.equals("success")) {
                linearLayoutAskPage.setVisibility(View.GONE);
                linearLayoutWelcomePage.setVisibility(View.VISIBLE);
            } else {
                linearLayoutAskPage.setVisibility(View.VISIBLE);
                linearLayoutWelcomePage.setVisibility(View.GONE);
            }
        } else {
            linearLayoutAskPage.setVisibility(View.VISIBLE);
            linearLayoutWelcomePage.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener buttonGoToSpecialtyRegisterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(WelcomeAndAskActivity.this, SpecialtyRegisterActivity.class);
            // This screen is not finished, so it stays beneath the form until the form returns
            // here.
            WelcomeAndAskActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener buttonNextTimeAskMeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Skipping stays in this activity with no navigation; the user then taps the welcome
            // panel to continue.
            linearLayoutAskPage.setVisibility(View.GONE);
            linearLayoutWelcomePage.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener linearLayoutWelcomePageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // Finishing here keeps back from returning to the welcome or ask panels once
            // MainActivity is open.
            intent.setClass(WelcomeAndAskActivity.this, MainActivity.class);
            WelcomeAndAskActivity.this.startActivity(intent);
            WelcomeAndAskActivity.this.finish();
        }
    };

}
