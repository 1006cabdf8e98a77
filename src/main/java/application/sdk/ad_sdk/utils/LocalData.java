/*
 * Wraps one private SharedPreferences file named localInfo behind typed setters and getters.
 * onCreate must run before any other method, because every accessor uses m_sp and would throw
 * NullPointerException while it is null. Repeated onCreate calls keep the first preferences
 * object. Getters return 0, false or null for absent keys.
 */
package application.sdk.ad_sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class LocalData {

    private static final LocalData ourInstance = new LocalData();
    public static LocalData getInstance() {
        return ourInstance;
    }
    private LocalData() {
    }

    private Context context;
    private SharedPreferences m_sp;
    private String FILE_NAME = "localInfo";

    public void onCreate(Context context) {
        this.context = context;
        // Later calls only replace the stored context; the preferences object opened first is
        // kept.
        if(m_sp == null){
            m_sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    public void setValue(String key, boolean value){
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here and in the other setters.
        m_sp.edit().putBoolean(key, value).commit();
    }

    public void setValue(String key, String value){
        m_sp.edit().putString(key, value).commit();
    }
    public void setValue(String key, int value){
        m_sp.edit().putInt(key, value).commit();
    }
    public void setValue(String key, long value){
        m_sp.edit().putLong(key, value).commit();
    }
    public void setValue(String key, Set<String> value){
        m_sp.edit().putStringSet(key, value).commit();
    }
    public void setValue(String key, float value){
        m_sp.edit().putFloat(key,value).commit();
    }


    public int getIntValue(String key){
        return m_sp.getInt(key, 0);
    }

    public float getFloatValue(String key){
        return m_sp.getFloat(key, 0);
    }

    public boolean getBoolValue(String key){
        return m_sp.getBoolean(key, false);
    }

    public String getStringValue(String key){
        return m_sp.getString(key, null);
    }

    public long getLongValue(String key){return m_sp.getLong(key,0);}

    public Set<String> getStringSetValue(String key){return m_sp.getStringSet(key,null); }

    /**
     * Removes every key in this preferences file, not just those named in LocalKey.
     */
    public void clearData() {
        m_sp.edit().clear().commit();
    }



}
