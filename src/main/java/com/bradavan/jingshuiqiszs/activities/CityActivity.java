/*
 * Lists the city names read from the weather database and lets the user pick one. The database is
 * opened only long enough to read the list, and it is closed before the list view shows it. A tap
 * writes the chosen name into the shared Constants.city field and finishes the screen. The back
 * arrow finishes without changing it.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.weather.DBManager;

import java.util.List;

/**
 * 选择城市：点击一个城市作为天气的城市并返回。
 */
public class CityActivity extends BaseActivity {

    /**
     * This is the same list object the adapter displays, so a tapped position maps straight back
     * to its city name.
     */
    private List<String> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.select_city);
        ImageView ivNavLeft = (ImageView) findViewById(R.id.iv_nav_left);
        // The activity itself is the click listener, so the back arrow's tap arrives in onClick
        // below.
        ivNavLeft.setOnClickListener(this);

        DBManager dbManager = new DBManager(this);
        cities = dbManager.getCities();
        dbManager.closeDatabase();
        ListView lvCity = (ListView) findViewById(R.id.lv_city);
        lvCity.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // DeviceManagerFragment reads it when it resumes.
                Constants.city = cities.get(position);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_nav_left) {
            finish();
        }
    }
}
