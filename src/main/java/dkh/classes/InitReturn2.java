/*
 * Bundles one customer, one scheme and one inspection into a single return value.
 */
package dkh.classes;

public class InitReturn2 {
    public Kunde Kunde;
    public Skema Skema;
    public Inspektion Inspektion;
}
