/*
 * SDK-wide settings kept in static fields that the host sets and any class reads. initializeSDK
 * stores the application and client id, setTheme stores the theme asset name, and setServiceUrl
 * writes straight into ServiceConstant.SERVICE_SERVER_ROOT. Each getter returns null until its
 * setter has run, and later calls replace the earlier values.
 */
package com.rentalio.commons;

import android.app.Application;

import com.rentalio.service.serviceconstant.ServiceConstant;

/**
 * Static entry of the reader SDK: the host application, its client id, the reader theme asset
 * and the base URL of the service calls, as the host gives them.
 */
public class KitabooSDK {

    private static Application application;
    private static String clientId;
    private static String themeAssetName;

    /**
     * Must run before Constants is first loaded, since Constants reads the application from here
     * at that moment to build its book root path.
     */
    public static void initializeSDK(Application app, String clientID) {
        application = app;
        clientId = clientID;
    }

    /** Name of the JSON asset that ReaderThemeController parses. */
    public static void setTheme(String assetJsonName) {
        themeAssetName = assetJsonName;
    }

    /** Base URL, with its trailing slash, that every service request starts with. */
    public static void setServiceUrl(String baseUrl) {
        ServiceConstant.SERVICE_SERVER_ROOT = baseUrl;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getTheme() {
        return themeAssetName;
    }
}
