/*
 * Groups the parsed sections of one inspection file: property definitions and lists, settings,
 * state, scheme, plan, inspection, basis set and additional requirements, plus the file's path and
 * its line count.
 */
package dkh.classes;

import dkh.classes.nir.NIRHeader;

public class Header {
    public Properties Properties;
    public PropertyLists PropertyLists;
    public Settings Settings;
    public AreaTypeNames AreaTypeNames;
    public State State;
    public FileInfo FileInfo;
    public NIRHeader NIRHeader;
    public String inspectionFile;
    public Scheme Scheme;
    public FieldLayout FieldLayout;
    public Plan Plan;
    public Inspection Inspection;
    public BasisSet BasisSet;
    public AdditionalRequirements AdditionalRequirements;
    public int LineCount;
}
