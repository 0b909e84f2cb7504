package app.adapters;

import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import it.velbenor.lab.citybusnapoli.dao.Azienda;

import java.util.ArrayList;

/**
 * Holds one flat list of company group nodes and Linea objects, so items must be checked by type.
 */
public final class CompanyLineAdapter extends v.a_2 {
    public final LayoutInflater inflater;
    public final String filter;

    public CompanyLineAdapter(final FragmentActivity activity, final ArrayList<Azienda> aziende, final String filter) {
        // Flatten the companies into groups followed by the lines of the initially expanded ones
        final ArrayList items = new ArrayList<>();
        // Each company adds its node, then its lines right after it when d() is true. For example,
        // companies with 3 lines (d true) and 2 lines (d false) give 5 items: node, three lines,
        // node.
        final int aziendeSize = aziende.size();
        for (int i = 0; i < aziendeSize; ++i) {
            final Azienda azienda = aziende.get(i);
            final w.a_2 node = new w.a_2();
            node.b = azienda;
            node.a = false;
            items.add(node);
            if (azienda.d()) {
                // Stays false for groups whose lines were not added, so the node matches what the
                // list holds.
                node.a = true;
                final int lineeSize = azienda.b().size();
                for (int j = 0; j < lineeSize; ++j) {
                    items.add(node.b.b().get(j));
                }
            }
        }
        a = items;
        b = new ArrayList<>();
        this.inflater = LayoutInflater.from(activity);
        this.filter = filter;
    }
}
