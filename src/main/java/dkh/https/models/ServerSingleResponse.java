package dkh.https.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply envelope like ServerResponse, for replies with one result object instead of a list.
 */
public class ServerSingleResponse <ResponseType> {

    @SerializedName("result")
    @Expose
    private ResponseType result = null;
    @SerializedName("errors")
    @Expose
    private List<dkh.https.models.Error> errors = null;
    @SerializedName("hasErrors")
    @Expose
    private Boolean hasErrors;
    @SerializedName("isSuccessful")
    @Expose
    private Boolean isSuccessful;

    public ResponseType getResult() {
        return result;
    }
}
