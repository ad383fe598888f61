/*
 * Builds a popup that stacks one MainCategoryIntroView for each entry of
 * MainCategoryIntroView.CATEGORIES, in array order, on a gray_bg background. The constructor only
 * builds the popup, so the caller still has to show it. A tap on the stacked content dismisses it.
 */
package com.galravel.trashsort.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galravel.trashsort.R;

/** Shows the intro of all four categories; a tap closes it. */
public class CategoryIntroPopup extends PopupWindow {

    public CategoryIntroPopup(Activity activity) {
        // The width matches the parent and the height wraps the four intro rows.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (String category : MainCategoryIntroView.CATEGORIES) {
            MainCategoryIntroView introView = new MainCategoryIntroView(activity, null);
            introView.setCategory(activity, category);
            content.addView(introView);
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(content);
        // Together with setOutsideTouchable, this background lets a touch outside the popup close
        // it as well.
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.gray_bg)));
        setOutsideTouchable(true);
    }
}
