/*
 * Sorts LevelList nodes by their level's Name, case-sensitively; a null level or a null Name
 * throws NullPointerException.
 */
package dkh.classes;

import java.util.Comparator;

public class NameComparator implements Comparator<LevelList> {
    @Override
    public int compare(LevelList o1, LevelList o2) {
        return o1.level.Name.compareTo(o2.level.Name);
    }
}
