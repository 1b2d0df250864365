package dkh.classes.nir;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the header configuration: impurities, risk points and profiles.
 *
 */
public class NIRHeader {

    /**
     * Searched by id in NIRHygieneProfile; addRiskRow appends unknown risk points to
     * NIRRiskPoints.
     */
    public List<NIRImpurity> NIRImpurities = new ArrayList<NIRImpurity>();
    public List<NIRRiskPoint> NIRRiskPoints = new ArrayList<NIRRiskPoint>();
    public List<NIRHygieneProfile> NIRProfiles = new ArrayList<NIRHygieneProfile>();


}
