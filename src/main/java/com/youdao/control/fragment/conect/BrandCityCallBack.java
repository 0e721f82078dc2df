/*
 * Callback carrying a chosen brand's name, id, logo, group name and flag back to its listener.
 */
package com.youdao.control.fragment.conect;

public interface BrandCityCallBack {

	void brandCallBackListen(String brand, String brandId,
			String brandLogo, String brandEnglishName,
			boolean isBrand);

}
