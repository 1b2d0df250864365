/*
 * Customer entry with name, file path, checked flag, inspection list and InitReturn info.
 */
package dkh.classes;

import java.util.List;

public class CustomerButton {

    public String name;
    public String filePath;
    public boolean checked;
    public List<CustomerInspections> InspectionsList;
    public InitReturn Info;
}
