/*
 * Wires a panel of four income-category tiles as a picker for an ImageButton, following the same
 * pattern as the expense picker. Each tile copies its icon onto the button, stores a code in the
 * button's tag, hides the panel, and moves focus and the soft keyboard to the name field. The
 * codes are 101 payroll, 102 bonus, 103 investment and 104 other.
 */
package com.dorrirel.cloudmoney.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.utils.Utility;

/**
 * 收入選擇的鍵盤
 */
public class CustomKeyboardIncomeCategory {
    /**
     * Used only to show the soft keyboard after a choice.
     */
    Activity actActivity;

    public CustomKeyboardIncomeCategory(Activity activity) {
        actActivity = activity;
    }

    /**
     * thisView must hold keyboard_revenue_category_view, the name field and the four tiles;
     * otherwise a lookup returns null and the setOnClickListener call throws.
     */
    public void init(final View thisView, final ImageButton useImageButton) {
        final RelativeLayout mKeyboardRevenueCategoryView;
        final EditText mEditTextListName;
        final RelativeLayout relativeLayoutBtnPayroll;
        final RelativeLayout relativeLayoutBtnBonus;
        final RelativeLayout relativeLayoutBtnInvestment;
        final RelativeLayout relativeLayoutBtnOther;

        mKeyboardRevenueCategoryView = (RelativeLayout) thisView.findViewById(R.id.keyboard_revenue_category_view);
        mEditTextListName = (EditText) thisView.findViewById(R.id.editText_keyboard_text);

        relativeLayoutBtnPayroll = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_revenue_category_payroll);
        relativeLayoutBtnPayroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.income_category_button_noword_icon_payroll);
                // These codes overlap the expense picker's 101 to 104, so code that reads the tag
                // must know which picker set it.
                useImageButton.setTag(101);
                // GONE takes the panel out of layout after the pick.
                mKeyboardRevenueCategoryView.setVisibility(View.GONE);

                // Focus comes first so that Utility.showSoftKeyboard targets the name field.
                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnBonus = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_revenue_category_bonus);
        relativeLayoutBtnBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.income_category_button_noword_icon_bonus);
                // Bonus is code 102; the handler is otherwise identical to payroll's.
                useImageButton.setTag(102);
                mKeyboardRevenueCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnInvestment = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_revenue_category_investment);
        relativeLayoutBtnInvestment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.income_category_button_noword_icon_investment);
                // Investment is code 103.
                useImageButton.setTag(103);
                mKeyboardRevenueCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnOther = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_revenue_category_other);
        relativeLayoutBtnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.income_category_button_noword_icon_other);
                // Other is code 104, the last income code.
                useImageButton.setTag(104);
                mKeyboardRevenueCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });
    }
} /* class: CustomKeyboardIncomeCategory */
