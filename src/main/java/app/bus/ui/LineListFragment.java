/*
 * Fills a RecyclerView with transit lines for the line class read from the "tipo" argument.
 * loadLines picks one of four paths. With no search text, class 0 gets a flat list from
 * TransitDao, and other classes read linee_anm directly and group the rows by company. With search
 * text, class 0 uses a name search and other classes call TransitDao.searchLinee. onCreate has to
 * set type before onCreateView, because onCreateView uses it to pick the empty view and to run the
 * first load.
 */
package app.bus.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.CompanyLineAdapter;
import app.adapters.LineAdapter;
import app.helpers.MissingFieldsHelper;
import app.repo.AziendaComparator;
import app.repo.DatabaseHelper;
import app.repo.TransitDao;
import it.lumilab.utils.EmptyRecyclerView;
import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.SearchActivity;
import it.velbenor.lab.citybusnapoli.dao.Azienda;
import it.velbenor.lab.citybusnapoli.dao.Linea;

import java.util.ArrayList;
import java.util.Collections;

public class LineListFragment extends Fragment {
    /**
     * Empty-list text for unfiltered listings; a class-0 search hides it.
     */
    public TextView emptyViewLines;
    /**
     * Empty-list text for searches; the unfiltered class-0 list hides it.
     */
    public TextView emptyViewSearch;
    public EmptyRecyclerView recyclerView;
    /**
     * Line class from the "tipo" argument, 0 when there are no arguments. 0 gives a flat
     * LineAdapter and any other value gives a CompanyLineAdapter.
     */
    public int type;

    /**
     * Rebuilds the adapter for the given text. Every path reads data through the host activity, so
     * without one the method returns and changes nothing. Null text is treated as empty.
     */
    public final void loadLines(String searchText) {
        if (getActivity() == null) {
            return;
        }
        if (searchText == null) {
            searchText = "";
        }
        if (searchText.equals("")) {
            if (this.type == 0) {
                // The search placeholder hides so only the no-lines text can appear.
                this.emptyViewSearch.setVisibility(View.GONE);
                this.recyclerView.setEmptyView(this.emptyViewLines);
                ArrayList lines = TransitDao.getLinee(getActivity());
                this.recyclerView.setAdapter(new LineAdapter(this.type, searchText, lines));
                return;
            }
            // Active lines of this class, grouped by operating company
            FragmentActivity activity = getActivity();
            // companies collects the companies. companyLines collects the lines of the company whose
            // rows are being read.
            ArrayList companies = new ArrayList();
            ArrayList companyLines = new ArrayList();
            SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(activity).getWritableDatabase();
            writableDatabase.beginTransaction();
            // Rows come back ordered by azienda, so each company's lines are next to each other.
            // The loop below starts a new group whenever the company changes, so an unordered
            // result would split one company into several groups.
            Cursor query = writableDatabase.query("linee_anm", null, MissingFieldsHelper.concat(this.type, "stato = 1 AND classe = "), null, null, null, "azienda");
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
            // previousCompany holds the previous row's company. Its starting 0 is never compared, because the
            // group is still empty at that point.
            int previousCompany = 0;
            while (query.moveToNext()) {
                // A group is closed when the company differs from the previous row's. Example:
                // companies 1, 1, 2 close a two-line group when the third row is read, and the
                // loop end then adds a one-line group.
                if (companyLines.size() > 0 && query.getInt(query.getColumnIndex("azienda")) != previousCompany) {
                    // Lines inside a company follow Linea's natural ordering before the Azienda is
                    // built.
                    Collections.sort(companyLines);
                    companies.add(new Azienda(activity, companyLines));
                    companyLines = new ArrayList();
                }
                previousCompany = query.getInt(query.getColumnIndex("azienda"));
                // Each row is mapped column by column into one Linea.
                companyLines.add(new Linea(query.getString(query.getColumnIndex("nomeLinea")), query.getString(query.getColumnIndex("partenza")), query.getString(query.getColumnIndex("arrivo")), query.getString(query.getColumnIndex("tratta")), query.getString(query.getColumnIndex("polilineaAs")), query.getString(query.getColumnIndex("polilineaDi")), query.getString(query.getColumnIndex("lastUpdate")), query.getInt(query.getColumnIndex("azienda")), query.getInt(query.getColumnIndex("classe")), query.getInt(query.getColumnIndex("tipo")), query.getInt(query.getColumnIndex("stato"))));
            }
            // No company change ever closes the last group inside the loop, so it is added here.
            // With no rows nothing is added and the adapter gets an empty list.
            if (companyLines.size() > 0) {
                Collections.sort(companyLines);
                companies.add(new Azienda(activity, companyLines));
            }
            query.close();
            // Companies are ordered by AziendaComparator in mode 0 before they are displayed.
            Collections.sort(companies, new AziendaComparator(0));
            this.recyclerView.setAdapter(new CompanyLineAdapter(getActivity(), companies, searchText));
            return;
        }
        // A class-0 search hides the no-lines text and makes the search placeholder the empty
        // view, the reverse of the unfiltered branch.
        if (this.type == 0) {
            this.emptyViewLines.setVisibility(View.GONE);
            this.recyclerView.setEmptyView(this.emptyViewSearch);
            ArrayList lines = TransitDao.searchLineeByName(getActivity(), searchText);
            this.recyclerView.setAdapter(new LineAdapter(this.type, searchText, lines));
            return;
        }
        // Other classes hand the search text and class to TransitDao.searchLinee and keep the
        // empty view set in onCreateView.
        this.recyclerView.setAdapter(new CompanyLineAdapter(getActivity(), TransitDao.searchLinee(getActivity(), searchText, this.type), searchText));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments type keeps its default 0, so the flat list is used.
        if (getArguments() != null) {
            this.type = getArguments().getInt("tipo");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_line_list, viewGroup, false);
        this.emptyViewLines = view.findViewById(R.id.empty_view_text);
        this.emptyViewSearch = view.findViewById(R.id.empty_view_search);
        EmptyRecyclerView emptyRecyclerView = view.findViewById(R.id.lista_linee);
        this.recyclerView = emptyRecyclerView;
        emptyRecyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Class 0 starts with the no-lines text as its empty view and other classes with the
        // search text; for class 0, loadLines may swap them later.
        if (this.type == 0) {
            this.recyclerView.setEmptyView(this.emptyViewLines);
        } else {
            this.recyclerView.setEmptyView(this.emptyViewSearch);
        }
        // With no host activity, loadLines returns at once and the view is returned with no
        // adapter set.
        if (getActivity() == null) {
            loadLines("");
            return view;
        }
        // A SearchActivity host seeds the list with its current query; the university search has none.
        loadLines(getActivity() instanceof SearchActivity ? ((SearchActivity) getActivity()).searchText : "");
        return view;
    }
}
