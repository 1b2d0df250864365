package dkh.custom;

import dkh.classes.Level;

/**
 * Thrown while an inspection file is loaded when room data follows a level that is not a room
 * (LevelType 14). Carries the level and the inspection so the file can be named and dropped.
 */
public class NonRoomLevelException extends Exception {

	private final Level nonRoomLevel;
	private final String inspectionUniqueID;

	public NonRoomLevelException(Level nonRoomLevel, String inspectionUniqueID) {
		super("Level " + nonRoomLevel.ID + " (" + nonRoomLevel.Name + ", type " + nonRoomLevel.LevelType
				+ ") in " + inspectionUniqueID + " is not a room");
		this.nonRoomLevel = nonRoomLevel;
		this.inspectionUniqueID = inspectionUniqueID;
	}

	public Level getNonRoomLevel() {
		return nonRoomLevel;
	}

	public String getInspectionUniqueID() {
		return inspectionUniqueID;
	}
}
