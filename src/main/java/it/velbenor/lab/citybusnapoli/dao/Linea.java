/*
 * Models one transit line identified by its company code and name, with integer codes for type,
 * class and company. compareTo sorts by company and then by a natural order of names, equals and
 * hashCode agree on those same two fields, and getId caches the pair as a "$"-joined key. Company
 * codes are 1-based indexes into lists held by GiraApplication, read by the company name, label
 * and icon getters.
 */
package it.velbenor.lab.citybusnapoli.dao;

import com.google.gson.Gson;

import it.lumilab.utils.StringUtils;
import it.velbenor.lab.citybusnapoli.GiraApplication;

public class Linea implements Comparable<Linea>
{
	public static String DELIMITATORE = "$";

	public static final int TIPO_STANDARD = 1;

	public static final int TIPO_NOTTURNO = 2;

	public static final int TIPO_NCC = 3;

	public static final int CLASSE_BUS = 1;

	public static final int CLASSE_METRO = 2;

	public static final int CLASSE_TRENO = 3;

	public static final int CLASSE_TAXI = 4;

	public static final int CLASSE_NAVE = 5;

	public static final int AZIENDA_ANM = 1;

	public static final int AZIENDA_EAV = 2;

	public static final int AZIENDA_TRENITALIA = 3;

	public static final int AZIENDA_SITASUD = 4;

	public static final int AZIENDA_ALICOST = 5;

	public static final int AZIENDA_COMUNE_NAPOLI = 6;

	public static final int AZIENDA_CTP = 7;

	public static String getAziendaNameAt(int index)
	{
		// index is 1-based, so AZIENDA_ANM (1) reads element 0.
		return (String) GiraApplication.aziendaNomi.get(index - 1);
	}

	private String nome;

	private int tipo;

	private int classe;

	private int azienda;

	private int stato;

	private String partenza;

	private String arrivo;

	private String tratta;

	private String polilinea_as;

	private String polilinea_di;

	private String last_update;

	private Integer aziendaIndex;

	private String id;

	/**
	 * 1 when the line's vehicles are tracked live.
	 */
	private int realtime;

	/**
	 * The short constructor leaves tipo, classe, stato and realtime at 0 and the other text fields
	 * null.
	 */
	public Linea(int aziendaLinea, String nome) {
		this.nome = nome;
		azienda = aziendaLinea;
	}

	public Linea(String nome, String partenzaLinea, String arrivoLinea, String trattaLinea, String polilineaAs, String polilineaDi,
			String lastUpdate, int aziendaLinea, int classeLinea, int tipoLinea, int statoLinea) {
		this.nome = nome;
		tipo = tipoLinea;
		classe = classeLinea;
		azienda = aziendaLinea;
		stato = statoLinea;
		partenza = partenzaLinea;
		arrivo = arrivoLinea;
		tratta = trattaLinea;
		polilinea_as = polilineaAs;
		polilinea_di = polilineaDi;
		last_update = lastUpdate;
	}

	// Orders by azienda, then by nome with digit runs compared by numeric value
	public final int compareTo(Linea other)
	{
		// A null other sorts before this line; with equal companies, a null name on either side
		// makes the two compare as equal.
		if (other == null) {
			return 1;
		}
		if (azienda < other.azienda)
			return -1;
		if (azienda > other.azienda)
			return 1;
		if ((nome == null) || (other.nome == null))
		{
			return 0;
		}

		String lhsStr = nome;
		String rhsStr = other.nome;
		int lhsIdx = 0;
		int rhsIdx = 0;

		int lhsLen = lhsStr.length();
		int rhsLen = rhsStr.length();

		// Each pass takes the next token from both names and advances each index by its token
		// length; the loop stops as soon as either name runs out.
		while ((lhsIdx < lhsLen) && (rhsIdx < rhsLen))
		{
			String lhsSubStr = StringUtils.nextToken(lhsLen, lhsIdx, lhsStr);
			lhsIdx += lhsSubStr.length();

			String rhsSubStr = StringUtils.nextToken(rhsLen, rhsIdx, rhsStr);
			rhsIdx += rhsSubStr.length();

			int result;
			if ((StringUtils.isNumericChar(lhsSubStr.charAt(0)))
					&& (StringUtils.isNumericChar(rhsSubStr.charAt(0))))
			{
				int lhsSubStrLen = lhsSubStr.length();
				int rhsSubStrLen = rhsSubStr.length();

				result = lhsSubStrLen - rhsSubStrLen;
				if (result == 0)
				{
					for (int i = 0; i < lhsSubStrLen; i++)
					{
						result = lhsSubStr.charAt(i) - rhsSubStr.charAt(i);
						if (result == 0)
							continue;
						break;
					}

				}

			}
			else
			{
				// Any other pair compares by String.compareTo, which is case-sensitive by
				// character code.
				result = lhsSubStr.compareTo(rhsSubStr);
			}

			if (result != 0)
			{
				return result;
			}
		}
		// When every compared token matched, the shorter name sorts first.
		return lhsLen - rhsLen;
	}

	public final String getArrivo() {
		return arrivo;
	}

	public final int getAzienda() {
		return azienda;
	}

	public final String getAziendaLabel() {
		return (String) GiraApplication.aziendaLabels.get(azienda - 1);
	}

	public final int getAziendaIconResId() {
		// -1 is the fallback passed for an index with no resource.
		return GiraApplication.aziendaIcons.getResourceId(azienda - 1, -1);
	}

	public final boolean equals(Object obj)
	{
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Linea)) {
			return false;
		}
		Linea that = (Linea) obj;
		return (azienda == that.azienda) && (nome.equals(that.nome));
	}

	public final String getAziendaNome()
	{
		return (String) GiraApplication.aziendaNomi.get(azienda - 1);
	}

	public final int hashCode()
	{
		// Mixes nome and then azienda, the same two fields equals compares, so equal lines hash
		// alike.
		int hash = 31 * 17 + nome.hashCode();
		hash = 31 * hash + azienda;
		return hash;
	}

	public final int getClasse()
	{
		return classe;
	}

	public final String getId()
	{
		if (id != null) {
			return id;
		}
		 // Built once and cached: azienda 1 with nome "R2" gives "1$R2", and later changes to
		 // DELIMITATORE do not alter an id already built.
		 id = (azienda + DELIMITATORE + nome);
		return id;
	}

	public final String getLastUpdate() {
		return last_update;
	}

	public final String getNome() {
		return nome;
	}

	public final String getPartenza() {
		return partenza;
	}

	public final String getPolilineaAs() {
		return polilinea_as;
	}

	public final String getPolilineaDi() {
		return polilinea_di;
	}

	public final int getStato() {
		return stato;
	}

	public final int getTipo() {
		return tipo;
	}

	public final int getRealtime() {
		return realtime;
	}

	public final void setRealtime(int realtime) {
		this.realtime = realtime;
	}

	public final String getTratta() {
		return tratta;
	}

	public final String toString()
	{
		// Serializes under the Java field names, such as polilinea_as and last_update, since no
		// SerializedName is declared.
		return new Gson().toJson(this);
	}
}
