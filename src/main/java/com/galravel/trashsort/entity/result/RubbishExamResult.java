/*
 * Gson fills this quiz reply: each RowsBean pairs a keyword with its category name, and rows is
 * null when the JSON has none.
 */
package com.galravel.trashsort.entity.result;

import java.util.List;

public class RubbishExamResult {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private String keyword;
        private String category;

        public String getKeyword() {
            return keyword;
        }

        public String getCategory() {
            return category;
        }
    }
}
