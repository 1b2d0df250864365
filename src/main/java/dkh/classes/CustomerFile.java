/*
 * Per-customer project state tied to a file by Path, FileName and LastModified: basis set,
 * room-type list and map, level properties and draw lists keyed by int in SparseArrays, change
 * tracking, floor matrices, active floors and a unique-ID map. The no-argument constructor leaves
 * all of these null, so Initialize must run before use.
 */
package dkh.classes;

import android.graphics.Matrix;
import android.util.SparseArray;

import dkh.beans.LevelBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CustomerFile {

	public String Path;
	public String FileName;
	public long LastModified;
	public CustomerFileInfo FileInfo;
	public BasisSet BasisSet;
	public ArrayList<Models> HygienicRoomTypeList;
	public HashMap<String, HygienicRoomType> HygienicRoomTypeMap;
	public SparseArray<LevelProp> LevelPropList;
	public List<Integer> ChangedIDs;
	public List<LevelProp> ChangedLevelProps;
	public SparseArray<List<LevelProp>> DrawList;
	public SparseArray<Matrix> FloorMatrixList;
	public List<String> CleaningCodes;
	public Customer Customer;
	public HashMap<String, LevelBean> UniqueIDMap;
	public List<Integer> ActiveFloors;
	public SparseArray<Long> FloorIndex;
    /**
     * FloorMatrixList and floorMatrices are two separate SparseArray<Matrix> fields, each created
     * on its own; filling one does not fill the other.
     */
    public SparseArray<Matrix> floorMatrices;
	public long LevelsStart;
	/**
	 * Indicates whether the project uses coordinates for the drawing of the levels
	 * or not.
	 */
	public boolean UseCoordinates;
	/**
	 * List of Periods and Days of those for this project
	 */
	public PeriodProfile PeriodProfile;

	public CustomerFile() {}

	/**
	 * Leaves Customer, PeriodProfile, Path, FileName, LastModified, LevelsStart and UseCoordinates
	 * unset, and calling it again replaces every container with an empty one.
	 */
	public void Initialize() {
		FileInfo = new CustomerFileInfo();
		BasisSet = new BasisSet();
		BasisSet.Initialize();
		HygienicRoomTypeList = new ArrayList<Models>();
		HygienicRoomTypeMap = new HashMap<String, HygienicRoomType>();
		LevelPropList = new SparseArray<LevelProp>();
		ChangedIDs = new ArrayList<Integer>();
		DrawList = new SparseArray<List<LevelProp>>();
		FloorMatrixList = new SparseArray<Matrix>();
		CleaningCodes = new LinkedList<String>();
		ActiveFloors = new ArrayList<Integer>();
		FloorIndex = new SparseArray<Long>();
		floorMatrices = new SparseArray<Matrix>();
		ChangedLevelProps = new ArrayList<LevelProp>();
		UniqueIDMap = new HashMap<String, LevelBean>();
	}
}
