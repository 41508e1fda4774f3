/*
 * Builds one row per region that libphonenumber supports, sorts the rows by country name, and
 * checks the row for the region passed in. A tap ends the activity with the pick as its result, so
 * a caller reads the extras in its activity-result callback. The countries list is both the
 * adapter's data and the source for onItemClick, so row positions index it directly.
 */
package com.belrorix.voxox.ui.preferences.call;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import com.belrorix.voxox.ui.BaseActivity;
import com.voxox.voxdirect.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the countries with their dialing codes. Takes the title in "TITLE" and the current region
 * in "SELECTED_COUNTRY"; a pick returns RESULT_OK with the region code in "SELECTED_COUNTRY" and
 * the dialing code (e.g. "+44") in "SELECTED_DIALING_CODE".
 */
public class CountrySelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_SELECTED_COUNTRY = "SELECTED_COUNTRY";
    public static final String EXTRA_SELECTED_DIALING_CODE = "SELECTED_DIALING_CODE";

    private final List<Country> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selection);

        // The title is optional. An absent or empty extra keeps the activity's own title.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title))
        {
            setTitle(title);
        }

        loadCountries();

        ListView countryList = findViewById(R.id.country_list);
        countryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        countryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, countries));
        countryList.setOnItemClickListener(this);

        // The match ignores case, so "gb" checks the "GB" row. A missing extra is null;
        // equalsIgnoreCase(null) is false, so no row is checked.
        String selected = getIntent().getStringExtra(EXTRA_SELECTED_COUNTRY);
        for (int i = 0; i < countries.size(); i++)
        {
            if (countries.get(i).regionCode.equalsIgnoreCase(selected))
            {
                countryList.setItemChecked(i, true);
                // setSelection also scrolls the checked row into view on long lists.
                countryList.setSelection(i);
                break;
            }
        }
    }

    private void loadCountries()
    {
        // Each region code becomes a name in the device's default locale and its calling code
        // prefixed with '+'. Example: "GB" gives 44, shown as "+44".
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (String region : util.getSupportedRegions())
        {
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(),
                    "+" + util.getCountryCodeForRegion(region)));
        }
        // A locale-aware Collator orders accented names the way the user's language does, rather
        // than by raw character code.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, (a, b) -> collator.compare(a.name, b.name));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes the sorted list, the same order the adapter shows.
        Country country = countries.get(position);
        Intent result = new Intent();
        result.putExtra(EXTRA_SELECTED_COUNTRY, country.regionCode);
        result.putExtra(EXTRA_SELECTED_DIALING_CODE, country.dialingCode);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * One row: a region code, its country name and its dialing code.
     */
    static final class Country
    {
        final String regionCode;
        final String name;
        final String dialingCode;

        Country(String regionCode, String name, String dialingCode)
        {
            this.regionCode = regionCode;
            this.name = name;
            this.dialingCode = dialingCode;
        }

        @Override
        public String toString()
        {
            // ArrayAdapter shows this text, e.g. "United Kingdom (+44)".
            return name + " (" + dialingCode + ")";
        }
    }
}
