/*
 * Puts one recording in the "screenrecorder" folder and builds VideoChooserActivity from an
 * explicit intent. It then checks the title, the first tab's text and the first row of the video
 * list.
 */
package com.brametra.videocpature.edit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.talmetro.screenrecord.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chooser, started by its intent, shows the recordings in its tab. */
@RunWith(RobolectricTestRunner.class)
public class VideoChooserActivityTest {

    @Test
    public void tabListsTheRecordings() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "screenrecorder");
        dir.mkdirs();
        // An empty file is enough, because only its name is checked.
        new File(dir, "record-2024-5-6-7-8-9.mp4").createNewFile();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChooserActivity.class);
        VideoChooserActivity activity = Robolectric.buildActivity(VideoChooserActivity.class, intent).setup().get();

        // The title and the tab text are compared literally with the resource strings.
        assertEquals("选择视频", activity.getTitle().toString());
        assertEquals("录屏视频", activity.tabLayout.getTabAt(0).getText().toString());
        ListView list = activity.findViewById(R.id.video_list);
        // position 0 is the list's header
        assertEquals("record-2024-5-6-7-8-9.mp4", list.getItemAtPosition(1));
    }
}
