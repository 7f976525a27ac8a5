/*
 * Serves categories, ringtones and statistics from text files packed in a bundled zip resource.
 * initialize extracts that archive into a files folder under the cache directory when a marker
 * file is absent, and each reader then loads one file from there line by line. Each line starts
 * with a code and a colon; a reader takes the line starting with the upper-cased country from
 * AppPreferences, else the line starting with OT:. Entries are split by semicolons with fields
 * split by a vertical bar, while statistics are a comma list.
 */
package com.ixralin.android.ringtones.data;

import android.content.Context;
import android.os.Build;

import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.model.Category;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LocalDataManager {
    private static String logTag = "DefaultDataManager";
    /**
     * Chunk size in bytes for copying each zip entry to disk.
     */
    private static int bufferSize = 2048;

    /**
     * Turns text like "1|Pop;2|Rock;x" into two categories: each ;-separated part has its bars
     * turned into semicolons and is split again, and only parts with exactly two fields are kept.
     * A part like "a|" is dropped too, since split discards trailing empty fields.
     */
    private static List<Category> parseCategories(String language) {
        List<Category> categories = new ArrayList<>();
        String[] parts = language.split(";");

        for (String part : parts) {
            String code = part.replace("|", ";");

            String[] categoryInfo = code.split(";");

            if (categoryInfo.length == 2) {
                Category category = Category.newCategory(categoryInfo[0], categoryInfo[1]);
                categories.add(category);
            }
        }

        return categories;
    }

    /**
     * Same scheme as parseCategories, but a part must split into exactly three fields, passed in
     * order to Ringtone.newRingtone; "a|b|c;d|e" yields one ringtone.
     */
    private static List<Ringtone> parseRingtones(String language) {
        List<Ringtone> ringtones = new ArrayList<>();
        String[] parts = language.split(";");

        for (String part : parts) {
            String code = part.replace("|", ";");

            String[] ringtoneInfo = code.split(";");

            if (ringtoneInfo.length == 3) {
                Ringtone ringtone = Ringtone.newRingtone(ringtoneInfo[0], ringtoneInfo[1], ringtoneInfo[2]);
                ringtones.add(ringtone);
            }
        }

        return ringtones;
    }

    /**
     * Removes every occurrence of the code plus colon, not only the leading one, then splits on
     * commas and trims each item. "US: a, b" with "US" gives ["a", "b"]; an empty value gives a
     * list holding one empty string.
     */
    public static List<String> parseValueList(String value, String language) {
        List<String> result = new ArrayList<>();
        String[] keys = value.replace(language + ":", "").split(",");

        for (String key : keys) {
            result.add(key.trim());
        }

        return result;
    }

    public static void initialize(Context context) {
        // Extraction runs only while notification.d is missing, so if the archive does not produce
        // that file, every call unzips again.
        File f = new File(AppUtils.getDirectory(context.getCacheDir(), "files"), "notification.d");
        AppUtils.logDebug("initializationDataManager " + f.getPath() + " exists: " + f.exists());

        if (!f.exists()) {
            unzipData(context);
        }
    }

    public static List<Category> getCategories() {
        return loadCategories(null);
    }

    private static List<Category> loadCategories(Context context) {
        String language = AppPreferences.getInstance().getCountry().toUpperCase();
        List<String> data = readDataLines(context, "categories.d");
        List<Category> result = new ArrayList<>();

        // The OT: line only sets a fallback and scanning goes on, while a country line returns at
        // once, so the country line wins in any order; with neither line the result is empty.
        for (String line : data) {
            if (line.startsWith("OT:")) {
                result = parseCategories(line.replace("OT:", ""));
            }

            if (line.startsWith(language)) {
                result = parseCategories(line.replace(language + ":", ""));
                return result;
            }
        }

        return result;
    }

    /**
     * A null context is replaced with the application context. Any failure, including a missing
     * file, is logged and gives an empty list, so callers cannot tell a missing file from an empty
     * one.
     */
    private static List<String> readDataLines(Context context, String name) {
        try {
            if (null == context) {
                context = MainApplication.getInstance().getApplicationContext();
            }

            File sd = AppUtils.getDirectory(context.getCacheDir(), "files");
            File f = new File(sd, name);
            // Files.readAllLines needs API 26; older devices use readLines, which closes the
            // stream itself. Both decode with the platform default charset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Files.readAllLines(f.toPath(), Charset.defaultCharset());
            } else {
                return readLines(new FileInputStream(f));
            }
        } catch (Exception e) {
            AppUtils.logError(e, logTag, "loadDefaultData Error: " + name);
            return new ArrayList<>();
        }
    }

    public static List<String> getStatistics() {
        return loadStatistics(null);
    }

    /**
     * Unlike the other loaders, this one always parses through parseValueList. The fallback is
     * stored already stripped of OT:, and if neither line exists the result is one empty string
     * rather than an empty list.
     */
    public static List<String> loadStatistics(Context context) {
        String language = AppPreferences.getInstance().getCountry().toUpperCase();

        String stringResult = "";
        List<String> data = readDataLines(context, "statistic.d");

        for (String line : data) {
            if (line.startsWith("OT:")) {
                stringResult = line.replace("OT:", "");
            }

            if (line.startsWith(language)) {
                return parseValueList(line, language);
            }
        }

        return parseValueList(stringResult, "OT");
    }

    /**
     * Same selection as loadCategories, applied to the named file and parsed as three-field
     * ringtone entries.
     */
    private static List<Ringtone> loadRingtones(Context context, String name) {
        String language = AppPreferences.getInstance().getCountry().toUpperCase();

        List<String> data = readDataLines(context, name);
        List<Ringtone> result = new ArrayList<>();

        for (String line : data) {
            if (line.startsWith("OT:")) {
                result = parseRingtones(line.replace("OT:", ""));
            }

            if (line.startsWith(language)) {
                result = parseRingtones(line.replace(language + ":", ""));
                return result;
            }
        }

        return result;
    }

    public static List<Ringtone> getTopDownRingtones() {
        return getTopDownRingtones(null);
    }

    public static List<Ringtone> getTopDownRingtones(Context context) {
        return loadRingtones(context, "topdown.d");
    }

    public static List<Ringtone> getTopNewRingtones() {
        return getTopNewRingtones(null);
    }

    public static List<Ringtone> getTopNewRingtones(Context context) {
        return loadRingtones(context, "topnew.d");
    }

    /**
     * A null stream gives an empty list. If reading fails partway, the lines read so far are
     * returned; the stream is closed in every case.
     */
    public static List<String> readLines(InputStream is) {
        if (is == null) {
            return new ArrayList<>();
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        List<String> lines = new ArrayList<>();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            AppUtils.logException(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                AppUtils.logException(e);
            }
        }

        return lines;
    }

    /**
     * Extracts the bundled data archive into the "files" directory of the cache.
     */
    public static void unzipData(Context context) {
        InputStream is = null;
        try {
            File sd = AppUtils.getDirectory(context.getCacheDir(), "files");
            is = context.getResources().openRawResource(R.raw.data);

            // Canonical form of the destination, computed once so each entry's canonical path can
            // be checked against it by prefix.
            String destinationPath = sd.getCanonicalPath();
            ZipInputStream zipInputStream = new ZipInputStream(is);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String canonicalPath = zipEntry.getName();
                File unzipFile = new File(destinationPath, canonicalPath);
                // resolves relative parts so entries cannot escape the destination directory
                String canonicalDestinationPath = unzipFile.getCanonicalPath();
                // A rejected entry throws into the catch below, which ends extraction; files
                // already written stay in place.
                if (!canonicalDestinationPath.startsWith(destinationPath)) {
                    throw new SecurityException("FileZip Invalid");
                }
                if (!unzipFile.exists()) {
                    unzipFile.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(unzipFile);
                BufferedOutputStream bufferedOutput = new BufferedOutputStream(fileOutputStream);
                byte[] buffer = new byte[bufferSize];
                int length = 0;
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop copies just one file.
                while ((length = zipInputStream.read(buffer, 0, bufferSize)) != -1) {
                    bufferedOutput.write(buffer, 0, length);
                }
                zipInputStream.closeEntry();
                // Closing the buffered stream flushes its remaining bytes and closes the file
                // stream too, so it must come before the file stream's own flush and close.
                bufferedOutput.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            // Closing the zip stream also closes the resource stream beneath it; on failure, the
            // catch below closes that stream instead.
            zipInputStream.close();
        } catch (Exception e) {
            AppUtils.logError(e, logTag, "unzipDataFile Error");
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    AppUtils.logError(e1, logTag, "unzipDataFile Error");
                }
            }
        }
    }

    private static Map<String, String> countryGroups = new HashMap<>();

    static {
        countryGroups.put("TW", ",CN,HK,");
        countryGroups.put("TP", ",BR,AO,");
        countryGroups.put("ES", ",AR,CO,CR,MX,PA,UY,EC,");
        countryGroups.put("NL", ",BE,");
    }
}
