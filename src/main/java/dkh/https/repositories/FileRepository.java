/*
 * Keeps a local folder of inspection ".dat" files, customer files and photos in step with a remote
 * service reached through Retrofit. A full sync pass first removes local .dat files the server no
 * longer lists, if LevelData allows it. It then refreshes customer files and, for each server
 * inspection, compares the server's updated time with the local inspected time to download, skip
 * or upload. Uploads go through uploadBlobSynchronous, which sends a multipart file with its MD5
 * hash handed to the authenticated connection, after which a metadata update records the new blob
 * id. Several calls block the calling thread through execute(), while the inspection info fetches
 * and the update are enqueued and answer through InspectionInfoCallback.
 */
package dkh.https.repositories;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import dkh.beans.PhotoStatusBean;
import dkh.classes.MyApp;
import dkh.control.FileParser;
import dkh.control.SharedPreferencesManager;
import dkh.control.SyncHelper;
import dkh.database.LevelData;
import dkh.https.models.BlobResponse;
import dkh.https.models.CustomerResponse;
import dkh.https.models.InspectionResponse;
import dkh.https.models.ServerResponse;
import dkh.https.models.ServerSingleResponse;
import dkh.https.models.TokenResponse;
import dkh.https.models.UserLogin;
import dkh.https.utilities.Constants.InspectionStatus;
import dkh.https.utilities.DateUtilities;
import dkh.https.utilities.FileUtilities;
import dkh.https.utilities.HttpConnection;
import dkh.https.webservices.BlobWebService;
import dkh.https.webservices.InfoWebService;
import dkh.idex.PhotoGallery;
import dkh.idex.SimpleSyncFragment;
import dkh.utilities.ZipManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds the token used to authenticate most calls; the two single-inspection fetch methods
 * authenticate with the token inside the passed UserLogin instead.
 */
public class FileRepository
{
    /**
     * Assigned only in the constructor; passed to HttpConnection for every call except the
     * single-inspection fetches.
     */
    private TokenResponse _token;
    private Context _context;

    public FileRepository(TokenResponse token, Context context)
    {
        _token = token;
        _context = context;
    }

    /**
     * Blocks on execute() and returns the raw Retrofit response, so the caller must check the
     * status code and a null body itself; transport errors surface as IOException. The false flag
     * here, and the true flag in the list calls, go straight to InfoWebService.
     */
    public Response<ServerResponse<InspectionResponse>> getSingleInspectionInfoSynchronized(UserLogin userLogin, String inspectionName) throws IOException
    {
        Retrofit retrofit = HttpConnection.getAuthenticatedConnection(userLogin.getTokenResponse());
        InfoWebService service = retrofit.create(InfoWebService.class);

        Call<ServerResponse<InspectionResponse>> call = service.getSingleInspectionInfo(false, inspectionName, userLogin.getTokenResponse().getUserID());
        Response<ServerResponse<InspectionResponse>> response = call.execute();

        return response;
    }

