/*
 * Stores favorite video ids as a string set in the private "favorites" preferences. Each change
 * reads the whole set, edits a copy and writes the copy back.
 */
package com.lorbetix.sagar.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbetix.sagar.video.VideoItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the user's favorite videos, kept in SharedPreferences.
 */
public class FavoritesStore {
    private static final String KEY = "favorite_ids";
    private final SharedPreferences prefs;

    public FavoritesStore(Context context) {
        prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getFavoriteIds() {
        // Copied into a new list with no set order; the list is empty when nothing is stored.
        return new ArrayList<>(prefs.getStringSet(KEY, new HashSet<String>()));
    }

    public void addFavorite(VideoItem video) {
        // A fresh set is written because the set SharedPreferences returns must not be changed in
        // place.
        Set<String> ids = new HashSet<>(getFavoriteIds());
        // Adding an id that is already there changes nothing.
        ids.add(video.getVideoID());
        // commit writes synchronously on this thread, so the change is stored when the method
        // returns.
        prefs.edit().putStringSet(KEY, ids).commit();
    }

    public void removeFavorite(String id) {
        Set<String> ids = new HashSet<>(getFavoriteIds());
        ids.remove(id);
        prefs.edit().putStringSet(KEY, ids).commit();
    }

    public boolean isFavorite(String id) {
        return getFavoriteIds().contains(id);
    }
}
