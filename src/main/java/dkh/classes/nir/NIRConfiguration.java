/*
 * Holds the list of NIR hygiene profiles behind a plain getter and setter; the list stays null
 * until it is set.
 */
package dkh.classes.nir;

import java.util.List;

/**
 * Contains the NIR configuration.
 */
public class NIRConfiguration {
    
    private List<NIRHygieneProfile> _nirHygieneProfiles;
    
    public List<NIRHygieneProfile> getNirHygieneProfiles() {
        return _nirHygieneProfiles;
    }
    public void setNirHygieneProfiles(List<NIRHygieneProfile> value) {
        _nirHygieneProfiles = value;
    }
}
