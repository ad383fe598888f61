/*
 * Retrofit call that fetches quiz rows, with the count sent as the num query parameter.
 */
package com.galravel.trashsort.api;

import com.galravel.trashsort.entity.Result;
import com.galravel.trashsort.entity.result.RubbishExamResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ExamApi {
    @GET("rubbish/exam")
    Call<Result<RubbishExamResult>> getRubbishExam(@Query("num") String num);
}
