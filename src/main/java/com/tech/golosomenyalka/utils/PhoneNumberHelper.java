package com.tech.golosomenyalka.utils;

public class PhoneNumberHelper {

    private static final String ERROR_FORMAT = "ErrorFormat";
    private static final int MIN_DIGITS = 5;
    private static final int MAX_DIGITS = 15;

    /**
     * Returns the number's digits, with a leading + kept: "+7 (912) 345-67-89" gives
     * "+79123456789". Spaces, brackets, dashes and dots are dropped. An empty number, one with any
     * other character, or one with fewer than 5 or more than 15 digits gives "ErrorFormat".
     */
    public static String validateNumber(String number) {
        if (number == null) {
            return ERROR_FORMAT;
        }
        String trimmed = number.trim();
        boolean plus = trimmed.startsWith("+");
        if (plus) {
            trimmed = trimmed.substring(1);
        }
        if (!trimmed.matches("[\\d\\s()\\-.]*")) {
            return ERROR_FORMAT;
        }
        String digits = trimmed.replaceAll("[^\\d]", "");
        if (digits.length() < MIN_DIGITS || digits.length() > MAX_DIGITS) {
            return ERROR_FORMAT;
        }
        return plus ? "+" + digits : digits;
    }
}
