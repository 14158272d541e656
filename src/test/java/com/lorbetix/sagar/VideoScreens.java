package com.lorbetix.sagar;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.video.VideoItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the list and player tests share: a key the server knows, the server's own answers over
 * HTTP, and what a list shows row by row.
 */
public abstract class VideoScreens extends AppTest {

    /** Stores the key and registers it with the server, as a finished registration leaves it. */
    protected void register(String key) throws Exception {
        prefs().setUniqueKey(key);
        post("registerUser", "UniqueKey=" + key);
    }

    /** The server's JSON answer to a form POST, e.g. post("getLatestVideos/1", "UniqueKey=k"). */
    protected JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = c.getInputStream().readAllBytes();
        return new JSONObject(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
    }

    /** The videos of a page as the server lists them; none when it answers "false". */
    protected ArrayList<VideoItem> videos(String path, String form) throws Exception {
        JSONObject o = post(path, form);
        JSONArray list = o.optJSONArray(o.has("related") ? "related" : "data");
        return list == null ? new ArrayList<VideoItem>() : AppUtils.parseVideos(list);
    }

    /** The titles of the given pages, in the server's order. */
    protected List<String> titles(String path, String key, int... pages) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int page : pages) {
            for (VideoItem v : videos(path + "/" + page, "UniqueKey=" + key)) {
                titles.add(v.getTitle());
            }
        }
        return titles;
    }

    /** Each row's title as the adapter binds it (null for the loading row). */
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = bind(list, i).findViewById(R.id.txtVideoTitle);
            titles.add(title == null ? null : title.getText().toString());
        }
        return titles;
    }

    /** Whether the row shows the filled favorite icon. */
    protected static boolean favoriteShown(RecyclerView list, int position) {
        ImageView icon = bind(list, position).findViewById(R.id.imgFavorite);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite;
    }

    @SuppressWarnings("unchecked")
    private static android.view.View bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A scroll at the end of the list, as the user's finger gives it. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, -1);
        list.scrollBy(0, 1 << 20);
    }

    /**
     * Scrolls until the list asks for its next page (the placeholder row appears), waits for the
     * answer to take the placeholder away, and checks the rows the list then holds.
     */
    protected static void loadMore(RecyclerView list, int rowsAfter) {
        int before = list.getAdapter().getItemCount();
        waitFor(() -> {
            scrollToEnd(list);
            return list.getAdapter().getItemCount() == before + 1;
        });
        waitFor(() -> list.getAdapter().getItemCount() != before + 1);
        assertEquals(rowsAfter, list.getAdapter().getItemCount());
    }
}
