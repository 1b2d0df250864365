/*
 * Describes a plan for an inspection, with flags for inventory, wall, floor and ceiling, and plain
 * getters and setters over its public fields.
 */
package dkh.classes;

import java.util.List;

public class Plan {
    public int ID;
    public int OwnerID;
    public int InspectionID;
    public String UserID;
    public String Name;
    public boolean Inventory;
    public boolean Wall;
    public boolean Floor;
    public boolean Ceiling;
    public List<String> orderList;

    /**
     * Leaves every field at its default: ids 0, strings and the order list null, flags false.
     */
    public Plan() {

    }

    /**
     * Getters return the public fields directly, so setting a field by hand has the same effect as
     * calling its setter.
     */
    public int getID() {
        return ID;
    }

    public void setID(int pId) {
        this.ID = pId;
    }

    public int getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(int pOwnerId) {
        this.OwnerID = pOwnerId;
    }

    public int getInspectionID() {
        return InspectionID;
    }

    /**
     * Stores the given id as InspectionID.
     */
    public void setInspectionID(int pSchemeId) {
        this.InspectionID = pSchemeId;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String pUserId) {
        this.UserID = pUserId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String pPlanName) {
        this.Name = pPlanName;
    }

    public boolean isInventory() {
        return Inventory;
    }

    public void setInventory(boolean inventory) {
        Inventory = inventory;
    }

    public boolean isWall() {
        return Wall;
    }

    public void setWall(boolean wall) {
        Wall = wall;
    }

    public boolean isFloor() {
        return Floor;
    }

    public void setFloor(boolean floor) {
        Floor = floor;
    }

    public boolean isCeiling() {
        return Ceiling;
    }

    public void setCeiling(boolean ceiling) {
        Ceiling = ceiling;
    }

    /**
     * Returns the stored list itself, so changes made through it change the plan.
     */
    public List<String> getOrderList() {
        return orderList;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setOrderList(List<String> pOrderList) {
        this.orderList = pOrderList;
    }
}
