/*
 * Reads and writes the app's local SQLite transit data: lines, stops (paline), each line's ordered
 * stops (percorso), arrival predictions, stop-to-line transit rows and favourite stops, all
 * through the writable database from DatabaseHelper.getInstance. Save methods turn each domain
 * object into a ContentValues row and write the whole batch inside one transaction. Lookups run
 * one query, build objects from the cursor columns and close the cursor. Stored keys (favourite
 * stop ids, transit rows, the favourite-line list kept through AppUtils under
 * R.string.pref_linee_preferite) are resolved to full objects through findPalina or findLinea.
 * Entries whose row is missing or not active (stato = 1) are dropped.
 */
package app.repo;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.util2.AppUtils;

import com.google.android.gms.maps.model.LatLng;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.SearchActivity;
import it.velbenor.lab.citybusnapoli.dao.Azienda;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.dao.Palina;
import it.velbenor.lab.citybusnapoli.dao.Percorso;
import it.velbenor.lab.citybusnapoli.dao.Previsione;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static members, so callers use it without an instance.
 */
public abstract class TransitDao {

    /**
     * Projection for line queries; reads go through getColumnIndex, so the order here does not
     * matter, but a column missing here cannot be read (findLinea reads realtime from it).
     */
    public static final String[] lineaColumns = {"nomeLinea", "partenza", "arrivo", "tratta",
            "polilineaAs", "polilineaDi", "lastUpdate", "azienda", "classe", "tipo", "stato", "realtime"};
    /**
     * Projection shared by findPalina, getPalinaByCodice and findPaline.
     */
    public static final String[] palinaColumns = {"codice", "nome_fermata", "lat", "lon",
            "azienda", "classe", "tipo", "stato"};
    /**
     * Used only by isPreferita; getPalinePreferite queries every column instead.
     */
    public static final String[] preferiteColumns = {"id_palina", "descrizione"};
    /**
     * Projection for getPercorso, getPercorsoPalina and getVerso.
     */
    public static final String[] percorsoColumns = {"nome_linea", "codice_palina",
            "nome_palina", "lat", "lon", "verso", "ord", "last_update", "azienda", "classe", "tipo"};
    /**
     * Projection for getPrevisioni and isPrevisioneAggiornata.
     */
    public static final String[] previsioneColumns = {"codice", "azienda", "time", "linea",
            "time_min", "occupazione", "last_update"};
    /**
     * Projection for getLineeDiPalina.
     */
    public static final String[] transitiColumns = {"codice_palina", "azienda_palina",
            "nome_linea", "azienda_linea" , "last_update"};

