/*
 * Sorts companies by ascending code, whatever mode is passed to the constructor.
 */
package app.repo;

import it.velbenor.lab.citybusnapoli.dao.Azienda;

import java.util.Comparator;

/**
 * Orders the company groups of a line search by company code. Both callers' modes (0 in the line
 * list, 1 in TransitDao.searchLinee) sort the same way.
 */
public class AziendaComparator implements Comparator<Azienda> {
    public AziendaComparator(int mode) {
    }

    @Override
    public int compare(Azienda first, Azienda second) {
        // Integer.compare avoids subtraction overflow. Example: codes 2 and 5 give a negative
        // result, so 2 sorts first.
        return Integer.compare(first.getAzienda(), second.getAzienda());
    }
}
