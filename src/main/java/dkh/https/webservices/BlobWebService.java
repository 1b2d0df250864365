/*
 * Declares one Retrofit multipart POST that sends a single file part to Constants.Api.BLOBS and is
 * answered with a ServerResponse of BlobResponse.
 */
package dkh.https.webservices;

import dkh.https.models.BlobResponse;
import dkh.https.models.ServerResponse;
import dkh.https.utilities.Constants;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * File uploads into a folder of a blob container, below Constants.Connection.API_URL.
 */
public interface BlobWebService {

    @Multipart
    @POST(Constants.Api.BLOBS)
    Call<ServerResponse<BlobResponse>> uploadAttachment(@Path("container") String container,
                                                        @Path("folder") String folder,
                                                        @Part MultipartBody.Part file);
}
