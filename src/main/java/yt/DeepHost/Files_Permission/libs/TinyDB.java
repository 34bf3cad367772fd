/*
 * Stores and reads typed values in one private SharedPreferences file named by tag. Each put or
 * remove opens its own editor and calls apply, so the change is visible to reads at once while the
 * disk write happens in the background. Every setter returns this for chaining.
 */
package yt.DeepHost.Files_Permission.libs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class TinyDB {

    public final SharedPreferences preferences;

    public TinyDB(Context context, String tag) {
        this.preferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    /**
     * The returned set belongs to SharedPreferences and should not be modified; store changes
     * through putList.
     */
    public Set<String> getList(String key, Set<String> defValue) {
        return this.preferences.getStringSet(key, defValue);
    }

    public String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    public TinyDB putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return this;
    }

    public TinyDB putInt(String key, int value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        editor.apply();
        return this;
    }

    /**
     * Stored as a string set, so duplicate values collapse and their order is not kept.
     */
    public TinyDB putList(String key, Set<String> values) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putStringSet(key, values);
        editor.apply();
        return this;
    }

    public TinyDB putString(String key, String value) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.apply();
        return this;
    }

    public TinyDB removeTag(String key) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(key);
        editor.apply();
        return this;
    }

    /**
     * Clears every key in this preferences file, unlike removeTag, which removes a single key.
     */
    public TinyDB removeMainTag() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.clear();
        editor.apply();
        return this;
    }
}
