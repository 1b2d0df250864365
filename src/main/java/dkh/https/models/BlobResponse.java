/*
 * Carries the metadata of one stored file as Gson maps it from JSON: ID, name, URL, content type,
 * and size in bytes and in kilobytes, each with a plain getter and setter. CustomerResponse uses
 * it for its customer blob and its change blob.
 */
package dkh.https.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlobResponse
    {

    @SerializedName ( "id" )
    @Expose
    private String _id;
    @SerializedName ( "fileName" )
    @Expose
    private String _fileName;
    @SerializedName ( "fileUrl" )
    @Expose
    private String _fileUrl;
    @SerializedName ( "fileSizeInBytes" )
    @Expose
    private int _fileSizeInBytes;
    /**
     * Gson reads either "fileContentType " with a trailing space or "fileContentType", but writes
     * the spaced name, because the first value is the one used for output.
     */
    @SerializedName ( value = "fileContentType ", alternate = { "fileContentType" } )
    @Expose
    private String _fileContentType;
    /**
     * Same pairing as above: "fileSizeInKb " with the space is written, and either spelling is
     * read.
     */
    @SerializedName ( value = "fileSizeInKb ", alternate = { "fileSizeInKb" } )
    @Expose
    private int _fileSizeInKb;

    public String getId ()
        {
        return _id;
        }

    public void setId ( String mId )
        {
        this._id = mId;
        }

    public String getFileName ()
        {
        return _fileName;
        }

    public void setFileName ( String mFileName )
        {
        this._fileName = mFileName;
        }

    public String getFileUrl ()
        {
        return _fileUrl;
        }

    public void setFileUrl ( String mFileUrl )
        {
        this._fileUrl = mFileUrl;
        }

    public int getFileSizeInBytes ()
        {
        return _fileSizeInBytes;
        }

    public void setFileSizeInBytes ( int mFileSizeInBytes )
        {
        this._fileSizeInBytes = mFileSizeInBytes;
        }

    public String getFileContentType ()
        {
        return _fileContentType;
        }

    public void setFileContentType ( String mFileContentType )
        {
        this._fileContentType = mFileContentType;
        }

    public int getFileSizeInKb ()
        {
        return _fileSizeInKb;
        }

    public void setFileSizeInKb ( int mFileSizeInKb )
        {
        this._fileSizeInKb = mFileSizeInKb;
        }

    }
