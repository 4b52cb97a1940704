/*
 * Names the weather_days table, its columns and its default sort order as constants. MainActivity
 * builds every query, insert and delete on this table from these constants. The class cannot be
 * subclassed or instantiated.
 */
package com.pelderex.weatherreport;

import android.provider.BaseColumns;

/**
 * weather_days表的表名及列名常量
 * final且构造方法为private，无法被继承，也无法被实例化
 */
public final class WeatherDaysTable implements BaseColumns{
	
	/**
	 * The private constructor keeps the class a holder of constants only.
	 */
	private WeatherDaysTable(){}
	
	public static final String TABLE_NAME = "weather_days";
	public static final String CITY_CODE = "city_code";//城市ID
	public static final String CITY_NAME = "city_name";
	public static final String WEATHER_DATE = "weather_date";//日期
	public static final String REFRESH_NUM = "refresh_num";//更新次数
	public static final String CITY_ORDER = "city_order";//城市的先后顺序，更新后保持不变
    public static final String CURRENT_TEMP = "current_temp";
    public static final String SECTION_TEMP = "section_temp";
    public static final String HUMIDITY = "humidity";
    public static final String WEATHER_DAY = "weather_day";
    public static final String WEATHER_NIGHT = "weather_night";
    public static final String WEATHER_DAY_IMG = "weather_day_img";
    public static final String WEATHER_NIGHT_IMG = "weather_night_IMG";
    public static final String WIND_TYPE = "wind_type";//风向类型
    public static final String WIND_LEVEL = "wind_level";//风力
    public static final String UPDATE_TIME = "update_time";//更新时间
    
    /**
	 * 默认按照id顺序来排序，乃升序
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

}
