package it.velbenor.lab.citybusnapoli.dao;

import A2.b_2;

/**
 * One element of Ticket.transitions, bound by the keys date and transitcode.
 */
public class Transition {

	@b_2("date")
	private String date;

	@b_2("transitcode")
	private String transitcode;

}
