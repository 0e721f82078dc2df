/*
 * Two-method callback that delivers either a city string or a country string.
 */
package com.youdao.control.interfaceIml;

public interface CityCallBack {

	public void callCity(String city);

	public void callCountry(String country);
}
