package dkh.classes.nir;

/**
 * Represents the data of a room row.
 *
 */
public class NIRDataRow {
}
