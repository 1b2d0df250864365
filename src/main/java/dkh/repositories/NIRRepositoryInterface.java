/*
 * Operations a NIR data source provides: looking up hygiene profiles with their rows and impurity
 * columns, reading and writing entered values per input order, tracking the inspected profile and
 * the inspected flag, and computing and reading the rejection result.
 */
package dkh.repositories;

import dkh.classes.nir.NIRHygieneProfile;
import dkh.classes.nir.NIRHygieneProfileBean;
import dkh.classes.nir.NIRImpurity;
import dkh.classes.nir.NIRInputOrder;
import dkh.classes.nir.NIRRow;
import dkh.classes.nir.RoomDataNIR;

import java.util.List;

public interface NIRRepositoryInterface {
    List<NIRRow> getNirRows(String id);

    NIRHygieneProfile getNIRProfileById(String id);

    boolean calculateRejection();

    List<int[]> getNIRRowValues(int levelId, NIRInputOrder inspectedProfile);

    List<NIRHygieneProfileBean> getNirHygieneProfiles(int levelId);

    void setValue(int row, int col, int value, NIRInputOrder order);

    void setInspectedProfile(int levelId, NIRInputOrder inspectedProfile);

    RoomDataNIR getRoomDataNIR(boolean refresh);

    void setInspected(int levelId, boolean value);

    List<NIRImpurity> getNirImpurities(String id);

    boolean isRejected();
    boolean isInspected();

}
