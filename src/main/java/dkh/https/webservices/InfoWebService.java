/*
 * Declares the Retrofit calls for inspection and customer data. The two GETs use the same
 * INSPECTIONS path and differ only by the extra name query. The two PUTs send a whole object as
 * the request body. Reads return a ServerResponse list, and writes return a ServerSingleResponse
 * holding one result object.
 */
package dkh.https.webservices;

import dkh.https.models.CustomerResponse;
import dkh.https.models.InspectionResponse;
import dkh.https.models.ServerResponse;
import dkh.https.models.ServerSingleResponse;
import dkh.https.utilities.Constants;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Inspection and customer information, below Constants.Connection.API_URL.
 */
public interface InfoWebService {

    /**
     * The inspection named inspectionName (its unique ID) of the user.
     */
    @GET(Constants.Api.INSPECTIONS)
    Call<ServerResponse<InspectionResponse>> getSingleInspectionInfo(@Query("activeOnly") boolean activeOnly,
                                                                     @Query("name") String inspectionName,
                                                                     @Query("userId") String userId);

    /**
     * The inspections of the user.
     */
    @GET(Constants.Api.INSPECTIONS)
    Call<ServerResponse<InspectionResponse>> getInspectionInfos(@Query("activeOnly") boolean activeOnly,
                                                                @Query("userId") String userId);

    /**
     * This shares its path with the GETs, so the HTTP method alone picks the operation; getResult
     * on the reply gives back the single inspection.
     */
    @PUT(Constants.Api.INSPECTIONS)
    Call<ServerSingleResponse<InspectionResponse>> putInspectionInfo(@Body InspectionResponse inspection);

    @PUT(Constants.Api.CUSTOMERS)
    Call<ServerSingleResponse<CustomerResponse>> putCustomer(@Body CustomerResponse customer);
}
