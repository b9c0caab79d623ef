/*
 * Settings screen built on the platform preference fragment; once its view exists, it turns off
 * the over-scroll effect on the fragment's built-in list of preferences.
 */
package app.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure to find or change the list is printed and ignored, so the settings screen
        // still opens.
        try {
            ListView itemLv = view.findViewById(android.R.id.list);
            itemLv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
