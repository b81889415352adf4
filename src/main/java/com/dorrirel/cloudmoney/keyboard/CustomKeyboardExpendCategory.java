/*
 * Turns a panel of nine expense-category tiles into a picker for an ImageButton. init looks up the
 * panel, a name EditText and each tile in the given view, then gives every tile a listener that
 * copies that category's icon onto the ImageButton, stores a numeric code in the button's tag,
 * hides the panel, and moves focus and the soft keyboard to the name field. The codes run from 101
 * to 109 in tile order: diet, traffic, apparel, recreation, life, maintenance, health, book, fee.
 * The Activity passed to the constructor is used only to show the soft keyboard.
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
 * 支出選擇的鍵盤
 */
public class CustomKeyboardExpendCategory {
    /**
     * Passed to Utility.showSoftKeyboard by every tile listener.
     */
    Activity            actActivity;

    public CustomKeyboardExpendCategory(Activity activity) {
        actActivity = activity;
    }

    /**
     * thisView must contain the panel, the name field and all nine tile ids; a missing tile makes
     * findViewById return null, and the following setOnClickListener call then throws. Calling
     * init again replaces the listeners on the same tiles.
     */
    public void init(final View thisView, final ImageButton useImageButton) {
        // All locals are final so the anonymous listeners below can capture them.
        final RelativeLayout    mKeyboardExpendCategoryView;
        final EditText mEditTextListName;
        final RelativeLayout    relativeLayoutBtnDiet;
        final RelativeLayout    relativeLayoutBtnTraffic;
        final RelativeLayout    relativeLayoutBtnApparel;
        final RelativeLayout    relativeLayoutBtnRecreation;
        final RelativeLayout    relativeLayoutBtnLife;
        final RelativeLayout    relativeLayoutBtnMaintenance;
        final RelativeLayout    relativeLayoutBtnHealth;
        final RelativeLayout    relativeLayoutBtnBook;
        final RelativeLayout    relativeLayoutBtnFee;

        mKeyboardExpendCategoryView = (RelativeLayout) thisView.findViewById(R.id.keyboard_expenditure_category_view);
        // CustomKeyboardIncomeCategory looks up the same editText_keyboard_text id, so both
        // pickers hand focus to a field with that id.
        mEditTextListName = (EditText) thisView.findViewById(R.id.editText_keyboard_text);

        relativeLayoutBtnDiet = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_expense_category_diet);
        relativeLayoutBtnDiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
                // setTag boxes 101 into an Integer; the tag, not the drawable, is what identifies
                // the chosen category to code that reads it back.
                useImageButton.setTag(101);
                // GONE removes the panel from layout, so it no longer takes space once a category
                // is chosen.
                mKeyboardExpendCategoryView.setVisibility(View.GONE);

                // Focus is moved before the keyboard is requested so the keyboard opens for the
                // name field rather than whatever view held focus.
                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnTraffic = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_expense_category_traffic);
        relativeLayoutBtnTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.shared_icon_noword_category_traffic);
                // Traffic is code 102; the rest of this handler matches the diet tile's.
                useImageButton.setTag(102);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnApparel = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_expense_category_apparel);
        relativeLayoutBtnApparel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.shared_icon_noword_category_apparel);
                // Apparel is code 103.
                useImageButton.setTag(103);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnRecreation = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_expense_category_recreation);
        relativeLayoutBtnRecreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.shared_icon_noword_category_recreation);
                // Recreation is code 104. The income picker also uses 101 to 104, so a tag value
                // alone does not tell whether an expense or an income category was picked.
                useImageButton.setTag(104);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnLife = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_expense_category_life);
        relativeLayoutBtnLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.shared_icon_noword_category_life);
                // Life is code 105.
                useImageButton.setTag(105);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnMaintenance = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_expense_category_maintenance);
        relativeLayoutBtnMaintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.shared_icon_noword_category_maintenance);
                // Maintenance is code 106.
                useImageButton.setTag(106);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnHealth = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_expense_category_health);
        relativeLayoutBtnHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.shared_icon_noword_category_health);
                // Health is code 107.
                useImageButton.setTag(107);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnBook = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_expense_category_book);
        relativeLayoutBtnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.shared_icon_noword_category_books);
                // Book is code 108; its icon resource is the one named with "books".
                useImageButton.setTag(108);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });

        relativeLayoutBtnFee = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_expense_category_fee);
        relativeLayoutBtnFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useImageButton.setBackgroundResource(R.drawable.shared_icon_noword_category_fee);
                // Fee is code 109, the highest code and the last tile wired.
                useImageButton.setTag(109);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);

                mEditTextListName.requestFocus();
                Utility.showSoftKeyboard(actActivity, mEditTextListName);
            }
        });
    }
} /* class: CustomKeyboardExpendCategory */
