// Stand-in for DataUtils of the maker's permission-guide library (com.cylalor.permissionguide.utils),
// which is not fetched. Only the member the app calls.
package com.cylalor.permissionguide.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DataUtils {

    private DataUtils() {
    }

    /**
     * The text of the asset at path name ("data") read as UTF-8. A missing or unreadable asset
     * throws IOException, which the caller turns into "".
     */
    public static String getData(AssetManager assets, String name) throws IOException {
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), "UTF-8");
        }
    }
}