    /**
     * Salva una lista di linee in SQLite
     * @param context
     * @param linee
     */
    public static void saveLinee(Context context, List linee) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        db.beginTransaction();
        // Every element must be a Linea, since each one is cast without a check.
        for (Iterator it = linee.iterator(); it.hasNext(); ) {

            Linea linea = (Linea) it.next();

            ContentValues vals = new ContentValues();
            vals.put("nomeLinea", linea.getNome());
            vals.put("partenza", linea.getPartenza());
            vals.put("arrivo", linea.getArrivo());
            vals.put("tratta", linea.getTratta());
            vals.put("polilineaAs", linea.getPolilineaAs());
            vals.put("polilineaDi", linea.getPolilineaDi());
            // Dashes are stripped before storage, e.g. "1-2-3" is stored as "123"; getLastUpdate
            // must not return null.
            vals.put("lastUpdate", linea.getLastUpdate().replace("-", ""));
            vals.put("azienda", linea.getAzienda());
            vals.put("classe", linea.getClasse());
            vals.put("tipo", linea.getTipo());
            vals.put("stato", linea.getStato());
            vals.put("realtime", linea.getRealtime());

            synchronized ("dbLock") {
                // replace inserts the row or, where it clashes with a unique key of the table,
                // replaces it, so saving the same lines again overwrites them rather than failing.
                db.replace("linee_anm", null, vals);
                // Clearing after each write matters because the map is per-iteration here, but it
                // keeps the pattern shared with the methods that reuse one map.
                vals.clear();
            }
		}
		// Without marking success, endTransaction rolls back every row written in the loop.
		db.setTransactionSuccessful();
		db.endTransaction();

    }

    /**
     * Salva una lista di paline in SQLite
     * @param context
     * @param paline
     */
    public static void savePaline(Context context, List paline) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        db.beginTransaction();
        // Same pattern as saveLinee: one transaction for the whole list, one replace per Palina,
        // so existing stops are overwritten.
        for (Iterator it = paline.iterator(); it.hasNext(); ) {

            Palina palina = (Palina) it.next();

            ContentValues vals = new ContentValues();

            vals.put("codice", palina.getCodice());
            vals.put("nome_fermata", palina.getNome());
            vals.put("lat", palina.getLat());
            vals.put("lon", palina.getLon());
            vals.put("azienda", palina.getAzienda());
            vals.put("classe", palina.getClasse());
            vals.put("tipo", palina.getTipo());
            vals.put("stato", palina.getStato());

            synchronized ("dbLock") {
                db.replace("paline", null, vals);
                vals.clear();
            }
		}
		db.setTransactionSuccessful();
		db.endTransaction();

    }

    public static void updatePreferita(FragmentActivity context, Palina palina) {

        // Rewrites the favourite row whose id_palina equals palina.getId(), storing the stop's
        // current name as its descrizione; if no such row exists, update changes nothing and no
        // row is added.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		ContentValues vals = new ContentValues();

        vals.put("id_palina", palina.getId());
        vals.put("descrizione", palina.getNome());

        db.beginTransaction();
        synchronized ("dbLock") {
            db.update("paline_preferite", vals, "id_palina = ?", new String[] {palina.getId()});
            vals.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void setPreferredLinea(FragmentActivity activity, Linea linea) {
        // Moves a line to the front of the favourite-line list kept in preferences, after checking
        // that it resolves to an active row.
        if (linea == null) {
            return;
        }
        Linea fullObj = findLinea(activity, linea);
        if (fullObj == null) {
            return;
        }
        // Rebuilds the stored list: each entry is resolved again, entries that no longer resolve
        // are dropped, and the one that compareTo reports equal to the new line is removed so it
        // appears only once. Example: stored [A, B, C], setting B stores [B, A, C].
        ArrayList<Linea> preferite = AppUtils.getPrefList(activity, activity.getString(R.string.pref_linee_preferite));
        ArrayList<Linea> lineaObjects = new ArrayList<>();
        for (Linea item: preferite) {
            Linea current = findLinea(activity, item);
            if (current != null && current.compareTo(fullObj) != 0) {
                lineaObjects.add(current);
            }
        }
        // Stores the fully resolved object, not the caller's argument, so the list holds database
        // values.
        lineaObjects.add(0, fullObj);
        AppUtils.putPrefValue(activity, lineaObjects, activity.getString(R.string.pref_linee_preferite));
    }

    /**
     * Cancella una palina dai preferiti
     * @param context
     * @param id
     */
    public static void deletePreferita(Context context, String id) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        // Deleting an id that is not a favourite removes no rows and raises no error.
        db.beginTransaction();
        synchronized ("dbLock") {
            db.delete("paline_preferite", "id_palina = ?", new String[] {id});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void deletePrevisioni(Context context, Palina palina) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        // Removes every prediction row for the stop's code and azienda; savePrevisioni only
        // appends with insert, so this is how old predictions for a stop are cleared.
        db.beginTransaction();
        synchronized ("dbLock") {
            // The azienda is concatenated into the SQL text as a number, while the code is bound
            // as a parameter.
            db.delete("previsione", "codice = ? AND azienda = " + palina.getAzienda(),
                    new String[] {String.valueOf(palina.getCodice())});
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Recupera l'elenco delle paline preferite
     * @param context
     * @return
     */
    public static ArrayList getPalinePreferite(Context context) {

        Palina palina;
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        db.beginTransaction();
        // First pass reads only the stored id and description; the cursor is fully consumed and
        // closed before any findPalina query runs.
        Cursor dbc = db.query("paline_preferite", null, null, null, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
        ArrayList preferiteSmarties = new ArrayList();
        ArrayList preferite = new ArrayList();

        while (dbc.moveToNext()) {
            palina = new Palina(dbc.getString(dbc.getColumnIndex("id_palina")),
                    dbc.getString(dbc.getColumnIndex("descrizione")));
			preferiteSmarties.add(palina);
        }
        dbc.close();

        // Second pass turns each stored entry into a full active stop; entries that findPalina
        // cannot find are skipped, so the result can be shorter than the favourites table.
        for (Iterator it = preferiteSmarties.iterator(); it.hasNext(); ) {
            Palina palinaSmarties = (Palina) it.next();
            Palina palinaCompleta = findPalina(context, palinaSmarties);
            if (palinaCompleta != null) {
                // The stored description replaces the stop's name; addPreferita stores "" there,
                // so a new favourite shows an empty name until updatePreferita writes one.
                palinaCompleta.setNome(palinaSmarties.getNome());
                preferite.add(palinaCompleta);
            }
        }
        return preferite;
    }

    /**
     * Ricerca una linea per nome o per partenza/arrivo
     * restituisce una lista di lineeAzienda
     * @param activity
     * @param filtro
     * @param classe
     * @return
     */
    public static ArrayList searchLinee(FragmentActivity activity, String filtro, int classe) {

        // Groups the matching lines by azienda into Azienda objects, sorts each group's lines,
        // then sorts the groups with AziendaComparator.
        AziendaComparator ac = new AziendaComparator(1);

        Linea linea;
        SQLiteDatabase db = DatabaseHelper.getInstance(activity).getWritableDatabase();
        Cursor dbc = null;

        ArrayList lineeAzienda = new ArrayList();
        ArrayList lineeAziendaTmp = new ArrayList();

        db.beginTransaction();
        // Matches active lines of the given classe whose name starts with or contains filtro, or
        // whose partenza or arrivo starts with it; LIKE in SQLite ignores ASCII case. The azienda
        // order is what makes the grouping below work.
        dbc = db.query("linee_anm", null, "stato = 1 AND (nomeLinea LIKE ? " +
                "OR nomeLinea LIKE ? OR partenza LIKE ? " +
                "OR arrivo LIKE ?) AND classe = " + classe,
                new String[] {filtro + "%", "%" + filtro + "%", filtro + "%", filtro + "%"}, null, null, "azienda");
        db.setTransactionSuccessful();
        db.endTransaction();

        // the rows are ordered by azienda: a new group starts when the azienda changes
        int borderAzienda = 0;
        while (dbc.moveToNext()) {

            // The size check stops an empty group from being emitted on the first row, when
            // borderAzienda still holds its initial 0. Example: rows with azienda 1, 1, 2 give one
            // group of two lines, then the last group of one line after the loop.
            if (lineeAziendaTmp.size() > 0 && dbc.getInt(dbc.getColumnIndex("azienda")) != borderAzienda) {
                Collections.sort(lineeAziendaTmp);
                lineeAzienda.add(new Azienda(activity, lineeAziendaTmp));
                // A new list is started rather than clearing the old one, which leaves the list
                // handed to the previous Azienda untouched.
                lineeAziendaTmp = new ArrayList();
            }

            borderAzienda = dbc.getInt(dbc.getColumnIndex("azienda"));
            // Unlike findLinea, realtime is not read here.
            linea = new Linea(
                    dbc.getString(dbc.getColumnIndex("nomeLinea")),
                    dbc.getString(dbc.getColumnIndex("partenza")),
                    dbc.getString(dbc.getColumnIndex("arrivo")),
                    dbc.getString(dbc.getColumnIndex("tratta")),
                    dbc.getString(dbc.getColumnIndex("polilineaAs")),
                    dbc.getString(dbc.getColumnIndex("polilineaDi")),
                    dbc.getString(dbc.getColumnIndex("lastUpdate")),
                    dbc.getInt(dbc.getColumnIndex("azienda")),
                    dbc.getInt(dbc.getColumnIndex("classe")),
                    dbc.getInt(dbc.getColumnIndex("tipo")),
                    dbc.getInt(dbc.getColumnIndex("stato"))
            );

            lineeAziendaTmp.add(linea);
        }

        // The loop only emits a group when the azienda changes, so the last group is added here;
        // an empty result adds nothing.
        if (lineeAziendaTmp.size() > 0) {
            Collections.sort(lineeAziendaTmp);
            lineeAzienda.add(new Azienda(activity, lineeAziendaTmp));
        }

        dbc.close();
        Collections.sort(lineeAzienda, ac);
        return lineeAzienda;
    }

    /**
     * Cerca di trovare un linea partendo dal risultato del riconoscimento vocale
     * @param context
     * @param alias
     * @return
     */
    public static Linea findLineaByAlias(AppCompatActivity context, String alias) {
        // Normalises speech-recognition text: apostrophes are removed, it is upper-cased and
        // trimmed, then spoken forms are rewritten into the stored short names.
        String nomeLinea = alias.replace("'", "").toUpperCase().trim();

        // Linea
        nomeLinea = nomeLinea.equals("UNO") || nomeLinea.equals("I") ? "1" : nomeLinea;
        // These whole-string checks only fire when the text is exactly the word, so "UNO" becomes
        // "1" but "LINEA UNO" is left for the later steps.
        nomeLinea = nomeLinea.equals("DUE") ? "2" : nomeLinea;
        nomeLinea = nomeLinea.equals("TRE") ? "3" : nomeLinea;
        nomeLinea = nomeLinea.equals("ALIBUS") ? "ALIB" : nomeLinea;

        // Barrato
        if (nomeLinea.contains("BARRATO")) {
            // Keeps the rest of the text, e.g. "R2 BARRATO" becomes "R2 BR" and then "R2BR" once
            // spaces are removed.
            nomeLinea = nomeLinea.replace("BARRATO", "BR");
        }

        // Funicolare
        if (nomeLinea.contains("FUNICOLARE") && nomeLinea.contains("CENTRALE")) {
            // Checked in sequence, so if the text holds several of these keywords, the last
            // matching check decides the name.
            nomeLinea = "F3";
        }
        if (nomeLinea.contains("FUNICOLARE") && nomeLinea.contains("CHIAIA")) {
            nomeLinea = "F1";
        }
        if (nomeLinea.contains("FUNICOLARE") && nomeLinea.contains("MERGELLINA")) {
            nomeLinea = "F4";
        }
        if (nomeLinea.contains("FUNICOLARE") && nomeLinea.contains("MONTESANTO")) {
            nomeLinea = "F2";
        }

        // cumana
        if (nomeLinea.contains("CUMANA")) {
            nomeLinea = "CM";
        }

        // circumflegrea
        if (nomeLinea.contains("CIRCUMFLEGREA")) {
            nomeLinea = "CF";
        }

        // circumvesuviana
        if (nomeLinea.contains("CIRCUMVESUVIANA")) {
            // Unlike the CUMANA and CIRCUMFLEGREA cases, only the word is replaced, e.g.
            // "CIRCUMVESUVIANA X" ends as "CVX".
            nomeLinea = nomeLinea.replace("CIRCUMVESUVIANA","CV");
        }

        // Metro nord est (mne)
        if (nomeLinea.contains("METRO NORDEST")) {
            // Each spoken variant is reduced to "MNE"; the variants do not contain one another, so
            // at most one of them applies.
            nomeLinea = nomeLinea.replace("METRO NORDEST","MNE");
        }
        if (nomeLinea.contains("METRO NORD EST")) {
            nomeLinea = nomeLinea.replace("METRO NORD EST","MNE");
        }
        if (nomeLinea.contains("METROCAMPANIA NORDEST")) {
            nomeLinea = nomeLinea.replace("METROCAMPANIA NORDEST","MNE");
        }
        if (nomeLinea.contains("METROCAMPANIA NORD EST")) {
            nomeLinea = nomeLinea.replace("METROCAMPANIA NORD EST","MNE");
        }
        if (nomeLinea.contains("METRO CAMPANIA NORD EST")) {
            nomeLinea = nomeLinea.replace("METRO CAMPANIA NORD EST","MNE");
        }

        // Must run before the "LINEA " step. Example: "METROPOLITANA LINEA I" becomes
        // "METROPOLITANA LINEA 1", then "LINEA 1", then "L1".
        if (nomeLinea.contains(" I")) {
            nomeLinea = nomeLinea.replace(" I"," 1");
        }

        if (nomeLinea.contains("METROPOLITANA ")) {
            nomeLinea = nomeLinea.replace("METROPOLITANA ","");
        }

        if (nomeLinea.contains("METRO ")) {
            nomeLinea = nomeLinea.replace("METRO ","");
        }

        if (nomeLinea.contains("LINEA ")) {
            nomeLinea = nomeLinea.replace("LINEA ","L");
        }

        // All remaining spaces are dropped, because stored names are compared exactly by
        // getLineaByNome.
        nomeLinea = nomeLinea.replace(" ","");



        // Returns null when no active line has exactly the normalised name.
        Linea l = TransitDao.getLineaByNome(context, nomeLinea);
        if (l != null) {
            return l;
        }
        return null;
    }

    public static Linea getLineaByNome(Context context, String nomeLinea) {
        // The name is upper-cased and matched exactly against active lines. Ordering by azienda
        // means that when several aziende share a name, the row with the smallest azienda value is
        // returned. realtime is not set.
        Linea linea = null;
        nomeLinea = nomeLinea.toUpperCase();
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor dbc = null;

        db.beginTransaction();
        dbc = db.query("linee_anm", lineaColumns, "stato = 1 AND nomeLinea = ?", new String[] {nomeLinea}, null, null, "azienda, nomeLinea");
        db.setTransactionSuccessful();
        db.endTransaction();

        if (dbc.moveToNext()) {
            linea = new Linea(
                    dbc.getString(dbc.getColumnIndex("nomeLinea")),
                    dbc.getString(dbc.getColumnIndex("partenza")),
                    dbc.getString(dbc.getColumnIndex("arrivo")),
                    dbc.getString(dbc.getColumnIndex("tratta")),
                    dbc.getString(dbc.getColumnIndex("polilineaAs")),
                    dbc.getString(dbc.getColumnIndex("polilineaDi")),
                    dbc.getString(dbc.getColumnIndex("lastUpdate")),
                    dbc.getInt(dbc.getColumnIndex("azienda")),
                    dbc.getInt(dbc.getColumnIndex("classe")),
                    dbc.getInt(dbc.getColumnIndex("tipo")),
                    dbc.getInt(dbc.getColumnIndex("stato"))
            );
        }
        dbc.close();
        return linea;
    }

    public static Linea findLinea(Context context, Linea linea) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        Cursor dbc = null;
        // The azienda value is concatenated into the SQL text; the name is bound with a parameter.
        String where = "stato = 1 AND azienda = " + linea.getAzienda() + " AND nomeLinea = ?";
        String orderBy = "azienda,nomeLinea";
        db.beginTransaction();
        dbc = db.query("linee_anm", lineaColumns, where, new String[] {String.valueOf(linea.getNome())}, null, null, orderBy);
        db.setTransactionSuccessful();
        db.endTransaction();
        Linea ret = null;
        // Only the first row is used; the azienda and name filter narrows the result to that pair.
        if (dbc.moveToNext()) {
            ret = new Linea(
                    dbc.getString(dbc.getColumnIndex("nomeLinea")),
                    dbc.getString(dbc.getColumnIndex("partenza")),
                    dbc.getString(dbc.getColumnIndex("arrivo")),
                    dbc.getString(dbc.getColumnIndex("tratta")),
                    dbc.getString(dbc.getColumnIndex("polilineaAs")),
                    dbc.getString(dbc.getColumnIndex("polilineaDi")),
                    dbc.getString(dbc.getColumnIndex("lastUpdate")),
                    dbc.getInt(dbc.getColumnIndex("azienda")),
                    dbc.getInt(dbc.getColumnIndex("classe")),
                    dbc.getInt(dbc.getColumnIndex("tipo")),
                    dbc.getInt(dbc.getColumnIndex("stato"))
            );
            ret.setRealtime(dbc.getInt(dbc.getColumnIndex("realtime")));
        }
        dbc.close();
        return ret;
    }

    /**
     * Ricerca una palina per codice di palina e azienda
     * @param context
     * @param palina
     * @return
     */
    public static Palina findPalina(Context context, Palina palina) {

        // Looks up an active stop by code and azienda; null when nothing matches.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        Cursor dbc = null;
        Palina paFindOut = null;

        db.beginTransaction();
        dbc = db.query("paline", palinaColumns, "stato = 1 AND codice = ? AND azienda = " + palina.getAzienda(), new String[] {String.valueOf(palina.getCodice())}, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();

        // Every row is read and the last one is kept, so with several matching rows the result is
        // the last one SQLite returns, since no order is given.
        while (dbc.moveToNext()) {
            paFindOut = new Palina(
                dbc.getString(dbc.getColumnIndex("codice")),
                dbc.getString(dbc.getColumnIndex("nome_fermata")),
                dbc.getDouble(dbc.getColumnIndex("lat")),
                dbc.getDouble(dbc.getColumnIndex("lon")),
                dbc.getInt(dbc.getColumnIndex("azienda")),
                dbc.getInt(dbc.getColumnIndex("classe")),
                dbc.getInt(dbc.getColumnIndex("tipo")),
                dbc.getInt(dbc.getColumnIndex("stato"))
            );
        }
        dbc.close();

        return paFindOut;
    }

    public static Palina getPalinaByCodice(FragmentActivity context, String cf) {
        // Ignores azienda: among active stops with this code, the row with the smallest azienda
        // value is returned, or null.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor dbc = null;

        db.beginTransaction();
        dbc = db.query("paline", palinaColumns, "stato = 1 AND codice = ?", new String[] {String.valueOf(cf)}, null, null, "azienda");
        db.setTransactionSuccessful();
        db.endTransaction();

        Palina palina = null;
        if (dbc.moveToNext()) {
            palina = new Palina(
                dbc.getString(dbc.getColumnIndex("codice")),
                dbc.getString(dbc.getColumnIndex("nome_fermata")),
                dbc.getDouble(dbc.getColumnIndex("lat")),
                dbc.getDouble(dbc.getColumnIndex("lon")),
                dbc.getInt(dbc.getColumnIndex("azienda")),
                dbc.getInt(dbc.getColumnIndex("classe")),
                dbc.getInt(dbc.getColumnIndex("tipo")),
                dbc.getInt(dbc.getColumnIndex("stato"))
            );
        }
        dbc.close();
        return palina;
    }

    /**
     * Ricerca una palina per latitudine e longitudine
     *
     * @param context
     * @param latlng
     * @return
     */
    public static List findPaline(FragmentActivity context, LatLng latlng, Double area) {

        // area is the half-width of a square box around the point, in the same degree units as
        // LatLng.
        if (area == null) {
            area = 0.0005d;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor dbc = null;

        // The bounds are written as arithmetic that SQLite evaluates; Java prints 0.0005 as
        // 5.0E-4, so a point at latitude 10.0 yields "lat between 10.0 - 5.0E-4 and 10.0 +
        // 5.0E-4", which SQLite reads as a number. Active stops of every azienda are included.
        String whereClause = "stato= 1 and lat between " + latlng.latitude + " - " + area + " and " + latlng.latitude + " + " + area + " and lon between "
                + latlng.longitude + " - " + area + " and " + latlng.longitude + " + " + area;

        db.beginTransaction();
        dbc = db.query("paline", palinaColumns, whereClause, null, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();

        List paline = new ArrayList();
        while (dbc.moveToNext()) {
            paline.add(new Palina(
                dbc.getString(dbc.getColumnIndex("codice")),
                dbc.getString(dbc.getColumnIndex("nome_fermata")),
                dbc.getDouble(dbc.getColumnIndex("lat")),
                dbc.getDouble(dbc.getColumnIndex("lon")),
                dbc.getInt(dbc.getColumnIndex("azienda")),
                dbc.getInt(dbc.getColumnIndex("classe")),
                dbc.getInt(dbc.getColumnIndex("tipo")),
                dbc.getInt(dbc.getColumnIndex("stato"))
            ));
        }

        dbc.close();

        // widen the search area until something is found, up to 0.005
        if (paline.size() == 0) {
            // Each empty result retries with area grown by 0.0005 (0.0005, 0.001, 0.0015, ...)
            // until a query finds stops or an empty query ran with area above 0.005. A caller
            // passing more than 0.005 gets one query only; rounding in the repeated sum decides
            // whether an attempt near 0.005 happens.
            if (area > 0.005) {
                return paline;
            }
            paline = findPaline(context, latlng, area + 0.0005);
        }

        return paline;
    }

    /**
     * Recupera il percorso di una linea
     * @param context
     * @param linea
     * @return
     */
    public static ArrayList getPercorso(FragmentActivity context, Linea linea) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor dbc = null;

        db.beginTransaction();
        // Ordering by verso then ord keeps each direction's stops together and in stop order; the
        // result is empty if the line has no stored route.
        dbc = db.query("percorso", percorsoColumns, "nome_linea = ? AND azienda = " + linea.getAzienda(), new String[] {String.valueOf(linea.getNome())}, null, null, "verso, ord ASC");
        db.setTransactionSuccessful();
        db.endTransaction();

        ArrayList percorso = new ArrayList();
        while (dbc.moveToNext()) {

            percorso.add(new Percorso(dbc.getString(dbc.getColumnIndex("codice_palina")),
                    dbc.getString(dbc.getColumnIndex("nome_palina")),
                    Double.valueOf(dbc.getDouble(dbc.getColumnIndex("lat"))), Double.valueOf(dbc.getDouble(dbc.getColumnIndex("lon"))),
                    dbc.getString(dbc.getColumnIndex("verso")),
                    dbc.getInt(dbc.getColumnIndex("ord")),
                    dbc.getInt(dbc.getColumnIndex("azienda")),
                    dbc.getInt(dbc.getColumnIndex("classe")),
                    dbc.getInt(dbc.getColumnIndex("tipo")))
            );
        }

        dbc.close();
        return percorso;
    }

    public static Percorso getPercorsoPalina(Context context, String nomeLinea, String codPalina) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor dbc = null;
        Percorso percorso = null;

        db.beginTransaction();
        // Matches by line name and stop code only, without azienda.
        dbc = db.query("percorso", percorsoColumns, "nome_linea = ? AND codice_palina = ?", new String[] {String.valueOf(nomeLinea), String.valueOf(codPalina)}, null, null, "verso, ord ASC");
        db.setTransactionSuccessful();
        db.endTransaction();
        // Each row overwrites the previous one, so with the verso, ord ordering the result is the
        // row with the greatest verso and, within it, the greatest ord; null if none match.
        while (dbc.moveToNext()) {
            percorso = new Percorso(
                dbc.getString(dbc.getColumnIndex("codice_palina")),
                dbc.getString(dbc.getColumnIndex("nome_palina")),
                dbc.getDouble(dbc.getColumnIndex("lat")),
                dbc.getDouble(dbc.getColumnIndex("lon")),
                dbc.getString(dbc.getColumnIndex("verso")),
                dbc.getInt(dbc.getColumnIndex("ord")),
                dbc.getInt(dbc.getColumnIndex("azienda")),
                dbc.getInt(dbc.getColumnIndex("classe")),
                dbc.getInt(dbc.getColumnIndex("tipo"))
            );
        }

        dbc.close();
        return percorso;
    }

    /**
     * Recupera le previsioni a una palina
     * @param context
     * @param palina
     * @return
     */
    public static ArrayList getPrevisioni(Context context, Palina palina) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor dbc = null;

        db.beginTransaction();
        // Predictions come back in whatever order SQLite returns, since no ordering is given.
        dbc = db.query("previsione", previsioneColumns, "codice = ? AND azienda = " + palina.getAzienda(), new String[] {String.valueOf(palina.getCodice())}, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();

        ArrayList previsioni = new ArrayList();
        while (dbc.moveToNext()) {
            previsioni.add(new Previsione(
                dbc.getString(dbc.getColumnIndex("time")),
                dbc.getString(dbc.getColumnIndex("linea")),
                dbc.getString(dbc.getColumnIndex("time_min")),
                dbc.getInt(dbc.getColumnIndex("occupazione"))
            ));
        }
        dbc.close();
        return previsioni;
    }

    public static ArrayList getLineeDiPalina(ContextWrapper cw, Palina palina) {

        SQLiteDatabase db = DatabaseHelper.getInstance(cw).getWritableDatabase();
        Cursor dbc = null;

        db.beginTransaction();
        // Lists the lines that stop at this stop: transit rows are read for the stop's code and
        // azienda, then each is resolved through findLinea, which costs one extra query per row.
        String where = "codice_palina = ? AND azienda_palina = " + palina.getAzienda();
        dbc = db.query("transiti", transitiColumns, where, new String[] {String.valueOf(palina.getCodice())}, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();

        ArrayList lineeDiPalina = new ArrayList();
        while (dbc.moveToNext()) {
            // A partial Linea holding only azienda and name, just enough for findLinea's lookup.
            Linea linea = new Linea(
                    dbc.getInt(dbc.getColumnIndex("azienda_linea")),
                    dbc.getString(dbc.getColumnIndex("nome_linea"))
            );
            linea = TransitDao.findLinea(cw, linea);
            // Lines that are no longer active or stored are left out.
            if (linea != null) {
                lineeDiPalina.add(linea);
            }
        }
        dbc.close();
        return lineeDiPalina;
    }

    /**
     * @return 1 se la palina è sul verso ascendente, 2 se sul discendente, altrimenti 3
     */
    public static int getVerso(Context context, String nomeLinea, String copd) {

        // A blank or null stop code returns 3 without querying.
        if (copd == null || copd.trim().equals("")) {
            return 3;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor dbc = null;

        db.beginTransaction();
        dbc = db.query("percorso", percorsoColumns, "nome_linea = ? AND codice_palina = ?", new String[] {String.valueOf(nomeLinea), copd}, null, null, "verso, ord ASC");
        db.setTransactionSuccessful();
        db.endTransaction();

        int verso = 3;
        // With no rows, moveToNext only returns false and the getCount check below keeps the
        // column reads from running.
        dbc.moveToNext();
        if (dbc.getCount() > 0) {
            // Only the first row is checked, so a stop stored in both directions takes the verso
            // that sorts first; a verso equal to neither constant leaves the result at 3.
            if (dbc.getString(dbc.getColumnIndex("verso")).equals(Percorso.VERSO_ASCENDENTE)) {
                verso = 1;
            } else {
                if (dbc.getString(dbc.getColumnIndex("verso")).equals(Percorso.VERSO_DISCENDENTE)) {
                    verso = 2;
                }
            }
        }
        dbc.close();
        return verso;
    }

    public static void addPreferita(Context context, String id) {

        // Null, empty and already-favourite ids are ignored, so the table gets at most one row per
        // id through this method.
        if (id == null || id.equals("") || isPreferita(context, id)) {
            return;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		ContentValues vals = new ContentValues();

        vals.put("id_palina", id);
        // Stored empty; getPalinePreferite uses this as the stop's display name until
        // updatePreferita sets it.
        vals.put("descrizione", "");

        db.beginTransaction();
        synchronized ("dbLock") {
            db.insert("paline_preferite", null, vals);
            vals.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void savePrevisioni(Context context, List previsioni, Palina palina, String lastUpdate) {

        // A null list writes nothing; the palina must not be null, since it is read for every row.
        if (previsioni == null) {
            return;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		ContentValues vals = new ContentValues();
        previsioni.size();

        db.beginTransaction();
        for (Iterator it = previsioni.iterator(); it.hasNext(); ) {
		    Previsione previsione = (Previsione) it.next();

            // One ContentValues is reused for the whole loop; the clear after each insert keeps
            // values from leaking into the next row.
            vals.put("codice", palina.getCodice());
            vals.put("azienda", palina.getAzienda());
            vals.put("time", previsione.getTime());
            vals.put("linea", previsione.getLinea());
            vals.put("time_min", previsione.getTimeMin());
            vals.put("occupazione", previsione.getOccupazione());
            // The same lastUpdate stamp goes on every row of this batch; isPrevisioneAggiornata
            // later compares against it.
            vals.put("last_update", lastUpdate);

            synchronized ("dbLock") {
                // insert appends without replacing, so saving twice for a stop keeps both batches
                // unless deletePrevisioni ran in between.
                db.insert("previsione", null, vals);
                vals.clear();
            }
		}
		db.setTransactionSuccessful();
		db.endTransaction();
    }

    public static void saveTransiti(FragmentActivity context, List linee, Palina palina, String lastUpdate) {
        // Writes one transit row per line for this stop, all stamped with lastUpdate; linee must
        // not be null, as it is iterated directly, and rows are appended with insert.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues vals = new ContentValues();
        linee.size();

        db.beginTransaction();
        for (Iterator it = linee.iterator(); it.hasNext(); ) {
            Linea linea = (Linea) it.next();

            vals.put("codice_palina", palina.getCodice());
            vals.put("azienda_palina", palina.getAzienda());
            vals.put("nome_linea", linea.getNome());
            vals.put("azienda_linea", linea.getAzienda());
            vals.put("last_update", lastUpdate);

            synchronized ("dbLock") {
                db.insert("transiti", null, vals);
                vals.clear();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static int countLinee(SearchActivity activity, int appClass) {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity).getWritableDatabase();
        Cursor dbc = null;
        // Counts active lines of one classe; the ordering passed to the query has no effect on the
        // count.
        String where = "stato = 1 AND classe = " + appClass;

        db.beginTransaction();
        dbc = db.query("linee_anm", null, where, null, null, null, "nomeLinea");
        db.setTransactionSuccessful();
        db.endTransaction();
        int count = dbc.getCount();
        dbc.close();
        return count;
    }

    public static boolean isLineaValida(Context context, Linea linea) {
        // The checks short-circuit, so findLinea only runs for a non-null line with a non-empty
        // name.
        return linea != null && !TextUtils.isEmpty(linea.getNome()) && findLinea(context, linea) != null;
    }

    public static boolean hasPercorso(Linea linea) {
        return getPercorso(null, linea).size() > 0;
    }

    /**
     * Determina se una palina è preferita o no
     * @param context
     * @param id
     * @return true se la palina è tra i preferiti
     */
    public static boolean isPreferita(Context context, String id) {

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor dbc = null;
        boolean isPreferita = false;

        db.beginTransaction();
        // The id is bound as a parameter, so ids are compared as stored strings.
        dbc = db.query("paline_preferite", preferiteColumns, "id_palina = ?", new String[] {id}, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();

        while (dbc.moveToNext()) {
            // The loop body runs at most once; the result is true only when exactly one row
            // matches, so zero rows, or more than one, give false.
            isPreferita = (dbc.getCount() == 1) ? true : false;
            break;
		}
		dbc.close();

        return isPreferita;
    }

    public static boolean isPrevisioneAggiornata(Context context, Palina palina, String lastUpdate) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor dbc = null;
        // True when at least one prediction row for this stop carries exactly the given lastUpdate
        // string, i.e. a batch with that stamp was saved by savePrevisioni.
        String where = "codice = ? AND azienda = " + palina.getAzienda() + "  AND last_update = ?";

        db.beginTransaction();
        dbc = db.query("previsione", previsioneColumns, where, new String[] {String.valueOf(palina.getCodice()), String.valueOf(lastUpdate)}, null, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();

        if (dbc.getCount() <= 0) {
            dbc.close();
            return false;
        }
        dbc.close();
        return true;
    }

    public static ArrayList searchLineeByName(FragmentActivity activity, String name) {
        ArrayList lineeAbilitate = new ArrayList();
        // Searches only the favourite lines kept in preferences, not the whole line table; a null
        // activity gives an empty list.
        if (activity == null) {
            return lineeAbilitate;
        }
        // Only the query is upper-cased; startsWith and contains compare case-sensitively against
        // the stored values.
        name = name.toUpperCase();
        ArrayList<Linea> preferite = AppUtils.getPrefList(activity, activity.getString(R.string.pref_linee_preferite));
        // First pass adds lines whose name starts with the query, so these come first in the
        // result.
        for (Linea item: preferite) {
            Linea current = findLinea(activity, item);
            if (current != null && current.getNome().startsWith(name)) {
                lineeAbilitate.add(current);
            }
        }
        // Second pass adds lines whose name contains the query or whose partenza or arrivo starts
        // with it, skipping lines already added (List.contains uses Linea.equals). Example: query
        // "1" with favourites "C1" and "10" gives ["10", "C1"].
        for (Linea item: preferite) {
            Linea current = findLinea(activity, item);
            if (current != null
                    && (current.getNome().contains(name) || current.getPartenza().startsWith(name) || current.getArrivo().startsWith(name)) ) {
                if (!lineeAbilitate.contains(current)) {
                    lineeAbilitate.add(current);
                }
            }
        }
	    return lineeAbilitate;
    }

    public static ArrayList getLinee(FragmentActivity activity) {
        ArrayList lineeAbilitate = new ArrayList();
        if (activity == null) {
            return lineeAbilitate;
        }
        // Returns the favourite lines that still resolve to active rows, in their stored order;
        // stale entries are skipped, but the stored list is left unchanged.
        ArrayList<Linea> preferite = AppUtils.getPrefList(activity, activity.getString(R.string.pref_linee_preferite));
        for (Linea item: preferite) {
            Linea current = findLinea(activity, item);
            if (current != null) {
                lineeAbilitate.add(current);
            }
        }
        return lineeAbilitate;
    }

}
