/*
 * Shows four university sites in a grid, passing their display names to UniversityAdapter; each
 * embedded newline marks where a label breaks onto a second line.
 */
package it.velbenor.lab.citybusnapoli.activity;

import app.adapters.UniversityAdapter;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import it.velbenor.lab.citybusnapoli.R;

public class UniversityActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.university_activity);

        setSupportActionBar(findViewById(R.id.activity_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // List order sets each site's grid position, from index 0 for San Giovanni to 3 for Via
        // Claudio.
        ArrayList<String> universityNames = new ArrayList<>();
        universityNames.add("Complesso di\nSan Giovanni");
        universityNames.add("Complesso di\nMonte Sant'Angelo");
        universityNames.add("Piazzale Tecchio");
        universityNames.add("Via Claudio");

        GridView universityView = findViewById(R.id.typeGridView);
        UniversityAdapter adapter = new UniversityAdapter(this, universityNames);
        universityView.setAdapter(adapter);
    }
}
