package hk.obvotix.newpower;

import android.content.Context;

public class Language {
    /**
     * The text of a string resource in the app's language.
     */
    public static String MyLocalizedString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
