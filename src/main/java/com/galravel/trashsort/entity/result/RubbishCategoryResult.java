/*
 * Gson fills this reply; category is null when the JSON lacks it.
 */
package com.galravel.trashsort.entity.result;

public class RubbishCategoryResult {
    private String category;

    public String getCategory() {
        return category;
    }
}
