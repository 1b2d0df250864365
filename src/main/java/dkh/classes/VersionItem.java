/*
 * Carries version, device, screen, FTP and inspection-count values as a Gson-mapped record, with
 * each field bound to the JSON name in its SerializedName annotation. The full constructor fills
 * every field except the id and sets the count to zero, while the no-argument constructor leaves
 * all fields at their defaults for Gson to fill. Identity rests on the id alone.
 */
package dkh.classes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class VersionItem {
    @SerializedName("id")
    private String mId;

    @SerializedName("deviceId")
    private String mDeviceId;

    @SerializedName("versionCode")
    private int mVersionCode;

    @SerializedName("count")
    private int mCount;

    @SerializedName("idexVersion")
    private int mIdexVersion;

    @SerializedName("ftpUserName")
    private String mFtpUserName;

    @SerializedName("ftpFolder")
    private String mFtpFolder;

    @SerializedName("deviceModel")
    private String mDeviceModel;

    @SerializedName("screenInches")
    private double mScreenInches;

    @SerializedName("screenWidth")
    private int mScreenWidth;

    @SerializedName("screenHeight")
    private int mScreenHeight;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("ftpServer")
    private String mFTPServer;

    @SerializedName("inspectionsCompleted")
    private int mInspectionsCompleted;

    @SerializedName("inspectionsInProgress")
    private int mInspectionsInProgress;

    @SerializedName("inspectionsNotStarted")
    private int mInspectionsNotStarted;

    @SerializedName("numberOfCustomerFiles")
    private int mNumberOfCustomerFiles;

    public VersionItem() {

    }

    /**
     * The parameter order differs from the field order: in-progress, then not-started, then
     * completed inspections, so callers must pass the three counts in that sequence.
     */
    public VersionItem(String deviceId, int versionCode, int idexVersion, String ftpUserName, String ftpFolder,
                       String deviceModel, double screenInches, int screenWidth, int screenHeight, String country, String ftpServer,
                       int inspectionsInProgress, int inspectionsNotStarted, int inspectionsCompleted, int numberOfCustomerFiles) {
        mDeviceId = deviceId;
        mVersionCode = versionCode;
        mCount = 0;
        mIdexVersion = idexVersion;
        mFtpUserName = ftpUserName;
        mFtpFolder = ftpFolder;
        mDeviceModel = deviceModel;
        mScreenInches = screenInches;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mCountry = country;
        mFTPServer = ftpServer;
        mInspectionsCompleted = inspectionsCompleted;
        mInspectionsInProgress = inspectionsInProgress;
        mInspectionsNotStarted = inspectionsNotStarted;
        mNumberOfCustomerFiles = numberOfCustomerFiles;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids with Objects.equals, so two items whose id was never set, as after the full
        // constructor, are equal; hashCode stays consistent because it hashes the same possibly
        // null id.
        return o instanceof VersionItem && Objects.equals(((VersionItem) o).mId, mId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mId);
    }
}
