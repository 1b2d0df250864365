/*
 * Holds one customer record as Gson maps it from JSON: bookkeeping fields such as ID, version and
 * timestamps, the customer's inspections, file identity and date fields, and metadata for the
 * customer blob and the customer-change blob. Besides plain getters and setters,
 * getCustomerFileName derives a bare file name from the customer blob's path. equals and hashCode
 * treat two records as the same file when the global file ID and the file date code match, so
 * records can be compared or kept in hash-based collections by that identity.
 */
package dkh.https.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomerResponse
    {
    @SerializedName ( "id" )
    @Expose
    private String _id;
    @SerializedName ( "createdAt" )
    @Expose
    private String _createdAt;
    @SerializedName ( "isDeleted" )
    @Expose
    private boolean _isDeleted;
    @SerializedName ( "version" )
    @Expose
    private int _version;
    @SerializedName ( "updatedAt" )
    @Expose
    private String _updatedAt;

    @SerializedName ( "clientAppId" )
    @Expose
    private String _clientAppId;
    /**
     * Inspections nested under this customer, deserialized as InspectionResponse objects.
     */
    @SerializedName ( "idexInspections" )
    @Expose
    private List<InspectionResponse> _idexInspections;
    @SerializedName ( "dkhGlobalUniqueFileID" )
    @Expose
    private String _dkhGlobalUniqueFileID;
    @SerializedName ( "fileDateTimeUTC" )
    @Expose
    private String _fileDateTimeUTC;
    @SerializedName ( "fileFormatVersion" )
    @Expose
    private String _fileFormatVersion;
    /**
     * Together with dkhGlobalUniqueFileID, this number alone decides equality and the hash code
     * below.
     */
    @SerializedName ( "fileDateCode" )
    @Expose
    private double _fileDateCode;
    @SerializedName ( "fileDateTime" )
    @Expose
    private String _fileDateTime;

    @SerializedName ( "customerChangesUpdatedAt" )
    @Expose
    private String _customerChangesUpdatedAt;

    @SerializedName ( "customerChangeBlobId" )
    @Expose
    private String _customerChangeBlobId;
    @SerializedName ( "customerChangeBlob" )
    @Expose
    private BlobResponse _customerChangeBlob;
    @SerializedName ( "customerBlobId" )
    @Expose
    private String _customerBlobId;
    @SerializedName ( "customerBlob" )
    @Expose
    private BlobResponse _customerBlob;

    /**
     * Filled from its own JSON key, customerChangeFileName, not from the change blob.
     */
    @SerializedName ( "customerChangeFileName" )
    @Expose
    private String _customerChangeFileName;

    /**
     * Takes the text after the last "/" in the customer blob's file name, so "x/y/file.db" gives
     * "file.db" and a name without "/" comes back whole. A missing blob gives null, but the blob's
     * file name must not be null.
     */
    public String getCustomerFileName ()
        {
        if ( getCustomerBlob () == null )
            return null;
        String[] result = getCustomerBlob ().getFileName ().split ( "/" );
        return result[result.length - 1];
        }

    /**
     * Returns the stored field as received, unlike getCustomerFileName, which derives its value
     * from the blob.
     */
    public String getCustomerChangeFileName ()
        {
        return _customerChangeFileName;
        }

    public void setCustomerChangeFileName ( String customerChangeFileName )
        {
        this._customerChangeFileName = customerChangeFileName;
        }

    public BlobResponse getCustomerBlob ()
        {
        return _customerBlob;
        }

    public void setCustomerBlob ( BlobResponse mCustomerBlob )
        {
        this._customerBlob = mCustomerBlob;
        }

    public String getCustomerBlobId ()
        {
        return _customerBlobId;
        }

    public void setCustomerBlobId ( String mCustomerBlobId )
        {
        this._customerBlobId = mCustomerBlobId;
        }

    public BlobResponse getCustomerChangeBlob ()
        {
        return _customerChangeBlob;
        }

    public void setCustomerChangeBlob ( BlobResponse mCustomerChangeBlob )
        {
        this._customerChangeBlob = mCustomerChangeBlob;
        }

    public String getCustomerChangeBlobId ()
        {
        return _customerChangeBlobId;
        }

    public void setCustomerChangeBlobId ( String mCustomerChangeBlobId )
        {
        this._customerChangeBlobId = mCustomerChangeBlobId;
        }

    public String getCustomerChangesUpdatedAt ()
        {
        return _customerChangesUpdatedAt;
        }

    public void setCustomerChangesUpdatedAt ( String mCustomerChangesUpdatedAt )
        {
        this._customerChangesUpdatedAt = mCustomerChangesUpdatedAt;
        }

    public String getFileDateTime ()
        {
        return _fileDateTime;
        }

    public void setFileDateTime ( String mFileDateTime )
        {
        this._fileDateTime = mFileDateTime;
        }

    public double getFileDateCode ()
        {
        return _fileDateCode;
        }

    public void setFileDateCode ( double mFileDateCode )
        {
        this._fileDateCode = mFileDateCode;
        }

    public String getFileFormatVersion ()
        {
        return _fileFormatVersion;
        }

    public void setFileFormatVersion ( String mFileFormatVersion )
        {
        this._fileFormatVersion = mFileFormatVersion;
        }

    public String getFileDateTimeUTC ()
        {
        return _fileDateTimeUTC;
        }

    public void setFileDateTimeUTC ( String mFileDateTimeUTC )
        {
        this._fileDateTimeUTC = mFileDateTimeUTC;
        }

    public String getDkhGlobalUniqueFileID ()
        {
        return _dkhGlobalUniqueFileID;
        }

    public void setDkhGlobalUniqueFileID ( String mDkhGlobalUniqueFileID )
        {
        this._dkhGlobalUniqueFileID = mDkhGlobalUniqueFileID;
        }

    public List<InspectionResponse> getIdexInspections ()
        {
        return _idexInspections;
        }

    public void setIdexInspections ( List<InspectionResponse> mIdexInspections )
        {
        this._idexInspections = mIdexInspections;
        }

    public String getClientAppId ()
        {
        return _clientAppId;
        }

    public void setClientAppId ( String mClientAppId )
        {
        this._clientAppId = mClientAppId;
        }

    public String getUpdatedAt ()
        {
        return _updatedAt;
        }

    public void setUpdatedAt ( String mUpdatedAt )
        {
        this._updatedAt = mUpdatedAt;
        }

    public int getVersion ()
        {
        return _version;
        }

    public void setVersion ( int mVersion )
        {
        this._version = mVersion;
        }

    /**
     * Backed by the JSON key isDeleted; the matching setter is named setDeleted.
     */
    public boolean isDeleted ()
        {
        return _isDeleted;
        }

    public void setDeleted ( boolean mDeleted )
        {
        this._isDeleted = mDeleted;
        }

    public String getCreatedAt ()
        {
        return _createdAt;
        }

    public void setCreatedAt ( String mCreatedAt )
        {
        this._createdAt = mCreatedAt;
        }

    public String getId ()
        {
        return _id;
        }

    public void setId ( String mId )
        {
        this._id = mId;
        }

    @Override
    public boolean equals ( Object obj )
        {
        if ( obj == null )
            {
            return false;
            }
        if ( obj == this )
            {
            return true;
            }
        if ( ! ( obj instanceof CustomerResponse ) )
            {
            return false;
            }
        CustomerResponse rhs = (CustomerResponse)obj;
        // Two records are equal when their global file IDs match and their fileDateCode values are
        // exactly the same; every other field is ignored. The argument's ID must not be null, or
        // this throws.
        return ( rhs.getDkhGlobalUniqueFileID ().equals ( this.getDkhGlobalUniqueFileID () ) && rhs.getFileDateCode () == this.getFileDateCode ()
            );
        }

    @Override
    public int hashCode ()
        {
        // Starts from 17 and folds in each part with multiplier 31, the usual combining scheme.
        int hashcode = 17;
        // This object's ID must not be null, or hashCode throws.
        hashcode = 31 * hashcode + this.getDkhGlobalUniqueFileID ().hashCode ();
        // The date code is scaled by 100000 and truncated toward zero, so 1.234567 gives 123456.
        // Codes that differ only past the fifth decimal share a hash, which equals allows. Codes
        // above about 21474.84 all saturate to Integer.MAX_VALUE in the cast.
        hashcode = 31 * hashcode + (int)( this.getFileDateCode () * 100000.0 );
        return hashcode;
        }
    }
