/*
 * Saves preferences with a synchronous commit, which finishes writing before it returns, and sends
 * no backup notification.
 */
package ru.fentador.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ru.fentador.utils.base.SharedPreferenceSaver;

public class LegacySharedPreferenceSaver extends SharedPreferenceSaver {
    public LegacySharedPreferenceSaver(Context context) {
        super(context);
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor, boolean commit) {
        editor.commit();
    }
}