    /**
     * Enqueues the same request as the synchronous variant and returns at once; for each request
     * exactly one of the callback's three methods is called.
     */
    public void getSingleInspectionInfo(UserLogin userLogin, String inspectionName, final InspectionInfoCallback callback)
    {
        Log.d("IDEX-SERVER", "getSingleInspectionInfo inspectionName: " + inspectionName);
        Retrofit retrofit = HttpConnection.getAuthenticatedConnection(userLogin.getTokenResponse());
        InfoWebService service = retrofit.create(InfoWebService.class);

        Call<ServerResponse<InspectionResponse>> call = service.getSingleInspectionInfo(false, inspectionName, userLogin.getTokenResponse().getUserID());
        call.enqueue(new Callback<ServerResponse<InspectionResponse>>() {
            @Override
            public void onResponse(Call<ServerResponse<InspectionResponse>> call, Response<ServerResponse<InspectionResponse>> response)
            {
                Log.d("IDEX-SERVER", "getSingleInspectionInfo onResponse");
                Gson gson = new Gson();
                Log.d("IDEX-SERVER", gson.toJson(response));
                // The 401 test comes before the body test because Retrofit gives a null body for
                // non-2xx replies, so an unauthorised reply would otherwise be reported as a plain
                // "No response".
                if (response.code() == 401)
                {
                    callback.onAuthenticationFailed();
                }
                else if (response.body() != null) {
                    Log.d("IDEX-SERVER", "Body is OK");
                    List<InspectionResponse> list = response.body().getResult();

                    callback.onSuccess(list);
                }
                else {
                    // Reached for any other non-2xx code or a 2xx reply with no body; the status
                    // code itself is not passed on.
                    callback.onFailure("No response");
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<InspectionResponse>> call, Throwable t) {
                // Transport errors such as no connection, a timeout or an unparseable body arrive
                // here, and getMessage() may be null.
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Fetches every inspection for the user id taken from the login, but authenticates with this
     * repository's own token rather than the login's.
     */
    public void getInspectionInfos(UserLogin userLogin, final InspectionInfoCallback callback)
    {
        Log.d("IDEX-SERVER", "getInspectionInfos");
        Retrofit retrofit = HttpConnection.getAuthenticatedConnection(_token);
        InfoWebService service = retrofit.create(InfoWebService.class);

        Call<ServerResponse<InspectionResponse>> call = service.getInspectionInfos(true, userLogin.getTokenResponse().getUserID());
        call.enqueue(new Callback<ServerResponse<InspectionResponse>>() {
            @Override
            public void onResponse(Call<ServerResponse<InspectionResponse>> call, Response<ServerResponse<InspectionResponse>> response)
            {
                Log.d("IDEX-SERVER", "getInspectionInfos onResponse");
                // Same 401-first ordering as the single fetch, for the same reason.
                if (response.code() == 401)
                    callback.onAuthenticationFailed();
                else if (response.body() != null) {
                    List<InspectionResponse> list = response.body().getResult();

                    callback.onSuccess(list);
                }
                else {
                    callback.onFailure("No response");
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<InspectionResponse>> call, Throwable t) {
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Blocking counterpart of getInspectionInfos with the same request and token choice; status
     * and body checks are left to the caller.
     */
    public Response<ServerResponse<InspectionResponse>> getInspectionInfosSynchronized(UserLogin userLogin) throws IOException
    {
        Log.d("IDEX-SERVER", "getInspectionInfos");
        Retrofit retrofit = HttpConnection.getAuthenticatedConnection(_token);
        InfoWebService service = retrofit.create(InfoWebService.class);

        Call<ServerResponse<InspectionResponse>> call = service.getInspectionInfos(true, userLogin.getTokenResponse().getUserID());

        Response<ServerResponse<InspectionResponse>> response = call.execute();
        return response;
    }

    /**
     * Shared result contract for the enqueued calls; onSuccess always takes a list, so
     * single-object replies are wrapped in one.
     */
    public interface InspectionInfoCallback
    {
        void onAuthenticationFailed();
        void onSuccess(List<InspectionResponse> list);
        void onFailure(String message);
    }

    /**
     * The update is enqueued, so the method returns before the server answers; any step that
     * depends on the reply must run inside the callback.
     */
    public void updateInspectionInfo(InspectionResponse inspectionResponse, final InspectionInfoCallback callback)
    {
        // Remove the properties not needed for update
        inspectionResponse = InspectionResponse.getStrippedInspectionResponse(inspectionResponse);

        final Gson gson = new Gson();

        Log.d("IDEX-SERVER", "updateInspectionInfo: " + gson.toJson(inspectionResponse));
        Retrofit retrofit = HttpConnection.getAuthenticatedConnection(_token);
        InfoWebService service = retrofit.create(InfoWebService.class);

        Call<ServerSingleResponse<InspectionResponse>> call = service.putInspectionInfo(inspectionResponse);

        call.enqueue(new Callback<ServerSingleResponse<InspectionResponse>>() {
            @Override
            public void onResponse(Call<ServerSingleResponse<InspectionResponse>> call, Response<ServerSingleResponse<InspectionResponse>> response) {
                Log.d("IDEX-SERVER", "updateInspectionInfo Response: " + gson.toJson(response.body()));

                // There is no 401 branch here: an auth failure has a null body and is reported
                // through onFailure, so onAuthenticationFailed is never called by this method.
                if (response.body() == null) {
                    callback.onFailure("No response");
                    return;
                }

                // The single result is wrapped so the list-based callback can be reused; a null
                // result gives a list holding one null element.
                List<InspectionResponse> list = new ArrayList<InspectionResponse>();
                list.add(response.body().getResult());

                callback.onSuccess(list);
            }

            @Override
            public void onFailure(Call<ServerSingleResponse<InspectionResponse>> call, Throwable t) {
                Log.d("IDEX-SERVER", "updateInspectionInfo error: " + t.getMessage());
                callback.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Defaults the MIME type to text/csv; inspection files, zipped or not, and customer change
     * files are uploaded through this overload.
     */
    public List<BlobResponse> uploadBlobSynchronous(File file, String fileName, String containerName, String folderName)
    throws IOException
    {
        return uploadBlobSynchronous(file, fileName, containerName, folderName, "text/csv");
    }

    /**
     * Builds a multipart part named "file" and blocks on the upload. The file's MD5 hash is
     * computed first and handed to HttpConnection with the token, so this request's connection
     * carries it. Returns the server's result list when a body arrives, or null otherwise;
     * IOExceptions from the network or from reading the error body propagate.
     */
    public List<BlobResponse> uploadBlobSynchronous(File file, String fileName, String containerName, String folderName, String mimeType)
    throws IOException
    {
        // OkHttp reads the file's bytes when the call executes, not here, so a file missing at
        // this point shows up in the log below and then as an IOException during execute().
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, RequestBody.create(MediaType.parse(mimeType), file));

        if (file.exists())
            Log.d("IDEX-SERVER", "Blob file length: " + file.length());
        else
            Log.d("IDEX-SERVER", "Blob file doesn't exist! " + file.getAbsolutePath());

        String md5Hash = FileUtilities.fileToMD5(file.getAbsolutePath());
        Log.d("IDEX-SERVER", "MD5 Hash is: " + md5Hash);
        // A new connection is built per upload because the hash differs for each file.
        Retrofit retrofit = HttpConnection.getAuthenticatedConnection(_token, md5Hash);
        BlobWebService service = retrofit.create(BlobWebService.class);

        Call<ServerResponse<BlobResponse>> call = service.uploadAttachment(containerName, folderName, body);

        Response<ServerResponse<BlobResponse>> response = call.execute();
        if (response.body() != null)
        {
            Log.d("IDEX-SERVER", "New id is " + response.body().getResult().get(0).getId());
            return response.body().getResult();
        }
        else
        {
            ResponseBody errorBody = response.errorBody();
            Gson g = new Gson();
            String errorBodyString = response.toString();
            // The OkHttp error body can be consumed only once, so it is read a single time into a
            // string for logging.
            String errorBody2String = errorBody.string();
            Log.d("IDEX-SERVER", errorBodyString);
            Log.d("IDEX-SERVER", errorBody2String);
            Log.d("IDEX-SERVER", "Code: " + response.code());
            Log.d("IDEX-SERVER", "Message: " + response.message());
            Log.d("IDEX-SERVER", "Response is null");

            // Callers treat null, like a result list whose size is not exactly 1, as a failed
            // upload and skip the follow-up metadata update.
            return null;
        }
    }

    /**
     * Joins the parent folder's name and the last path element with an underscore, e.g.
     * "/data/user7/inspections" gives "user7_inspections". A path with no parent, such as a bare
     * name, makes getParentFile() return null and throws NullPointerException.
     */
    public static String constructDatabaseName(String path)
    {
        File pathFile = new File(path);
        String parentFolderName = new File(path).getParentFile().getName();

        return parentFolderName + "_" + pathFile.getName();
    }

    /**
     * Runs one full sync pass for a user's folder in a fixed order: stale local files are removed,
     * then customer files are refreshed, then each server inspection is synced. The same
     * LevelData, opened under the name built from the user's path, is shared by every step.
     */
    public void synchronizeInspections(List<InspectionResponse> inspectionList, UserLogin userLogin, Context context)
    {
        LevelData ld = new LevelData(context, constructDatabaseName(userLogin.getPath()));

        // The stored "Name" preference, or "Default" when absent, with colons turned into
        // underscores, e.g. "north:team" becomes "north_team"; it picks out this user's entries in
        // the photo status logs.
        String usernameEdit = SharedPreferencesManager.getNormalSharedPreferences
                (context).getString("Name","Default").replace(":", "_");

        // Lower-cases before testing, so "A.DAT" and "a.dat" both match.
        FilenameFilter datFileFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.toLowerCase().endsWith(".dat");
            }
        };

        // listFiles returns null when the path is not a readable directory, and the loop below
        // would then throw NullPointerException.
        File[] localFileList = new File(userLogin.getPath()).listFiles(datFileFilter);

        // Local files that no longer exist on the server but could not be removed yet
        List<File> deleteList = new ArrayList();

        for (File localFile : localFileList)
        {
            // Mark as to be deleted if doesn't exist on server
            if (!existsInList(localFile.getName(), inspectionList))
            {
                // removeInspection deletes the database entry and the file only when LevelData
                // allows it; otherwise the file is kept and recorded here.
                boolean didDelete = removeInspection(localFile, ld);
                // Check if can be deleted
                if (!didDelete)
                    deleteList.add(localFile);
            }
        }
        List<CustomerResponse> customerResponseList = new ArrayList<>();

        // Step 1: make list of all existing customer files
        for (InspectionResponse inspectionResponse : inspectionList)
        {
            if (inspectionResponse.getIdexCustomer() != null)
            {
                CustomerResponse customerResponse = inspectionResponse.getIdexCustomer();
                String name = customerResponse.getCustomerFileName();
                // The name must end with upper-case ".CINFO". contains() uses
                // CustomerResponse.equals, so the same customer shared by several inspections is
                // collapsed only as far as that equality allows.
                if ((name != null) && (name.endsWith(".CINFO")) && (!customerResponseList.contains(customerResponse)))
                    customerResponseList.add(customerResponse);
            }
        }

        // Step 2: make sure all local customer files are correct
        for (CustomerResponse customerResponse : customerResponseList)
            synchronizeSingleCustomer(customerResponse, userLogin);

        // The locally stored inspected flag becomes sendCompleted, so when the local copy is
        // newer, inspected ones are sent as finished raw files and the rest as zipped working
        // copies. localFileList was taken before the removals above.
        for (InspectionResponse inspectionResponse : inspectionList)
            synchronizeSingleInspection(inspectionResponse, userLogin, localFileList, ld, usernameEdit,
                    ld.getInspected(inspectionResponse.getInspectionUniqueID()), false);

        for (File localFile : deleteList)
        {
        }
    }

    /**
     * Drops the last four characters of the file name, e.g. "A123.dat" gives "A123"; names shorter
     * than four characters throw StringIndexOutOfBoundsException.
     */
    public static String getInspectionUniqueId(InspectionResponse inspectionResponse)
    {
        return inspectionResponse.getInspectionFileName().substring(0, inspectionResponse.getInspectionFileName().length() - 4);
    }

    /**
     * The target path is built from the server-supplied file name and rejected unless it resolves
     * inside the customer folder, so a name containing ".." cannot place the download elsewhere.
     */
    private void synchronizeSingleCustomer(CustomerResponse customerResponse, UserLogin userLogin)
    {
        String localCustomerPath = MyApp.getInstance().getFilelocation().getCustomerFilesFolder() + "/" + customerResponse.getCustomerFileName();

        if (!isInsideFolder(String.valueOf(MyApp.getInstance().getFilelocation().getCustomerFilesFolder()), localCustomerPath))
        {
            Log.d("IDEX-SERVER", "Customer file name does not resolve inside the customer folder: " + customerResponse.getCustomerFileName());
            return;
        }

        int isNewerOnServer;

        // -1 means the local copy is newer, 0 equal, and 1 newer on the server or local date
        // unknown.
        isNewerOnServer = checkIfCustomerServerFileIsNewer(customerResponse, localCustomerPath);

        if (isNewerOnServer != -1)
        {
            if (isNewerOnServer == 0) // equal. Nothing to do.
            {
                Log.d("IDEX-SERVER", customerResponse.getDkhGlobalUniqueFileID() + " is equal on server: do nothing");
            }
            else if (isNewerOnServer == 1)// is newer
            {
                Log.d("IDEX-SERVER", customerResponse.getDkhGlobalUniqueFileID() + " is newer on server: download");
                // The download result is only logged; the written file stays in place whether or
                // not its size matched.
                boolean downloadOk = downloadBlob(customerResponse.getCustomerBlob(), localCustomerPath);

                Log.d("IDEX-SERVER", customerResponse.getDkhGlobalUniqueFileID() + " downloadOk: " + downloadOk);
            }
        }
        else
            Log.d("IDEX-SERVER", customerResponse.getDkhGlobalUniqueFileID() + " is older on server: how did this happen?");
    }

    /**
     * Compares the date code read from inside the local customer file with the server's numeric
     * date code. A comma decimal separator becomes a dot before parsing, e.g. "45123,5" parses as
     * 45123.5. A missing code or an IOException returns 1, so the server copy wins; a non-numeric
     * code throws NumberFormatException, which is not caught here.
     */
    private int checkIfCustomerServerFileIsNewer(CustomerResponse customerResponse, String localCustomerPath)
    {
        File f = new File(localCustomerPath);

        try {
            String strDateCodeLocal = FileParser.GetDateCodeCustomer(f);

            if (strDateCodeLocal == null) {
                // no idea when the local file was created, we'll just have to trust the server
                return 1;
            } else {
                double dateCodeLocal = Double.parseDouble(strDateCodeLocal.replace(",", "."));
                if (dateCodeLocal < customerResponse.getFileDateCode())
                    // newer on server
                    return 1;
                else if (dateCodeLocal > customerResponse.getFileDateCode())
                    // newer on local
                    return -1;
                else
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Syncs one inspection as a working copy: it is never sent as completed and its status is not
     * changed.
     */
    public void synchronizeSingleInspection(InspectionResponse inspectionResponse, UserLogin userLogin, File[] localFileList, LevelData ld, String orgInspectedByName)
    {
        synchronizeSingleInspection(inspectionResponse, userLogin, localFileList, ld, orgInspectedByName, false, false);
    }

    /**
     * Forces status ACTIVE before syncing so that status travels with any later metadata update;
     * ACCEPTED, REJECTED and FINISHED inspections are still skipped because that check runs first.
     */
    public void synchronizeSingleInspectionSetActive(InspectionResponse inspectionResponse, UserLogin userLogin, File[] localFileList, LevelData ld, String orgInspectedByName)
    {
        synchronizeSingleInspection(inspectionResponse, userLogin, localFileList, ld, orgInspectedByName, false, true);
    }

    /**
     * Handles the photo status log for one customer folder and this user: pending photos are
     * uploaded, photos marked for deletion are deleted, and the log is rewritten when anything
     * changed. An inspection whose customer has a null file name throws NullPointerException here.
     */
    private void synchronizePhotos(InspectionResponse inspectionResponse, UserLogin userLogin, LevelData ld, String orgInspectedByName)
    {
        Log.d("UploadPhoto", "Enter synchronizePhotos for " + orgInspectedByName);
        String customerFileName = inspectionResponse.getIdexCustomer().getCustomerFileName();
        // Removes 12 leading and 6 trailing characters, the 6 matching the length of ".CINFO";
        // e.g. a 25-character name keeps characters 12 to 18. Names shorter than 18 characters
        // throw StringIndexOutOfBoundsException.
        customerFileName = customerFileName.substring(12, customerFileName.length() - 6);
        String customerFolderName = PhotoGallery.sanitizeFileName(customerFileName);

        String photoFolder = MyApp.getInstance().getFilelocation().getPhotosFolder() + File.separator + customerFolderName + File.separator;
        String statusFilePath = photoFolder + "PhotoStatus.log";
        // Read photo status file
        List<PhotoStatusBean> photoStatusList = PhotoGallery.GetPhotoLogList(statusFilePath, orgInspectedByName);
        // Create list of photos to be deleted
        List<PhotoStatusBean> deleteList = new ArrayList();

        boolean changedPhotoStatusFile = false;

        for (PhotoStatusBean statusBean : photoStatusList)
        {
            // Entries for other users are left untouched but still written back, because the whole
            // list is saved.
            if (statusBean.UserFolder.equals(orgInspectedByName))
            {
                if (statusBean.Action == PhotoGallery.PHOTO_ACTION.NEEDS_UPLOAD)
                {
                    // uploadPhotoAsBlob switches Action to IS_UPLOADED only on success, but the
                    // changed flag is set either way, so the log is rewritten even after a failed
                    // upload.
                    uploadPhotoAsBlob(statusBean, photoFolder, customerFolderName);
                    changedPhotoStatusFile = true;
                }
                if (statusBean.Action == PhotoGallery.PHOTO_ACTION.SHOULD_DELETE)
                {
                    deleteList.add(statusBean);
                    changedPhotoStatusFile = true;
                }
                // The photo is queued for deletion only if this upload just succeeded; on failure
                // the entry keeps UPLOAD_AND_DELETE and is tried again on the next sync.
                if (statusBean.Action == PhotoGallery.PHOTO_ACTION.UPLOAD_AND_DELETE)
                {
                    uploadPhotoAsBlob(statusBean, photoFolder, customerFolderName);
                    if (statusBean.Action == PhotoGallery.PHOTO_ACTION.IS_UPLOADED)
                    {
                        deleteList.add(statusBean);
                        changedPhotoStatusFile = true;
                    }
                }
            }
        }
        // Removal is done after the loop because removing from photoStatusList while iterating it
        // would throw ConcurrentModificationException.
        if (deleteList.size() > 0)
        {
            for (PhotoStatusBean statusBean : deleteList)
            {
                photoStatusList.remove(statusBean);
                // The log entry is dropped before the file delete, and the delete result is not
                // checked.
                deletePhoto(photoFolder + statusBean.FileName);
            }
        }

        if (changedPhotoStatusFile)
            PhotoGallery.SavePhotoLog(photoStatusList, statusFilePath);
    }

    private void deletePhoto(String photoPath)
    {
        File photoFile = new File(photoPath);
        String shortName = photoFile.getName();
        boolean didDelete = photoFile.delete();
    }

    /**
     * Uploads one photo to the "IDEXPhotos" container under the customer folder as image/jpeg and
     * marks the bean IS_UPLOADED only when exactly one blob comes back. A missing file or an
     * IOException leaves the bean's Action unchanged.
     */
    private void uploadPhotoAsBlob(PhotoStatusBean statusBean, String photoFolderPath, String customerFolderName)
    {
        File photoFile = new File(photoFolderPath + statusBean.FileName);
        if (!photoFile.exists())
            return;

        try {
            List<BlobResponse> uploadResult = uploadBlobSynchronous(photoFile, statusBean.FileName, "IDEXPhotos", customerFolderName, "image/jpeg");
            if (uploadResult != null)
                if (uploadResult.size() == 1)
                {
                    statusBean.Action = PhotoGallery.PHOTO_ACTION.IS_UPLOADED;
                    Log.d("UploadPhoto", "Blob url: " + uploadResult.get(0).getFileUrl());
                }
        } catch (IOException ex)
        {

        }
    }

    /**
     * Uploads the customer change file when the locally recorded change time is later than the
     * server's. Nothing happens when no time is stored under the key derived from the change file
     * name, or when the file is missing. After a one-blob upload, the server record's change time
     * is set to the local time and the customer record is updated with a blocking call.
     */
    private void synchronizeCustomerChangeFile(CustomerResponse customerResponse, UserLogin userLogin, LevelData ld)
    {
        final long localUpdateDate;

        if (!SharedPreferencesManager.getNormalSharedPreferences(ld.getContext()).contains(DateUtilities.getCustomerChangeKey(customerResponse.getCustomerChangeFileName())))
            return;

        // The default 0 is never used because the key's presence was checked just above.
        localUpdateDate = SharedPreferencesManager.getNormalSharedPreferences(ld.getContext()).getLong(DateUtilities.getCustomerChangeKey(customerResponse.getCustomerChangeFileName()), 0);
        Date localUpdateLastDate = new Date(localUpdateDate);

        // after() is strict, so equal times do not trigger an upload.
        if (localUpdateLastDate.after(DateUtilities.ISODateStringToDate(customerResponse.getCustomerChangesUpdatedAt())))
        {
            // Need to upload

            String customerPath = MyApp.getInstance().getFilelocation().getCustomerFilesFolder() + "/";
            String customerFullPath = customerPath + customerResponse.getCustomerChangeFileName();

            File customerChangeFile = new File(customerFullPath);
            if (!customerChangeFile.exists())
                return;

            try {
                List<BlobResponse> uploadResult = uploadBlobSynchronous(customerChangeFile, customerResponse.getCustomerChangeFileName(), "IDEX", "CustomerFiles");
                if (uploadResult != null)
                    if (uploadResult.size() == 1)
                        Log.d("IDEX-SERVER", "CustomerChangeFile uploaded, id: " + uploadResult.get(0).getId());
                if (uploadResult == null || uploadResult.size() != 1)
                    return;

                // Setting the server time to the local time makes the next comparison equal, so
                // the same change is not uploaded again.
                customerResponse.setCustomerChangesUpdatedAt(DateUtilities.dateToISOString(localUpdateLastDate));

                CustomerResponse customerResponseUpdated = updateCustomer(customerResponse);
                if (customerResponseUpdated != null)
                    Log.d("IDEX-SERVER", "CustomerResponse updated: " + customerResponseUpdated.getCustomerChangeFileName());

            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Blocking update of the customer record; returns the server's copy on a 2xx reply and null
     * otherwise. A 2xx reply with an empty body throws NullPointerException at getResult().
     */
    private CustomerResponse updateCustomer(CustomerResponse customerResponse) throws IOException
    {
        Gson gson = new Gson();
        Log.d("IDEX-SERVER", "updateInspectionInfo: " + gson.toJson(customerResponse));
        Retrofit retrofit = HttpConnection.getAuthenticatedConnection(_token);
        InfoWebService service = retrofit.create(InfoWebService.class);

        Call<ServerSingleResponse<CustomerResponse>> call = service.putCustomer(customerResponse);

        Response<ServerSingleResponse<CustomerResponse>> response = call.execute();
        if (response.isSuccessful())
            return response.body().getResult();
        else
            return null;
    }

    /**
     * Finished, accepted and rejected inspections are skipped entirely. For the rest, customer
     * change and photo uploads run first, then the server and local times pick one of three
     * outcomes: nothing, download and unzip, or upload.
     */
    private void synchronizeSingleInspection(InspectionResponse inspectionResponse, UserLogin userLogin, File[] localFileList, LevelData ld, String orgInspectedByName, boolean sendCompleted, boolean setActive)
    {
        if (inspectionResponse.getInspectionStatus() == InspectionStatus.ACCEPTED
                || inspectionResponse.getInspectionStatus() == InspectionStatus.REJECTED
                || inspectionResponse.getInspectionStatus() == InspectionStatus.FINISHED) // Ignore finished files
            return;

        // Make sure when setActive is true, the file will be active
        if (setActive)
            inspectionResponse.setInspectionStatus(InspectionStatus.ACTIVE);

        if (inspectionResponse.getIdexCustomer() != null)
        {
            synchronizeCustomerChangeFile(inspectionResponse.getIdexCustomer(), userLogin, ld);

            synchronizePhotos(inspectionResponse, userLogin, ld, orgInspectedByName);
        }

        int isNewerOnServer;
        isNewerOnServer = checkIfServerFileIsNewer(inspectionResponse, localFileList, ld);
        String localPath;
        // With a blob, the local name is the blob's file name, which may end in ".zip"; otherwise
        // it is the inspection file name.
        if (inspectionResponse.getInspectionBlob() != null)
            localPath = userLogin.getPath() + "/" + inspectionResponse.getInspectionBlob().getFileName();
        else
            localPath = userLogin.getPath() + "/" + inspectionResponse.getInspectionFileName();

        // The path comes from server-supplied names, so it must resolve inside the user's folder
        // before anything is written or read.
        if (!isInsideFolder(userLogin.getPath(), localPath))
        {
            Log.d("IDEX-SERVER", "Inspection file name does not resolve inside the inspection folder: " + localPath);
            return;
        }

        if (isNewerOnServer != -1)
        {
            if (isNewerOnServer == 0) // equal. Nothing to do.
            {
                Log.d("IDEX-SERVER", inspectionResponse.getInspectionFileName() + " is equal on server: do nothing");
            }
            else if (isNewerOnServer == 1) // is newer
            {
                // With no blob there is nothing to fetch, so a newer server record without a blob
                // is left alone.
                if (inspectionResponse.getInspectionBlob() != null)
                {
                    Log.d("IDEX-SERVER", inspectionResponse.getInspectionFileName() + " is newer on server: download");
                    boolean downloadOk = downloadBlob(inspectionResponse.getInspectionBlob(), localPath);
                    // zipPath names the same file as localPath, because File.separator is "/" on
                    // Android.
                    String zipPath = userLogin.getPath() + File.separator + inspectionResponse.getInspectionBlob().getFileName();
                    // Unzip runs even when the download size did not match; unzipFile acts only on
                    // names ending in ".zip".
                    boolean unzipOk = unzipFile(zipPath, userLogin.getPath());

                    Log.d("IDEX-SERVER", inspectionResponse.getInspectionFileName() + " downloadOk: " + downloadOk);
                }
            }
        }
        else // Need to upload
        {
            Log.d("IDEX-SERVER", inspectionResponse.getInspectionFileName() + " is older on server: upload");

            // The local copy is newer: completed inspections are sent as a raw file under a
            // "._dat" name, others are zipped and uploaded.
            if (sendCompleted)
                sendCompletedInspection(inspectionResponse, localPath, ld);
            else
                uploadFile(inspectionResponse, localPath, ld);
        }
    }

    /**
     * Canonicalises both paths, resolving ".." and symbolic links, and checks that the file path
     * starts with the folder path plus a separator. The separator stops sibling prefixes from
     * matching, e.g. folder "/data/a" does not contain "/data/ab/x.dat". The folder itself does
     * not count as inside, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folderPath, String filePath)
    {
        try
        {
            String folder = new File(folderPath).getCanonicalPath();
            String file = new File(filePath).getCanonicalPath();
            String prefix = folder.endsWith(File.separator) ? folder : folder + File.separator;
            return file.startsWith(prefix);
        } catch (IOException e)
        {
            return false;
        }
    }

    private boolean unzipFile(String zipFileLocalPath, String unzipToPath)
    {
        Log.d("IDEX-SERVER", "Trying to unzip " + zipFileLocalPath);

        // Names not ending in ".zip" report success without touching the file.
        if (!zipFileLocalPath.endsWith(".zip"))
            return true;
        else
        {
            try {
                File zipFile = new File(zipFileLocalPath);
                ZipManager.unzip(zipFile, new File(unzipToPath));
                Log.d("IDEX-SERVER", "Unzipped successfully");
                // The archive is deleted only after a successful unzip; its delete result is
                // ignored.
                zipFile.delete();

                return true;
            } catch (IOException ex)
            {
                ex.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Sends a finished inspection as a raw file to the "InspectionFiles" container under the
     * user's id. The status becomes FINISHED on the object before the upload, so it stays FINISHED
     * in memory even if the upload fails. The local file is deleted only in the async callback
     * after the metadata update succeeds.
     */
    private void sendCompletedInspection(final InspectionResponse inspectionResponse, String localPath, LevelData ld)
    {
        Log.d("IDEX-SERVER", "sendCompletedInspection");
        final File inspectionFile = new File(localPath);
        inspectionResponse.setInspectionStatus(InspectionStatus.FINISHED);

        // Splits on ".dat" in any case, e.g. "A123.DAT" gives "A123" and the upload name
        // "A123._dat"; a name with ".dat" in the middle keeps only the part before the first
        // match.
        String[] splitPath = inspectionFile.getName().split("(?i)\\.dat");
        String uploadFileName = splitPath[0] + "._dat";
        try {
            List<BlobResponse> uploadResult = uploadBlobSynchronous(inspectionFile, uploadFileName, "InspectionFiles", inspectionResponse.getUserId());

            if (uploadResult != null)
                if (uploadResult.size() == 1)
                {
                    inspectionResponse.setInspectionBlobId(uploadResult.get(0).getId());
                    // The local inspected time becomes the server's updated time, so both sides
                    // compare equal afterwards.
                    final Date localUpdateDate = ld.getInspectedTime(getInspectionUniqueId(inspectionResponse));

                    inspectionResponse.setUpdatedTime(DateUtilities.dateToISOString(localUpdateDate));

                    updateInspectionInfo(inspectionResponse, new InspectionInfoCallback() {
                        @Override
                        public void onAuthenticationFailed() {

                        }

                        @Override
                        public void onSuccess(List<InspectionResponse> list) {
                            boolean didDelete = inspectionFile.delete();
                            Log.d("IDEX-SERVER", "Uploaded completed inspection, didDelete = " + didDelete);
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });
                }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Zips the file next to itself and uploads the zip, or uploads the raw file if zipping failed.
     * On a one-blob reply the zip is deleted, the blob id and local inspected time are stored on
     * the inspection, and the metadata update is enqueued with an empty callback, so its outcome
     * is not observed.
     */
    private void uploadFile(InspectionResponse inspectionResponse, String localPath, LevelData ld)
    {
        boolean didZip = false;
        try
        {
            // The archive name appends ".zip" to the full name, e.g. "A123.dat" gives
            // "A123.dat.zip".
            ZipManager.zipSingleFile(localPath, localPath + ".zip");
            didZip = true;

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        String usePath = "";
        if (didZip)
            usePath = localPath + ".zip";
        else
            usePath = localPath;

        File uploadFile = new File(usePath);

        try {
            List<BlobResponse> uploadResult = uploadBlobSynchronous(uploadFile, uploadFile.getName(), "InspectionFiles", inspectionResponse.getUserId());

            if (uploadResult != null)
            if (uploadResult.size() == 1)
            {
                // Lets try to remove zip file
                if (didZip && uploadFile.getAbsolutePath().endsWith(".zip"))
                {
                    // The zip is deleted before the metadata update is sent, so it is gone even if
                    // that update later fails; the original .dat stays.
                    boolean didDelete = uploadFile.delete();
                }

                inspectionResponse.setInspectionBlobId(uploadResult.get(0).getId());
                // Copying the local inspected time to the server record makes
                // checkIfServerFileIsNewer return 0 on the next sync, so the file is neither
                // re-uploaded nor re-downloaded.
                Date localUpdateDate = ld.getInspectedTime(getInspectionUniqueId(inspectionResponse));

                inspectionResponse.setUpdatedTime(DateUtilities.dateToISOString(localUpdateDate));

                updateInspectionInfo(inspectionResponse, new InspectionInfoCallback() {
                    @Override
                    public void onAuthenticationFailed() {

                    }

                    @Override
                    public void onSuccess(List<InspectionResponse> list) {

                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Compares at whole-second resolution by integer division, e.g. 12000 and 12999 ms both give
     * 12 and match, while 12999 and 13000 ms do not. Negative times truncate toward zero.
     */
    public static boolean isEqualToSeconds(Date d1, Date d2)
    {
        long seconds1 = d1.getTime() / 1000;
        long seconds2 = d2.getTime() / 1000;

        return seconds1 == seconds2;
    }

    /**
     * Returns 1 when the server copy should be downloaded, 0 when both match to the second, and -1
     * when the local copy is newer and should be uploaded. A missing local file or missing local
     * inspected time both give 1.
     */
    private int checkIfServerFileIsNewer(InspectionResponse inspectionResponse, File[] localFileList, LevelData ld)
    {
        if (!existsInLocalFiles(inspectionResponse.getInspectionFileName(), localFileList))
            // If there is no local file, the file is newer on the server
            return 1;

        Date localDate = ld.getInspectedTime(getInspectionUniqueId(inspectionResponse));
        if (localDate == null)
            // No idea on when file was created..
            // just download then I guess
            return 1;

        Date serverDate = DateUtilities.ISODateStringToDate(inspectionResponse.getUpdatedTime());

        Log.d("IDEX-SERVER", inspectionResponse.getInspectionFileName() + ", inspectedTime: " + localDate.getTime() + ", serverDate: " + serverDate.getTime());

        // Equality is tested first so a sub-second gap, e.g. local 10.4 s and server 10.9 s,
        // counts as equal rather than newer on the server.
        if (isEqualToSeconds(localDate, serverDate))
            // Equal date
            return 0;
        else if (serverDate.before(localDate))
            // Local version is newer
            return -1;
        else
            // is newer
            return 1;
    }

    /**
     * Strips a four-character extension to get the database key, e.g. "A123.dat" gives "A123".
     * When LevelData allows it, the database entry is removed before the file, and true is
     * returned even if the file delete failed.
     */
    private boolean removeInspection(File localFile, LevelData ld)
    {
        String fileName = localFile.getName();
        String dbUniqueName = fileName.substring(0, fileName.length() - 4);

        if (ld.canDeleteDB(dbUniqueName))
        {
            ld.DeleteInspectionFromDB(dbUniqueName);
            boolean didDelete = localFile.delete();

            return true;
        }
        else
            return false;
    }

    /**
     * Linear, case-sensitive scan; a server entry with a null file name throws
     * NullPointerException.
     */
    private static boolean existsInList(String fileName, List<InspectionResponse> inspectionList)
    {
        for (InspectionResponse inspectionResponse : inspectionList)
        {
            if (inspectionResponse.getInspectionFileName().equals(fileName))
                return true;
        }

        return false;
    }

    /**
     * Linear, case-sensitive scan over the listed files.
     */
    private static boolean existsInLocalFiles(String fileName, File[] localFileList)
    {
        for (File file : localFileList)
        {
            if (file.getName().equals(fileName))
                return true;
        }

        return false;
    }

    /**
     * Builds one SyncHelper per server inspection with its file name and blob size, all typed DAT;
     * an inspection without a blob throws NullPointerException here.
     */
    private List<SyncHelper> getServerSyncList(List<InspectionResponse> inspectionList)
    {
        List<SyncHelper> syncList = new ArrayList<>();

        for (InspectionResponse inspectionResponse : inspectionList)
        {
            SyncHelper sh = new SyncHelper();
            sh.filename = inspectionResponse.getInspectionFileName();
            sh.filesize = inspectionResponse.getInspectionBlob().getFileSizeInBytes();

            // TODO: implement different types of files
            sh.type = SimpleSyncFragment.FILE_TYPE.DAT;

            syncList.add(sh);
        }

        return syncList;
    }

    /**
     * Creates a SyncHelper for each local file and types only names ending in ".dat" after
     * trimming and lower-casing; syncList itself is not modified.
     */
    private void updateSyncListWithLocalFiles(File[] files, List<SyncHelper> syncList)
    {
        for (File file : files)
        {
            SyncHelper sh = new SyncHelper();
            sh.filename = file.getName();

            if (sh.filename.trim().toLowerCase().endsWith(".dat"))
                sh.type = SimpleSyncFragment.FILE_TYPE.DAT;

            if (!syncList.contains(sh))
                ;
        }
    }

    /**
     * Success means the byte count written equals the blob's stated size; a failed download
     * returns -1 and so never matches a non-negative size.
     */
    private boolean downloadBlob(BlobResponse blob, String toLocalPath)
    {
        Log.d("IDEX-SERVER", "downloadBlob");
        Gson gson = new Gson();
        Log.d("IDEX-SERVER", gson.toJson(blob));

        long downloadedFileSize = downloadFile(blob.getFileUrl(), toLocalPath);

        Log.d("IDEX-SERVER", "downloadBlob. downloadedFileSize=" + downloadedFileSize + ", blobFileSize=" + blob.getFileSizeInBytes());

        return (downloadedFileSize == blob.getFileSizeInBytes());
    }

    /**
     * Streams the URL into the local file and returns the number of bytes written, or -1 on any
     * IOException, including a malformed URL. FileOutputStream creates or truncates the file
     * before reading starts, so a failed transfer leaves a partial file behind.
     */
    private long downloadFile(String remoteFilePath, String localPath)
    {
        int count;

        try
        {
            URL url = new URL(remoteFilePath);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            int lenghtOfFile = conexion.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(),
                    8192);
            OutputStream output = null;
            long total = 0;

            try
            {
                Log.d("IDEX-SERVER", "Downloading to " + localPath);

                // Output stream
                output = new FileOutputStream(localPath);

                byte data[] = new byte[1024];

                // read() may return fewer than 1024 bytes, so exactly count bytes are written and
                // added to the total.
                while ((count = input.read(data)) != -1)
                {
                    total += count;

                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
            } finally
            {
                // closing streams
                try
                {
                    // The nested finally closes the input even if closing the output throws.
                    if (output != null)
                        output.close();
                } finally
                {
                    input.close();
                }
            }

            Log.d("IDEX-SERVER", "Done downloading to " + localPath);

            return total;

        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Receiver for a fetched inspection list.
     */
    public interface OnSynchronizationListener
    {
        void onInspectionInfosReceived(List<InspectionResponse> list);
    }


}
