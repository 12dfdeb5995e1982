/*
 * Reads and writes the signed-in account in one private preferences file. Missing values read as 0
 * or an empty string, so after clear the user reads as logged out with ids 0. putInt and clear
 * write with apply: the change shows in memory at once and reaches disk later.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account, kept in the app's shared preferences.
 */
public final class Prefs {
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences("snt.prefs", Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static int getAccountId(Context context) {
        return get(context).getInt("user.account.pk", 0);
    }

    public static int getUserId(Context context) {
        return get(context).getInt("user.pk", 0);
    }

    public static boolean isLoggedIn(Context context) {
        // Only the stored value 1 counts as logged in.
        return get(context).getInt("user.login.status", 0) == 1;
    }

    public static String getMobileNo(Context context) {
        return get(context).getString("user.mobile.no", "");
    }

    public static void clear(Context context) {
        get(context).edit().clear().apply();
    }
}
