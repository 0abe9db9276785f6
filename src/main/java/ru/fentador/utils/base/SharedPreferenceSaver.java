/*
 * Base of the preference savers. The caller fills an editor and hands it over together with the
 * commit flag, and the subclass decides how it is written.
 */
package ru.fentador.utils.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves a preferences editor in the way the platform supports best.
 */
public abstract class SharedPreferenceSaver {

    protected Context context;

    protected SharedPreferenceSaver(Context context) {
        this.context = context;
    }

    public abstract void savePreferences(SharedPreferences.Editor editor, boolean commit);
}
