/*
 * Stores a room's hygienic inspection values as strings, one per item matching the integer fields
 * of HygienicRoomType, together with inspected and rejected flags.
 */
package dkh.classes;

import java.util.List;

public class RoomDataHygienic {

    public int ID;
    public boolean Inspected, Rejected;
    public String Hygienic_PatientLight;
    public String Hygienic_Bedside;
    public String Hygienic_Grip;
    public String Hygienic_Screen;
    public String Hygienic_Stands;
    public String Hygienic_Table;
    public String Hygienic_OtherSanitary;
    public String Hygienic_SinkAndFaucet;
    public String Hygienic_TechInst;
    public String Hygienic_OtherTechInst;
    public List<String> orderList;

    public RoomDataHygienic() {

    }
}
