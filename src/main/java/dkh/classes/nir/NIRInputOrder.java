/*
 * Lists the input order levels. getName returns a name that the static block sets equal to each
 * constant's identifier.
 */
package dkh.classes.nir;

public enum NIRInputOrder {

    None,
    Primary, Secondary, Tertiary;
    private String _name;

    static {
        None._name = "None";
        Primary._name = "Primary";
        Secondary._name = "Secondary";
        Tertiary._name = "Tertiary";
    }

    public String getName() {
        return _name;
    }
}
