/*
 * Registers the SCTLGND_DATA shared preferences file with Android backup so it is saved and
 * restored.
 */
package com.ralsavo.android.scoutlegend;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class PrefsBackupAgent extends BackupAgentHelper
{
    static final String PREFS = "SCTLGND_DATA";
    static final String PREFS_BACKUP_KEY = "SCTLGND_DATA_BACKUP";

    @Override
    public void onCreate()
    {
        // Allocate a helper and install it.
        SharedPreferencesBackupHelper prefsHelper = new SharedPreferencesBackupHelper(this, PREFS);
        // The helper's data is stored under this key in the backup set.
        addHelper(PREFS_BACKUP_KEY, prefsHelper);
    }
}
