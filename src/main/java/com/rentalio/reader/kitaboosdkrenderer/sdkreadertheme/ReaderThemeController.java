/*
 * A process-wide singleton: the first getInstance call fixes the context, and later calls ignore
 * their argument. getReaderThemeUserSettingVo returns null until parseInsightReaderTheme has run,
 * and each parse re-reads the asset and replaces the stored settings.
 */
package com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme;

import android.content.Context;

import com.google.gson.Gson;
import com.rentalio.commons.KitabooSDK;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the reader theme from the JSON asset named by KitabooSDK.setTheme.
 */
public class ReaderThemeController {

    private static ReaderThemeController instance;

    private final Context context;
    private ReaderThemeSettingVo readerThemeSettingVo;

    private ReaderThemeController(Context context) {
        // Keeps only the application context, so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized ReaderThemeController getInstance(Context context) {
        if (instance == null) {
            instance = new ReaderThemeController(context);
        }
        return instance;
    }

    public void parseInsightReaderTheme() throws IOException {
        // try-with-resources closes the reader and the asset stream even when Gson throws; a
        // missing asset reaches the caller as IOException, and a failed parse leaves the previous
        // settings in place.
        try (Reader reader = new InputStreamReader(context.getAssets().open(KitabooSDK.getTheme()), StandardCharsets.UTF_8)) {
            readerThemeSettingVo = new Gson().fromJson(reader, ReaderThemeSettingVo.class);
        }
    }

    public ReaderThemeSettingVo getReaderThemeUserSettingVo() {
        return readerThemeSettingVo;
    }
}
