/*
 * Opens the university search screen when a university row's name or favourite icon is tapped.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import it.velbenor.lab.citybusnapoli.activity.SearchUniversityActivity;

public final class SearchClickListener implements View.OnClickListener {
    public final UniversityAdapter owner;
    public final int mode;

    public SearchClickListener(final UniversityAdapter owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        // Mode 0 and every other value start the same activity, so mode does not change the
        // outcome.
        switch (mode) {
            default: {
                final UniversityAdapter adapter = this.owner;
                // The adapter's activity is used as the context that launches the search screen.
                adapter.activity.startActivity(new Intent(adapter.activity, SearchUniversityActivity.class));
                break;
            }
            case 0: {
                final UniversityAdapter adapter = this.owner;
                adapter.activity.startActivity(new Intent(adapter.activity, SearchUniversityActivity.class));
                break;
            }
        }
    }
}
