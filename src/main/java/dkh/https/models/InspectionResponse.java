/*
 * Holds one inspection record as Gson reads it from or writes it to JSON. Each field is bound to a
 * JSON key by @SerializedName, and each getter/setter pair gives plain access with no checks or
 * conversion. Dates and times stay as the raw strings the JSON carries, never parsed. Nested
 * BlobResponse and CustomerResponse objects sit beside separate string ids.
 * getStrippedInspectionResponse builds a second instance that keeps the scalar values and ids but
 * leaves the nested objects and a few bookkeeping fields unset.
 */
package dkh.https.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Has only the implicit no-argument constructor, which Gson and getStrippedInspectionResponse both
 * use to get an empty instance before filling it; every int starts at 0, every boolean at false
 * and every reference at null.
 */
public class InspectionResponse {
    @SerializedName("createdAt")
    @Expose
    private String _createdAt;
    @SerializedName("uploadedTime")
    @Expose
    private String _uploadedTime;
    @SerializedName("updatedTime")
    @Expose
    private String _updatedTime;
    /**
     * Primitive int, so when inspectionId is absent or JSON null Gson leaves the field at 0, and 0
     * can't be told apart from a missing value; the same holds for every int field below.
     */
    @SerializedName("inspectionId")
    @Expose
    private int _inspectionId;
    /**
     * A string id kept apart from the int _inspectionId and the string _id;
     * getStrippedInspectionResponse copies all three.
     */
    @SerializedName("inspectionUniqueID")
    @Expose
    private String _inspectionUniqueID;
    @SerializedName("inspectionName")
    @Expose
    private String _inspectionName;
    @SerializedName("siteName")
    @Expose
    private String _siteName;
    @SerializedName("schemeId")
    @Expose
    private int _schemeId;
    @SerializedName("planId")
    @Expose
    private int _planId;
    @SerializedName("inspectionStatus")
    @Expose
    private int _inspectionStatus;
    /**
     * These three flags are primitive booleans, so an absent key reads as false rather than null.
     */
    @SerializedName("usingINSTA800")
    @Expose
    private boolean _usingINSTA800;
    @SerializedName("usingDSF2451")
    @Expose
    private boolean _usingDSF2451;
    @SerializedName("usingAddReqs")
    @Expose
    private boolean _usingAddReqs;
    @SerializedName("planName")
    @Expose
    private String _planName;
    @SerializedName("schemeName")
    @Expose
    private String _schemeName;
    @SerializedName("inspectionFileName")
    @Expose
    private String _inspectionFileName;
    @SerializedName("startDate")
    @Expose
    private String _startDate;
    /**
     * Gson fills this from a nested JSON object under inspectionBlob.
     * getStrippedInspectionResponse leaves it null while still copying the separate
     * _inspectionBlobId string, so the copy keeps only the id.
     */
    @SerializedName("inspectionBlob")
    @Expose
    private BlobResponse _inspectionBlob;
    @SerializedName("inspectionBlobId")
    @Expose
    private String _inspectionBlobId;
    /**
     * Nested object filled from the idexCustomer JSON object. Like the blob, it is left null by
     * getStrippedInspectionResponse, which keeps only _customerId.
     */
    @SerializedName("idexCustomer")
    @Expose
    private CustomerResponse _idexCustomer;
    @SerializedName("customerId")
    @Expose
    private String _customerId;
    @SerializedName("organizationId")
    @Expose
    private String _organizationId;
    @SerializedName("userId")
    @Expose
    private String _userId;
    /**
     * The four room counters are stored exactly as received. No code here checks that inspected,
     * accepted or rejected counts stay within totalRooms.
     */
    @SerializedName("totalRooms")
    @Expose
    private int _totalRooms;
    @SerializedName("inspectedRooms")
    @Expose
    private int _inspectedRooms;
    @SerializedName("acceptedRooms")
    @Expose
    private int _acceptedRooms;
    @SerializedName("rejectedRooms")
    @Expose
    private int _rejectedRooms;
    @SerializedName("clientAppId")
    @Expose
    private String _clientAppId;
    /**
     * A separate field and key from _updatedTime. getStrippedInspectionResponse copies
     * _updatedTime but not this one, so the two must not be treated as interchangeable.
     */
    @SerializedName("updatedAt")
    @Expose
    private String _updatedAt;
    @SerializedName("version")
    @Expose
    private int _version;
    /**
     * The accessors are named isDeleted/setDeleted rather than after the field. Gson binds fields,
     * not accessors, so the JSON key stays isDeleted either way.
     */
    @SerializedName("isDeleted")
    @Expose
    private boolean _isDeleted;
    @SerializedName("id")
    @Expose
    private String _id;

