/*
 * Holds one day's weather for one city as plain fields with getters and setters. MainActivity
 * fills one per forecast day and copies most fields into a weather_days row, one column per field.
 * It also uses one to carry a city's name and order between the query and the rewrite.
 */
package com.pelderex.weatherreport;

public class WeatherInfoModel {
	
	
	/**
	 * Not written by saveDataToDatabase; the database assigns its own _id on insert.
	 */
	private int ID;//记录在数据库中的ID
	private String cityCode;//城市代码，用于查询天气
	private String cityName;//城市中文名称
	private String weatherDate;//天气日期
	/**
	 * Stored by saveDataToDatabase only for the first model in a list.
	 */
	private String currentTemp;//实时温度
	private String sectionTemp;//温度区间
	private String humidity;//湿度
	private String weatherDay;//白天天气状况
	private String weatherNight;//夜间天气状况
	private String weatherDayImg;//白天天气图标
	private String weatherNightImg;//夜间天气图标
	private String windType;//风力类型
	private String windLevel;//风力等级
	private String updateTime;//天气更新时间
	/**
	 * Not among the columns saveDataToDatabase writes, so it lives only in memory.
	 */
	private boolean isDelete;//记录是否已被标记删除
	/**
	 * Kept as a string and written as-is to the refresh_num column.
	 */
	private String refreshNum;//更新次数
	/**
	 * When a city's rows are rewritten, saveDataToDatabase stores the order read from the old rows
	 * instead of this field, so a reordered model does not change the stored order.
	 */
	private int cityOrder;//该城市加入到数据库表的先后顺序
	
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getWeatherDate() {
		return weatherDate;
	}
	public void setWeatherDate(String weatherDate) {
		this.weatherDate = weatherDate;
	}
	public String getCurrentTemp() {
		return currentTemp;
	}
	public void setCurrentTemp(String currentTemp) {
		this.currentTemp = currentTemp;
	}
	public String getSectionTemp() {
		return sectionTemp;
	}
	public void setSectionTemp(String sectionTemp) {
		this.sectionTemp = sectionTemp;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getWeatherDay() {
		return weatherDay;
	}
	public void setWeatherDay(String weatherDay) {
		this.weatherDay = weatherDay;
	}
	public String getWeatherDayImg() {
		return weatherDayImg;
	}
	public void setWeatherDayImg(String weatherDayImg) {
		this.weatherDayImg = weatherDayImg;
	}
	public String getWeatherNight() {
		return weatherNight;
	}
	public void setWeatherNight(String weatherNight) {
		this.weatherNight = weatherNight;
	}
	public String getWeatherNightImg() {
		return weatherNightImg;
	}
	public void setWeatherNightImg(String weatherNightImg) {
		this.weatherNightImg = weatherNightImg;
	}
	public String getWindType() {
		return windType;
	}
	public void setWindType(String windType) {
		this.windType = windType;
	}
	public String getWindLevel() {
		return windLevel;
	}
	public void setWindLevel(String windLevel) {
		this.windLevel = windLevel;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public int getCityOrder() {
		return cityOrder;
	}
	public void setCityOrder(int cityOrder) {
		this.cityOrder = cityOrder;
	}
	public String getRefreshNum() {
		return refreshNum;
	}
	public void setRefreshNum(String refreshNum) {
		this.refreshNum = refreshNum;
	}
	/**
	 * Accessor pair for the in-memory delete mark; the getter drops the "is" prefix duplication of
	 * the field name.
	 */
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	

}
