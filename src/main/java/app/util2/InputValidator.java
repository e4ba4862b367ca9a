package app.util2;

import java.util.regex.Pattern;

/**
 * Checks of what a user typed.
 */
public class InputValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** 11 digits starting with 1 (the mainland China mobile numbers the phone sign-up takes). */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isValidEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }
}
