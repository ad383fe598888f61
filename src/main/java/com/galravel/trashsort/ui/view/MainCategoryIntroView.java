/*
 * Shows a category's name in that category's colour above its description. setCategory finds the
 * name's index in CATEGORIES and reads COLORS and INTROS at the same index, so the three arrays
 * must keep the same order and length.
 */
package com.galravel.trashsort.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravel.trashsort.R;

import java.util.Arrays;

/** Shows one category's name, in its colour, and what belongs in it. */
public class MainCategoryIntroView extends LinearLayout {

    /** The four categories, as the fragments and the server name them. */
    static final String[] CATEGORIES = {"可回收物", "有害垃圾", "湿垃圾", "干垃圾"};
    private static final int[] COLORS = {R.color.recyclable_color, R.color.hazardous_color,
            R.color.household_color, R.color.residual_color};
    private static final String[] INTROS = {
            "废纸、塑料、玻璃、金属和布料等适宜回收、可循环利用的生活废弃物",
            "废电池、废灯管、废药品、废油漆及其容器等对人体健康或自然环境造成危害的生活废弃物",
            "剩菜剩饭、瓜皮果核、菜叶、过期食品等易腐的生物质生活废弃物",
            "除可回收物、有害垃圾、湿垃圾以外的其他生活废弃物"};

    private final TextView nameText;
    private final TextView introText;

    /**
     * This two-argument form lets a layout inflate the view; CategoryIntroPopup passes null attrs.
     */
    public MainCategoryIntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(16, 16, 16, 16);
        nameText = new TextView(context);
        nameText.setTextSize(18);
        introText = new TextView(context);
        addView(nameText);
        addView(introText);
    }

    public void setCategory(Context context, String category) {
        // Position decides everything: the third name gives index 2, and so
        // R.color.household_color and INTROS[2].
        int index = Arrays.asList(CATEGORIES).indexOf(category);
        // An unknown name, or null, gives -1 and returns early, so the previous name, colour and
        // intro stay on screen.
        if (index < 0) {
            return;
        }
        nameText.setText(category);
        nameText.setTextColor(context.getResources().getColor(COLORS[index]));
        introText.setText(INTROS[index]);
    }
}
