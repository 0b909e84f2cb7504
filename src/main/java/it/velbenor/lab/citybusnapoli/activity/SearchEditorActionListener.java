/*
 * Handles the editor action on the search field. The trimmed text is looked up as a line name; if
 * no line is found, a toast reports the miss, otherwise MainActivity is started with a SEARCH
 * action carrying the line.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import app.repo.TransitDao;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final SearchActivity activity;

    public SearchEditorActionListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        SearchActivity searchActivity = this.activity;
        String query = searchActivity.searchInput.getText().toString().trim();
        Linea lineaByNome = TransitDao.getLineaByNome(searchActivity, query);
        // An empty query is rejected before any lookup result is used. Otherwise the query passes
        // when its upper-cased form names a line, so "r2" is checked as "R2".
        if (TextUtils.isEmpty(query) || TransitDao.getLineaByNome(searchActivity, query.toUpperCase()) == null) {
            Toast.makeText(searchActivity, searchActivity.getString(R.string.line_not_found) + ": " + query, Toast.LENGTH_LONG).show();
            // Focus returns to the field so the text can be corrected.
            searchActivity.searchInput.requestFocus();
        } else {
            Intent intent = new Intent(textView.getContext(), MainActivity.class);
            intent.setAction("android.intent.action.SEARCH");
            // The line is passed as its toString() text under the "query" extra.
            intent.putExtra("query", lineaByNome.toString());
            // Activities above an existing MainActivity are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            textView.getContext().startActivity(intent);
            // Replaces the default transition with the search animations, and it must run right
            // after startActivity to apply to it.
            searchActivity.overridePendingTransition(R.anim.search_enter, R.anim.search_exit);
        }
        // Returning false leaves the action unconsumed, so the field's default handling for it
        // still runs.
        return false;
    }
}
