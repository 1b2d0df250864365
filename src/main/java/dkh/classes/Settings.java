/*
 * Public sampling settings for an inspection, with one method that derives the current round from
 * the counts.
 */
package dkh.classes;

import java.util.List;

public class Settings {
    public int CurrentRound;
    public int NumberOfInspected1;
    public int NumberOfInspected2;
    public int NumberOfRejected;
    public int SampleSizeType;
    public boolean ShowResults;
    public String InspectionType;
    public String SamplingType;
    public boolean InspectionDSF2451;
    public boolean InspectionINSTA800;
    public boolean InspectionINSTA800Level1To5;
    public boolean InspectionNIR;
    public int FirstRoundSize;
    public int SampleAcceptanceValue0;
    public int SampleAcceptanceValue1;
    public int SampleRejectionValue0;
    public int SampleRejectionValue1;
    public boolean PhotoFunctionsEnabled;
    public boolean QuitWhenRejected;
    public boolean InspectionAdditionalRequirements;
    public boolean LockedNIR;
    public int RejectCount;

    public List<String> orderList;

    /**
     * Sets CurrentRound to 1 only when NumberOfInspected1 equals FirstRoundSize exactly, and to 0
     * otherwise: with FirstRoundSize 13, a count of 13 gives 1, while 12 or 14 gives 0.
     */
    public void DetermineSampleRound() {
        if (NumberOfInspected1 == FirstRoundSize) {
            CurrentRound = 1;
        }
        else {
            CurrentRound = 0;
        }
    }
}
