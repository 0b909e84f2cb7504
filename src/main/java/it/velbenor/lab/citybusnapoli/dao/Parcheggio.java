package it.velbenor.lab.citybusnapoli.dao;

import A2.b_2;

import com.google.gson.Gson;

/**
 * One parking record. Its fields are filled only through binding by the b_2 keys, because there is
 * no constructor or setter.
 */
public class Parcheggio {

	@b_2("abbonamenti")
	private String abbonamenti;
	@b_2("auto")
	private String auto;
	@b_2("colonnine")
	private String colonnine;
	@b_2("custodito")
	private String custodito;
	/**
	 * Boxed, so a missing coordinate stays null and callers must check before unboxing.
	 */
	@b_2("latitudine")
	private Double latitudine;
	@b_2("longitudine")
	private Double longitudine;
	@b_2("moto")
	private String moto;
	@b_2("nome")
	private String nome;
	@b_2("orario")
	private String orario;
	/**
	 * Kept as text, the same as the other counts.
	 */
	@b_2("posti")
	private String posti;
	@b_2("tariffa")
	private String tariffa;
	@b_2("ubicazione")
	private String ubicazione;

	public final String getAbbonamenti() {
		return this.abbonamenti;
	}

	public final String getAuto() {
		return this.auto;
	}

	public final String getColonnine() {
		return this.colonnine;
	}

	public final String getCustodito() {
		return this.custodito;
	}

	public final Double getLatitudine() {
		return this.latitudine;
	}

	public final Double getLongitudine() {
		return this.longitudine;
	}

	public final String getMoto() {
		return this.moto;
	}

	public final String getNome() {
		return this.nome;
	}

	public final String getOrario() {
		return this.orario;
	}

	public final String getTariffa() {
		return this.tariffa;
	}

	public final String getUbicazione() {
		return this.ubicazione;
	}

	/**
	 * Gson skips null fields by default.
	 */
	public final String toString() {
		return new Gson().toJson(this);
	}
}
