/*
 * Creates and opens the app's single SQLite database through a synchronized lazy singleton.
 * onCreate builds all six tables the first time the database file is created, and later opens
 * reuse them.
 */
package app.repo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local transit database: lines, stops, favourite stops, line routes, predictions and the
 * lines seen at a stop. One instance per process; once it is made, getInstance(null) returns it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "citybus.db";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Version 1 with the default cursor factory; raising the version makes SQLiteOpenHelper
        // call onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so no activity outlives its screen through this
            // helper; the first call needs a non-null context.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows are keyed by company and line name, so the same name can exist under two companies;
        // a second row with the same pair violates the key.
        db.execSQL("CREATE TABLE linee_anm (nomeLinea TEXT, partenza TEXT, arrivo TEXT, tratta TEXT, "
                + "polilineaAs TEXT, polilineaDi TEXT, lastUpdate TEXT, azienda INTEGER, classe INTEGER, "
                + "tipo INTEGER, stato INTEGER, realtime INTEGER, PRIMARY KEY (azienda, nomeLinea))");
        db.execSQL("CREATE TABLE paline (codice TEXT, nome_fermata TEXT, lat REAL, lon REAL, "
                + "azienda INTEGER, classe INTEGER, tipo INTEGER, stato INTEGER, PRIMARY KEY (azienda, codice))");
        // UNIQUE lets a stop id appear at most once among the favourites.
        db.execSQL("CREATE TABLE paline_preferite (id_palina TEXT UNIQUE, descrizione TEXT)");
        db.execSQL("CREATE TABLE percorso (nome_linea TEXT, codice_palina TEXT, nome_palina TEXT, lat REAL, "
                + "lon REAL, verso TEXT, ord INTEGER, last_update TEXT, azienda INTEGER, classe INTEGER, tipo INTEGER)");
        // previsione has no key, so repeated rows for a stop are allowed.
        db.execSQL("CREATE TABLE previsione (codice TEXT, azienda INTEGER, time TEXT, linea TEXT, "
                + "time_min TEXT, occupazione INTEGER, last_update TEXT)");
        db.execSQL("CREATE TABLE transiti (codice_palina TEXT, azienda_palina INTEGER, nome_linea TEXT, "
                + "azienda_linea INTEGER, last_update TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
