/*
 * Runs a quiz that loads items from a Retrofit exam service and shows them one at a time, with the
 * four category buttons answering the current item. loadExam stores the returned rows and, when
 * there is at least one, resets the counters, the score and the buttons. checkAnswer compares the
 * chosen category with the item's category and adds ten points on a match. It then appends an
 * answer row and advances currentNumber until it passes totalNumber, at which point the score
 * panel appears. The first load starts from initService during onCreateView, and the retry button
 * clears the answer rows and panel and then loads a new set.
 */
package com.galravel.trashsort.ui.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galravel.trashsort.R;
import com.galravel.trashsort.api.ApiConstants;
import com.galravel.trashsort.api.ExamApi;
import com.galravel.trashsort.entity.Result;
import com.galravel.trashsort.entity.result.RubbishExamResult;
import com.galravel.trashsort.ui.view.ExamAnswerView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TestCategoryFragment extends Fragment {

    private int totalNumber;
    /**
     * A 1-based index into rows. Any value above totalNumber means every item has been answered.
     */
    private int currentNumber;
    private boolean finished = false;
    /**
     * Grows by ten for each correct answer and is reset on each successful load.
     */
    private int score = 0;
    private ExamApi examService;
    /**
     * Null until the first reply with data, so checkAnswer ignores taps until then.
     */
    private List<RubbishExamResult.RowsBean> rows;

    private ProgressBar progressBar;
    private TextView numberText;
    private TextView nameText;
    private View recyclableBtn;
    private View hazardousBtn;
    private View householdBtn;
    private View residualBtn;
    private View resultView;
    private TextView resultText;
    private LinearLayout resultList;
    private TextView retryBtn;

    Context activity;

    private void loadExam(int number) {

        // The item count is sent to the service as a string.
        Call<Result<RubbishExamResult>> callbackCall = examService.getRubbishExam(String.valueOf(number));
        System.out.println("zytest getRubbishExam:" );
        System.out.println("zytest num:" + number );

        callbackCall.enqueue(new Callback<Result<RubbishExamResult>>() {
            @Override
            public void onResponse(Call<Result<RubbishExamResult>> call, Response<Result<RubbishExamResult>> response) {

                if ((response != null) && (response.body() != null) && (response.body().data != null) )
                {
                    System.out.println("zytest "+ response.body().toString());
                    System.out.println("zytest "+ response.body().data.toString());
                }

                Activity a = (Activity) activity;
                if ((a != null) && (!a.isFinishing())) {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
                if ((response != null) && (response.body() != null) && (response.body().data != null) )
                {

                    // An empty list replaces the old rows too, and checkAnswer then ignores every
                    // tap. The counters are reset only when the list has items.
                    rows = response.body().data.getRows();
                    if (rows.size()>0) {
                        // Example: ten rows show "1/10" and the first keyword. The buttons are
                        // made clickable again because a tap after the last item disables them.
                        finished = false;
                        currentNumber = 1;
                        score = 0;
                        totalNumber = rows.size();
                        numberText.setText(String.format("%d/%d", currentNumber, totalNumber));
                        nameText.setText(rows.get(currentNumber - 1).getKeyword());
                        recyclableBtn.setClickable(true);
                        hazardousBtn.setClickable(true);
                        householdBtn.setClickable(true);
                        residualBtn.setClickable(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<RubbishExamResult>> call, Throwable t) {
                System.out.println("zytestfail");
                t.printStackTrace();
                Activity a = (Activity) activity;
                if ((a != null) && (!a.isFinishing())) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, "题目加载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void checkAnswer(String category) {
        if (rows == null) return;
        if (rows.size() < 1) return;

        // A tap after the last item disables all four buttons instead of scoring. Only the next
        // successful load enables them again.
        if (currentNumber > totalNumber) {
            recyclableBtn.setClickable(false);
            hazardousBtn.setClickable(false);
            householdBtn.setClickable(false);
            residualBtn.setClickable(false);
            return;
        }

        // An exact, case-sensitive string match between the item's category and the label passed
        // in by the clicked button.
        if ((rows.get(currentNumber - 1).getCategory().equals(category))) {
            Log.d("zytest", "正确");
            score += 10;
        } else {
            Log.d("zytest", "错误");
        }

        ExamAnswerView answerView = new ExamAnswerView(activity);
        // Each row shows the keyword, the chosen category and the correct one.
        answerView.setData(rows.get(currentNumber - 1).getKeyword(), category, rows.get(currentNumber - 1).getCategory());

        // Odd-numbered questions (1, 3, 5 and so on) get the gray background, so the rows
        // alternate.
        if (currentNumber % 2 == 1) {
            answerView.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        }
        resultList.addView(answerView);

        currentNumber++;
        // Example: with ten items and seven correct answers, answering item 10 moves currentNumber
        // to 11 and shows the panel with a score of 70.
        if (currentNumber > totalNumber) {
            finished = true;
            Log.d("zytest", "做完了");
            resultView.setVisibility(View.VISIBLE);
            resultText.setText(score + "分");
        }else{
            numberText.setText(String.format("%d/%d", currentNumber, totalNumber));
            nameText.setText(rows.get(currentNumber - 1).getKeyword());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View main_view = inflater.inflate(R.layout.fragment_test_category_layout, container, false);
        // Captured once here. The reply callbacks and ExamAnswerView use it as their context.
        activity = getActivity();

        initService();
        initViews(main_view);

        return main_view;
    }

    protected void initViews(View view) {

        progressBar = (ProgressBar) view.findViewById(R.id.test_progress_bar);
        numberText = (TextView) view.findViewById(R.id.test_number_text);
        nameText = (TextView) view.findViewById(R.id.test_name_text);
        recyclableBtn = view.findViewById(R.id.test_recyclable_btn);
        hazardousBtn = view.findViewById(R.id.test_hazardous_btn);
        householdBtn = view.findViewById(R.id.test_household_btn);
        residualBtn = view.findViewById(R.id.test_residual_btn);

        resultView = view.findViewById(R.id.test_result_view);
        resultText = (TextView) view.findViewById(R.id.test_result_text);
        resultList = (LinearLayout) view.findViewById(R.id.test_result_list);
        retryBtn = (TextView) view.findViewById(R.id.test_retry_btn);

        recyclableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer("可回收物");
            }
        });

        hazardousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer("有害垃圾");
            }
        });

        householdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer("湿垃圾");
            }
        });

        residualBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer("干垃圾");
            }
        });

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous answer rows and hides the panel before the new set loads.
                // The counters keep their old values until the reply resets them.
                resultList.removeAllViews();
                resultView.setVisibility(View.GONE);
                loadExam(10);
            }
        });
    }

    protected void initService() {

        // Builds the ExamApi service on the shared base URL with the Gson converter. The first
        // quiz load starts right away, so each onCreateView begins a new set.
        examService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ApiConstants.BASE_URL)
                .build()
                .create(ExamApi.class);

        loadExam(10);
    }
}
