package com.youdao.control.encryption;

/**
 * Splits a message for the car unit's Bluetooth link into packets of at most 20 ASCII chars:
 * index (2 hex digits, from 00), packet count (2 hex digits), up to 12 message chars, and the
 * CRC-16/CCITT-FALSE of those chars (4 uppercase hex digits).
 */
public class CrcUtil {

	private static final int PART = 12;

	public static String[] getSomeGroupValue(String message) {
		int count = Math.max(1, (message.length() + PART - 1) / PART);
		String[] packets = new String[count];
		for (int i = 0; i < count; i++) {
			String part = message.substring(i * PART, Math.min(message.length(), (i + 1) * PART));
			packets[i] = String.format("%02X%02X%s%04X", i, count, part, crc16(part));
		}
		return packets;
	}

	/** CRC-16/CCITT-FALSE: poly 0x1021, init 0xFFFF, no reflection, no final xor. */
	private static int crc16(String s) {
		int crc = 0xFFFF;
		for (int i = 0; i < s.length(); i++) {
			crc ^= (s.charAt(i) & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
				crc &= 0xFFFF;
			}
		}
		return crc;
	}
}
