/*
 * Generic envelope for a server reply: a list of ResponseType results, a list of Error objects and
 * two Boolean status flags, each bound to its JSON key for Gson. Both lists start null and stay
 * null when their key is absent.
 */
package dkh.https.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerResponse <ResponseType> {

    /**
     * Gson fills this with ResponseType objects only when given the full parameterized type, such
     * as through a TypeToken; with the raw class, elements arrive as generic maps.
     */
    @SerializedName("result")
    @Expose
    private List<ResponseType> result = null;
    @SerializedName("errors")
    @Expose
    private List<dkh.https.models.Error> errors = null;
    @SerializedName("hasErrors")
    @Expose
    private Boolean hasErrors;
    @SerializedName("isSuccessful")
    @Expose
    private Boolean isSuccessful;

    public List<ResponseType> getResult() {
        return result;
    }

    public void setResult(List<ResponseType> result) {
        this.result = result;
    }

    public List<dkh.https.models.Error> getErrors() {
        return errors;
    }

    public void setErrors(List<dkh.https.models.Error> errors) {
        this.errors = errors;
    }

    /**
     * Wrapper Boolean, so this returns null when hasErrors is absent, and unboxing that into a
     * boolean throws NullPointerException; isSuccessful behaves the same.
     */
    public Boolean hasErrors() {
        return hasErrors;
    }

    public void setHasErrors(Boolean hasErrors) {
        this.hasErrors = hasErrors;
    }

    public Boolean isSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(Boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }
}
