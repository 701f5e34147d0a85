/*
 * Hides the keyboard when b is called and rebuilds the search suggestions when a is called. a
 * walks every key of the settings fragment's suggestions, tests each against the current query
 * with kotlin.text.b_2.m1, and adds each passing key to a new cursor that replaces the adapter's
 * cursor.
 */
package app.settings;

import android.database.MatrixCursor;

import androidx.appcompat.widget.SearchView;

import com.milalia.eptt.android.settings.SettingsFragment;

import java.util.AbstractMap;

import app.layout.AppUtils;
import app.search.SuggestionsAdapter;
import app.util.CommonUtils;

public final class SearchQueryListener implements SearchView.l_2 {
    public final SearchView searchView;
    public final SuggestionsAdapter suggestionsAdapter;
    public final SettingsFragment settingsFragment;

    public SearchQueryListener(SearchView searchView, SuggestionsAdapter suggestionsAdapter, SettingsFragment settingsFragment) {
        this.searchView = searchView;
        this.suggestionsAdapter = suggestionsAdapter;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean b(String str) {
        CommonUtils.hideKeyboard(this.searchView);

        return false;
    }

    @Override
    public final void a(String str) {
        // Columns are the row id and the first suggestion-text column; with a null query the
        // cursor stays empty, and that empty cursor still replaces the old one.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "suggest_text_1"});
        if (this.searchView.getQuery() != null) {
            Iterable keys = ((AbstractMap) this.settingsFragment.suggestions).keySet();
            CommonUtils.checkNotNullWithMessage(keys, "suggestions.keys");
            int i = 0;
            for (Object key : keys) {
                int nextIndex = i + 1;
                // i can only go negative by int overflow after more than Integer.MAX_VALUE keys,
                // and that case throws.
                if (i >= 0) {
                    CharSequence suggestion = (CharSequence) key;
                    CommonUtils.checkNotNullWithMessage(suggestion, "suggestion");
                    CharSequence query = this.searchView.getQuery();
                    CommonUtils.checkNotNullWithMessage(query, "query");
                    if (kotlin.text.b_2.m1(suggestion, query, true)) {
                        // The row id is the key's position among all keys, not among matches: with
                        // keys A, B, C where only C passes, the single row gets id 2.
                        matrixCursor.addRow(new Object[]{Integer.valueOf(i), suggestion});
                    }
                    i = nextIndex;
                } else {
                    AppUtils.throwIndexOverflow();
                    throw null;
                }
            }
        }
        this.suggestionsAdapter.changeCursor(matrixCursor);
    }
}
