/*
 * Stands in for NIRRepositoryInterface with fixed placeholder data. getNirRows returns eight rows
 * for any id and getNirHygieneProfiles returns an empty list; the other methods return null or
 * false, or do nothing.
 */
package dkh.repositories;

import dkh.classes.nir.NIRHygieneProfile;
import dkh.classes.nir.NIRHygieneProfileBean;
import dkh.classes.nir.NIRImpurity;
import dkh.classes.nir.NIRInputOrder;
import dkh.classes.nir.NIRRow;
import dkh.classes.nir.RoomDataNIR;

import java.util.ArrayList;
import java.util.List;

public class FakeNIRRepository implements NIRRepositoryInterface {

    @Override
    public List<NIRRow> getNirRows(String id) {
        int columns = 0;
        // A switch on a String throws NullPointerException for a null id; any id other than the
        // two listed gets 3 columns.
        switch(id) {
            case "Profile A":
                columns = 4;
                break;
            case "Profile B":
                columns = 5;
                break;
            default:
                columns = 3;
                break;
        }

        final int finalCols = columns;
        // Double-brace initialization builds a new anonymous ArrayList subclass on each call, so
        // each caller gets its own mutable list of eight rows.
        return new ArrayList<>() {{
            add(createFakeRow("Bedside", finalCols));
            add(createFakeRow("Flipside", finalCols));
            add(createFakeRow("Highside", finalCols));
            add(createFakeRow("Northside", finalCols));
            add(createFakeRow("Seaside", finalCols));
            add(createFakeRow("Fireside", finalCols));
            add(createFakeRow("Westside", finalCols));
            add(createFakeRow("Hightide", finalCols));
        }};
    }

    @Override
    public NIRHygieneProfile getNIRProfileById(String id) {
        // Callers get null for every id, including the ids that getNirRows accepts.
        return null;
    }

    @Override
    public boolean calculateRejection() {
        return false;
    }

    @Override
    public boolean isInspected() {
        return false;
    }

    @Override
    public boolean isRejected() {
        return false;
    }

    @Override
    public void setInspectedProfile(int levelId, NIRInputOrder inputOrder) {

    }

    @Override
    public List<int[]> getNIRRowValues(int levelId, NIRInputOrder inputOrder) {
        return null;
    }

    @Override
    public List<NIRHygieneProfileBean> getNirHygieneProfiles(int levelId) {
        // Returns a new, empty, mutable list on each call, so callers that iterate it do nothing.
        return new ArrayList<>() {{
        }};
    }

    @Override
    public RoomDataNIR getRoomDataNIR(boolean refresh) {
        return null;
    }

    /**
     * Neither this method nor setInspected stores anything, so later reads still return false or
     * null.
     */
    @Override
    public void setValue(int row, int col, int value, NIRInputOrder order) {

    }

    @Override
    public void setInspected(int levelId, boolean value) {}

    @Override
    public List<NIRImpurity> getNirImpurities(String id) {
        return null;
    }

    private NIRRow createFakeRow(String name, int columns) {
        return new NIRRow(null, null);
    }

}
