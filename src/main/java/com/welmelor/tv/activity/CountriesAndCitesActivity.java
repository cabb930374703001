/*
 * Provides a screen for turning the automatic weather location on or off and, while it is off, for
 * choosing a country and a city that are saved in WeatherConfig. onCreate builds the views, wires
 * their listeners, shows or hides the selection panel according to the auto flag, and then starts
 * LoadCitiesTask. The task reads the country list in the background, remembers the position of the
 * stored country in mCountryIndex, and then on the UI thread installs the adapters, preselects
 * that country and fills both edit fields. Typing filters the lists, and tapping a row copies its
 * text into the matching field. Confirm checks the typed country against the filtered list and
 * stores the country's short name together with the typed city.
 */
package com.welmelor.tv.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.tv.R;
import com.welmelor.tv.mode.CitiesAdapter;
import com.welmelor.tv.mode.CountriesAdapter;
import com.welmelor.tv.mode.WeatherCityConfigInfo;
import com.welmelor.tv.mode.WeatherCityConfigInfoUtility;
import com.welmelor.tv.mode.WeatherConfig;

import java.util.ArrayList;

public class CountriesAndCitesActivity extends Activity {
    public static final String TAG = CountriesAndCitesActivity.class
            .getSimpleName();
    /**
     * Read for the auto flag at startup and toggled by setAutoWeather; the confirm handler fetches
     * its own config through WeatherConfig.getConfig.
     */
    private WeatherConfig mConfig;
    private ImageView mIvOnOff;
    private RelativeLayout mRootRelativeLayout, mQueryRelativeLayout;
    private TextView mErrorTextView, mLoadTextView;
    private EditText mCountryEditText;
    private ListView mCountriesListView;
    private EditText mCityEditText;
    private ListView mCitiesListView;
    private Button mConfirmButton;
    /**
     * Both adapters stay null until LoadCitiesTask finishes, which is why the text watchers check
     * for null before filtering.
     */
    private CountriesAdapter mCountriesAdapter;
    private CitiesAdapter mCitiesAdapter;

    /**
     * Set in the background task and read in onPostExecute; when no entry matches the stored
     * country it keeps its default of 0, so the first country is preselected.
     */
    private int mCountryIndex;
    /**
     * Result of the confirm check; NONE leads to no message at all.
     */
    public enum ERROR {
        NONE, COUNTRY, CITY,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG("onCreate");

        // Both window calls come before setContentView because requestFeature must be called
        // before content is added, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.countries_and_cites);

        RelativeLayout topBarRelativeLayout = (RelativeLayout) findViewById(R.id.topbar);
        ImageView ivIcon = (ImageView) topBarRelativeLayout
                .findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.drawable.sys_cities_bg);
        TextView tvTitle = (TextView) topBarRelativeLayout
                .findViewById(R.id.tv_title);
        tvTitle.setText(R.string.countries_and_cities_title);

        mConfig = WeatherConfig.getConfig(this);

        mIvOnOff = (ImageView) topBarRelativeLayout
                .findViewById(R.id.tv_settings_onoff);
        // Making the toggle focusable lets key navigation reach it, and onCreate or setAutoWeather
        // can move focus onto it.
        mIvOnOff.setFocusable(true);
        mIvOnOff.setFocusableInTouchMode(true);
        mIvOnOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LOG("onClick");

