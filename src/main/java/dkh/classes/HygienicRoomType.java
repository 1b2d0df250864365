/*
 * Holds an integer value for each hygienic item of a room type, a HumanBio flag and a hygienic
 * level, on top of the shared Models fields.
 */
package dkh.classes;

public class HygienicRoomType extends Models {
    public int PatientLight;
    public int Bedside;
    public int Grip;
    public int Screen;
    public int Stands;
    public int Table;
    public int OtherSanitary;
    public int SinkAndFaucet;
    public int TechInst;
    public int OtherTechInst;
    public boolean HumanBio;
    public int HygienicLevel;
}
