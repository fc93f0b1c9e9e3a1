package garnolin.csgo_maps;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that MainActivity reads on resume, kept in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys defined here are the ones MainActivity reads back on resume.
        addPreferencesFromResource(R.xml.preferences);
    }
}
