/*
 * Suggestion listener for the settings search view. Selecting a suggestion only logs it. Clicking
 * one hides the keyboard and reads the suggestion's text column from the adapter's cursor. It then
 * clears and iconifies the search view and posts an ActionRunnable of kind 9 with that text to the
 * settings fragment's handler.
 */
package app.settings

import android.app.SearchManager
import android.database.Cursor
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.observers.ActionRunnable
import app.util.CommonUtils
import com.milalia.eptt.android.settings.SettingsFragment
import com.milalia.eptt.jcommon.Debugger

class SuggestionClickListener(private val searchView: SearchView, private val toolbar: Toolbar, private val fSF: SettingsFragment) : SearchView.m_2 { override fun a(position: Int) { Debugger.i("SF", "suggestion selected " + position)
    }

    override fun b(position: Int) { CommonUtils.hideKeyboard(searchView)
        var cursor = searchView.suggestionsAdapter.getItem(position) as Cursor
        var index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)
        // getColumnIndex returns -1 when the cursor lacks the text column, and then the click does
        // nothing more.
        if (index >= 0) {
            var value = cursor.getString(index)

            Debugger.i("SF", "suggestion click " + value)
            // The query is cleared without submitting, so clearing it fires no search.
            searchView.setQuery("", false)
            searchView.isIconified = true
            toolbar.c()
            fSF.handler.post(ActionRunnable(fSF, value, 9))
        }
    }
}
