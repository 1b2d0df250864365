/*
 * Serves NIR hygiene profiles from an NIRHeader and the per-room inspection record from LevelData,
 * for one level and one inspection id. Profiles are matched by id with double quotes stripped. The
 * room record is cached at construction and replaced only by getRoomDataNIR(true).
 * calculateRejection refreshes it, picks the profile id for the inspected input order, compares
 * the stored values with that profile's reject limits, and writes the verdict back. isRejected and
 * isInspected read the database on every call instead of the cache.
 */
package dkh.repositories;

import dkh.classes.nir.NIRHeader;
import dkh.classes.nir.NIRHygieneProfile;
import dkh.classes.nir.NIRHygieneProfileBean;
import dkh.classes.nir.NIRImpurity;
import dkh.classes.nir.NIRInputOrder;
import dkh.classes.nir.NIRRow;
import dkh.classes.nir.RoomDataNIR;
import dkh.database.LevelData;

import java.util.ArrayList;
import java.util.List;

public class NIRRepository implements NIRRepositoryInterface {

    private NIRHeader _nirHeader;
    private LevelData _db;
    private int _levelId;
    private String _inspectionUniqueID;

    /**
     * Cached room record. getNirHygieneProfiles reads it, so after database writes it is stale
     * until getRoomDataNIR(true) is called.
     */
    private RoomDataNIR _roomDataNIR;

    public NIRRepository(NIRHeader nirHeader, LevelData db, int levelId, String inspectionUniqueID) {
        _nirHeader = nirHeader;
        _db = db;
        _levelId = levelId;
        _inspectionUniqueID = inspectionUniqueID;
        _roomDataNIR = db.getRoomDataNIR(_levelId, _inspectionUniqueID);
    }

    @Override
    public List<NIRRow> getNirRows(String id) {
        NIRHygieneProfile profile = getNIRProfileById(id);
        // Precondition: id must match a profile, because a null profile here throws
        // NullPointerException.
        return profile.getNirRows();
    }

    @Override
    public NIRHygieneProfile getNIRProfileById(String id) {
        if(id == null) return null;

        for(var profile : _nirHeader.NIRProfiles) {
            // Strips every double quote from both ids before an exact, case-sensitive compare, so
            // "P1" in quotes matches P1; the first match wins.
            if(profile.getId().replaceAll("\"","").equals(id.replaceAll("\"","")))
                return profile;
        }
        return null;
    }

    @Override
    public boolean isRejected() {
        return _db.getRoomDataNIR(_levelId, _inspectionUniqueID).isRejected();
    }

    @Override
    public boolean isInspected() {
        return _db.getRoomDataNIR(_levelId, _inspectionUniqueID).isInspected();
    }

    @Override
    public boolean calculateRejection() {
        //Load rejection values from DB
        RoomDataNIR roomDataNIRTemp = getRoomDataNIR(true);

        String nirId;
        switch(roomDataNIRTemp.getInspectedProfileEnum()) {
            case None:
                // With no inspected profile the room counts as not rejected, and the stored flag
                // is left unchanged.
                return false;
            case Primary:
                nirId = roomDataNIRTemp.getNirPrimary();
                break;
            case Secondary:
                nirId = roomDataNIRTemp.getNirSecondary();
                break;
            case Tertiary:
                nirId = roomDataNIRTemp.getNirTertiary();
                break;
            default:
                nirId = null;
                break;
        }
        var values = getNIRRowValues(_levelId, roomDataNIRTemp.getInspectedProfileEnum());
        List<NIRRow> profile = getNirRows(nirId);

        boolean rejected = compareRejectionValues(values, profile);

        // The cache was loaded before this write, so it still holds the previous flag; isRejected
        // reads the database and sees the new one.
        _db.updateRoomDataNIR_rejected(_levelId, _inspectionUniqueID, rejected);

        return rejected;
    }

    /**
     * Row i of values is checked against row i of the profile across five columns. A negative
     * limit disables a column, and any value above a non-negative limit rejects. Example: with a
     * limit of 3, a value of 3 passes and a value of 4 rejects. The profile needs at least as many
     * rows as values.
     */
    private boolean compareRejectionValues(List<int[]> values, List<NIRRow> profile) {
        for(int i = 0; i < values.size(); i++) {
            int[] row = values.get(i);
            NIRRow sampleRow = profile.get(i);

            for(int j = 0; j < 5; j++) {
                if(sampleRow.getRejectValue(j) >= 0 && row[j] > sampleRow.getRejectValue(j))
                    return true;
            }
        }

        return false;
    }

    @Override
    public List<NIRHygieneProfileBean> getNirHygieneProfiles(int levelId) {

        List<NIRHygieneProfileBean> items = new ArrayList<>();

        // The list keeps the order Primary, Secondary, Tertiary and leaves out ids that are null
        // or match no profile.
        NIRHygieneProfile primary = getNIRProfileById(_roomDataNIR.getNirPrimary());
        NIRHygieneProfile secondary = getNIRProfileById(_roomDataNIR.getNirSecondary());
        NIRHygieneProfile tertiary = getNIRProfileById(_roomDataNIR.getNirTertiary());

        if(primary != null) {
            items.add(new NIRHygieneProfileBean(primary, NIRInputOrder.Primary));
        }
        if(secondary != null) {
            items.add(new NIRHygieneProfileBean(secondary, NIRInputOrder.Secondary));
        }
        if(tertiary != null) {
            items.add(new NIRHygieneProfileBean(tertiary, NIRInputOrder.Tertiary));
        }

        return items;
    }

    @Override
    public List<NIRImpurity> getNirImpurities(String id) {
        return getNIRProfileById(id).getColumns();
    }

    @Override
    public List<int[]> getNIRRowValues(int levelId, NIRInputOrder inspectedProfile) {
        return _db.getNirValues(levelId, _inspectionUniqueID, inspectedProfile);
    }

    @Override
    public void setValue(int row, int col, int value, NIRInputOrder order) {
        // Writes under the repository's own level id and inspection id.
        _db.updateNIRValue(row, col, value, order, _levelId, _inspectionUniqueID);
    }

    @Override
    public void setInspectedProfile(int level, NIRInputOrder inspectedProfile) {
        _db.updateRoomDataNIR_inspectedProfile(level, _inspectionUniqueID, inspectedProfile);
    }

    @Override
    public RoomDataNIR getRoomDataNIR(boolean refresh) {
        if(refresh)
            _roomDataNIR = _db.getRoomDataNIR(_levelId, _inspectionUniqueID);
        return _roomDataNIR;
    }

    @Override
    public void setInspected(int levelId, boolean value) {
        _db.updateRoomDataNIR_inspected(levelId, _inspectionUniqueID, value);
    }
}
