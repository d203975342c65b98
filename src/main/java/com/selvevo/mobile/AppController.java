/*
 * Sets up process-wide services when Android creates the application. It opens database access and
 * preferences, builds a TLS-configured HTTP client, starts Firebase, installs a Picasso singleton
 * and asks Play services to update the security provider. getMyHttpClient builds a fresh client on
 * each call: it adds an Authorization header from stored preferences when a token exists, a fixed
 * bundle-id header, an optional host override from a system property, and body logging. Activities
 * flip static visibility flags from their resume and pause hooks, and other code reads them
 * through the is* methods.
 */
package com.selvevo.mobile;

import android.app.Application;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.selvevo.mobile.database.DBAccess;
import com.selvevo.mobile.utility.PrefManager;
import com.selvevo.mobile.utility.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Setting (a system property) naming a base URL: when set, every request of getMyHttpClient
     * keeps its path and query and goes to that server instead (local runs and tests).
     */
    public static final String BACKEND_BASE_URL = "backend.base.url";

    /**
     * Assigned in onCreate, so getInstance returns null before Application.onCreate has run.
     */
    private static AppController appControllerInstance;

    private DBAccess dbAccess;

    private PrefManager prefManager;
    /**
     * resetCP replaces this list rather than clearing it, so a reference taken earlier from
     * getSaveCPList keeps its old contents.
     */
    private List<String> saveCPList;

    private OkHttpClient myHttpClient;
    private OkHttpClient tlsOkHttpClient;

    public boolean isAppStarted;

    private String regTempName, regTempEmail, regTempPhone, regTempFProviderID, regTempFProviderName, regTempFProviderUrl, regTempZipCode;

    /**
     * These default to false and are true only between an activity's resume and pause calls.
     */
    private static boolean activityVisible, activityAwardVisible, activityAdVisible;


    public static synchronized AppController getInstance() {
        return appControllerInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        saveCPList = new ArrayList<>();
        dbAccess = new DBAccess(AppController.this);
        appControllerInstance = this;
        prefManager = new PrefManager(getApplicationContext());

        initTLSOkHttp();
        FirebaseApp.initializeApp(AppController.this);

        // Picasso
        picassoBuilder = new Picasso.Builder(this);
        // The downloader's disk cache is capped at Integer.MAX_VALUE bytes (about 2 GiB).
        picassoBuilder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
        picasso = picassoBuilder.build();
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(true);

        try {
            // setSingletonInstance throws if a singleton already exists; catching that lets
            // onCreate go on, while getPicasso still returns the instance built here.
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException ignored) {
            // Picasso instance was already set.
        }

        // TLS NEW
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // A repairable Play services problem shows a notification, and an unavailable one is
            // only logged; onCreate continues in both cases.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Prompt the user to install/update/enable Google Play services.
            GoogleApiAvailability.getInstance()
                    .showErrorNotification(this, e.getConnectionStatusCode());

        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same auth and bundle-id client as getMyHttpClient, but without the host override
     * or logging, and only stores it in myHttpClient.
     */
    public void initOkHttpClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);


        // The token's presence is checked once, when the client is built, while its value is read
        // on each request. A token saved later is therefore not sent until a new client is built,
        // but a token that changes is.
        if (prefManager.contains("com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN")) {
            builder.addInterceptor(chain -> {
                Request newRequest = chain.request().newBuilder()
                        .addHeader("Authorization", prefManager.getString("com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN"))
                        .build();
                return chain.proceed(newRequest);
            });
        }

        builder.addInterceptor(chain -> {
            Request newRequestBundle = chain.request().newBuilder()
                    .addHeader("bundle-id", "com.unionactive.unionreach")
                    .build();
            return chain.proceed(newRequestBundle);
        });

        myHttpClient = builder.build();
    }

    private void initTLSOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            TrustManager[] trustManagers = getTrustManager();
            if (trustManagers != null) {
                // The first trust manager from the default factory is passed as the X509 manager
                // OkHttp needs. If getTrustManager returned null, the builder keeps OkHttp's
                // default socket factory.
                builder.sslSocketFactory(new TLSSocketFactory(trustManagers), (X509TrustManager) trustManagers[0]);
            }
        } catch (KeyManagementException | IllegalStateException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The client is built even when TLS setup failed, so getTLSOkHttpClient returns a client
        // once onCreate has run.
        tlsOkHttpClient = builder.build();
    }

    private static TrustManager[] getTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted CA certificates.
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    public OkHttpClient getTLSOkHttpClient() {
        return tlsOkHttpClient;
    }

    /**
     * Each call builds a new client and overwrites myHttpClient, so callers should keep the
     * returned client rather than call this per request.
     */
    public OkHttpClient getMyHttpClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);


        if (prefManager.contains("com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN")) {
            builder.addInterceptor(chain -> {
                Request newRequest = chain.request().newBuilder()
                        .addHeader("Authorization", prefManager.getString("com.selvevo.mobile.utility.PrefManager.AUTH_TOKEN"))
                        .build();
                return chain.proceed(newRequest);
            });
        }

        builder.addInterceptor(chain -> {
            Request newRequestBundle = chain.request().newBuilder()
                    .addHeader("bundle-id", "com.unionactive.unionreach")
                    .build();
            return chain.proceed(newRequestBundle);
        });
        // Only the scheme, host and port of the property are used; any path in it is ignored. For
        // example, with a base of scheme http, host localhost and port 8080, a request for
        // /v1/items?p=2 keeps that path and query on the new server. HttpUrl.get throws on a
        // malformed value, when the client is built.
        String backendBaseUrl = System.getProperty(BACKEND_BASE_URL, "");
        if (!backendBaseUrl.isEmpty()) {
            HttpUrl base = HttpUrl.get(backendBaseUrl);
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder()
                            .scheme(base.scheme()).host(base.host()).port(base.port()).build())
                    .build()));
        }
        // Added last, so the log shows the headers and rewritten URL from the earlier
        // interceptors, with the Authorization value redacted.
        builder.addInterceptor(logging);

        myHttpClient = builder.build();

        return myHttpClient;
    }


    public List<String> getSaveCPList() {
        return saveCPList;
    }

    public void resetCP() {
        this.saveCPList = new ArrayList<>();
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }

    public DBAccess getDbAccess() {
        return dbAccess;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityAwardVisible() {
        return activityAwardVisible;
    }

    public static void activityAwardResumed() {
        activityAwardVisible = true;
    }

    public static void activityAwardPaused() {
        activityAwardVisible = false;
    }

    public static boolean isActivityAdVisible() {
        return activityAdVisible;
    }

    public static void activityAdResumed() {
        activityAdVisible = true;
    }

    public static void activityAdPaused() {
        activityAdVisible = false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on devices this flag is not
        // reset here.
        isAppStarted = false;
    }

    // Picasso
    private static Picasso picasso;
    private Picasso.Builder picassoBuilder;

    /**
     * Static, and null until onCreate has built the instance.
     */
    public static Picasso getPicasso() {
        return picasso;
    }

}
