/*
 * Container for a basis set's models: lists of basis models, quality and service profiles and
 * floor types, ten department lists A to J, two string-keyed maps of model lists, and identity
 * fields. Every list and map starts null; Initialize has to run before any of them is used, as
 * CustomerFile.Initialize does right after creating a BasisSet.
 */
package dkh.classes;

import java.util.ArrayList;
import java.util.HashMap;

	public class BasisSet {
		
		public ArrayList<Models> BasisModels;
		public ArrayList<Models> QualityProfiles;
		public ArrayList<Models> ServiceProfiles;
		public ArrayList<Models> FloorTypes;
		public ArrayList<Department> DepartmentA;
		public ArrayList<Department> DepartmentB;
		public ArrayList<Department> DepartmentC;
		public ArrayList<Department> DepartmentD;
		public ArrayList<Department> DepartmentE;
		public ArrayList<Department> DepartmentF;
		public ArrayList<Department> DepartmentG;
		public ArrayList<Department> DepartmentH;
		public ArrayList<Department> DepartmentI;
		public ArrayList<Department> DepartmentJ;
		public HashMap<String, ArrayList<Models>> DepartmentMap;
		public HashMap<String, ArrayList<Models>> FreqProfileMap;
		public String UserID; 
		public String Name;
		public int ID; 
		public String Comment;
		
		/**
		 * Replaces every list and map with a new empty one, so calling it on a filled set discards
		 * its contents, while UserID, Name, ID and Comment are left untouched.
		 */
		public void Initialize() {
			
			BasisModels = new ArrayList<Models>();
			QualityProfiles = new ArrayList<Models>();
			ServiceProfiles = new ArrayList<Models>();
			FloorTypes = new ArrayList<Models>();
			DepartmentA = new ArrayList<Department>();
			DepartmentB = new ArrayList<Department>();
			DepartmentC = new ArrayList<Department>();
			DepartmentD = new ArrayList<Department>();
			DepartmentE = new ArrayList<Department>();
			DepartmentF = new ArrayList<Department>();
			DepartmentG = new ArrayList<Department>();
			DepartmentH = new ArrayList<Department>();
			DepartmentI = new ArrayList<Department>();
			DepartmentJ = new ArrayList<Department>();
			DepartmentMap = new HashMap<String, ArrayList<Models>>();
			FreqProfileMap = new HashMap<String, ArrayList<Models>>();
		}
}
