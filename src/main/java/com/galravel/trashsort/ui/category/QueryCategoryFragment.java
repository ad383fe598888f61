/*
 * Looks up which of four waste categories an item name belongs to, through a Retrofit service, and
 * shows the answer as a result text, a selection mark and an intro panel. Typing schedules a
 * search 300 ms after the last change through a shared Handler and Runnable, while the editor
 * action and the find button search at once. Each search passes through searchFromInput to
 * queryRubbishCategory, which keeps only the newest call in queryCall. The reply callbacks hide
 * the progress bar and then show either the category, via hideCategoryViews and showCategoryIntro,
 * or a no-match message. The four category buttons show the same intro panel without any query,
 * and onDestroy drops a delayed search that has not yet run.
 */
package com.galravel.trashsort.ui.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galravel.trashsort.R;
import com.galravel.trashsort.api.ApiConstants;
import com.galravel.trashsort.api.CategoryApi;
import com.galravel.trashsort.entity.Result;
import com.galravel.trashsort.entity.result.RubbishCategoryResult;
import com.galravel.trashsort.ui.view.CategoryIntroPopup;
import com.galravel.trashsort.ui.view.MainCategoryIntroView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QueryCategoryFragment extends Fragment {

    /**
     * Host activity, captured in onCreateView. Callbacks cast it to Activity and check isFinishing
     * before they touch views, and it is also the context for toasts, resources and the intro
     * view.
     */
    Context activity;
    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the fragment.
     * It is used only to delay searchRunnable.
     */
    Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks can find and drop the pending search each time the
     * text changes again.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchFromInput();
        }
    };
    private View headerQaBtn;
    private EditText rubbishNameEdit;
    private View findBtn;
    private View cleanBtn;
    private TextView resultText;
    private ImageView resultSelect;
    private TextView resultText2;
    private ProgressBar queryProgressBar;
    private View recyclableSelect;
    private View hazardousSelect;
    private View householdSelect;
    private View residualSelect;
    private TextView recyclableTipsText;
    private TextView hazardousTipsText;
    private TextView householdTipsText;
    private View recyclableBtn;
    private View hazardousBtn;
    private View householdBtn;
    private View residualBtn;
    private MainCategoryIntroView categoryIntroView;

    /**
     * Holds the latest popup. A new one is built on every tap of the header button.
     */
    private CategoryIntroPopup categoryPopup;
    private CategoryApi categoryApi;
    /** The latest query; a newer search or clearing the box cancels it, so its reply can't land. */
    private Call<Result<RubbishCategoryResult>> queryCall;

    /**
     * The new call is created before the old one is cancelled, and it is stored before it is
     * enqueued. The cancelled call's callback then reaches onFailure, which returns early on
     * isCanceled, so only this call's reply updates the screen.
     */
    private void queryRubbishCategory(final String rubbishName) {

        Call<Result<RubbishCategoryResult>> callbackCall = categoryApi.getRubbishCategory(rubbishName);
        if (queryCall != null) queryCall.cancel();
        queryCall = callbackCall;


        System.out.println("zytest getRubbishCategory:" );
        System.out.println("zytest rubbishName:" + rubbishName );

        callbackCall.enqueue(new Callback<Result<RubbishCategoryResult>>() {
            @Override
            public void onResponse(Call<Result<RubbishCategoryResult>> call, Response<Result<RubbishCategoryResult>> response) {

                if ((response != null) && (response.body() != null) && (response.body().data != null) )
                {
                    System.out.println("zytest "+ response.body().toString());
                    System.out.println("zytest "+ response.body().data.toString());
                }

                // The progress bar is hidden for every reply, including one with no body or data,
                // but only while the host activity is still alive. Any exception from that is
                // swallowed.
                Activity a = (Activity) activity;
                if ((a != null) && (!a.isFinishing())) {
                    try {
                        queryProgressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }

                // A reply without a body or data leaves the previous result on screen; only the
                // progress bar goes away.
                if ((response != null) && (response.body() != null) && (response.body().data != null) )
                {
                    // Clears every mark first, so at most one category mark stays visible after
                    // this reply.
                    hideCategoryViews();
                    // TextUtils.isEmpty also covers a null category. For example, a category equal
                    // to the first switch label in showCategoryIntro shows recyclableSelect, sets
                    // the item name in resultText and puts the category in resultText2. An empty
                    // category shows the no-match text instead.
                    if (!TextUtils.isEmpty(response.body().data.getCategory()))
                    {
                        resultSelect.setVisibility(View.VISIBLE);
                        showCategoryIntro(response.body().data.getCategory());
                        resultText.setText(rubbishName);
                        resultText2.setText(response.body().data.getCategory());
                    }

                    else
                    {
                        // The stored context, as the fragment may be detached by the time the reply comes.
                        resultText.setTextColor(activity.getResources().getColor(R.color.text_white_color));
                        resultText.setText("未查到完全匹配字段");
                        resultText2.setText("");
                        resultSelect.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<RubbishCategoryResult>> call, Throwable t) {
                System.out.println("zytestfail");
                t.printStackTrace();
                // A query cancelled by a newer search or by clearing is no failure to report.
                if (call.isCanceled()) return;
                Activity a = (Activity) activity;
                if ((a != null) && (!a.isFinishing())) {
                    queryProgressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, "查询失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showCategoryPopup() {
        // Relies on the stored context being an Activity, as in the reply callbacks.
        categoryPopup = new CategoryIntroPopup((Activity) activity);
        categoryPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Callers clear the previous marks first, through hideCategoryViews. The panel is shown before
     * the switch, and the default branch hides it again. So a category string from the server that
     * matches none of the four labels still fills the result text, but it shows no panel and no
     * mark.
     */
    private void showCategoryIntro(String category) {
        categoryIntroView.setVisibility(View.VISIBLE);
        categoryIntroView.setCategory(activity, category);

        switch (category) {
            case "可回收物":
                recyclableSelect.setVisibility(View.VISIBLE);
                break;
            case "有害垃圾":
                hazardousSelect.setVisibility(View.VISIBLE);
                break;
            case "湿垃圾":
                householdSelect.setVisibility(View.VISIBLE);
                break;
            case "干垃圾":
                residualSelect.setVisibility(View.VISIBLE);
                break;
            default:
                categoryIntroView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty input shows a toast instead of querying. The progress bar shown here is hidden again
     * in onResponse, onFailure or when the box is cleared.
     */
    private void searchFromInput() {
        String content = rubbishNameEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            queryProgressBar.setVisibility(View.VISIBLE);
            queryRubbishCategory(content);
        } else {
            Toast.makeText(activity, "请输入要查询的垃圾名称", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps each view's layout space, so hiding the marks does not shift
     * the surrounding layout.
     */
    private void hideCategoryViews() {
        recyclableSelect.setVisibility(View.INVISIBLE);
        hazardousSelect.setVisibility(View.INVISIBLE);
        householdSelect.setVisibility(View.INVISIBLE);
        residualSelect.setVisibility(View.INVISIBLE);
        categoryIntroView.setVisibility(View.INVISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View main_view = inflater.inflate(R.layout.fragment_query_category_layout, container, false);
        activity = getActivity();

        // The service must exist before any listener set up in initViews can start a search.
        initService();
        initViews(main_view);

        return main_view;
    }

    protected void initViews(View view) {
        headerQaBtn = view.findViewById(R.id.query_header_qa_btn);
        rubbishNameEdit = (EditText) view.findViewById(R.id.query_rubbish_name_edit);
        findBtn = view.findViewById(R.id.query_find_btn);
        cleanBtn = view.findViewById(R.id.query_clean_btn);
        resultText = (TextView) view.findViewById(R.id.query_result_text);
        resultSelect = (ImageView) view.findViewById(R.id.query_result_select);
        resultText2 = (TextView) view.findViewById(R.id.query_result_text_2);
        queryProgressBar = (ProgressBar) view.findViewById(R.id.query_progress_bar);

        recyclableBtn = view.findViewById(R.id.main_recyclable_btn);
        hazardousBtn = view.findViewById(R.id.main_hazardous_btn);
        householdBtn = view.findViewById(R.id.main_household_btn);
        residualBtn = view.findViewById(R.id.main_residual_btn);

        recyclableSelect = view.findViewById(R.id.category_recyclable_select);
        hazardousSelect = view.findViewById(R.id.category_hazardous_select);
        householdSelect = view.findViewById(R.id.category_household_select);
        residualSelect = view.findViewById(R.id.category_residual_select);

        recyclableTipsText = (TextView) view.findViewById(R.id.main_recyclable_tips_text);
        hazardousTipsText = (TextView) view.findViewById(R.id.main_hazardous_tips_text);
        householdTipsText = (TextView) view.findViewById(R.id.main_household_tips_text);
        categoryIntroView = (MainCategoryIntroView) view.findViewById(R.id.main_category_intro_view);

        // The category buttons only browse the intros. They leave the result text, the input and
        // any running query untouched.
        recyclableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCategoryViews();
                showCategoryIntro("可回收物");
            }
        });

        hazardousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCategoryViews();
                showCategoryIntro("有害垃圾");
            }
        });

        householdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCategoryViews();
                showCategoryIntro("湿垃圾");
            }
        });

        residualBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCategoryViews();
                showCategoryIntro("干垃圾");
            }
        });

        headerQaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPopup();
            }
        });

        // Any editor action, whatever its actionId or event, starts an immediate search. Returning
        // true consumes the action.
        rubbishNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchFromInput();
                return true;
            }
        });

        findBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFromInput();
            }
        });

        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with empty input, and that branch
                // performs the full reset.
                rubbishNameEdit.setText("");
                cleanBtn.setVisibility(View.GONE);
            }
        });

        rubbishNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Search automatically shortly after the input stops changing
                if (s.toString().length() > 0) {
                    // Example: three characters typed 100 ms apart each remove the pending
                    // runnable and post it again, so only one search runs, 300 ms after the third
                    // keystroke.
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 300);
                    cleanBtn.setVisibility(View.VISIBLE);
                } else {
                    // Empty input restores the initial hint state, drops the pending search and
                    // cancels the one in flight.
                    handler.removeCallbacks(searchRunnable);
                    if (queryCall != null) queryCall.cancel();
                    queryProgressBar.setVisibility(View.GONE);
                    hideCategoryViews();
                    cleanBtn.setVisibility(View.GONE);
                    // Here getResources comes from the fragment, which is safe because text
                    // changes only happen while its view exists.
                    resultText.setTextColor(getResources().getColor(R.color.text_white_color));
                    resultText.setText("");
                    resultText2.setText(getResources().getString(R.string.main_result_hint));
                    resultSelect.setVisibility(View.GONE);
                }
            }
        });

        // Each tip is HTML with the category name coloured and enlarged. The leading tabs indent
        // the first line.
        recyclableTipsText.setText(Html.fromHtml("\t\t鼓励将<font color='#0F6DBA'><big>可回收物</big></font>卖入废品回收系统，" +
                "或交至两网融合服务点，或投放至可回收物收集容器."));

        hazardousTipsText.setText(Html.fromHtml("\t\t严禁将<font color='#E53326'><big>有害垃圾</big></font>投放到其他的生活垃圾收集容器."));

        householdTipsText.setText(Html.fromHtml("\t\t日常家庭生活垃圾要做到<font color='#2C2928'><big>干</big></font>、" +
                "<font color='#664136'><big>湿</big></font>垃圾两分开。"));
    }

    protected void initService() {

        // Builds a Retrofit client that uses the Gson converter and the shared base URL, then
        // creates the CategoryApi service from it. This runs on every onCreateView.
        categoryApi = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ApiConstants.BASE_URL)
                .build()
                .create(CategoryApi.class);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, so a delayed search cannot run
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
