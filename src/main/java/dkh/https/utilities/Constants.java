/*
 * Gathers the compile-time constants that the networking code shares: server credentials and URLs,
 * web service paths, local folder and file names, the server date pattern, preference keys and
 * inspection status codes.
 */
package dkh.https.utilities;

public interface Constants {

    interface Connection {

        String AUTH_ID = "YOUR_AUTH_ID";
        String AUTH_PASSWORD = "YOUR_AUTH_PASSWORD";
        String BASE_URL = "https://api.example/";
        /**
         * Derived from BASE_URL; HttpConnection builds the same "…/api/" form when it appends
         * "api/" to the configured base URL.
         */
        String API_URL = BASE_URL + "api/";
        String IDEX_PHOTOS_FOLDER = "IDEXPhotos";
    }

    /**
     * Paths of the server's web services: TOKEN below BASE_URL, the others below API_URL.
     */
    interface Api {

        String TOKEN = "token";
        String INSPECTIONS = "inspections";
        String CUSTOMERS = "customers";
        /**
         * {container} and {folder} are Retrofit path placeholders that are filled in on each call.
         */
        String BLOBS = "blobs/{container}/{folder}";
    }

    interface Path {

        String CUSTOMER_PATH = "/Idex/CustomerFiles/";
        String SERVER_PATH = "/Idex/InspectionFiles/Server/";
        String USER_LOGIN_SEED = "YOUR_USER_LOGIN_SEED";
        String USER_LOGIN_FILENAME = "UserLogins.txt";
        String SERVER_INSPECTION_FOLDER = "InspectionFiles";
    }

    interface Date {

        /**
         * This pattern carries no zone or offset, so a string in this form is read without any
         * time zone.
         */
        String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    }

    interface Preferences {

        String CUSTOMER_CHANGE_DATETIME = "dkh.idex.CustomerChangeDateTime";
    }

    /**
     * Numeric status codes from 1 to 5.
     */
    interface InspectionStatus {

        int NOT_STARTED = 1;
        int ACCEPTED = 2;
        int REJECTED = 3;
        int ACTIVE = 4;
        int FINISHED = 5;
    }
}
