package ir.tapsell.plus;

/**
 * Numbers shown with Persian digits.
 */
public class NumberFormatter {

    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    public static String format(int number) {
        return convertDigits(String.valueOf(number));
    }

    /**
     * Counts of a thousand or more are shortened: 1500 gives "۱.۵K", 2000000 gives "۲M".
     */
    public static String formatRank(int number) {
        if (number < 1000) return format(number);
        String unit = number < 1000000 ? "K" : "M";
        double value = number < 1000000 ? number / 1000.0 : number / 1000000.0;
        String text = String.valueOf(Math.floor(value * 10) / 10);
        if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
        return convertDigits(text) + unit;
    }

    /**
     * Replaces each Latin digit with its Persian digit and leaves the other characters.
     */
    public static String convertDigits(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            out.append(c >= '0' && c <= '9' ? PERSIAN_DIGITS[c - '0'] : c);
        }
        return out.toString();
    }
}
