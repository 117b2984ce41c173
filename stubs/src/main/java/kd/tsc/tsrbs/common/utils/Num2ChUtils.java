package kd.tsc.tsrbs.common.utils;

/**
 * Stand-in of the recruitment base service's number-to-Chinese helper for this project (0 to 99).
 */
public final class Num2ChUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private Num2ChUtils() {
    }

    public static String toCH(int number) {
        if (number < 10) {
            return DIGITS[number];
        }
        String tens = number / 10 == 1 ? "十" : DIGITS[number / 10] + "十";
        return number % 10 == 0 ? tens : tens + DIGITS[number % 10];
    }
}
