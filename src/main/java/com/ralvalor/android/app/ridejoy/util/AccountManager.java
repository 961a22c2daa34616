/*
 * Keeps the signed-in session in static fields: a token whose presence alone counts as logged in,
 * the cached user profile, and a flag that is set while a profile fetch runs. restoreSession
 * rebuilds this state from shared preferences at startup and, when a token exists, fetches the
 * profile through UserApi. LoginSuccessCallback then stores the user, while LoginFailCallback may
 * log out, and both clear the flag. logout wipes the preferences file and the stored profile.
 */
package com.ralvalor.android.app.ridejoy.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvalor.android.app.ridejoy.activity.account.RjLoginActivity;
import com.ralvalor.android.app.ridejoy.user.User;
import com.ralvalor.android.app.ridejoy.util.net.user.UserApi;
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences;

public final class AccountManager {

    private static String token;
    private static User userProfile;
    private static boolean loggingIn;
    public static final AccountManager instance = new AccountManager();

    /**
     * Package-private so LoginSuccessCallback can store the fetched profile; it is also saved to
     * preferences so restoreSession can load it on the next start.
     */
    final void setUser(User user) {
        userProfile = user;
        userProfile.saveToPreferences();
    }

    public final User getUser() {
        return userProfile;
    }

    public final void restoreSession(Context appContext) {
        token = loadToken();
        // When no profile is saved, any profile already in memory stays in place.
        User user = User.Companion.loadFromPreferences();
        if (user != null) {
            userProfile = user;
        }

        if (isLoggedIn()) {
            fetchUserInfo(appContext);
        }
    }

    public final void setToken(String token) {
        AccountManager.token = token;
        // Persisted so restoreSession finds it; SharedPreferences treats a null string as removing
        // the key, so loadToken then returns null.
        instance.saveToken(token);
    }

    final void setLoggingIn(boolean value) {
        loggingIn = value;
    }

    public final void fetchUserInfo(Context appContext) {
        // The flag goes up before the request, and LoginSuccessCallback and LoginFailCallback each
        // lower it when the request ends.
        setLoggingIn(true);

        UserApi.INSTANCE.getUserInfo(new LoginSuccessCallback(appContext), new LoginFailCallback(appContext));
    }

    public final boolean isLoggedIn() {
        return token != null;
    }

    public final String getToken() {
        return token;
    }


    public final boolean isLoggingIn() {
        return loggingIn;
    }

    public final void logout() {
        // Clears every key in the app preferences file, not just the token, before the in-memory
        // state is dropped.
        clearPrefs();
        token = null;
        User user = userProfile;
        if (user != null) {
            user.clearPreferences();
        }

        userProfile = null;
    }

    private final void saveToken(String token) {
        SharedPreferences preferences = AppPreferences.INSTANCE.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", token);
        editor.apply();
    }

    private final String loadToken() {
        SharedPreferences preferences = AppPreferences.INSTANCE.getPreferences();
        return preferences.contains("token") ? preferences.getString("token", null) : null;
    }

    private final void clearPrefs() {
        SharedPreferences preferences = AppPreferences.INSTANCE.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public final void showLogin(Context context) {
        context.startActivity(new Intent(context, RjLoginActivity.class));
    }

    private AccountManager() {
    }
}
