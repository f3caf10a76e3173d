/*
 * Drives the image viewer over two empty screenshot files: start writes a.png and b.png into the
 * screenshot folder, passes their paths and a starting index in the intent, and returns the
 * resumed activity once its main looper is drained. The first test checks that a tap on a page
 * toggles full screen and both bars, and that sharing uses the page then shown. The second
 * confirms two deletions, then expects both files gone and the activity finishing after the last
 * one.
 */
package com.brametra.videocpature.screenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.brametra.videocpature.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The image viewer started with its intent over two screenshots. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "screenrecorder/Screenshots");
    private final ArrayList<String> paths = new ArrayList<>();

    /**
     * The files are created empty, so nothing is decoded here; paths gains two entries per call,
     * so each test calls this once on its own instance.
     */
    private ImageViewerActivity start(int current) throws Exception {
        dir.mkdirs();
        for (String name : new String[] {"a.png", "b.png"}) {
            File file = new File(dir, name);
            file.createNewFile();
            paths.add(file.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putStringArrayListExtra("imageList", paths).putExtra("currentImg", current);
        // setup() takes the activity through create, start and resume, and idling the main looper
        // then runs whatever those steps posted before any assertion.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    private static boolean fullScreen(ImageViewerActivity viewer) {
        return (viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void tapTogglesBarsAndShareSendsTheCurrentPage() throws Exception {
        ImageViewerActivity viewer = start(0);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        View top = viewer.findViewById(R.id.topBar);
        assertTrue(fullScreen(viewer));
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.bottomBar).getVisibility());

        // The tap goes to the pager's first child view, whichever page it shows, and the second
        // identical tap must undo the first.
        pager.getChildAt(0).performClick();
        assertFalse(fullScreen(viewer));
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.bottomBar).getVisibility());
        pager.getChildAt(0).performClick();
        assertTrue(fullScreen(viewer));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.bottomBar).getVisibility());

        pager.setCurrentItem(1);
        viewer.findViewById(R.id.shareBtn).performClick();
        // The started intent carries the send intent inside EXTRA_INTENT, as a chooser does; its
        // stream must name b.png at index 1, not a.png where the viewer began.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.talmetro.screenrecord.fileprovider/external/screenrecorder/Screenshots/b.png",
                send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** Deleting the last page moves back a page; deleting the only one left closes the viewer. */
    @Test
    public void confirmedDeleteRemovesFilesAndClosesWhenNoneIsLeft() throws Exception {
        // Index 1 is the last page, so deleting b.png must leave a.png shown for the second pass
        // to delete; the check at the top of the loop proves the viewer stays open after the first
        // deletion.
        ImageViewerActivity viewer = start(1);
        for (String name : new String[] {"b.png", "a.png"}) {
            assertFalse(viewer.isFinishing());
            viewer.findViewById(R.id.deleteBtn).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(new File(dir, name).exists());
        }
        assertTrue(viewer.isFinishing());
    }
}
