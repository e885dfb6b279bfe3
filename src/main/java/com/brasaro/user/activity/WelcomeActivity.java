/*
 * Splash screen that waits for one location fix, caches it and moves on. afterViews calls
 * initAMap, which starts an AMapLocationClient reporting to onLocationChanged every 2000 ms. Each
 * non-null fix is logged through mHandler and posted as MLocationDataEvent. The bus handler
 * registered in initAMap writes city and coordinates to ACache, stops the client and calls next.
 * next chooses the guide pages on first launch or the main screen otherwise, then finishes;
 * onDestroy releases the client.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brasaro.user.R;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MLocationDataEvent;
import com.brasaro.user.util.ACache;
import com.brasaro.user.util.AMapUtils;
import com.brasaro.user.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends ToolBarBaseActivity implements AMapLocationListener {

	SharedPreferences setting;

	// 定位客户端
	private AMapLocationClient locationClient = null;
	// 定位参数设置
	private AMapLocationClientOption locationOption = null;

	/**
	 * dispatchMessage is overridden, so every message goes through this switch. Only what 1 logs a
	 * location; the 0 sent after startLocation falls to default and does nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// 定位完成
			case 1:
				AMapLocation loc = (AMapLocation) msg.obj;
				String result = AMapUtils.getLocationStr(loc);

				Log.d("定位成功 result",result);
				break;
			default:
				break;
			}
		}
	};

	@AfterViews
	public void afterView() {
		setSwipeBackEnable(false);

		// 定位
		initAMap();

	}

	/**
	 * 初始化定位
	 */
	private void initAMap() {
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();

		initOption();
		locationClient.setLocationListener(this);
		locationClient.setLocationOption(locationOption);

		// 启动定位
		locationClient.startLocation();
		mHandler.sendEmptyMessage(0);

			// 定位完成，缓存位置后跳转
			EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
				public void onEvent(MLocationDataEvent event) {

					AMapLocation location = event.location;
					
					//创建缓存
					ACache mCache = ACache.get(getApplication());
					
					
					if (null != location) {

						// A failed fix caches the default city text, fixed coordinates and radius
						// "0". current_city is written only when absent, so a city already stored
						// survives.
						if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
							
							mCache.put("city", getString(R.string.action_city_change_default_text));
							mCache.put("latitude", "39.915112");
							mCache.put("longitude", "116.403963");
							mCache.put("radius", "0");
							if (mCache.getAsString("current_city") == null) {
								mCache.put("current_city", getString(R.string.action_city_change_default_text));
							}

						} else {
							// The city is cut at its first 市, so "X市" is stored as "X".
							mCache.put("city", location.getCity().split("市")[0]);
							mCache.put("latitude", location.getLatitude() + "");
							mCache.put("longitude", location.getLongitude() + "");
							mCache.put("radius", location.getSpeed() + "");// 半径
							if (mCache.getAsString("current_city") == null) {
								mCache.put("current_city", mCache.getAsString("city"));
							}
						}

					} else {
							// With no location object, the Utils fallback coordinates are cached
							// and the city key is left untouched.
							mCache.put("latitude", Utils.FALLBACK_LATITUDE);
							mCache.put("longitude", Utils.FALLBACK_LONGITUDE);
							if (mCache.getAsString("current_city") == null) {
								mCache.put("current_city", "石家庄");
							}
					}
					// Stopping the client ends the repeating 2000 ms updates once the first fix
					// has been handled.
					locationClient.stopLocation();

					next();
				}
			}).tryToRegisterIfNot();

	}

	/**
	 * 默认的定位参数
	 */
	private void initOption() {
		// 设置定位模式为低功耗模式Battery_Saving，
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		locationOption.setNeedAddress(true);
		// Continuous mode combined with setInterval(2000) keeps fixes coming until the bus handler
		// stops the client.
		locationOption.setOnceLocation(false);
		// 开启wifi主动扫描
		locationOption.setWifiActiveScan(true);
		// 不使用模拟位置
		locationOption.setMockEnable(false);

		// 设置定位间隔,单位毫秒
		locationOption.setInterval(2000);
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation loc) {
		// Null fixes are dropped, so neither the log nor the bus handler sees them.
		if (null != loc) {
			Message msg = mHandler.obtainMessage();
			msg.obj = loc;
			msg.what = 1;
			mHandler.sendMessage(msg);
			EventCenter.getInstance().post(new MLocationDataEvent().setSuccessData(loc));
		}
	}

	/**
	 * 销毁定位
	 */
	private void destroyLocation() {
		// After the client is nulled, further calls do nothing.
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		destroyLocation();
	}

	/**
	 * 跳转到下一个页面
	 */
	private void next() {

		// FIRST defaults to true and is saved as false before the guide starts. The guide
		// therefore appears only on the first launch after install or after the preferences are
		// cleared.
		setting = getSharedPreferences("phone", MODE_PRIVATE);
		Boolean user_first = setting.getBoolean("FIRST", true);
		if (user_first) {// 首次启动显示引导页
			setting.edit().putBoolean("FIRST", false).commit();
			startActivity(new Intent(this, SliderBannerActivity_.class));

		} else {
			
			startActivity(new Intent(this, MainActivity_.class));


		}

		// The transition is set right after startActivity, so it applies to the screen just
		// launched.
		overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);

		this.finish();
	}

}
