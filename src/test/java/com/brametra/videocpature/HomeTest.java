/*
 * Robolectric tests that build HomeActivity over files they create in the external
 * "screenrecorder" folder and its "Screenshots" subfolder, then drive the recordings list, the
 * screenshot grid, the settings tab and the options menu through views and shadows. Each test
 * gives its files chosen modification times, so the newest-first order of each list is fixed. The
 * helpers make a file, build and settle the activity, and press the positive button of the latest
 * alert dialog. Some checks read private fields by reflection ("popup", "paths", "adapter",
 * "fileNames"), so renaming those fields breaks these tests.
 */
package com.brametra.videocpature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brametra.player.SRPlayActivity;
import com.talmetro.screenrecord.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's tabs, lists, settings and menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the recordings list reads; the screenshot folder sits inside it.
     */
    private final File saveDir = new File(Environment.getExternalStorageDirectory(), "screenrecorder");
    private final File shotDir = new File(saveDir, "Screenshots");

    /**
     * Creates an empty file and sets its modification time in milliseconds; the tests depend on
     * these times, so a file given 3000000 must sort before one given 1000000.
     */
    private static File file(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        f.setLastModified(modified);
        return f;
    }

    @Before
    public void setUp() {
        // mkdirs also creates saveDir, so both tabs find their folders before any activity is
        // built.
        shotDir.mkdirs();
    }

    /**
     * setup() runs the activity through create, start and resume; idling the main looper then runs
     * the work those steps posted, before any check looks at the views.
     */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Idling after the click applies whatever the dialog's handler posted, such as a list refresh,
     * before the caller asserts.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordingsNewestFirstPlayAndDelete() throws Exception {
        File old = file(saveDir, "old.mp4", 1000000);
        File newest = file(saveDir, "new.mp4", 3000000);
        // notes.txt is the newest file but is not a video, so only the two .mp4 files may be
        // listed.
        file(saveDir, "notes.txt", 5000000);
        HomeActivity home = home();
        ListView list = home.findViewById(R.id.video_list);
        assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());
        // The list's adapter counts two rows beyond the files (position 0 is a header), so a count
        // of 4 means two recordings.
        assertEquals(2, list.getAdapter().getCount() - 2);
        assertEquals("new.mp4", list.getItemAtPosition(1));

        // Builds a detached row for position 1, the newest file, so its click can be sent without
        // the list being laid out.
        View row = list.getAdapter().getView(1, null, list);
        row.performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(SRPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newest.getPath(), play.getStringExtra("video_path"));

        // With key_inner_player false, the same click must open an ACTION_VIEW intent on a
        // FileProvider content URI instead of SRPlayActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_inner_player", false).commit();
        row.performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(FileProvider.getUriForFile(home, "com.talmetro.screenrecord.fileprovider", newest), view.getData());

        // a row shows its present file's thumbnail task, though an earlier file's ends later
        VideoListAdapter adapter = (VideoListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits for the real pool's queued tasks to end, so none of them writes into the cell
        // after it is replaced.
        adapter.threadPool.shutdown();
        adapter.threadPool.awaitTermination(5, TimeUnit.SECONDS);
        List<Runnable> tasks = new ArrayList<>();
        // The replacement pool never runs anything: execute only collects tasks, so the test
        // chooses when and in what order each one runs.
        adapter.threadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<>()) {
            @Override
            public void execute(Runnable task) {
                tasks.add(task);
            }
        };
        // Only new.mp4 gets width and height metadata, so "720 x 1280" can come from no other
        // file.
        ShadowMediaMetadataRetriever.addMetadata(newest.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(newest.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        // The same cell is bound to wrapped index 1 (old.mp4) and then rebound to index 0
        // (new.mp4), queuing old's task first; running new's task first and old's last checks that
        // the late result for old.mp4 is not shown in a cell that now belongs to new.mp4.
        View cell = list.getChildAt(1);
        adapter.getView(1, cell, list);
        adapter.getView(0, cell, list);
        tasks.get(1).run();
        tasks.get(0).run();
        // The tasks hand their results to the main thread, so the looper is idled before the text
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("720 x 1280", ((TextView) cell.findViewById(R.id.resolution)).getText().toString());

        // A duration of 3725000 ms is 3725 s, that is 1 h 2 min 5 s, which the info dialog must
        // show as "01:02:05".
        ShadowMediaMetadataRetriever.addMetadata(newest.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        // Writes 1536 bytes (1.5 KiB), which the dialog must show as "1K".
        Files.write(newest.toPath(), new byte[1536]);
        row.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with each menu item, as a tap on that item would
        // do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.share));
        // The share action starts a chooser, and the share intent is carried in its EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.info));
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("01:02:05", ((TextView) info.findViewById(R.id.txt_length)).getText().toString());
        assertEquals("1K", ((TextView) info.findViewById(R.id.txt_size)).getText().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        confirm();
        assertFalse(newest.exists());
        // Once new.mp4 is deleted, old.mp4 moves up to the first file row.
        assertEquals("old.mp4", list.getAdapter().getItem(1));

        // a file that can't be read as video leaves the folder and the list
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(old.getPath()), new IllegalArgumentException());
        tasks.clear();
        // Rebinding index 0, now old.mp4, queues exactly one task; running it hits the exception,
        // and the file must be deleted and dropped from the adapter.
        adapter.getView(0, list.getChildAt(1), list);
        tasks.get(0).run();
        ShadowLooper.idleMainLooper();
        assertFalse(old.exists());
        assertEquals(0, adapter.getCount());
    }

    /**
     * Taps just inside the top-left corner of a grid cell. getChildAt counts visible cells, which
     * match positions only while the grid shows all its cells from the top.
     */
    private static PopupWindow tap(ScreenshotListFragment grid, int position) {
        View cell = ((RecyclerView) grid.getView().findViewById(R.id.list)).getChildAt(position);
        return tap(grid, cell.getX() + 1, cell.getY() + 1);
    }

    /**
     * A down and an up event at the same point, 10 ms apart, form a tap for the RecyclerView. The
     * fragment's private "popup" field is returned, and it stays null when no tap has opened a
     * popup.
     */
    private static PopupWindow tap(ScreenshotListFragment grid, float x, float y) {
        RecyclerView cells = grid.getView().findViewById(R.id.list);
        cells.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cells.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        return ReflectionHelpers.getField(grid, "popup");
    }

    @Test
    public void screenshotsNewestFirstOpenInPopupAndDelete() throws Exception {
        file(shotDir, "a.png", 1000000);
        // b.png is the newer file, so it takes the first cell.
        File b = file(shotDir, "b.png", 2000000);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        HomeActivity home = controller.get();
        // Fragment index 1 is the screenshot tab.
        ScreenshotListFragment grid = (ScreenshotListFragment) home.getSupportFragmentManager().getFragments().get(1);
        // A tap near the grid's top-right corner must not open a popup.
        assertNull(tap(grid, grid.getView().getWidth() - 1, 1));
        PopupWindow popup = tap(grid, 0);
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream must be the FileProvider URI of b.png, the picture in the tapped cell.
        assertEquals(FileProvider.getUriForFile(home, "com.talmetro.screenrecord.fileprovider", b),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        popup.getContentView().findViewById(R.id.view).performClick();
        Intent view = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewer is given read permission on the content URI, without which it could not open
        // the picture.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        popup.dismiss();

        // a screenshot saved while away shows in the grid and in the popup of its cell
        File c = file(shotDir, "c.png", 3000000);
        // Pausing and resuming the activity must make the grid reload and pick up c.png, which is
        // now the newest file.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        ViewPager pager = tap(grid, 0).getContentView().findViewById(R.id.image_pager);
        // The pager's current page must show the tapped cell's file, read from the pager adapter's
        // private "paths" list.
        assertEquals(c.getPath(), ((List<?>) ReflectionHelpers.getField(pager.getAdapter(), "paths")).get(pager.getCurrentItem()));
        // The popup is dismissed through the field because the local variable still holds the
        // earlier popup.
        ReflectionHelpers.<PopupWindow>getField(grid, "popup").dismiss();

        // deleting the last picture moves to the one before it, which the next delete removes
        popup = tap(grid, 2);
        popup.getContentView().findViewById(R.id.delete).performClick();
        confirm();
        popup.getContentView().findViewById(R.id.delete).performClick();
        confirm();
        assertFalse(b.exists());
        // Only c.png is left in the adapter's private "fileNames" list after both deletes.
        assertEquals(Arrays.asList("c.png"), ReflectionHelpers.getField(ReflectionHelpers.getField(grid, "adapter"), "fileNames"));
    }

    @Test
    public void settingsListsFollowTheScreenAndAppSettingsReadsThem() {
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = (SettingsFragment) home.getSupportFragmentManager().getFragments().get(2);
        // The entries are the screen size divided by 1, 2 and 3 with the fraction dropped, so
        // 320/3 gives 106 and 470/3 gives 156.
        assertEquals(Arrays.asList("320 x 470", "160 x 235", "106 x 156"),
                Arrays.asList(settings.dimensionPref.getEntryValues()).stream().map(String::valueOf).toList());
        assertEquals(app.getString(R.string.quality_medium_high), settings.qualityPref.getValue());

        // AppSettings must parse the stored "160 x 235" back into a width and a height.
        settings.dimensionPref.setValue("160 x 235");
        AppSettings read = AppSettings.getInstance(home);
        assertEquals(160, read.getVideoWidth());
        assertEquals(235, read.getVideoHeight());
        // The five quality values, in entry order, must give these bit rates; the loop depends on
        // the entries keeping that order.
        int[] rates = {12000000, 6000000, 3000000, 1500000, 600000};
        CharSequence[] qualities = settings.qualityPref.getEntryValues();
        for (int i = 0; i < rates.length; i++) {
            settings.qualityPref.setValue(qualities[i].toString());
            assertEquals(rates[i], read.getVideoBitrate());
        }
        // With no change made, the inner player is on and audio recording is off.
        assertTrue(read.isInnerPlayer());
        assertFalse(read.isRecordAudio());
    }

    @Test
    public void menuOpensWifiTransferAndGroupQrThatClosesOnTap() {
        HomeActivity home = home();
        // clickMenuItem returns whether the item was handled, and the web_server item must also
        // start WebServiceAct.
        assertTrue(shadowOf(home).clickMenuItem(R.id.web_server));
        assertEquals(WebServiceAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(home).clickMenuItem(R.id.group_qr));
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        // Tapping the QR image must close the dialog that shows it.
        qr.findViewById(R.id.group_img).performClick();
        assertFalse(qr.isShowing());
    }
}