                setAutoWeather();
            }
        });
        // Returning true consumes every touch event, so the view's own click handling never runs
        // for touches; the toggle flips once, on ACTION_UP, rather than twice.
        mIvOnOff.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    LOG("onTouch");

                    setAutoWeather();
                }

                return true;
            }

        });

        mRootRelativeLayout = (RelativeLayout) findViewById(R.id.root);
        mQueryRelativeLayout = (RelativeLayout) findViewById(R.id.query);
        mErrorTextView = (TextView) findViewById(R.id.error);
        mLoadTextView = (TextView) findViewById(R.id.load);
        mCountryEditText = (EditText) findViewById(R.id.query_edittext);
        // Each change hides the error and refilters the country list; until loading finishes there
        // is no adapter, so early typing filters nothing.
        mCountryEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                clearError();

                if (mCountriesAdapter != null) {
                    mCountriesAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // When an edit field gains focus, focus is taken off both lists; the city field and the
        // confirm button do the same.
        mCountryEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCountriesListView.clearFocus();
                    mCitiesListView.clearFocus();
                }
            }
        });
        mCountriesListView = (ListView) findViewById(R.id.query_lvresult);
        TextView countryEmptyView = (TextView) findViewById(R.id.query_empty);
        // The empty view shows whenever the adapter is missing or filtering leaves no rows.
        mCountriesListView.setEmptyView(countryEmptyView);
        mCityEditText = (EditText) findViewById(R.id.get_edittext);
        mCityEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                clearError();

                if (mCitiesAdapter != null) {
                    mCitiesAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        mCityEditText
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mCountriesListView.clearFocus();
                            mCitiesListView.clearFocus();
                        }
                    }
                });
        mCitiesListView = (ListView) findViewById(R.id.get_lvresult);
        TextView cityEmptyView = (TextView) findViewById(R.id.get_empty);
        mCitiesListView.setEmptyView(cityEmptyView);
        mConfirmButton = (Button) findViewById(R.id.confirm);
        mConfirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the adapter's filtered list, so ilen counts only the countries left
                // after the typed text is applied. With no adapter yet, ilen is 0 and the press
                // does nothing and shows no message; a typed text that leaves no country shows
                // the country error.
                CountriesAdapter adapter = (CountriesAdapter) mCountriesListView
                        .getAdapter();
                int ilen = adapter == null ? 0 : adapter.getCount();
                boolean finish = false;
                ERROR error = adapter != null && ilen == 0 ? ERROR.COUNTRY : ERROR.NONE;
                // Every branch of this loop ends in a break, so only item 0 of the filtered list
                // is compared; for example, typing "fra" may filter to "France" first, but because
                // "fra" differs from "France" the result is a country error, while typing "france"
                // matches.
                for (int i = 0; i < ilen; i++) {
                    WeatherCityConfigInfo info = (WeatherCityConfigInfo) adapter
                            .getItem(i);
                    String country = info.getCountryFullName();
                    // The typed text is trimmed and compared with the full name ignoring case,
                    // while the value saved below is the short name.
                    if (country.equalsIgnoreCase(mCountryEditText.getText()
                            .toString().trim())) {
                        WeatherConfig config = WeatherConfig
                                .getConfig(CountriesAndCitesActivity.this);
                        String preCountry = config.getWeatherCountry();
                        String preCity = config.getWeatherCity();

                        country = info.getCountryShortName();
                        String city = mCityEditText.getText().toString()
                                .trim();
                        // The city only has to be non-empty after trimming; it is not checked
                        // against the country's city list, so any text is accepted.
                        if (TextUtils.isEmpty(city)) {
                            error = ERROR.CITY;
                            break;
                        } else {
                            // If the country and city are the same as the stored ones, nothing is
                            // written and the config is not flagged as changed; the screen closes.
                            if (preCountry.equals(country)
                                    && preCity.equals(city)) {
                                finish = true;
                                break;
                            } else {
                                config.setWeatherCountry(country);
                                config.setWeatherCity(city);
                                // The changed flag is raised only on this path, when the country
                                // or city differs from the stored value.
                                config.setWeatherChanged(true);

                                finish = true;
                                break;
                            }
                        }

                    } else {
                        error = ERROR.COUNTRY;
                        break;
                    }
                }

                if (finish) {
                    finish();
                } else {
                    // NONE has no case here, so an unmatched press with no error state shows
                    // nothing.
                    switch (error) {
                    case COUNTRY:
                        showError(R.string.countries_and_cities_country_error);
                        break;
                    case CITY:
                        showError(R.string.countries_and_cities_city_error);
                        break;
                    }
                }

            }

        });
        mConfirmButton.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCountriesListView.clearFocus();
                    mCitiesListView.clearFocus();
                }
            }
        });

        // INVISIBLE hides the panel but keeps its layout space, and focus goes to the toggle
        // because the panel cannot be used.
        if (mConfig.getWeatherAuto()) {
            mIvOnOff.setImageResource(R.drawable.icon_on);
            mRootRelativeLayout.setVisibility(View.INVISIBLE);
            mIvOnOff.requestFocus();
        } else {
            mIvOnOff.setImageResource(R.drawable.icon_off);
            mRootRelativeLayout.setVisibility(View.VISIBLE);
        }

        // Loading starts only after all views and listeners exist, since onPostExecute uses them;
        // the argument passed in is never read.
        LoadCitiesTask loadCitiesTask = new LoadCitiesTask();
        loadCitiesTask.execute(new Object());
    }

    @Override
    protected void onResume() {
        super.onResume();

        LOG("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        LOG("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();

        LOG("onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LOG("onDestroy");
    }

    /**
     * Back is consumed on key down and handled on key up, so the screen finishes once, when the
     * key is released.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Flips the auto flag, the icon, the panel's visibility and the focus target together; the
     * changed flag is raised on every toggle, even when a second toggle restores the original
     * state.
     */
    private void setAutoWeather() {
        if (mConfig.getWeatherAuto()) {
            mIvOnOff.setImageResource(R.drawable.icon_off);
            mConfig.setWeatherAuto(false);
            mRootRelativeLayout.setVisibility(View.VISIBLE);
            mCountryEditText.requestFocus();
        } else {
            mIvOnOff.setImageResource(R.drawable.icon_on);
            mConfig.setWeatherAuto(true);
            mRootRelativeLayout.setVisibility(View.INVISIBLE);
            mIvOnOff.requestFocus();
        }

        mConfig.setWeatherChanged(true);
    }

    /**
     * Sets the message each time, so a later error replaces an earlier one in the same view.
     */
    private void showError(int resID) {
        if (mErrorTextView.getVisibility() != View.VISIBLE) {
            mErrorTextView.setVisibility(View.VISIBLE);
        }

        mErrorTextView.setText(resID);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden error takes no layout space.
     */
    private void clearError() {
        if (mErrorTextView.getVisibility() == View.VISIBLE) {
            mErrorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The body is empty, so every LOG call in this class has no effect.
     */
    private void LOG(String message) {
    }

    /**
     * A non-static inner class, so it reads mConfig and writes mCountryIndex directly on the
     * activity.
     */
    class LoadCitiesTask extends AsyncTask<Object, Void, Object> {
        private ArrayList<WeatherCityConfigInfo> mWeatherCityConfigInfos;

        @Override
        protected Object doInBackground(Object... params) {
            WeatherCityConfigInfoUtility utility = WeatherCityConfigInfoUtility
                    .getInstance(CountriesAndCitesActivity.this);
            ArrayList<WeatherCityConfigInfo> list = utility
                    .getWeatherCityConfigInfos();
            // A null list is treated as empty, which skips the loop and leads to the load error in
            // onPostExecute.
            int ilen = list != null ? list.size() : 0;
            String country = mConfig.getWeatherCountry();
            for (int i = 0; i < ilen; i++) {
                WeatherCityConfigInfo info = list.get(i);
                // Matching uses the short name because that is the form the confirm handler saves.
                if (country.equals(info.getCountryShortName())) {
                    mCountryIndex = i;
                    break;
                }
            }

            // Kept in a field so onPostExecute can read it; the result argument passed there is
            // not used.
            mWeatherCityConfigInfos = list;

            return mWeatherCityConfigInfos;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null or empty list shows the load error text in place of the query panel.
            if (mWeatherCityConfigInfos != null
                    && mWeatherCityConfigInfos.size() > 0) {
                mLoadTextView.setVisibility(View.GONE);
                mQueryRelativeLayout.setVisibility(View.VISIBLE);

                // Focus goes to the country field only when the panel is visible, that is, when
                // auto weather is off.
                if (!mConfig.getWeatherAuto()) {
                    mCountryEditText.requestFocus();
                }

                mCountriesAdapter = new CountriesAdapter(
                        CountriesAndCitesActivity.this, mWeatherCityConfigInfos);
                mCountriesListView.setAdapter(mCountriesAdapter);
                mCountriesListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                clearError();

                                // The row is read from the adapter of the clicked list, so
                                // positions refer to the filtered rows.
                                WeatherCityConfigInfo info = (WeatherCityConfigInfo) parent
                                        .getAdapter().getItem(position);
                                mCountryEditText.setText(info
                                        .getCountryFullName());
                                // Picking a country swaps in that country's cities, or clears the
                                // list when it has none; the city field keeps whatever text it
                                // already had.
                                ArrayList<String> cites = info.getCities();
                                if (cites != null) {
                                    mCitiesAdapter = new CitiesAdapter(
                                            CountriesAndCitesActivity.this,
                                            cites);
                                    mCitiesListView.setAdapter(mCitiesAdapter);
                                } else {
                                    mCitiesListView.setAdapter(null);
                                }
                            }
                        });
                // Scrolls to the stored country in the unfiltered list, then loads that country's
                // cities.
                mCountriesListView.setSelection(mCountryIndex);
                ArrayList<String> cites = mWeatherCityConfigInfos.get(
                        mCountryIndex).getCities();
                if (cites != null) {
                    mCitiesAdapter = new CitiesAdapter(
                            CountriesAndCitesActivity.this, cites);
                    mCitiesListView.setAdapter(mCitiesAdapter);
                } else {
                    mCitiesListView.setAdapter(null);
                }
                mCitiesListView
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                clearError();

                                String city = (String) parent.getAdapter()
                                        .getItem(position);
                                mCityEditText.setText(city);
                            }
                        });

                // These setText calls run after the adapters are attached, so the text watchers
                // immediately filter both lists to the stored country and city and clear any
                // error.
                mCountryEditText
                .setText(mWeatherCityConfigInfos.get(mCountryIndex)
                        .getCountryFullName());
                mCityEditText.setText(mConfig.getWeatherCity());
            } else {
                mLoadTextView.setVisibility(View.VISIBLE);
                mLoadTextView.setText(R.string.countries_and_cities_load_error);
            }
        }
    }
}
