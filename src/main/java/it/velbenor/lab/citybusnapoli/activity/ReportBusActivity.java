/*
 * Builds a bus report form. onCreate loads the active lines from the local database into an
 * autocomplete field. It then hands the list of line names to the send button's listener, together
 * with this activity.
 */
package it.velbenor.lab.citybusnapoli.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.adapters.ActionClickListener;
import app.repo.DatabaseHelper;
import app.repo.TransitDao;
import retrofit2.Call;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.dao.Linea;

import java.util.ArrayList;

public class ReportBusActivity extends BaseActivity {

    public Call apiCall;
    public AutoCompleteTextView lineaField;
    public EditText descriptionField;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_bus_layout);

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.report_button);
        CollapsingToolbarLayout collapsingToolbar =  findViewById(R.id.toolbar_layout);

        ArrayList<String> lineeNames = new ArrayList<>();
        ArrayList<Linea> lineeObjs = new ArrayList<>();

        // Reads the linee_anm rows whose stato, azienda and classe all equal 1, ordered by
        // nomeLinea, so the dropdown shows names in that sorted order.
        SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
        db.beginTransaction();
        // Only the query runs inside the transaction; the cursor's rows are read after
        // endTransaction.
        Cursor cursor = db.query(
                "linee_anm", TransitDao.lineaColumns,
                "stato = 1 AND azienda=1 AND classe=1",
                null, null, null, "nomeLinea");
        db.setTransactionSuccessful();
        db.endTransaction();
        // Each row becomes a Linea built from all eleven columns (seven strings, then four ints),
        // though only the name is used afterwards.
        while(cursor.moveToNext()) {
            // Subway Linea
            Linea linea = new Linea(
                    cursor.getString(cursor.getColumnIndex("nomeLinea")),
                    cursor.getString(cursor.getColumnIndex("partenza")),
                    cursor.getString(cursor.getColumnIndex("arrivo")),
                    cursor.getString(cursor.getColumnIndex("tratta")),
                    cursor.getString(cursor.getColumnIndex("polilineaAs")),
                    cursor.getString(cursor.getColumnIndex("polilineaDi")),
                    cursor.getString(cursor.getColumnIndex("lastUpdate")),
                    cursor.getInt(cursor.getColumnIndex("azienda")),
                    cursor.getInt(cursor.getColumnIndex("classe")),
                    cursor.getInt(cursor.getColumnIndex("tipo")),
                    cursor.getInt(cursor.getColumnIndex("stato")));
            lineeObjs.add(linea);
        }
        // Closed only after every row has been copied into lineeObjs.
        cursor.close();

        for(Linea linea : lineeObjs){
            lineeNames.add(linea.getNome());
        }

        // The same lineeNames list backs both the dropdown and ActionClickListener, so the
        // listener holds exactly the names offered; with no matching rows, both get an empty list.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, lineeNames);

        descriptionField = findViewById(R.id.report_description_edittext);
        lineaField = findViewById(R.id.report_linea_edittext);
        lineaField.setAdapter(adapter);

        Button btn = findViewById(R.id.report_send_btn);
        // Both input fields are assigned before the listener is attached, so they are already set
        // when any click arrives.
        btn.setOnClickListener(new ActionClickListener(4, this, lineeNames));

    }
}
