/*
 * Shows an extra profile form reached from the ask page, with fields for name, phone, e-mail,
 * city, postal code, address and birthday. onCreate binds the views, wires the confirm and cancel
 * buttons, then loads the images. Confirm checks the fields and, once the required ones are
 * filled, returns to WelcomeAndAskActivity with the specialty_register extra set to "success".
 */
package com.dorrirel.cloudmoney.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.utils.Utility;

public class SpecialtyRegisterActivity extends Activity {

    private ImageView mainBackgroundImageView, logoImageView;
    private ImageButton imageButtonYes, imageButtonNo;
    private EditText editTextName, editTextPhone, editTextEmail, editTextCity, editTextPostalCode, editTextAddress, editTextBirthday;

    /**
     * Used as the dialog Context inside the anonymous listeners, where this would refer to the
     * listener.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialty_register);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // findView must come before listener and init, which use the view fields it fills.
        findView();
        listener();
        init();
    }


    private void findView() {
        mainBackgroundImageView = (ImageView) findViewById(R.id.imageView_main_background);
        logoImageView = (ImageView) findViewById(R.id.imageView_specialty_register_logo);
        editTextName = (EditText) findViewById(R.id.editText_specialty_register_name);
        editTextPhone = (EditText) findViewById(R.id.editText_specialty_register_phone);
        editTextEmail = (EditText) findViewById(R.id.editText_specialty_register_email);
        editTextCity = (EditText) findViewById(R.id.editText_specialty_register_city);
        editTextPostalCode = (EditText) findViewById(R.id.editText_specialty_register_postal_code);
        editTextAddress = (EditText) findViewById(R.id.editText_specialty_register_address);
        editTextBirthday = (EditText) findViewById(R.id.editText_specialty_register_birthday);
        imageButtonYes = (ImageButton) findViewById(R.id.imageButton_specialty_register_yes);
        imageButtonNo = (ImageButton) findViewById(R.id.imageButton_specialty_register_no);
    }

    private void listener() {
        imageButtonYes.setOnClickListener(imageButtonYesOnClickListener);
        imageButtonNo.setOnClickListener(imageButtonNoOnClickListener);
    }

    private void init() {
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.shared_underlay_stveak_1152x1920));
        logoImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.initial_cloud_charge_icon_logo_320x480));
        imageButtonYes.setImageBitmap(Utility.readBitMap(this, R.drawable.initial_bottom_right_enter_user_data_icon_determine_1152x1920));
        imageButtonNo.setImageBitmap(Utility.readBitMap(this, R.drawable.initial_bottom_left_enter_user_data_icon_cancel_1152x1920));
    }


    private View.OnClickListener imageButtonYesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Values are taken as raw text with no trimming, so a field holding only spaces counts
            // as filled.
            String userName = editTextName.getText().toString();
            String userPhone = editTextPhone.getText().toString();
            String userEmail = editTextEmail.getText().toString();
            String userCity = editTextCity.getText().toString();
            String userPostalCode = editTextPostalCode.getText().toString();
            String userAddress = editTextAddress.getText().toString();
            String userBirthday = editTextBirthday.getText().toString();

            // These are separate ifs, not an else-if chain, so an empty name and an empty phone
            // open two dialogs from one tap.
            if (userName.equals(""))
                Utility.mAlertDialog(context, "請輸入使用者名稱");
            if (userPhone.equals(""))
                Utility.mAlertDialog(context, "請輸入電話號碼");
            if (userEmail.equals(""))
                ;
            if (userBirthday.equals(""))
                ;
            // Navigation needs name, phone, e-mail and birthday all non-empty; city, postal code
            // and address may be blank. For example, all four filled with an empty city still
            // proceeds.
            if (!userName.equals("") && !userPhone.equals("") && !userEmail.equals("") && !userBirthday.equals("")) {
                Intent intent = new Intent();
                intent.setClass(SpecialtyRegisterActivity.this, WelcomeAndAskActivity.class);
                // "success" makes WelcomeAndAskActivity show its welcome panel instead of the ask
                // panel.
                intent.putExtra("specialty_register", "success" );
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SpecialtyRegisterActivity.this.startActivity(intent);
                SpecialtyRegisterActivity.this.finish();
            }
        }
    };
    /**
     * Cancel reports "cancel", which WelcomeAndAskActivity shows as the ask panel again. Both
     * buttons clear the ask screen that opened the form, so no stale one stays beneath.
     */
    private View.OnClickListener imageButtonNoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(SpecialtyRegisterActivity.this, WelcomeAndAskActivity.class);
            intent.putExtra("specialty_register", "cancel" );
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SpecialtyRegisterActivity.this.startActivity(intent);
            SpecialtyRegisterActivity.this.finish();
        }
    };
}
