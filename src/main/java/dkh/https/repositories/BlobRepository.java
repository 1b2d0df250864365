/*
 * Uploads a file as a multipart form part over an authenticated connection built from the stored
 * token, and reports the outcome later through a two-method callback. Success passes on the
 * server's result list; an HTTP error, a missing body or result, or a transport failure ends in
 * uploadFailed.
 */
package dkh.https.repositories;

import dkh.https.models.BlobResponse;
import dkh.https.models.ServerResponse;
import dkh.https.models.TokenResponse;
import dkh.https.utilities.HttpConnection;
import dkh.https.webservices.BlobWebService;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Data access for blob uploads
 */

public class BlobRepository {

    //region Variables
    private TokenResponse _token;
    //endregion

    //region Constructor
    public BlobRepository(TokenResponse token) {
        this._token = token;
    }
    //endregion

    public interface BlobCallback {
        /**
         * Receives the non-null result list from the server response.
         */
        void uploadSuccess(List<BlobResponse> response);
        void uploadFailed();
    }

    public void uploadBlob(File file, String userId, String fileName, String mimeType, final BlobCallback blobCallback) {
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse(mimeType),
                        file
                );
        // The part's filename comes from the file on disk, while the fileName argument travels
        // separately in the service call.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // enqueue returns at once; the caller hears back only through blobCallback.
        HttpConnection.getAuthenticatedConnection(_token).create(BlobWebService.class).uploadAttachment(userId, fileName, part).enqueue(new Callback<ServerResponse<BlobResponse>>() {
            @Override
            public void onResponse(Call<ServerResponse<BlobResponse>> call, Response<ServerResponse<BlobResponse>> response) {
                // Error responses carry no body
                if (!response.isSuccessful() || response.body() == null || response.body().getResult() == null) {
                    blobCallback.uploadFailed();
                    return;
                }
                blobCallback.uploadSuccess(response.body().getResult());
            }

            @Override
            public void onFailure(Call<ServerResponse<BlobResponse>> call, Throwable t) {
                // Reached when no usable HTTP response arrived, such as a network error.
                blobCallback.uploadFailed();
            }
        });
    }
}
