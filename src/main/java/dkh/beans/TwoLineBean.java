/*
 * Pair of display strings, set by the two-argument constructor or assigned directly.
 */
package dkh.beans;

public class TwoLineBean {
    public String Line1;
    public String Line2;

    public TwoLineBean() {
    }

    public TwoLineBean(String line1, String line2) {
        Line1 = line1;
        Line2 = line2;
    }
}
