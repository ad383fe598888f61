/*
 * Tests the query screen through MainActivity, with replies from the base class's MockWebServer.
 * It covers delayed typing searches, keyboard and button searches, no-match and failed replies,
 * the empty box, category buttons, the help popup, the clear button and the coloured tips.
 * awaitResult treats the progress bar reaching GONE as the end of a query.
 */
package com.galravel.trashsort.ui.category;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galravel.trashsort.ApiTestBase;
import com.galravel.trashsort.R;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class QueryCategoryFragmentTest extends ApiTestBase {

    private EditText edit() {
        return (EditText) activity.findViewById(R.id.query_rubbish_name_edit);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void awaitResult() throws InterruptedException {
        await(() -> visibility(R.id.query_progress_bar) == View.GONE);
    }

    @Test
    public void typingSearchesOnceAfterThePauseAndShowsTheCategory() throws Exception {
        answer("{\"category\":\"有害垃圾\"}");
        edit().setText("电");
        // The clock is virtual: the first edit is at t=0 and the second at t=100.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        edit().setText("电池");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(299));
        // Had the first edit's timer kept running it would fire at t=300, inside this 299 ms idle.
        // Zero requests here shows each edit restarts a 300 ms wait, and the next 1 ms fires it.
        assertEquals(0, server.getRequestCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        awaitResult();

        // The name is sent percent-encoded as UTF-8, three bytes for each of the two characters.
        assertEquals("/rubbish/category?name=%E7%94%B5%E6%B1%A0", server.takeRequest().getPath());
        // There is still only one request, so the first keystroke's search never went out.
        assertEquals(1, server.getRequestCount());
        assertEquals("电池", text(R.id.query_result_text));
        assertEquals("有害垃圾", text(R.id.query_result_text_2));
        // A match should show the result row, only the matching category's marker and the intro
        // view.
        assertEquals(View.VISIBLE, visibility(R.id.query_result_select));
        assertEquals(View.VISIBLE, visibility(R.id.category_hazardous_select));
        assertEquals(View.INVISIBLE, visibility(R.id.category_recyclable_select));
        assertEquals(View.VISIBLE, visibility(R.id.main_category_intro_view));
    }

    @Test
    public void keyboardActionAndFindButtonSearchAtOnce() throws Exception {
        // Two replies are queued, one for each search in this test.
        answer("{\"category\":\"可回收物\"}");
        answer("{\"category\":\"可回收物\"}");
        edit().setText("纸箱");
        // The search action is expected to query at once, with no typing pause.
        edit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitResult();
        assertEquals("可回收物", text(R.id.query_result_text_2));

        activity.findViewById(R.id.query_find_btn).performClick();
        awaitResult();
        // A count of 2 shows the keyboard action and the find button each sent exactly one
        // request.
        assertEquals(2, server.getRequestCount());
        assertEquals(View.VISIBLE, visibility(R.id.category_recyclable_select));
    }

    @Test
    public void unknownNameShowsNoMatchAndClearsTheMarkers() throws Exception {
        // A category is selected first so the no-match reply has a marker to clear.
        activity.findViewById(R.id.main_residual_btn).performClick();
        // An empty data object leaves category null, which is the no-match case.
        answer("{}");
        edit().setText("火星石");
        edit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitResult();

        assertEquals("未查到完全匹配字段", text(R.id.query_result_text));
        assertEquals(View.INVISIBLE, visibility(R.id.category_residual_select));
        assertEquals(View.INVISIBLE, visibility(R.id.main_category_intro_view));
    }

    @Test
    public void noMatchReplyAfterLeavingTheScreenDoesNotCrash() throws Exception {
        // The body is held back 300 ms so it arrives after the quiz tab has replaced the query
        // fragment.
        server.enqueue(new MockResponse().setBody("{\"data\":{}}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        // The view is kept here because findViewById cannot reach it once its fragment is gone.
        TextView result = (TextView) activity.findViewById(R.id.query_result_text);
        edit().setText("火星石");
        edit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        activity.findViewById(R.id.main_tab_test).performClick();
        // The test passes when the detached fragment's callback still writes its no-match text.
        await(() -> result.getText().toString().equals("未查到完全匹配字段"));

        assertEquals("未查到完全匹配字段", result.getText().toString());
    }

    @Test
    public void failedQueryHidesTheProgressBarAndSaysSo() throws Exception {
        // With the server shut down, the connection to the port is refused and the query fails.
        server.shutdown();
        edit().setText("电池");
        edit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitResult();

        // This is asserted again because await returns quietly on timeout.
        assertEquals(View.GONE, visibility(R.id.query_progress_bar));
        assertEquals("查询失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyBoxShowsToastAndSendsNothing() throws Exception {
        activity.findViewById(R.id.query_find_btn).performClick();
        // One drain of posted work is enough, since an empty box is expected to be rejected before
        // any call is made.
        shadowOf(getMainLooper()).idle();

        assertEquals("请输入要查询的垃圾名称", ShadowToast.getTextOfLatestToast());
        // The progress bar is expected never to appear for an empty box.
        assertEquals(View.GONE, visibility(R.id.query_progress_bar));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void categoryButtonShowsOnlyItsMarkerAndIntro() {
        activity.findViewById(R.id.main_recyclable_btn).performClick();
        // The second press must hide the first button's marker, so only one marker is visible.
        activity.findViewById(R.id.main_household_btn).performClick();

        assertEquals(View.VISIBLE, visibility(R.id.category_household_select));
        assertEquals(View.INVISIBLE, visibility(R.id.category_recyclable_select));
        assertEquals(View.VISIBLE, visibility(R.id.main_category_intro_view));
        // Category buttons only change the screen and send no request.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void qaButtonOpensTheCategoryPopup() {
        activity.findViewById(R.id.query_header_qa_btn).performClick();

        // Robolectric records each popup that is shown; the latest one must be open.
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void cleanButtonEmptiesTheBoxAndResetsTheResult() throws Exception {
        answer("{\"category\":\"湿垃圾\"}");
        edit().setText("果皮");
        edit().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitResult();
        // The clear button is expected to show once the box has text and to hide after clearing.
        assertEquals(View.VISIBLE, visibility(R.id.query_clean_btn));

        activity.findViewById(R.id.query_clean_btn).performClick();
        assertEquals("", edit().getText().toString());
        assertEquals("", text(R.id.query_result_text));
        // The second line goes back to the main_result_hint string, not to blank.
        assertEquals(activity.getString(R.string.main_result_hint), text(R.id.query_result_text_2));
        assertEquals(View.GONE, visibility(R.id.query_result_select));
        assertEquals(View.INVISIBLE, visibility(R.id.category_household_select));
        assertEquals(View.GONE, visibility(R.id.query_clean_btn));
    }

    @Test
    public void tipsShowTheirColouredWords() {
        for (int id : new int[] {R.id.main_recyclable_tips_text, R.id.main_hazardous_tips_text, R.id.main_household_tips_text}) {
            // Plain unstyled text would fail this cast, so each tip must be a Spanned holding at
            // least one ForegroundColorSpan. Only three of the four tips are checked.
            Spanned tips = (Spanned) ((TextView) activity.findViewById(id)).getText();
            assertTrue(tips.getSpans(0, tips.length(), ForegroundColorSpan.class).length > 0);
        }
    }
}
