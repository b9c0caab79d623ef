/*
 * Keeps version records for named components in the "version_manager" SharedPreferences. Each
 * record is a key built as the name plus a suffix for the default version, latest version, using
 * version and save path, and two string sets list the ordinary files and shared objects. Callers
 * register components through saveDexVersion, saveMagicVersion, saveVersionInfo and
 * resolveFilePath, then ask which file or jar to load, with "0" meaning no version is recorded.
 * checkAndClearOnBuildChange compares the stored magic versions with the build_id resource. On a
 * mismatch it deletes versioned shared objects and dex files, renames ordinary ".r0" files back,
 * and wipes every record. Each setter commits synchronously through one shared editor.
 */
package app.version;

import android.content.Context;
import android.content.SharedPreferences;

import com.sohu.inputmethod.sdk.base.R;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager {

    public static final String EMPTY_VALUE = "";
    public static final String APP_VERSION_KEY = "app_version";
    public static final String CHECK_CODE_KEY = "check_code";
    public static final String MAGIC_KEY = "magic";
    public static final String DEX_KEY = "dex";
    public static final String SHARED_OBJECT_LIST_KEY = "shared_object_list";
    public static final String ORDINARY_FILE_LIST_KEY = "ordinary_file_list";
    public static final String USING_VERSION_SUFFIX = "_using_version";
    public static final String LATEST_VERSION_SUFFIX = "_latest_version";
    public static final String DEFAULT_VERSION_SUFFIX = "_default_version";
    public static final String SAVE_PATH_SUFFIX = "_save_path";

    public static final String PREFS_NAME = "version_manager";

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * The "unset" marker: a latest version of "0" is treated everywhere as having no newer version
     * than the default.
     */
    public static final String DEFAULT_VALUE = "0";

    public Context context;


    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * object.
     */
    public volatile static VersionManager instance = null;

    public VersionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Only the context from the first call is kept; later calls ignore their context until
     * resetInstance.
     */
    public static VersionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager(context);
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public boolean setSavePath(String name, String savePath) {
        if (savePath == null) {
            savePath = EMPTY_VALUE;
        }

        editor.putString(name + SAVE_PATH_SUFFIX, savePath);
        return editor.commit();
    }

    public boolean setUsingVersion(String name, String usingVersion) {
        if (usingVersion == null) {
            usingVersion = DEFAULT_VALUE;
        }
        editor.putString(name + USING_VERSION_SUFFIX, usingVersion);
        return editor.commit();
    }

    /**
     * Covers only the magic entries, under keys such as "magic_default_version". It returns "" if
     * JSON building fails.
     */
    public String toJsonSummary() {
        try {
            JSONObject summary = new JSONObject();
            summary.put("magic" + DEFAULT_VERSION_SUFFIX, getDefaultVersion(MAGIC_KEY));
            summary.put("magic" + USING_VERSION_SUFFIX, getUsingVersion(MAGIC_KEY));
            summary.put("magic" + LATEST_VERSION_SUFFIX, getLatestVersion(MAGIC_KEY));
            return summary.toString();
        } catch (JSONException e) {
            return EMPTY_VALUE;
        }
    }

    /**
     * Records an ordinary file. A null name or version is ignored, while a null savePath is stored
     * as "".
     */
    public void saveVersionInfo(String savePath, String name, String latestVersion) {
        if (name == null || latestVersion == null)
            return;

        setSavePath(name, savePath);
        addOrdinaryFile(name);
        setLatestVersion(name, latestVersion);
    }

    /**
     * A trailing slash is added so "/d/x" becomes "/d/x/" and later joins like path + version +
     * ".jar" work; an empty savePath makes charAt(-1) throw. If latest is unset, latest becomes
     * the default and so does using, for example latest "0" and default "12" give "12" and "12".
     * If latest is already "15", using becomes "15".
     */
    public void saveDexVersion(String savePath, String defaultVersion) {
        if (savePath == null || defaultVersion == null)
            return;
        if (savePath.charAt(savePath.length() - 1) != '/') {
            savePath = savePath + '/';
        }
        setSavePath(DEX_KEY, savePath);
        setDefaultVersion(DEX_KEY, defaultVersion);
        String latestVersion = getLatestVersion(DEX_KEY);
        String usingVersion = getDefaultVersion(DEX_KEY);
        if (DEFAULT_VALUE.equals(latestVersion)) {
            setLatestVersion(DEX_KEY, defaultVersion);
            latestVersion = usingVersion;
        }
        setUsingVersion(DEX_KEY, latestVersion);
    }

    /**
     * Same version logic as saveDexVersion, without a save path.
     */
    public void saveMagicVersion(String defaultVersion) {
        if (defaultVersion == null)
            return;
        setDefaultVersion(MAGIC_KEY, defaultVersion);
        String latestVersion = getLatestVersion(MAGIC_KEY);
        String usingVersion = getDefaultVersion(MAGIC_KEY);
        if (DEFAULT_VALUE.equals(latestVersion)) {
            setLatestVersion(MAGIC_KEY, defaultVersion);
            latestVersion = usingVersion;
        }
        setUsingVersion(MAGIC_KEY, latestVersion);
    }

    /**
     * The using version is everything after "<fileName>.r". For example, "libx.so" in
     * "/p/libx.so.r7" gives "7". If that text is absent the stored default is used, and if nothing
     * follows it the result is "".
     */
    public void parseUsingVersion(String fileName, String packageString) {
        if (fileName == null || packageString == null)
            return;

        String usingVersion = null;
        int start = packageString.indexOf(fileName + ".r");

        if (start == -1) {
            usingVersion = getDefaultVersion(fileName);
        } else if (start + fileName.length() + 2 < packageString.length()) {
            usingVersion = packageString.substring(start + fileName.length() + 2);
        } else {
            usingVersion = EMPTY_VALUE;
        }
        setUsingVersion(fileName, usingVersion);
    }


    /**
     * Returns true without touching anything when the stored default is "0" or equals build_id,
     * and latest equals default or is "0". Otherwise shared objects and dex files are deleted
     * before clear(), because those steps read save paths and versions from the preferences that
     * clear() erases. The method returns the commit result.
     */
    public boolean checkAndClearOnBuildChange() {
        String latestVersion = getLatestVersion(MAGIC_KEY);
        String defaultVersion = getDefaultVersion(MAGIC_KEY);
        String buildId = context.getString(R.string.build_id);

        if ((DEFAULT_VALUE.equals(defaultVersion) || buildId.equals(defaultVersion))
                && (defaultVersion.equals(latestVersion) || DEFAULT_VALUE.equals(latestVersion))
                ) {
            return true;
        }

        cleanSharedObjects();
        deleteOldDexFiles();
        restoreOrdinaryFiles();
        return editor.clear().commit();
    }

    /**
     * Returns "_" when no newer dex is recorded, otherwise "<latest>.jar".
     */
    public String getDexJarName() {
        String latestVersion = getLatestVersion(DEX_KEY);
        String defaultVersion = getDefaultVersion(DEX_KEY);
        if (defaultVersion.equals(latestVersion) || DEFAULT_VALUE.equals(latestVersion)) {
            return "_";
        } else {
            return latestVersion + ".jar";
        }
    }

    // Returns the versioned file "<name>.r<version>" if it exists, else the plain file
    public String resolveFilePath(String savePath, String name, String defaultVersion) {
        // As side effects it adds the name to the shared-object set, stores the path and, if
        // given, the default, and fills in an unset latest from the default. savePath is
        // concatenated directly, so it must end with a separator. For example, "/lib/", "a.so" and
        // latest "3" check "/lib/a.so.r3".
        if (savePath == null || name == null)
            return EMPTY_VALUE;
        addSharedObject(name);
        setSavePath(name, savePath);
        if (defaultVersion != null) {
            setDefaultVersion(name, defaultVersion);
        }
        String latestVersion = getLatestVersion(name);
        if (DEFAULT_VALUE.equals(latestVersion)) {
            setLatestVersion(name, defaultVersion);
            latestVersion = defaultVersion;
        }
        String realName = name + ".r" + latestVersion;
        File file = new File(savePath + realName);
        if (!file.exists()) {
            return savePath + name;
        }
        return savePath + realName;
    }

    public String getDefaultVersion(String name) {
        return prefs.getString(name + DEFAULT_VERSION_SUFFIX, DEFAULT_VALUE);
    }
    public String getLatestVersion(String name) {
        return prefs.getString(name + LATEST_VERSION_SUFFIX, DEFAULT_VALUE);
    }

    public Set<String> getOrdinaryFileList() {
        // Returns null if no file has ever been added.
        return prefs.getStringSet(ORDINARY_FILE_LIST_KEY, null);
    }

    public String getSavePath(String name) {
        return prefs.getString(name + SAVE_PATH_SUFFIX, EMPTY_VALUE);
    }

    public Set<String> getSharedObjectList() {
        return prefs.getStringSet(SHARED_OBJECT_LIST_KEY, null);
    }

    public String getUsingVersion(String name) {
        return prefs.getString(name + USING_VERSION_SUFFIX, DEFAULT_VALUE);
    }

    /**
     * Returns false when there is no newer latest version. If a newer one exists but the stored
     * default no longer matches the build, it wipes everything and returns false. It returns true
     * only for a newer version recorded under the current build.
     */
    public boolean isMagicOutdated() {
        String latestVersion = getLatestVersion(MAGIC_KEY);
        String defaultVersion = getDefaultVersion(MAGIC_KEY);
        if (defaultVersion.equals(latestVersion)
                || DEFAULT_VALUE.equals(latestVersion)) {
            return false;
        }

        if(isBuildIdMismatch()) {
            checkAndClearOnBuildChange();
            return false;

        } else {
            return true;
        }
    }

    public boolean isBuildIdMismatch() {
        String defaultVersion = getDefaultVersion(MAGIC_KEY);
        // A default that was never stored counts as a mismatch.
        if (DEFAULT_VALUE.equals(defaultVersion)) {
            return true;
        }
        String buildId = context.getString(R.string.build_id);
        return !buildId.equals(defaultVersion);
    }

    public void deleteOldDexFiles() {
        String dexPath = getSavePath(DEX_KEY);
        String latestVersion = getLatestVersion(DEX_KEY);
        String defaultVersion = getDefaultVersion(DEX_KEY);
        // Only a newer version's "<latest>.jar" and "<latest>.dex" are deleted; default files are
        // left alone.
        if (defaultVersion.equals(latestVersion) || DEFAULT_VALUE.equals(latestVersion)) {
            return;
        }
        String jarPath = dexPath + latestVersion + ".jar";
        String odexPath = dexPath + latestVersion + ".dex";

        File file = new File(jarPath);
        if (file.exists()) {
            file.delete();
        }
        file = new File(odexPath);
        if (file.exists()) {
            file.delete();
        }
    }

    public void restoreOrdinaryFiles() {
        Set<String> ordinaryFileList = getOrdinaryFileList();
        if (ordinaryFileList == null) {
            return;
        }
        Iterator<String> it=ordinaryFileList.iterator();
        while(it.hasNext()){
            String name = it.next();
            restoreFile(name);

        }

    }

    public void cleanSharedObjects() {
        Set<String> sharedObjectList = getSharedObjectList();
        if (sharedObjectList == null) {
            return;
        }
        Iterator<String> it=sharedObjectList.iterator();
        while(it.hasNext()){
            String name = it.next();
            deleteSharedObject(name);
        }

    }

    public void restoreFile(String name) {
        String savePath = getSavePath(name);
        // Renames "<name>.r0" back to "<name>" in the stored save path, if that file exists.
        File file = new File(savePath, name + ".r0");
        if (file.exists()) {
            file.renameTo(new File(savePath, name));
        }
    }

    public void deleteSharedObject(String name) {
        String savePath = getSavePath(name);
        // The null default keeps the stored default unchanged. replaceAll treats savePath as a
        // regular expression, and stripping it leaves the bare file name. If that name is the
        // plain name, no versioned file is in use and nothing is deleted.
        String diff = resolveFilePath(savePath, name, null).replaceAll(savePath, "");
        if (!name.equals(diff)) {
            File file  = new File(savePath + diff);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    /**
     * The stored set is copied before adding to it. It returns true without committing when the
     * key is already present.
     */
    public final boolean addOrdinaryFile(String key) {
        Set<String> fileSet = getOrdinaryFileList();
        if (fileSet == null) {
            fileSet = new HashSet<>();
        } else {
            // The set returned by SharedPreferences must not be modified in place
            fileSet = new HashSet<>(fileSet);
        }
        if (fileSet.contains(key)) {
            return true;
        }
        fileSet.add(key);
        editor.putStringSet(ORDINARY_FILE_LIST_KEY, fileSet);
        return editor.commit();
    }

    public final boolean addSharedObject(String key) {
        Set<String> sharedObjectSet = getSharedObjectList();
        if (sharedObjectSet == null) {
            sharedObjectSet = new HashSet<>();
        } else {
            // The set returned by SharedPreferences must not be modified in place
            sharedObjectSet = new HashSet<>(sharedObjectSet);
        }
        if (sharedObjectSet.contains(key)) {
            return true;
        }
        sharedObjectSet.add(key);
        editor.putStringSet(SHARED_OBJECT_LIST_KEY, sharedObjectSet);
        return editor.commit();
    }

    public boolean setDefaultVersion(String name, String version) {
        // Passing null stores "0", which marks the version as unset.
        if (version == null) {
            version = DEFAULT_VALUE;
        }
        editor.putString(name + DEFAULT_VERSION_SUFFIX, version);
        return editor.commit();
    }

    public boolean setLatestVersion(String name, String version) {
        if (version == null) {
            version = DEFAULT_VALUE;
        }
        editor.putString(name + LATEST_VERSION_SUFFIX, version);
        return editor.commit();
    }

}
