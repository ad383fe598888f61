package com.galravel.trashsort.ui.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravel.trashsort.R;

/** One row of the quiz's answer list: the item, the category chosen and the right one. */
public class ExamAnswerView extends LinearLayout {

    private final TextView keywordText = addColumn();
    private final TextView chosenText = addColumn();
    private final TextView rightText = addColumn();

    public ExamAnswerView(Context context) {
        super(context);
        setPadding(16, 16, 16, 16);
    }

    private TextView addColumn() {
        TextView text = new TextView(getContext());
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return text;
    }

    /** A right answer shows ✓ in green, a wrong one ✗ in red. */
    public void setData(String keyword, String chosen, String right) {
        boolean correct = right.equals(chosen);
        keywordText.setText(keyword);
        chosenText.setText((correct ? "✓ " : "✗ ") + chosen);
        chosenText.setTextColor(getResources().getColor(correct ? R.color.right_color : R.color.wrong_color));
        rightText.setText(right);
    }
}
