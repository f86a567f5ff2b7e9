/*
 * Settings screen bound to the "stayon.pref" file. The name is set before the XML is added, so the
 * tick box reads and writes that file rather than the default one.
 */
package com.norritro.stayon;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the "checkBackgroud" setting of "stayon.pref" as a tick box.
 */
public class CPreference extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("stayon.pref");
        addPreferencesFromResource(R.xml.preference);
    }
}
