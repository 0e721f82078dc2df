package com.youdao.control.config;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class List4PinYinZH {

	public List4PinYinZH() {

	}

	/**
	 * 
	 * @Title: getGBCode
	 * @Description: 将汉字转换为 gbk 值
	 * @param src
	 * @return gbk 值
	 */
	static int getGBCode(char src) {
		byte[] bys = null;
		try {
			bys = new StringBuffer().append(src).toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int value = 0;
		// Single-byte characters return their byte value directly. Two-byte characters combine
		// both bytes as first * 100 + second, so the order follows GBK byte order.
		if (bys.length == 1) {
			value = bys[0];
		} else {
			int spec1 = ((bys[0] - 160) + 256);
			int spec2 = (bys[1] - 160 + 256);
			value = spec1 * 100 + spec2;
		}

		return value;
	}

	/**
	 * 
	 * @Title: change4pinyinList
	 * @Description: 汉字按拼音进行排序
	 * @param list
	 */
	public static void change4pinyinList(ArrayList<String> list) {

		// Sorts the list in place, comparing character by character on GBK codes. When one string
		// is a prefix of the other, the shorter sorts first.
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				char[] source = o1.toCharArray();
				char[] target = o2.toCharArray();

				for (int i = 0; i < source.length && i < target.length; i++) {
					int compare;
					// 转换为 GBK 编码方式的 值 来比较 首字母 的大小
					compare = getGBCode(source[i]) - getGBCode(target[i]);
					// 测试出来的 gbk 编码，需要转换为字符串
					System.out.println(new StringBuffer().append(
							getGBCode(source[i])).toString());
					System.out.println(new StringBuffer().append(
							getGBCode(target[i])).toString());
					if (compare != 0) {
						return compare;
					}
				}
				return source.length == target.length ? 0 : source.length
						- target.length;
			}
		});
	}

	/**
	 * 
	 * @Title: converterToPinYin
	 * @Description: 将汉字转换为 拼音
	 * @param chines
	 * @return 拼音首字母组成的字符串，出错时为 null
	 */
	public String converterToPinYin(String chines) {
		// Characters at or below 128, and others with no pinyin reading, are copied unchanged.
		// Each other character is replaced by the first letter of its first pinyin reading.
		String pinyinString = "";
		char[] unicodeStr = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		String[] unicodePinyin;
		try {
			for (int i = 0; i < unicodeStr.length; i++) {
				if (unicodeStr[i] > 128) {
					unicodePinyin = PinyinHelper.toHanyuPinyinStringArray(
							unicodeStr[i], defaultFormat);
					pinyinString += unicodePinyin == null || unicodePinyin.length == 0
							? unicodeStr[i] : unicodePinyin[0].charAt(0); // 拼音
				} else {
					pinyinString += unicodeStr[i];// 英文
				}
			}
			return pinyinString;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		return null;
	}

}
