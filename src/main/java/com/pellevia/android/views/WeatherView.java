/*
 * Inflates the weather layout into this LinearLayout and fills it from a Weather object. The city
 * name and its zhishu value, joined by a colon, go into one text view, and the wenzi text goes
 * into the other, which is hidden when the city name is empty.
 */
package com.pellevia.android.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevia.android.R;
import com.pellevia.android.api.Weather;

public class WeatherView extends LinearLayout {
	
	private TextView cityZhishu;
	private TextView wenzi;

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.weather_layout, this);
		cityZhishu = (TextView) findViewById(R.id.weather_city);
		wenzi = (TextView) findViewById(R.id.wenzi);
	}
	
	public void update(Weather weather) {
		if(!TextUtils.isEmpty(weather.cityname)) {
			wenzi.setVisibility(View.VISIBLE);
			cityZhishu.setText(weather.cityname + ":" + weather.zhishu);
			wenzi.setText(weather.wenzi);
		} else {
			wenzi.setVisibility(View.INVISIBLE);
		}
	}
}
