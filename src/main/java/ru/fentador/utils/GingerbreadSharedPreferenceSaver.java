/*
 * Saves preferences with an asynchronous apply and then calls dataChanged on the inherited
 * backupManager.
 */
package ru.fentador.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GingerbreadSharedPreferenceSaver extends FroyoSharedPreferenceSaver {
    public GingerbreadSharedPreferenceSaver(Context context) {
        super(context);
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor, boolean commit) {
        editor.apply();
        backupManager.dataChanged();
    }
}
