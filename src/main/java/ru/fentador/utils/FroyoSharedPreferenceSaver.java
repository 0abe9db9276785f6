/*
 * Keeps the legacy saver's write unchanged and then calls BackupManager.dataChanged, which only
 * schedules a backup pass; the backup itself runs later, outside this call.
 */
package ru.fentador.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves with commit() like the legacy saver, then tells the backup service the data changed.
 */
public class FroyoSharedPreferenceSaver extends LegacySharedPreferenceSaver {

    protected BackupManager backupManager;

    public FroyoSharedPreferenceSaver(Context context) {
        super(context);
        backupManager = new BackupManager(context);
    }

    @Override
    public void savePreferences(SharedPreferences.Editor editor, boolean commit) {
        super.savePreferences(editor, commit);
        // Called after the save, so the scheduled backup reads the values just written.
        backupManager.dataChanged();
    }
}
