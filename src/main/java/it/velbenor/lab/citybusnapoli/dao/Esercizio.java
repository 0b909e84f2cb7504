/*
 * Holds eight public text fields named by short codes, with public static tag names set once in
 * the static initializer; ROOT_TAG and STATISTICHE_TAG carry the same value.
 */
package it.velbenor.lab.citybusnapoli.dao;

public class Esercizio {

	public static String ROOT_TAG;
	public static String STATISTICHE_TAG;
	public static String G_TAG;
	public static String L_TAG;
	public static String MM_TAG;
	public static String MP_TAG;
	public static String P_TAG;
	public static String S_TAG;
	public static String SAE_TAG;
	public static String ALTRO_TAG;
	/**
	 * There is no constructor or accessor, so callers read and write these fields directly.
	 */
	public String altro;
	public String sae;
	public String g;
	public String l;
	public String mm;
	public String mp;
	public String p;
	public String s;

	static  {
		ROOT_TAG = "Statistiche";
		STATISTICHE_TAG = "Statistiche";
		G_TAG = "G";
		L_TAG = "L";
		MM_TAG = "MM";
		MP_TAG = "MP";
		P_TAG = "P";
		S_TAG = "S";
		SAE_TAG = "SAE";
		ALTRO_TAG = "ALTRO";
	}
}
