package dkh.custom;

/**
 * One slice of a PieChartView: Count out of the chart's whole, drawn in Color (an ARGB int).
 */
public class PieItem {

    public int Count;
    public int Color;
    public String Type;
}
