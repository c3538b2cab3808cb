package app.activation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of the favourite entries, kept in the "favorites" preference joined by commas. The list is
 * filled at start by {@link MainApplication.InitTask}.
 */
final class FavoritesStore {
    static volatile List<String> favorites = new ArrayList<>();

    private FavoritesStore() {
    }

    /** The id when it is a favourite, else null. */
    static String lookup(String id) {
        return favorites.contains(id) ? id : null;
    }

    static boolean contains(String id) {
        return favorites.contains(id);
    }

    static void remove(String id) {
        if (favorites.remove(id)) {
            Preferences.putString("favorites", TextUtils.join(",", favorites));
        }
    }
}
