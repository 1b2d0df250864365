/*
 * Public data holder with the same ID and order-list shape as RoomRejectData, but with eleven int
 * fields in place of four strings; each int reads zero until it is set.
 */
package dkh.classes;

import java.util.List;

public class RoomRejectDataHygienic {
    public int ID;
    public int Hygienic_PatientLight;
    public int Hygienic_Screen;
    public int Hygienic_Bedside;
    public int Hygienic_Table;
    public int Hygienic_Grip;
    public int Hygienic_Stands;
    public int Hygienic_HumanBio;
    public int Hygienic_TechInst;
    public int Hygienic_OtherTechInst;
    public int Hygienic_OtherSanitary;
    public int Hygienic_SinkAndFaucet;

    public List<String> orderList;
}
