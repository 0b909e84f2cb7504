/*
 * Holds one prediction record of two time strings, a line and an optional occupancy, set once in
 * the constructor and only read afterwards. No setter exists, so an instance never changes after
 * construction.
 */
package it.velbenor.lab.citybusnapoli.dao;

public class Previsione {
	private String time;
	private String linea;
	private String timeMin;
	private Integer occupazione;


	/**
	 * occupazionePrevisione is stored as occupazione and may be null.
	 */
	public Previsione(String tempo, String lineaPrevisione, String timeMin, Integer occupazionePrevisione) {
		time = tempo;
		linea = lineaPrevisione;
		this.timeMin = timeMin;
		occupazione = occupazionePrevisione;
	}

	public final String getLinea() {
		return linea;
	}

	public final Integer getOccupazione() {
		return occupazione;
	}

	public final String getTime() {
		return time;
	}

	public final String getTimeMin() {
		return timeMin;
	}

}
