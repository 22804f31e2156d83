/*
 * Holds app-wide state behind one lazily created instance. The user id and update id are kept in
 * the private SharedPreferences file named by Constants.PREFS_NAME. Selection type, version,
 * version name and the update-later flag live only in memory and reset when the process restarts.
 * The field initializers run on the first getInstance call, so the application context must be
 * available by then.
 */
package cm.samlac.camerbroker;

import android.content.Context;
import android.content.SharedPreferences;

import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.utils.Constants;

/**
 * Singleton Objet that help retrive preference in a faster way
 */
public class StatePref {
    //The only INSTANCE of this Object
    private static StatePref INSTANCE;
    //Context of the Application
    private Context mContext = CamerBroker.getAppContext();
    //State Pref Value
    private SharedPreferences settings = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    private DataBaseHandler.SelectTyp selectionType;
    private int version;
    private String versionName;
    /**
     * Starts false in every new process because it is not persisted.
     */
    private boolean UpdateLater=false;
    private StatePref(){}

    public static StatePref getInstance(){
        if(INSTANCE==null){
            INSTANCE = new StatePref();
        }
        return INSTANCE;
    }

    public String getUserId(){
        // Keys come from string resources, and the init string resource is returned when nothing
        // is stored.
        return settings.getString(mContext.getString(R.string.userId),mContext.getString(R.string.init));
    }

    public void setUserId(String userId){
        // commit writes synchronously, so the call returns only after the value has been saved.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(mContext.getString(R.string.userId),userId);
        editor.commit();
    }

    public String getUpdateId(){
        return settings.getString(mContext.getString(R.string.updateId),mContext.getString(R.string.init));
    }

    public void setUpdateId(String updateId){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(mContext.getString(R.string.updateId),updateId);
        editor.commit();
    }

    public DataBaseHandler.SelectTyp getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(DataBaseHandler.SelectTyp selectionType) {
        this.selectionType = selectionType;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isUpdateLater() {
        return UpdateLater;
    }

    public void setUpdateLater(boolean updateLater) {
        UpdateLater = updateLater;
    }
}
