/*
 * Holds one record of eleven private text fields, six readable through getters, plus public string
 * constants naming the element keys for those fields. Nothing in the class assigns an instance
 * field, so every getter returns null until outside code writes the fields.
 */
package it.velbenor.lab.citybusnapoli.dao;

public class Anomalia {
	
	public static String ROOT_TAG = "ArrayOfLinea";
	/**
	 * LLINEA_XMLTAG and LINEA_XMLTAG differ only in the case of their values, so lookups using
	 * them must match case exactly.
	 */
	public static String LLINEA_XMLTAG = "Linea";
	public static String LINEA_XMLTAG= "linea";
	public static String TIPO_EVENTO = "tipoEvento";
	public static String LOC_EVENTO = "locEvento";
	public static String DATE_FROM = "dateFrom";
	public static String DATE_TO = "dateTo";
	public static String TIME_FROM = "timeFrom";
	public static String TIME_TO = "timeTo";
	public static String STATO = "stato";
	
	private String linea;
	private String tipoEvento;
	private String locEvento;
	private String dateFrom;
	private String dateTo;
	private String timeFrom;
	private String timeTo;
	private String stato;
	private String dal;
	private String titolo;
	private String testo;
	
	public final String getDateFrom() {
		return this.dateFrom;
	}

	public final String getLocEvento() {
		return this.locEvento;
	}

	public final String getTipoEvento() {
		return this.tipoEvento;
	}

	public final String getDal() {
		return this.dal;
	}

	public final String getTitolo() {
		return this.titolo;
	}

	public final String getTesto() {
		return this.testo;
	}

}
