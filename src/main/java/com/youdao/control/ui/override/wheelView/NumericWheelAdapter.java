/*
 * Maps wheel positions to display text and code strings over the range from minValue to maxValue.
 * Position index becomes value minValue + index. When label or code arrays are supplied, that
 * value is used as an array index. Otherwise the number itself is formatted. Positions outside 0
 * to count minus one yield null.
 */
package com.youdao.control.ui.override.wheelView;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    /**
     * The count is maxValue - minValue + 1, so when maxValue is below minValue the count is zero
     * or negative and every lookup returns null.
     */
    private int maxValue;

    // format
    private String format;

    /**
     * Display labels read by getItem; when non-null they replace the formatted number.
     */
    private String[] valueDta;
    /**
     * Code strings read by getItemCode, kept apart from the labels so a shown name can carry a
     * different key.
     */
    private String[] valueDtaCode;

    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        // Range 0 to 9 with no arrays, so items are the plain strings "0" through "9".
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, null, null);
    }

    /**
     * Constructor
     * 
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue, String[] valueDate, String[] valueDtaCode) {
        // No format string, so the numeric fallback uses Integer.toString.
        this(minValue, maxValue, null, valueDate, valueDtaCode);
    }

    /**
     * Constructor
     * 
     * @param minValue
     *            the wheel min value
     * @param maxValue
     *            the wheel max value
     * @param format
     *            the format string
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format, String[] valueDate, String[] valueDtaCode) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.valueDta = valueDate;
        this.valueDtaCode = valueDtaCode;
    }

    @Override
    public String getItem(int index) {
        String reutrnStrValue = null;
        if (index >= 0 && index < getItemsCount()) {
            // Example: minValue 3, index 2 gives value 5, which picks valueDta[5]; with minValue 0
            // the array index equals the wheel index.
            int value = minValue + index;
            if (valueDta != null) {
                reutrnStrValue = valueDta[value];// 有问题
            } else {
                reutrnStrValue = format != null ? String.format(format, value) : Integer.toString(value);
            }
            return reutrnStrValue;
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Width in characters of the widest bound. For min -12 and max 5, the largest magnitude is
        // 12, giving 2 digits, and the minus sign makes 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }

    @Override
    public String getItemCode(final int index) {
        String reutrnStrValueCode = null;
        // Same bounds check and value mapping as getItem, but it reads valueDtaCode, so labels and
        // codes can come from different arrays.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            if (valueDtaCode != null) {
                reutrnStrValueCode = valueDtaCode[value];// 有问题
            } else {
                // Without a code array, the code equals the text getItem would produce for the
                // same index.
                reutrnStrValueCode = format != null ? String.format(format, value) : Integer.toString(value);
            }
            return reutrnStrValueCode;
        }
        return null;
    }

}
