/*
 * Retrofit call that asks for a rubbish name's category, sent as the name query parameter.
 */
package com.galravel.trashsort.api;

import com.galravel.trashsort.entity.Result;
import com.galravel.trashsort.entity.result.RubbishCategoryResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CategoryApi {
    @GET("rubbish/category")
    Call<Result<RubbishCategoryResult>> getRubbishCategory(@Query("name") String name);
}
