/*
 * Pairs a hygiene profile with an input order in two public fields that the constructor sets.
 */
package dkh.classes.nir;

public class NIRHygieneProfileBean {

    public NIRHygieneProfile NIRHygieneProfile;
    public NIRInputOrder InputOrder;
    
    public NIRHygieneProfileBean(NIRHygieneProfile nirHygieneProfile, NIRInputOrder nirInputOrder) {
        NIRHygieneProfile = nirHygieneProfile;
        InputOrder = nirInputOrder;
    }
}
