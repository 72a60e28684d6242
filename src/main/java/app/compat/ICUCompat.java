/*
 * Finds a locale's script after filling in likely subtags, so a locale that names no script can
 * still get one. From API 24 it goes through android.icu ULocale via ULocaleApi24. Below 24 the
 * static block looks up the hidden libcore ICU addLikelySubtags method by reflection, and the
 * helpers call it, logging and falling back to the given locale when the call throws.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.icu.util.ULocale;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DoNotInline;
import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class ICUCompat {
    public static final String TAG = "ICUCompat";
    /**
     * Read by addLikelySubtagsString, which returns null whenever this field is null or the call
     * fails.
     */
    public static Method addLikelySubtagsStringMethod;
    public static Method addLikelySubtagsLocaleMethod;

    @RequiresApi(21)
    public static class LocaleApi21 {
        @DoNotInline
        public static String getLocaleScript(Locale locale) {
            return locale.getScript();
        }
    }

    @RequiresApi(24)
    public static class ULocaleApi24 {
        @DoNotInline
        public static ULocale addLikelySubtagsULocale(Object value) {
            return ULocale.addLikelySubtags((ULocale) value);
        }

        @DoNotInline
        public static ULocale toULocale(Locale locale) {
            return ULocale.forLocale(locale);
        }

        @DoNotInline
        public static String getULocaleScript(Object o) {
            return ((ULocale) o).getScript();
        }
    }

    static {
        // Before API 24 the likely-subtags lookup is reached through the hidden libcore ICU class.
        if (Build.VERSION.SDK_INT < 24) {
            try {
                // If this lookup fails the class cannot initialize: the IllegalStateException
                // surfaces as ExceptionInInitializerError, and later uses of ICUCompat fail as
                // well.
                addLikelySubtagsLocaleMethod = Class.forName("libcore.icu.ICU").getMethod("addLikelySubtags", Locale.class);
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @SuppressLint("BanUncheckedReflection")
    public static String addLikelySubtagsLocale(Locale locale) {
        // Taken before the call so that a failed reflective call still yields the locale's own
        // tag, unexpanded.
        String currentLocale = locale.toString();
        Method method = addLikelySubtagsLocaleMethod;
        if (method != null) {
            try {
                return method.invoke(null, locale).toString();
            } catch (IllegalAccessException e) {
                Log.w(TAG, e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, e);
            }
        }
        return currentLocale;
    }

    @SuppressLint({"BanUncheckedReflection"})
    public static String addLikelySubtagsString(String currentTag) {
        try {
            Method method = addLikelySubtagsStringMethod;
            if (method != null) {
                return (String) method.invoke(null, currentTag);
            }
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (InvocationTargetException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    @Nullable
    public static String getScriptCompat(@NonNull Locale locale) {
        if (Build.VERSION.SDK_INT >= 24) {
            // Expands the ULocale before reading its script, so en becomes en_Latn_US and the
            // result is Latn rather than empty.
            return ULocaleApi24.getULocaleScript(ULocaleApi24.addLikelySubtagsULocale(ULocaleApi24.toULocale(locale)));
        }
        try {
            return LocaleApi21.getLocaleScript((Locale) addLikelySubtagsLocaleMethod.invoke(null, locale));
        } catch (InvocationTargetException e) {
            Log.w(TAG, e);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        }
        // Reached when the reflective call throws; the script then comes from the unexpanded
        // locale and is empty when that locale names none.
        return LocaleApi21.getLocaleScript(locale);
    }
}
