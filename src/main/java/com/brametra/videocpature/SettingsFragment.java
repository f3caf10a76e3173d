/*
 * Shows the settings screen from the preference XML and fills its two list choices at run time.
 * These are frame sizes computed from the real screen size, and five quality labels that
 * AppSettings maps to bitrates. The two list preferences are found in onCreatePreferences and
 * filled in onActivityCreated, once the activity exists and its display can be read.
 */
package com.brametra.videocpature;

import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.DisplayMetrics;

import com.talmetro.screenrecord.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    ListPreference dimensionPref;

    ListPreference qualityPref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference);
        dimensionPref = (ListPreference) findPreference(getResources().getString(R.string.video_dimension_key));
        qualityPref = (ListPreference) findPreference(getResources().getString(R.string.video_quality_key));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (dimensionPref != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            int w = displayMetrics.widthPixels;
            int h = displayMetrics.heightPixels;
            // Full, half and third of the real screen size
            String[] items = new String[3];
            for (int i = 0; i < 3; i++) {
                // Integer division of the real size: 1080x1920 gives "1080 x 1920", "540 x 960"
                // and "360 x 640". This "W x H" text is the stored value that AppSettings splits
                // on 'x'.
                items[i] = String.format("%d x %d", w/(i+1), h/(i+1));
            }
            dimensionPref.setEntries(items);
            dimensionPref.setEntryValues(items);

            int width = AppSettings.getInstance(getActivity()).getVideoWidth();

            // A width of 0 means no size is stored yet, so the full screen size is selected.
            if (width == 0) {
                dimensionPref.setValue(items[0]);
            }
            dimensionPref.setDefaultValue(items[0]);
        }

        if (qualityPref != null) {
            // The labels run from the highest rate (12,000,000) to the lowest (600,000), following
            // AppSettings.getVideoBitrate.
            String[] items = new String[5];
            items[0] = getResources().getString(R.string.quality_super_high);
            items[1] = getResources().getString(R.string.quality_medium_high);
            items[2] = getResources().getString(R.string.quality_high);
            items[3] = getResources().getString(R.string.quality_medium);
            items[4] = getResources().getString(R.string.quality_low);
            qualityPref.setEntries(items);
            qualityPref.setEntryValues(items);
            int rate = AppSettings.getInstance(getActivity()).getVideoBitrate();
            // 6,000,000 comes back both for medium-high and when no quality is stored, so in
            // either case medium-high is selected.
            if (rate == 6 * 1000000) {
                qualityPref.setValue(items[1]);
            }
            qualityPref.setDefaultValue(items[1]);
        }
    }
}
