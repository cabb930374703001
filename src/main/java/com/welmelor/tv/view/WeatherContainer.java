/*
 * Shows the current weather (temperature, low and high, condition text, city and a day or night
 * icon) for a place set in WeatherConfig or found automatically. getOwmWeatherInfo starts a
 * background thread that queries OpenWeatherMapUtility with up to three attempts and, when
 * automatic time zone is on, may set the system time zone. Results reach the views through
 * mHandler after a 10 second delay. While attached, a receiver counts minute ticks and watches
 * connectivity, asking for a new fetch after 75 ticks or when the network returns after an offline
 * attempt. The tick counter and refreshed flag are shared between that receiver and the fetch
 * thread.
 */
package com.welmelor.tv.view;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.tv.R;
import com.welmelor.tv.mode.AutoWeatherInfo;
import com.welmelor.tv.mode.AutoWeatherInfoUtility;
import com.welmelor.tv.mode.OpenWeatherMap;
import com.welmelor.tv.mode.OpenWeatherMap.Weather;
import com.welmelor.tv.mode.OpenWeatherMapUtility;
import com.welmelor.tv.mode.WeatherConfig;
import com.welmelor.tv.mode.WeatherInfo;
import com.welmelor.tv.settings.ZonePicker;
import com.welmelor.tv.utils.Utility;
import com.welmelor.tv.utils.WebUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class WeatherContainer extends RelativeLayout {

	private static final String TAG = WeatherContainer.class.getSimpleName();
	private static boolean DEBUG = false;

	private TextView mTvCurrent;
	private TextView mTvLow;
	private TextView mTvMidSymbol;
	private TextView mTvHigh;
	private TextView mTvText;
	private TextView mTvCity;
	private ImageView mIvIco;

	/**
	 * Set by updateData to ℉ for a US query and to ℃ for any other.
	 */
	private String mTempSign = "℃";
	private String mMidSymbol = "~";

	private Context mContext;
	private OpenWeatherMap mOpenWeatherMap;

	/**
	 * Auto setting recorded by the last automatic fetch; a mismatch with the current setting
	 * forces a new fetch.
	 */
	private volatile boolean mAutoWeather;
	/**
	 * Located lazily by the fetch thread when null and reused by later fetches, for both the
	 * weather query and the time zone.
	 */
	private volatile AutoWeatherInfo mAutoWeatherInfo;
	/**
	 * Built on first use by the fetch thread and kept for later time zone matches.
	 */
	private List<HashMap<String, Object>> mTimeZones;

	private WeatherConfig mConfig;

	/**
	 * Starts true so data can be drawn before the first focus callback arrives.
	 */
	private boolean mFocused = true;
	private boolean mAttached;

	/**
	 * False after an attempt made while offline, so a connectivity broadcast starts a fetch; set
	 * true when a fetch thread finishes, even after failed attempts.
	 */
	private volatile boolean mOwmWeatherInfoRefreshed;
	/**
	 * Minute ticks since the last fetch began or ended; reaching 75 makes an unchanged query due
	 * again.
	 */
	private volatile long mOwmWeatherRefreshTime;
	private final TimeAndNetworkChangedReceiver mTimeAndNetworkChangedReceiver = new TimeAndNetworkChangedReceiver();

	/**
	 * The no-argument Handler runs on the looper of the thread that constructs the view, so both
	 * cases touch the views on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Delayed fetch request: the place is read from the config when the message runs, and
			// nothing is fetched if either part is empty.
			case 65280:
				String country = mConfig.getWeatherCountry();
				String city = mConfig.getWeatherCity();

				if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(city))
					getOwmWeatherInfo(new WeatherInfo(country.trim(), city.trim()));

				break;
			case 65281:
				// A fetched or placeholder map delivered to the views.
				updateOwmWeatherInfo((OpenWeatherMap) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void LOG(String msg) {
		if (DEBUG)
			Log.d(TAG, "" + msg);
	}

	public WeatherContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeWeather(context);
	}

	public WeatherContainer(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initializeWeather(context);
	}

	private void initializeWeather(Context context) {
		mContext = context;
		mConfig = WeatherConfig.getConfig(context);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root puts the layout's children directly into this
		// RelativeLayout.
		View container = inflater.inflate(R.layout.weather_container, this);

		mTvCurrent = (TextView) container.findViewById(R.id.weather_current);
		mTvLow = (TextView) container.findViewById(R.id.weather_low);
		mTvMidSymbol = (TextView) container.findViewById(R.id.weather_mid);
		mTvHigh = (TextView) container.findViewById(R.id.weather_high);
		mTvText = (TextView) container.findViewById(R.id.weather_text);
		mTvCity = (TextView) container.findViewById(R.id.weather_city);
		mIvIco = (ImageView) container.findViewById(R.id.weather_icon);
		// Seeds the tag with 0 so the Integer cast in updateWeatherIcon always has a value to
		// compare.
		mIvIco.setTag(0);
	}

	public void updateData(OpenWeatherMap openWeatherMap) {
		// Stored even when unfocused, so the focus callback can redraw it later.
		mOpenWeatherMap = openWeatherMap;

		LOG("updateData." + mFocused + " " + openWeatherMap);
		if (mFocused == false || mOpenWeatherMap == null)
			return;

		ArrayList<Weather> weathers = openWeatherMap.getWeathers();
		if (weathers != null && weathers.size() > 0) {
			Weather weather = weathers.get(0);
			if (weather != null) {

				updateWeatherIcon(openWeatherMap);

				// A query country of "NULL" marks the placeholder from createTmpOpenWeatherMap:
				// temperatures and text are blanked and only the queried city shows.
				if ("NULL".equals(openWeatherMap.getQueryCountry())) {
					mTvCurrent.setText("");
					mTvLow.setText("");
					mTvMidSymbol.setText("");
					mTvHigh.setText("");
					mTvText.setText("");
					mTvCity.setText(mOpenWeatherMap.getQueryCityName());
				} else {
					if ("US".equalsIgnoreCase(mOpenWeatherMap.getQueryCountry())) {
						mTempSign = "℉";
						// Rounding uses ROUND_HALF_UP, so 71.5 shows as 72℉ and -0.5 as -1℉.
						mTvCurrent
								.setText(new BigDecimal(Utility.temperatureK2F(openWeatherMap.getTemp())).setScale(0, BigDecimal.ROUND_HALF_UP)
										+ mTempSign);
						mTvLow.setText(new BigDecimal(Utility.temperatureK2F(openWeatherMap.getTempMin())).setScale(0, BigDecimal.ROUND_HALF_UP)
								+ mTempSign);
						mTvHigh.setText(new BigDecimal(Utility.temperatureK2F(openWeatherMap.getTempMax())).setScale(0, BigDecimal.ROUND_HALF_UP)
								+ mTempSign);
					} else {
						mTempSign = "℃";
						mTvCurrent
								.setText(new BigDecimal(Utility.temperatureK2C(openWeatherMap.getTemp())).setScale(0, BigDecimal.ROUND_HALF_UP)
										+ mTempSign);
						mTvLow.setText(new BigDecimal(Utility.temperatureK2C(openWeatherMap.getTempMin())).setScale(0, BigDecimal.ROUND_HALF_UP)
								+ mTempSign);
						mTvHigh.setText(new BigDecimal(Utility.temperatureK2C(openWeatherMap.getTempMax())).setScale(0, BigDecimal.ROUND_HALF_UP)
								+ mTempSign);
					}
					mTvMidSymbol.setText(mMidSymbol);
					mTvText.setText(weather.getWeatherMain());
					// The real result shows the city name returned by the service, not the queried
					// one.
					mTvCity.setText(mOpenWeatherMap.getCityName());
				}
			} else {
				LOG("setWeatherViewValue() weathers[0] is null!!!");
			}
		} else {
			LOG("setWeatherViewValue() weathers is null!!!");
		}
	}

	private void updateWeatherIcon(OpenWeatherMap openWeatherMap) {
		if (mFocused == false || openWeatherMap == null)
			return;

		ArrayList<Weather> weathers = openWeatherMap.getWeathers();
		if (weathers != null && weathers.size() > 0) {
			Weather weather = weathers.get(0);
			if (weather != null) {
				long timestamp = System.currentTimeMillis();
				// Sunrise and sunset are multiplied by 1000 to compare with milliseconds; before
				// sunrise or after sunset counts as night, so a sunrise of 1000 becomes 1000000
				// ms.
				boolean night = (mOpenWeatherMap.getSunrise() * 1000L) > timestamp ||
						timestamp > (mOpenWeatherMap.getSunset() * 1000L);
				int resID = weather.getLocalWeatherIcon(night);
				// The tag holds the shown icon's id (0 before the first call). Comparing it skips
				// reloading the same drawable on every minute tick.
				if (((Integer) mIvIco.getTag()).intValue() != resID) {
					mIvIco.setImageResource(resID);
					mIvIco.setTag(resID);
				} else {
					LOG("don't to update weather icon!!!");
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LOG("onAttachedToWindow()");
		// Guards against registering the receiver twice.
		if (!mAttached) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(Intent.ACTION_TIME_TICK);
			mContext.registerReceiver(mTimeAndNetworkChangedReceiver, filter);
			mAttached = true;

			// Picks up a place change made while the view was detached; clearing the flag first
			// stops the focus callback from fetching it again.
			if (mConfig.getWeatherChanged()) {
				mConfig.setWeatherChanged(false);
				String country = mConfig.getWeatherCountry();
				String city = mConfig.getWeatherCity();
				getOwmWeatherInfo(new WeatherInfo(country.trim(), city.trim()));
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LOG("onDetachedFromWindow()");
		// Unregisters only what onAttachedToWindow registered.
		if (mAttached) {
			mContext.unregisterReceiver(mTimeAndNetworkChangedReceiver);
			mAttached = false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		mFocused = hasWindowFocus;
		LOG("onWindowFocusChanged()." + hasWindowFocus);
		// getHandler returns null while the view is not attached, so nothing is posted then.
		if (hasWindowFocus && getHandler() != null) {
			if (mConfig.getWeatherChanged()) {
				mConfig.setWeatherChanged(false);
				String country = mConfig.getWeatherCountry();
				String city = mConfig.getWeatherCity();
				getOwmWeatherInfo(new WeatherInfo(country.trim(), city.trim()));
			}
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					updateData(mOpenWeatherMap);
				}
			});
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	public OpenWeatherMap getOwm() {
		return mOpenWeatherMap;
	}

	/**
	 * Decides whether a fetch is needed and, if so, runs it on a new thread; the result comes back
	 * through sendMsgOfUpdateOwmWeatherInfo.
	 */
	private void getOwmWeatherInfo(final WeatherInfo weather) {

		final OpenWeatherMap owm = getOwm();
		final String city = weather.getCity();
		final String country = weather.getCountryShortName();

		// Read once so the condition and the thread see the same setting.
		final boolean AUTO_WEATHER = mConfig.getWeatherAuto();
		// The placeholder shows a newly chosen place at once; the weather shown for the same place
		// stays until a new result replaces it.
		if (AUTO_WEATHER == false && (owm == null || !city.equals(owm.getQueryCityName())
				|| !country.equals(owm.getQueryCountry())))
			createTmpOpenWeatherMap(city, "NULL");

		LOG("getOwmWeatherInfo " + AUTO_WEATHER);

		if (WebUtility.getNetworkConnState(mContext) == false) {
			// Marking the data as not refreshed lets the next connectivity broadcast start a
			// fetch. The tick count is kept, so a refresh that was due is still due then.
			mOwmWeatherInfoRefreshed = false;
			return;
		}

		// the refresh interval (75 time ticks) only counts when the query is unchanged
		final boolean update = owm == null
				|| (owm != null && owm.getQueryCityName() != null && !owm.getQueryCityName().equals(city))
				|| (owm != null && owm.getQueryCountry() != null && !owm.getQueryCountry().equals(country))
				|| (owm != null && owm.getQueryCityName() != null && owm.getQueryCityName().equals(city)
						&& owm.getQueryCountry() != null && owm.getQueryCountry().equals(country)
						&& 75L <= mOwmWeatherRefreshTime)
				|| mAutoWeather != AUTO_WEATHER
				|| AUTO_WEATHER;

		if (update == false) {
			LOG("don't not to update owm weather!!!");
			return;
		}

		// The refresh interval counts from this fetch, so later ticks do not start another one.
		mOwmWeatherRefreshTime = 0;
		Thread mOwmWeatherInfoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				OpenWeatherMapUtility owmUtility = new OpenWeatherMapUtility();
				// Up to three attempts; the loop breaks after the first one that throws nothing.
				int loopCount = 3;
				for (int loop = 0; loop < loopCount; ++loop) {
					try {
						LOG("loop " + loop + " " + Thread.currentThread().getId());
						// RESET AUTO WEATHER
						if (mAutoWeatherInfo == null) {
							AutoWeatherInfoUtility.init();
							mAutoWeatherInfo = AutoWeatherInfoUtility.getAutoWeatherInfo();
						}

						LOG("AutoWeatherInfo " + (mAutoWeatherInfo != null ? mAutoWeatherInfo.toString() : null) + " "
								+ Thread.currentThread().getId());

						OpenWeatherMap openWeatherMap = null;
						// In auto mode with no location found, nothing is sent and the attempt
						// still ends without error.
						if (AUTO_WEATHER) {
							LOG("AutoWeatherInfo " + (mAutoWeatherInfo != null ? mAutoWeatherInfo.toString() : null) + " "
									+ Thread.currentThread().getId());
							if (mAutoWeatherInfo == null) {
								LOG("AutoWeatherInfo null  " + Thread.currentThread().getId());
							} else {
								LOG("AutoWeatherInfo else " + (mAutoWeatherInfo != null ? mAutoWeatherInfo.toString() : null) + " "
										+ Thread.currentThread().getId());

								if (mAutoWeatherInfo != null) {
									String auto_city = mAutoWeatherInfo.getCity() != null
											&& !TextUtils.isEmpty(mAutoWeatherInfo.getCity()) ? mAutoWeatherInfo.getCity().trim() : null;
									String auto_country = mAutoWeatherInfo.getCountryCode() != null
											&& !TextUtils.isEmpty(mAutoWeatherInfo.getCountryCode()) ? mAutoWeatherInfo.getCountryCode().trim() : null;
									LOG("AutoWeatherInfo else " + auto_city + " " + auto_country + " " + Thread.currentThread().getId());
									// Empty or null auto values are passed on as null.
									owmUtility.init(auto_city, auto_country);
									openWeatherMap = owmUtility.getOpenWeatherMap();
									LOG("openWeatherMap " + (openWeatherMap != null ? openWeatherMap.toString() : null) + " "
											+ Thread.currentThread().getId());

									sendMsgOfUpdateOwmWeatherInfo(openWeatherMap);
								}
							}
							// Recorded after the attempt, so the next call compares against it.
							mAutoWeather = AUTO_WEATHER;
						} else {
							owmUtility.init(city, country);
							openWeatherMap = owmUtility.getOpenWeatherMap();
							sendMsgOfUpdateOwmWeatherInfo(openWeatherMap);
						}

						// RESET AUTO TIMEZONE
						if (mAutoWeatherInfo != null && mConfig.getTimezoneAuto()) {
							LOG("AutoWeatherInfo TimeZones+1");
							if (mTimeZones == null)
								mTimeZones = ZonePicker.constructTimezoneList(mContext, false);

							LOG("AutoWeatherInfo TimeZones+2");
							if (mTimeZones != null && mAutoWeatherInfo.getTimeZone() != null
									&& !TextUtils.isEmpty(mAutoWeatherInfo.getTimeZone())) {
								String timezone = mAutoWeatherInfo.getTimeZone().trim();
								// The located offset is prefixed with GMT to compare with each
								// list entry's "gmt" string.
								String autoGmt = "GMT" + timezone;
								for (int i = 0; i < mTimeZones.size(); ++i) {
									HashMap<String, Object> hm = mTimeZones.get(i);
									String gmt = (String) hm.get("gmt");
									String id = (String) hm.get("id");
									// Eight-character entries get a zero padded into the hour, so
									// "GMT+5:30" becomes "GMT+05:30".
									if (8 == gmt.length()) {
										gmt = gmt.replace("+", "+0");
										gmt = gmt.replace("-", "-0");
									}

									Calendar now = Calendar.getInstance();
									TimeZone tz = now.getTimeZone();
									AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
									if (gmt.equalsIgnoreCase(autoGmt)) {
										// The time zone is set only when the current zone's id
										// does not already contain the matched id.
										boolean alreadySet = tz.getID().contains(id);
										LOG(" " + gmt + " " + id + " " + autoGmt + " " + alreadySet);
										if (alreadySet == false)
											alarm.setTimeZone(id);
										break;
									}
								}
							}
						}
						// Success ends the retries; each step above throws into the catch to
						// retry.
						break;
					} catch (Exception e) {
						e.printStackTrace();
						try {
							// Waits three minutes before the next attempt; an interrupt ends the
							// retries.
							Thread.sleep(3 * 60 * 1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
							break;
						}
					}
				}

				// Restarting the count here measures the 75 ticks from when the fetch ended.
				mOwmWeatherRefreshTime = 0;
				mOwmWeatherInfoRefreshed = true;
			}
		});
		mOwmWeatherInfoThread.setPriority(Thread.MAX_PRIORITY);
		mOwmWeatherInfoThread.start();
	}

	/**
	 * Builds a map holding only the query and one empty Weather, so updateData draws the city at
	 * once with blank values.
	 */
	private void createTmpOpenWeatherMap(String cityName, String coutryCode) {
		OpenWeatherMap openWeatherMap = new OpenWeatherMap();
		openWeatherMap.setQueryCityName(cityName);
		openWeatherMap.setQueryCountry(coutryCode);
		ArrayList<Weather> weathers = new ArrayList<Weather>(1);
		weathers.add(openWeatherMap.new Weather());
		openWeatherMap.setWeathers(weathers);
		sendMsgOfUpdateOwmWeatherInfo(openWeatherMap);
	}

	private void updateOwmWeatherInfo(OpenWeatherMap openWeatherMap) {
		if (openWeatherMap != null)
			updateData(openWeatherMap);
		else
			LOG("updateOwmWeatherInfo() openWeatherMap is null!!!");
	}

	private void sendMsgOfGetOwmWeatherInfo() {
		Message msg = mHandler.obtainMessage();
		msg.what = 65280;
		// Dropping any pending request keeps at most one queued, 10 seconds after the latest call.
		mHandler.removeMessages(65280);
		mHandler.sendMessageDelayed(msg, 10000L);
	}

	private void sendMsgOfUpdateOwmWeatherInfo(OpenWeatherMap openWeatherMap) {
		if (openWeatherMap != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 65281;
			msg.obj = openWeatherMap;
			// A newer map replaces a queued one, so a fetched result sent soon after a placeholder
			// is the one drawn.
			mHandler.removeMessages(65281);
			mHandler.sendMessageDelayed(msg, 10000L);
		} else {
			LOG("sendMsgOfUpdateOwmWeatherInfo() weather is null!!!");
		}
	}

	/**
	 * Registered only between attach and detach, it receives minute ticks and connectivity
	 * changes.
	 */
	final class TimeAndNetworkChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LOG("Action." + intent.getAction() + " mFocused." + mFocused);
			if (mFocused == false || getHandler() == null) {
			} else {
				// Every broadcast rechecks the icon, so it switches between day and night as the
				// clock passes sunrise or sunset.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						updateWeatherIcon(mOpenWeatherMap);
					}
				});
			}

			String action = intent.getAction();
			if (action == null)
				return;

			if (Intent.ACTION_TIME_TICK.equals(action)) {
				// One tick a minute; after 75 ticks with the last fetch finished, a request is
				// queued, and the counter is reset when that fetch starts.
				mOwmWeatherRefreshTime++;
				if (mOwmWeatherInfoRefreshed == true && mOwmWeatherRefreshTime >= 75L) {
					sendMsgOfGetOwmWeatherInfo();
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Only resumes after an offline attempt, and only once the network reports
				// connected.
				if (mOwmWeatherInfoRefreshed == false && WebUtility.getNetworkConnState(mContext)) {
					sendMsgOfGetOwmWeatherInfo();
				}
			}

			LOG("TimeAndNetworkChangedReceiver action = " + action + " time." + mOwmWeatherRefreshTime);
		}
	}
}
