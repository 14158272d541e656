/*
 * Checks the downloads screen, Gandhibapu, against real files written under the app's download
 * folder on external storage. The screen scans that folder in the background and posts the results
 * to the main thread, so helpers wait for the swipe-refresh indicator to stop and idle the main
 * looper before reading rows. Rows are matched by their title text, and a row without one is
 * counted as the header.
 */
package com.lorbetix.sagar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorbetix.sagar.UI.Gandhibapu;
import com.lorbetix.sagar.UI.VSP;
import com.lorbetix.sagar.utility.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloads list (Gandhibapu), its play and delete, the empty message, refresh and the
 * header row.
 */
@Config(qualifiers = "h2000dp") // tall enough for every row
public class DownloadsListTest extends AppTest {

    /**
     * Creates parent folders, so a path such as "clips/b.mp4" tests scanning inside subfolders;
     * every file holds 100 zero bytes.
     */
    private static File put(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), AppUtils.DOWNLOAD_FOLDER + "/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100]);
        return file;
    }

    /**
     * The refresh indicator turning off marks the end of the first scan, so rows can be read
     * afterwards.
     */
    private static Gandhibapu open() {
        Gandhibapu screen = Robolectric.buildActivity(Gandhibapu.class).setup().get();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeToRefreshVideo);
        waitFor(() -> !swipe.isRefreshing());
        return screen;
    }

    private static RecyclerView list(Gandhibapu screen) {
        return screen.findViewById(R.id.recyclerViewVideo);
    }

    /** The rows' titles, sorted; "header" for the header row. */
    private static List<String> titles(Gandhibapu screen) {
        // Idled first, so pending adapter updates are laid out before the children are read; the
        // sort makes the result independent of row order.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            TextView title = list(screen).getChildAt(i).findViewById(R.id.txtVideoTitle);
            titles.add(title == null ? "header" : title.getText().toString());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Looks only at laid-out children, so the tall screen qualifier keeps every row present; a
     * title that is not shown fails the test.
     */
    private static View row(Gandhibapu screen, String title) {
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            View row = list(screen).getChildAt(i);
            TextView text = row.findViewById(R.id.txtVideoTitle);
            if (text != null && text.getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void answerDialog(String expectedMessage, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(expectedMessage, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Idling runs the button's handler, so callers can check its effects right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsVideosOfFoldersPlaysAndDeletesAfterAsking() throws Exception {
        File video = put("a.mp4");
        put("notes.txt");
        put("clips/b.mp4");
        Gandhibapu screen = open();
        // notes.txt is left out, b.mp4 from the subfolder is included, and titles drop the ".mp4"
        // ending.
        assertEquals(List.of("a", "b"), titles(screen));

        row(screen, "a").findViewById(R.id.layoutItemClicked).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VSP.class.getName(), play.getComponent().getClassName());
        // VSP receives the file's absolute path as a String under "video_id".
        assertEquals(video.getAbsolutePath(), play.getStringExtra("video_id"));

        row(screen, "a").findViewById(R.id.imgDeleteVideo).performClick();
        // Answering no must keep both the file and its row.
        answerDialog("Are you sure you want to delete?", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(video.exists());
        assertEquals(List.of("a", "b"), titles(screen));
        row(screen, "a").findViewById(R.id.imgDeleteVideo).performClick();
        answerDialog("Are you sure you want to delete?", DialogInterface.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertEquals("Removed from downloads", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("b"), titles(screen));
    }

    /** The scan's paths reach the list on the main thread, with its notify, not before. */
    @Test
    public void scanFillsTheListOnTheMainThread() throws Exception {
        put("a.mp4");
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected here instead of being run, so the test decides when the
        // scan happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Gandhibapu screen = Robolectric.buildActivity(Gandhibapu.class).setup().get();
        background.remove(0).run();
        // After the scan, the adapter is still empty, because its results are posted to the main
        // looper; titles() idles that looper, and only then does the row appear.
        assertEquals(0, list(screen).getAdapter().getItemCount());
        assertEquals(List.of("a"), titles(screen));
    }

    @Test
    public void emptyFolderSaysSoAndPullToRefreshRescans() throws Exception {
        Gandhibapu screen = open();
        TextView message = screen.findViewById(R.id.txtMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("You have no downloads", message.getText().toString());

        put("new.mp4");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeToRefreshVideo);
        // A refresh pulled after the first scan must pick up the new file and hide the empty
        // message.
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(List.of("new"), titles(screen));
    }

    /** The header row shows at counts 5 and 11; it and the video rows span the list. */
    @Test
    public void headerRowAtCountsFiveAndElevenOnlyAndItsCloseMovesTheCountOn() throws Exception {
        put("a.mp4");
        // 4 and 12 sit beside the two header counts, so only 5 and 11 show the header.
        for (int count : new int[] {4, 5, 11, 12}) {
            prefs().setHeaderAppCount(count);
            Gandhibapu screen = open();
            boolean header = count == 5 || count == 11;
            assertEquals("count " + count, header ? List.of("a", "header") : List.of("a"), titles(screen));
            if (header) {
                RecyclerView list = list(screen);
                assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
                assertEquals(list.getWidth(), list.getChildAt(1).getWidth());
                View thumb = row(screen, "a").findViewById(R.id.layoutVideoThumbImgHolder);
                assertEquals(list.getWidth() - AppUtils.dpToPx(16, app), thumb.getWidth());
                // Worked example: with a 400 px list at density 1, (400 - 22) / 1.78 = 212.35,
                // which the cast truncates to 212.
                assertEquals((int) ((list.getWidth() - AppUtils.dpToPx(22, app)) / 1.78), thumb.getHeight());
                list(screen).getChildAt(0).findViewById(R.id.imgCloseHeader).performClick();
                assertEquals(List.of("a"), titles(screen));
                // Closing the header raises the stored count by one, for example from 5 to 6, so
                // the next open shows no header.
                assertEquals(count + 1, prefs().getHeaderAppCount());
            }
        }
    }
}
