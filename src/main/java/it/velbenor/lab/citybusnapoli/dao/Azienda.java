/*
 * Turns a list of Linea objects into one parent row of an expandable list, taking its company and
 * class codes from the first line. Whether the row starts expanded comes from a boolean
 * preference.
 */
package it.velbenor.lab.citybusnapoli.dao;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import it.velbenor.lab.citybusnapoli.R;
import app.util2.AppUtils;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class Azienda implements ParentListItem {

	private final String tag = "Azienda";

	private int azienda;
	private int classe;
	private List linee;
	private Context context;

	/**
	 * The list must be non-empty and its first element a Linea, else get(0) or the cast throws;
	 * later elements are not checked here.
	 */
	public Azienda(FragmentActivity fragmentActivity, ArrayList linee) {
		this.linee = linee;
		this.azienda = ((Linea) linee.get(0)).getAzienda();
		this.classe = ((Linea) linee.get(0)).getClasse();
		this.context = fragmentActivity;
	}

	public final int getAzienda() {
		return this.azienda;
	}

	public final List getLinee() {
		return this.linee;
	}

	public final int getClasse() {
		return this.classe;
	}

	/**
	 * The company's lines are its child rows in the expandable list.
	 */
	@Override
	public final List getChildItemList() {
		return this.linee;
	}

	/**
	 * A company starts expanded when its saved expanded state (isAziendaEnabled) says so.
	 */
	@Override
	public final boolean isInitiallyExpanded() {
		return isAziendaEnabled();
	}

	public final boolean isAziendaEnabled() {
		// The key is the PREF_FILTRO_AZIENDA string followed by classe then azienda, so classe 1
		// and azienda 2 append "12"; a missing key reads as true.
		return AppUtils.getPrefBoolean(this.context,
				this.context.getString(R.string.PREF_FILTRO_AZIENDA) + this.classe + this.azienda, true);
	}
}
