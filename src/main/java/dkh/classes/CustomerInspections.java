/*
 * Holds an inspection's name, file path and inspected flag; the fields are public, so the getters
 * and setters are one access path among two and add no checks.
 */
package dkh.classes;

/**
 * Bean for inspections
 */
public class CustomerInspections {
    public String InspectionName;
    public String filePath;
    public boolean isInspected;

    public String getInspectionName() {
        return InspectionName;
    }

    public void setInspectionName(String inspectionName) {
        InspectionName = inspectionName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isInspected() {
        return isInspected;
    }

    public void setInspected(boolean inspected) {
        isInspected = inspected;
    }
}
