/*
 * Swaps fragments in main_container and marks the active tab by colour. Both tab listeners and the
 * first start go through showTab, which replaces whatever fragment the container holds, paints the
 * chosen tab dark_bg and paints the other residual_color. setContentView must run before the tab
 * lookups, and the listeners use the two tab fields.
 */
package com.galravel.trashsort;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galravel.trashsort.ui.category.QueryCategoryFragment;
import com.galravel.trashsort.ui.category.TestCategoryFragment;

/** Opens on the query screen; the two tabs swap the query and the quiz screens. */
public class MainActivity extends FragmentActivity {

    private View queryTab;
    private View testTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        queryTab = findViewById(R.id.main_tab_query);
        testTab = findViewById(R.id.main_tab_test);

        queryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is built on every click, even on the tab already shown, so that
                // screen starts again with none of its state kept.
                showTab(new QueryCategoryFragment(), queryTab, testTab);
            }
        });

        testTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new TestCategoryFragment(), testTab, queryTab);
            }
        });

        // This runs only on a first start; after recreation the fragment manager puts back the
        // fragment it saved.
        if (savedInstanceState == null) {
            showTab(new QueryCategoryFragment(), queryTab, testTab);
        }
    }

    private void showTab(Fragment fragment, View selectedTab, View otherTab) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        selectedTab.setBackgroundColor(getResources().getColor(R.color.dark_bg));
        otherTab.setBackgroundColor(getResources().getColor(R.color.residual_color));
    }
}
