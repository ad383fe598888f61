/*
 * Checks that the app opens on the query screen and that the test tab replaces it with the quiz,
 * which loads one queued row and so shows 1/1.
 */
package com.galravel.trashsort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MainActivityTest extends ApiTestBase {

    @Test
    public void opensOnQueryScreenAndTestTabShowsQuiz() throws Exception {
        assertNotNull(activity.findViewById(R.id.query_rubbish_name_edit));

        answer("{\"rows\":[{\"keyword\":\"电池\",\"category\":\"有害垃圾\"}]}");
        activity.findViewById(R.id.main_tab_test).performClick();
        await(() -> text(R.id.test_name_text).equals("电池"));

        // A null result here shows the query fragment was replaced, not kept under the quiz.
        assertNull(activity.findViewById(R.id.query_rubbish_name_edit));
        assertEquals("1/1", text(R.id.test_number_text));
    }
}