    /**
     * Copies the response without the blob, customer, createdAt, updatedAt and deleted fields.
     */
    public static InspectionResponse getStrippedInspectionResponse(final InspectionResponse inspectionResponse) {
        // Starts from an empty instance, so each field not set below keeps its default: the blob,
        // customer and both *At strings stay null and _isDeleted stays false. A null argument
        // throws NullPointerException at the first getter call.
        InspectionResponse strippedResponse = new InspectionResponse();
        // Each value is copied as a primitive or a String reference. Strings are immutable, and a
        // later setter on either object replaces only its own field, so changing the copy never
        // alters the source.
        strippedResponse.setAcceptedRooms(inspectionResponse.getAcceptedRooms());
        strippedResponse.setClientAppId(inspectionResponse.getClientAppId());
        strippedResponse.setCustomerId(inspectionResponse.getCustomerId());
        strippedResponse.setId(inspectionResponse.getId());
        strippedResponse.setInspectionId(inspectionResponse.getInspectionId());
        strippedResponse.setInspectedRooms(inspectionResponse.getInspectedRooms());
        strippedResponse.setInspectionBlobId(inspectionResponse.getInspectionBlobId());
        strippedResponse.setInspectionFileName(inspectionResponse.getInspectionFileName());
        strippedResponse.setInspectionName(inspectionResponse.getInspectionName());
        strippedResponse.setInspectionStatus(inspectionResponse.getInspectionStatus());
        strippedResponse.setInspectionUniqueID(inspectionResponse.getInspectionUniqueID());
        strippedResponse.setOrganizationId(inspectionResponse.getOrganizationId());
        strippedResponse.setPlanId(inspectionResponse.getPlanId());
        strippedResponse.setPlanName(inspectionResponse.getPlanName());
        strippedResponse.setRejectedRooms(inspectionResponse.getRejectedRooms());
        strippedResponse.setSchemeId(inspectionResponse.getSchemeId());
        strippedResponse.setSchemeName(inspectionResponse.getSchemeName());
        strippedResponse.setSiteName(inspectionResponse.getSiteName());
        strippedResponse.setStartDate(inspectionResponse.getStartDate());
        strippedResponse.setTotalRooms(inspectionResponse.getTotalRooms());
        // updatedTime and uploadedTime are carried over while createdAt and updatedAt are not;
        // those are distinct fields with distinct JSON keys.
        strippedResponse.setUpdatedTime(inspectionResponse.getUpdatedTime());
        strippedResponse.setUploadedTime(inspectionResponse.getUploadedTime());
        strippedResponse.setUserId(inspectionResponse.getUserId());
        strippedResponse.setUsingAddReqs(inspectionResponse.isUsingAddReqs());
        strippedResponse.setUsingDSF2451(inspectionResponse.isUsingDSF2451());
        strippedResponse.setUsingINSTA800(inspectionResponse.isUsingINSTA800());
        // Adding a field to the class also needs a line here. Without it, the copy silently leaves
        // that field at its default.
        strippedResponse.setVersion(inspectionResponse.getVersion());

        // The source object is never modified, so callers hold two independent instances
        // afterwards.
        return strippedResponse;
    }

    public String getInspectionFileName() {
        return _inspectionFileName;
    }

    public void setInspectionFileName(String inspectionFileName) {
        _inspectionFileName = inspectionFileName;
    }

    public String getInspectionUniqueID() {
        return _inspectionUniqueID;
    }

    public void setInspectionUniqueID(String inspectionUniqueID) {
        _inspectionUniqueID = inspectionUniqueID;
    }

    public String getInspectionName() {
        return _inspectionName;
    }

    public void setInspectionName(String inspectionName) {
        _inspectionName = inspectionName;
    }

    public int getInspectionId() {
        return _inspectionId;
    }

    public void setInspectionId(int inspectionId) {
        _inspectionId = inspectionId;
    }

    public String getSiteName() {
        return _siteName;
    }

