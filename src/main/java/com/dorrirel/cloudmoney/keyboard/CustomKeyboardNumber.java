/*
 * Makes a set of buttons in a view act as a number pad for one EditText, and stops the system
 * keyboard from appearing for that field. Digit buttons append their own label and keep the cursor
 * at the end, delete sends a DEL key press through an input connection, clean empties the field,
 * and the decimal button appends its label only when checkDoubleDecimalPoint's patterns accept the
 * current text. init wires all of these and then calls setEditTextHideKeyboard, which needs the
 * Activity from the constructor for its window.
 */
package com.dorrirel.cloudmoney.keyboard;

import android.app.Activity;
import android.os.Build;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;

import java.lang.reflect.Method;

public class CustomKeyboardNumber {
    Activity            actActivity;

    public CustomKeyboardNumber(Activity activity) {
        actActivity = activity;
    }

    public void init(View thisView, final EditText useEditText) {
        Button btn_delete = (Button) thisView.findViewById(R.id.keyboard_button_delete);
        // Key events sent through this connection are delivered to the field, so the delete button
        // behaves like a backspace key at the cursor.
        final BaseInputConnection textFieldInputConnection = new BaseInputConnection(useEditText, true);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textFieldInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });

        Button btn_clean = (Button) thisView.findViewById(R.id.keyboard_button_clean);
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useEditText.setText("");
            }
        });

        Button btn_decimal_point = (Button) thisView.findViewById(R.id.keyboard_button_decimal_point);
        btn_decimal_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDoubleDecimalPoint(useEditText, v);
            }
        });

        Button[] btns = {
                (Button) thisView.findViewById(R.id.keyboard_button_num0),
                (Button) thisView.findViewById(R.id.keyboard_button_num1),
                (Button) thisView.findViewById(R.id.keyboard_button_num2),
                (Button) thisView.findViewById(R.id.keyboard_button_num3),
                (Button) thisView.findViewById(R.id.keyboard_button_num4),
                (Button) thisView.findViewById(R.id.keyboard_button_num5),
                (Button) thisView.findViewById(R.id.keyboard_button_num6),
                (Button) thisView.findViewById(R.id.keyboard_button_num7),
                (Button) thisView.findViewById(R.id.keyboard_button_num8),
                (Button) thisView.findViewById(R.id.keyboard_button_num9)
        };

        View.OnClickListener generalOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends at the end whatever the cursor position; for example, text "4" and the 7
                // button give "47".
                useEditText.setText( useEditText.getText().toString() + ((Button) v).getText());
                // setText moves the cursor back to the start, so it is put at the end again after
                // each append.
                useEditText.setSelection(useEditText.getText().length());
            }
        };

        for (Button btn : btns) {
            btn.setOnClickListener(generalOnClick);
        }

        setEditTextHideKeyboard(useEditText);
    }

    /**
     * Each pattern must match the whole text. "12" matches the digits-only pattern and gets the
     * button label appended, while "" or "12." match neither, so nothing is added.
     */
    private void checkDoubleDecimalPoint(EditText   checkEditText, View  useButton) {
        if(checkEditText.getText().toString().matches("[0-9]+//.[0-9]+")
                || checkEditText.getText().toString().matches("[0-9]+")) {
            checkEditText.setText(checkEditText.getText().toString() + ((Button) useButton).getText());
            checkEditText.setSelection(checkEditText.getText().length());
        }
    }

    private void setEditTextHideKeyboard(EditText ed) {
        // Hides the soft keyboard for the whole window, not only for this field.
        actActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        // Picks the public TextView method by API level: setShowSoftInputOnFocus from 16,
        // setSoftInputShownOnFocus on 14 and 15, and none below 14.
        if(currentVersion >= 16){
            // api >= 16
            methodName = "setShowSoftInputOnFocus";
        }else if(currentVersion >= 14){
            // 14 <= api < 16
            methodName = "setSoftInputShownOnFocus";
        }

        if(methodName == null) {
            // With no method available, TYPE_NULL makes the field accept no soft-keyboard text
            // input.
            ed.setInputType(InputType.TYPE_NULL);
        }else {
            // 以反射關閉聚焦時的系統軟鍵盤
            Class<TextView> cls = TextView.class;
            Method    setShowSoftInputOnFocus;
            boolean   showSoftInput = false;

            try {
                // getMethod finds only public methods; if the method is missing, it throws and
                // control drops to the catch, which falls back to TYPE_NULL.
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                // Passing false keeps the field focusable and editable through the buttons while
                // the soft keyboard stays closed when it gains focus.
                setShowSoftInputOnFocus.invoke(ed, showSoftInput);
            } catch (Exception e) {
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }
        }
    }
}
