package com.dorvania.app.entry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvania.app.BaseActivity;
import com.dorvania.app.adapters.CountryListAdapter;
import com.dorvania.app.model.CountryCode;
import com.dorvania.yubl.R;

/**
 * Country picker for the phone number's dialling code. The chosen country is returned with
 * RESULT_OK under EXTRA_COUNTRY_CODE; back returns RESULT_CANCELED and no data.
 */
public class AreaCodeActivity extends BaseActivity {

    /**
     * The same key carries the currently selected country in and the chosen country back.
     */
    public static final String EXTRA_COUNTRY_CODE = "countryCode";

    private CountryListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_code);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.area_code_title));
        toolbar.setNavigationIcon(R.drawable.ic_ge_back_accent);
        toolbar.setNavigationOnClickListener(v -> finish());

        CountryCode selectedCountryCode = getIntent().getParcelableExtra(EXTRA_COUNTRY_CODE);
        adapter = new CountryListAdapter(this, selectedCountryCode);

        ListView listView = (ListView) findViewById(R.id.list_view_countries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryCode countryCode = (CountryCode) adapter.getItem(position);
                Intent data = new Intent();
                data.putExtra(EXTRA_COUNTRY_CODE, countryCode);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        EditText searchText = (EditText) findViewById(R.id.edit_text_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query clears the filter, so the full list with the primary countries
                // first shows again.
                adapter.getFilter().filter(s.length() > 0 ? s.toString() : null);
            }
        });
    }
}