    public void setSiteName(String siteName) {
        _siteName = siteName;
    }

    public String getPlanName() {
        return _planName;
    }

    public void setPlanName(String planName) {
        _planName = planName;
    }

    public String getSchemeName() {
        return _schemeName;
    }

    public void setSchemeName(String schemeName) {
        _schemeName = schemeName;
    }

    public int getSchemeId() {
        return _schemeId;
    }

    public void setSchemeId(int schemeId) {
        _schemeId = schemeId;
    }

    public int getPlanId() {
        return _planId;
    }

    public void setPlanId(int planId) {
        _planId = planId;
    }

    public int getInspectionStatus() {
        return _inspectionStatus;
    }

    public void setInspectionStatus(int inspectionStatus) {
        _inspectionStatus = inspectionStatus;
    }

    public boolean isUsingINSTA800() {
        return _usingINSTA800;
    }

    public void setUsingINSTA800(boolean usingINSTA800) {
        _usingINSTA800 = usingINSTA800;
    }

    public boolean isUsingDSF2451() {
        return _usingDSF2451;
    }

    public void setUsingDSF2451(boolean usingDSF2451) {
        _usingDSF2451 = usingDSF2451;
    }

    public boolean isUsingAddReqs() {
        return _usingAddReqs;
    }

    public void setUsingAddReqs(boolean usingAddReqs) {
        _usingAddReqs = usingAddReqs;
    }

    public String getUploadedTime() {
        return _uploadedTime;
    }

    public void setUploadedTime(String uploadedTime) {
        _uploadedTime = uploadedTime;
    }

    public String getUpdatedTime() {
        return _updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        _updatedTime = updatedTime;
    }

    public String getStartDate() {
        return _startDate;
    }

    public void setStartDate(String startDate) {
        _startDate = startDate;
    }

    /**
     * Returns whatever Gson built, or null when the JSON had no inspectionBlob or the instance
     * came from getStrippedInspectionResponse.
     */
    public BlobResponse getInspectionBlob() {
        return _inspectionBlob;
    }

    public void setInspectionBlob(BlobResponse inspectionBlob) {
        _inspectionBlob = inspectionBlob;
    }

    public String getInspectionBlobId() {
        return _inspectionBlobId;
    }

    public void setInspectionBlobId(String inspectionBlobId) {
        _inspectionBlobId = inspectionBlobId;
    }

    /**
     * Null under the same conditions as getInspectionBlob: the key was absent or the instance is a
     * stripped copy.
     */
    public CustomerResponse getIdexCustomer() {
        return _idexCustomer;
    }

    public void setIdexCustomer(CustomerResponse idexCustomer) {
        _idexCustomer = idexCustomer;
    }

    public String getCustomerId() {
        return _customerId;
    }

    public void setCustomerId(String customerId) {
        _customerId = customerId;
    }

    public String getOrganizationId() {
        return _organizationId;
    }

    public void setOrganizationId(String organizationId) {
        _organizationId = organizationId;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public int getTotalRooms() {
        return _totalRooms;
    }

    public void setTotalRooms(int totalRooms) {
        _totalRooms = totalRooms;
    }

    public int getInspectedRooms() {
        return _inspectedRooms;
    }

    public void setInspectedRooms(int inspectedRooms) {
        _inspectedRooms = inspectedRooms;
    }

    public int getAcceptedRooms() {
        return _acceptedRooms;
    }

    public void setAcceptedRooms(int acceptedRooms) {
        _acceptedRooms = acceptedRooms;
    }

    public int getRejectedRooms() {
        return _rejectedRooms;
    }

    public void setRejectedRooms(int rejectedRooms) {
        _rejectedRooms = rejectedRooms;
    }

    public String getClientAppId() {
        return _clientAppId;
    }

    public void setClientAppId(String clientAppId) {
        _clientAppId = clientAppId;
    }

    public String getUpdatedAt() {
        return _updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        _updatedAt = updatedAt;
    }

    /**
     * Stored as received. Nothing in this class increments or compares it.
     */
    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        _version = version;
    }

    public boolean isDeleted() {
        return _isDeleted;
    }

    public void setDeleted(boolean deleted) {
        _isDeleted = deleted;
    }

    public String getCreatedAt() {
        return _createdAt;
    }

    public void setCreatedAt(String createdAt) {
        _createdAt = createdAt;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

}
