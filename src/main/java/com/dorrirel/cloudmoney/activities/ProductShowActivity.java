/*
 * Shows a product introduction that cycles through three full-screen images with fade-in and
 * fade-out animations. AutoViewFlipper reports each change of page through its OnViewChange
 * callback, and setIndexView then lights the matching one of three indicator dots. Any touch on
 * the flipper opens LoginActivity and closes this screen. Pressing back here also finishes the
 * home screen through MainActivity._this.
 */
package com.dorrirel.cloudmoney.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.utils.Utility;
import com.dorrirel.cloudmoney.views.AutoViewFlipper;

public class ProductShowActivity extends Activity {

    private AutoViewFlipper autoViewFlipper;

    private ImageView imageProductFeaturesLights01;
    private ImageView imageProductFeaturesLights02;
    private ImageView imageProductFeaturesLights03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_show);

        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView logoImageView = (ImageView) this.findViewById(R.id.imageView_product_logo);
        logoImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.initial_cloud_charge_icon_logo_320x480));

        viewFlipperFindView();
        viewFlipperAnimationInit();
        viewFlipperChildViewInit();

        autoViewFlipper.startFlipping();

        autoViewFlipper.setOnViewChange(new AutoViewFlipper.OnViewChange() {
            @Override
            public void onChange(int index) {
                setIndexView(index);
            }
        });

        // Reacts to any touch event, not only a completed tap, so the first ACTION_DOWN already
        // opens the login screen. It returns false, so the event is not consumed.
        autoViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Intent openLoginActivity = new Intent();
                openLoginActivity.setClass(ProductShowActivity.this, com.dorrirel.cloudmoney.activities.LoginActivity.class);
                startActivity(openLoginActivity);
                finish();

                return false;
            }
        });
    }

    private void viewFlipperAnimationInit() {

        // Show animation.
        autoViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        // Leave animation.
        autoViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
    }

    private void viewFlipperFindView() {
        autoViewFlipper = (AutoViewFlipper) this.findViewById(R.id.intro_flipper);

        imageProductFeaturesLights01 = (ImageView) this.findViewById(R.id.imageProductFeaturesLights01);
        imageProductFeaturesLights02 = (ImageView) this.findViewById(R.id.imageProductFeaturesLights02);
        imageProductFeaturesLights03 = (ImageView) this.findViewById(R.id.imageProductFeaturesLights03);
    }

    /**
     * The order in which the views are added sets their page indices, 0 to 2. These must match the
     * cases in setIndexView.
     */
    private void viewFlipperChildViewInit() {
        autoViewFlipper.addView(Utility.getBitMapImageView(this, R.drawable.oobe_01, ImageView.ScaleType.FIT_XY));
        autoViewFlipper.addView(Utility.getBitMapImageView(this, R.drawable.oobe_02, ImageView.ScaleType.FIT_XY));
        autoViewFlipper.addView(Utility.getBitMapImageView(this, R.drawable.oobe_03, ImageView.ScaleType.FIT_XY));
    }

    /**
     * Turns all three dots off first, then turns on only the one for the current page. An index
     * outside 0 to 2 leaves every dot off.
     */
    private void setIndexView(int index) {

        imageProductFeaturesLights01.setBackgroundResource(android.R.drawable.presence_invisible);
        imageProductFeaturesLights02.setBackgroundResource(android.R.drawable.presence_invisible);
        imageProductFeaturesLights03.setBackgroundResource(android.R.drawable.presence_invisible);

        switch (index) {
            case 0:
                imageProductFeaturesLights01.setBackgroundResource(android.R.drawable.presence_online);
                break;
            case 1:
                imageProductFeaturesLights02.setBackgroundResource(android.R.drawable.presence_online);
                break;
            case 2:
                imageProductFeaturesLights03.setBackgroundResource(android.R.drawable.presence_online);
                break;
        }
    }

    /**
     * MainActivity._this has been set by the time this screen exists, because MainActivity starts
     * it at the end of its own onCreate. Finishing both screens leaves neither of them open.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MainActivity._this.finish();
        finish();
    }
}
