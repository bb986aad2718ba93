/*
 * Shows the city list by hosting CityFragment in a plain AppCompatActivity rather than
 * BaseActivity.
 */
package com.obtetro.app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obtetro.R;
import com.obtetro.app.AppManager;
import com.obtetro.app.fragment.CityFragment;

/**
 * 选择城市：承载城市列表CityFragment
 */
public class QueryCityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_city);
        AppManager.getAppManager().addActivity(this);
        // Adds the fragment only on a first launch; after a rebuild the fragment manager restores
        // CityFragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.query_city_content, new CityFragment()).commit();
        }
    }
}
