/*
 * Lists university names, and tapping a row's name or its favourite icon opens the university
 * search screen. Rows are recycled through a UniversityRowHolder kept in the view tag.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.UniversityActivity;

import java.util.ArrayList;

public final class UniversityAdapter extends ArrayAdapter<String> {
    public final UniversityActivity activity;
    public final ArrayList<String> universities;

    public UniversityAdapter(final UniversityActivity activity, final ArrayList<String> universities) {
        super(activity, R.layout.university_row, universities);
        this.activity = activity;
        // The same list is handed to the superclass, so positions index both.
        this.universities = universities;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            final LayoutInflater inflater = this.activity.getLayoutInflater();
            // Inflated with no parent, so the layout parameters of the row's root are not applied
            // from the XML.
            row = inflater.inflate(R.layout.university_row, (ViewGroup) null);
            final UniversityRowHolder holder = new UniversityRowHolder();
            holder.nameView = row.findViewById(R.id.university_row_title);
            holder.favoriteView = row.findViewById(R.id.university_row_favorite);
            row.setTag(holder);
        }
        // The holder is read from the tag for both new and recycled rows.
        final UniversityRowHolder holder = (UniversityRowHolder) row.getTag();
        final String name = universities.get(position);
        holder.nameView.setText(name);
        // New listeners are set on every bind, replacing the ones left on a recycled row.
        holder.nameView.setOnClickListener(new SearchClickListener(this, 0));
        holder.favoriteView.setOnClickListener(new SearchClickListener(this, 1));
        return row;
    }
}
