/*
 * Builds one vertically scrolling RecyclerView per page and fills it from a list of entries. show
 * copies the entries that pass the page's filter into the adapter's own list and then redraws
 * every row. With favoritesOnly set, it keeps only entries whose favourite flag is nonzero. Each
 * row uses the platform's two-line list item, with the service on the first line and the username
 * on the second.
 */
package app.activation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fsecure.key.internal.pojo.Entry;

import java.util.ArrayList;
import java.util.List;

/** One page of the vault: the list of its entries, or of its favourites only. */
final class PageHolder {
    final RecyclerView list;
    private final boolean favoritesOnly;
    private final EntryAdapter adapter = new EntryAdapter();

    PageHolder(Context context, boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
    }

    void show(List<Entry> entries) {
        // Clearing first makes each call replace the page's contents instead of adding to them,
        // and an empty input leaves an empty page.
        adapter.entries.clear();
        for (Entry entry : entries) {
            if (!favoritesOnly || entry.getFavorite() != 0) {
                adapter.entries.add(entry);
            }
        }
        // Every row is rebound, because the adapter is not told which positions changed.
        adapter.notifyDataSetChanged();
    }

    private static final class EntryAdapter extends RecyclerView.Adapter<RowHolder> {
        final List<Entry> entries = new ArrayList<>();

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            Entry entry = entries.get(position);
            holder.title.setText(entry.getService());
            holder.username.setText(entry.getUsername());
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    private static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView username;

        RowHolder(View row) {
            super(row);
            title = row.findViewById(android.R.id.text1);
            username = row.findViewById(android.R.id.text2);
        }
    }
}
