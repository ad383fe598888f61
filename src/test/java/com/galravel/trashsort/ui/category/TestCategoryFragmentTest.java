/*
 * Tests the quiz screen through MainActivity's test tab, with exam replies built from ITEMS. It
 * covers scoring, the answer list, the lock after the last question, retry and a failed load.
 * openQuiz queues count rows, switches tabs and waits for the 1/count counter. tap clicks the
 * answer button whose label equals a category name.
 */
package com.galravel.trashsort.ui.category;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.galravel.trashsort.ApiTestBase;
import com.galravel.trashsort.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TestCategoryFragmentTest extends ApiTestBase {

    /**
     * answerExam takes the first count pairs in order, so count must be at most 10.
     */
    private static final String[][] ITEMS = {{"报纸", "可回收物"}, {"电池", "有害垃圾"}, {"果皮", "湿垃圾"},
            {"烟蒂", "干垃圾"}, {"纸箱", "可回收物"}, {"油漆桶", "有害垃圾"}, {"剩饭", "湿垃圾"},
            {"口罩", "干垃圾"}, {"书本", "可回收物"}, {"菜叶", "湿垃圾"}};

    private void answerExam(int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A comma goes before every row but the first: for count 2 the rows read {...},{...}.
            rows.append(i > 0 ? "," : "").append("{\"keyword\":\"").append(ITEMS[i][0])
                    .append("\",\"category\":\"").append(ITEMS[i][1]).append("\"}");
        }
        answer("{\"rows\":[" + rows + "]}");
    }

    private LinearLayout openQuiz(int count) throws InterruptedException {
        answerExam(count);
        activity.findViewById(R.id.main_tab_test).performClick();
        await(() -> text(R.id.test_number_text).equals("1/" + count));
        return (LinearLayout) activity.findViewById(R.id.test_result_list);
    }

    /** Taps the answer button that carries the category's name. */
    private void tap(String category) {
        // Buttons are matched by their labels, so a name that no button shows taps nothing.
        for (int id : new int[] {R.id.test_recyclable_btn, R.id.test_hazardous_btn, R.id.test_household_btn, R.id.test_residual_btn}) {
            if (text(id).equals(category)) {
                activity.findViewById(id).performClick();
            }
        }
    }

    @Test
    public void quizScoresTenPointsForEachRightAnswer() throws Exception {
        LinearLayout list = openQuiz(10);
        // The only request so far is the exam load, sent with num=10.
        assertEquals("/rubbish/exam?num=10", server.takeRequest().getPath());
        assertEquals("报纸", text(R.id.test_name_text));

        for (int i = 0; i < 10; i++) {
            assertEquals(View.GONE, activity.findViewById(R.id.test_result_view).getVisibility());
            // Items 0 to 6 get their right category. Items 7 to 9 get a wrong one: item 7 is 干垃圾,
            // so 湿垃圾 is tapped, and 干垃圾 is tapped for the other two. Seven right answers at 10
            // points each give 70分.
            tap(i < 7 ? ITEMS[i][1] : "干垃圾".equals(ITEMS[i][1]) ? "湿垃圾" : "干垃圾");
            // Each answer adds its row to the list at once.
            assertEquals(i + 1, list.getChildCount());
            if (i < 9) {
                assertEquals((i + 2) + "/10", text(R.id.test_number_text));
                assertEquals(ITEMS[i + 1][0], text(R.id.test_name_text));
            }
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.test_result_view).getVisibility());
        assertEquals("70分", text(R.id.test_result_text));
        // The first row's background must be a ColorDrawable in gray_bg, or the cast fails.
        assertEquals(activity.getResources().getColor(R.color.gray_bg), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

        // A tap after the last question must be ignored: no new row, and the score stays the same.
        tap("可回收物");
        assertEquals(10, list.getChildCount());
        assertEquals("70分", text(R.id.test_result_text));
    }

    @Test
    public void retryEmptiesTheListAndLoadsANewQuiz() throws Exception {
        LinearLayout list = openQuiz(1);
        tap("有害垃圾");
        // The one item 报纸 is 可回收物, so 有害垃圾 is wrong and the score is 0分.
        assertEquals("0分", text(R.id.test_result_text));

        // This reply is queued before retry so the reload gets three rows.
        answerExam(3);
        activity.findViewById(R.id.test_retry_btn).performClick();
        // The list and the result view reset on the click itself, before the reply arrives.
        assertEquals(0, list.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.test_result_view).getVisibility());
        await(() -> text(R.id.test_number_text).equals("1/3"));
        assertEquals(2, server.getRequestCount());

        tap("可回收物");
        // Counting restarts from the new quiz: one answer gives 2/3 and one row.
        assertEquals("2/3", text(R.id.test_number_text));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void failedLoadHidesTheProgressBarAndSaysSo() throws Exception {
        server.shutdown();
        activity.findViewById(R.id.main_tab_test).performClick();
        // The condition accepts any toast, so the assertion below checks that it is the
        // load-failure one.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(View.GONE, activity.findViewById(R.id.test_progress_bar).getVisibility());
        assertEquals("题目加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }
}
