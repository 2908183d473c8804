/*
 * Loads a JSON object from the app's assets.
 */
package com.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JSONfunction {
    /**
     * Reads the asset and parses it; a missing asset or bad JSON gives null.
     */
    public static JSONObject getJSONFromAsset(Context context, String path) {
        try {
            // The whole asset is read into memory before parsing, and the finally block closes it
            // even when parsing fails.
            InputStream in = context.getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            // Errors are printed and turned into null, so callers get null rather than an
            // exception.
            e.printStackTrace();
            return null;
        }
    }
}
