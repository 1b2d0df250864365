/*
 * Models one node of a building tree with its identifiers, room type, area, hygienic level and
 * control status, plus its room data and reject data records.
 */
package dkh.classes;

import java.util.List;

public class Level {

    public int ID;

    public int OwnerID;

    public int InspectionID;
    public int CustomerID;
    public String Name;
    public String areaString;
    public String HygienicRoomTypeName;
    public int HygienicRoomTypeID;
    public double Area;
    public String DoorNumber;
    public int HygienicLevel;
    public int ControlStatus;
    public boolean AwaitingResult;

    public int UID;

    public int LevelType;

    public int SampleRound;

    public int placement;
    public String UserID;

    public List<String> orderList;

    public boolean IsExtraLevel;

    public boolean isInspected;
    public boolean partiallyInspected;

    public RoomData RoomData;
    public RoomDataHygienic RoomDataHygienic;
    public RoomDataAdditionalRequirements RoomDataAdditionalRequirements;
    public RoomDataProperties RoomDataProperties;
    public RoomRejectData RoomRejectData;
    public RoomRejectDataHygienic RoomRejectDataHygienic;

    /**
     * Points to another Level of the same type, so a level can carry one linked extra level; it is
     * null until assigned.
     */
    public Level ExtraLevel;

    public Level() {

    }
}
