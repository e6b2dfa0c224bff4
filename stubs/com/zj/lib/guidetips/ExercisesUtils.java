// Stand-in for ExercisesUtils of the maker's guide-tips library (com.zj.lib.guidetips), which is not
// fetched. Only the member the app calls.
package com.zj.lib.guidetips;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExercisesUtils {

    private ExercisesUtils() {
    }

    /**
     * The text of the asset at path name ("ed", "data3", "en", "ex/en", ...) read as UTF-8. A
     * missing or unreadable asset gives "", which the callers' JSON parsing turns into their
     * no-data path.
     */
    public static String getAllJson(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
