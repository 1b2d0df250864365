/*
 * Sorts sync entries so that names ending in .dat (any case) or lacking ".CINFO" come first, each
 * group in descending name order: "a.CINFO", "b.dat" and "x.txt" sort as x.txt, b.dat, a.CINFO.
 */
package dkh.control;

import java.util.Comparator;

class SyncComparator implements Comparator<SyncHelper>{

    @Override
    public int compare(SyncHelper lhs, SyncHelper rhs) {
        int lWeight = lhs.filename.toLowerCase().endsWith(".dat") || !lhs.filename.contains(".CINFO") ? 0 : 1;
        int rWeight = rhs.filename.toLowerCase().endsWith(".dat") || !rhs.filename.contains(".CINFO") ? 0 : 1;
        return rWeight == lWeight ? rhs.filename.compareTo(lhs.filename) : lWeight - rWeight;
    }
}
