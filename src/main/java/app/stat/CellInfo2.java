/*
 * Mutable holder of cell network values, which client-data reports read field by field.
 */
package app.stat;

public class CellInfo2 {
    public int mnc;
    public int mcc;
    public int cellId;
    public int lac;
    public int signalStrength;
}
