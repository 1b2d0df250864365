/*
 * Holds spot and dust levels for floor, wall, loft and equipment plus an AQL value, beside the
 * Models fields.
 */
package dkh.classes;

public class QualityProfile extends Models {
    public int FloorSpotLevel;
    public int FloorDustLevel;
    public int WallSpotLevel;
    public int WallDustLevel;
    public double AQL;
    public int LoftSpotLevel;
    public int LoftDustLevel;
    public int EquipmentSpotLevel;
    public int EquipmentDustLevel;
}
