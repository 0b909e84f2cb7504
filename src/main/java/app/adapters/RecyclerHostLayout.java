package app.adapters;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import it.velbenor.lab.citybusnapoli.R;

/**
 * Does not add children itself, so the recycler_view child must already be attached when
 * setAdapter is called.
 */
public final class RecyclerHostLayout extends FrameLayout {
    public void setAdapter(final DirectionsStepAdapter adapter) {
        // Null here, and a crash on the next line, if no child with this id has been added.
        final RecyclerView rv = super.findViewById(R.id.recycler_view);
        rv.setAdapter(adapter);
    }

    public RecyclerHostLayout(Context context) {
        super(context);
    }
}
