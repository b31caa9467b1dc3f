/*
 * Persists a list of InputDataConfig as a JSON array under the STORE_LIST_SAVED key in
 * PrefsManager, using GsonHelper. Each save or remove reloads the whole list, changes it and
 * writes the whole list back, comparing ids without regard to case. No copy is kept in memory, so
 * the stored string is the only state. getInstance creates one shared instance on its first call.
 */
package com.jaltelor.leddisplay.util;

import com.google.gson.reflect.TypeToken;
import com.jaltelor.leddisplay.PrefsManager;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputDataConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SavedListRepository {

    private final PrefsManager preferences;
    private static SavedListRepository instance = null;
    
	/**
	 * The constructor is public, so other instances can exist besides the shared one; all of them
	 * read and write the same key.
	 */
	public SavedListRepository(){
        this.preferences = PrefsManager.getInstance();
	}
	
	public static SavedListRepository getInstance(){
		if(instance == null){
			instance = new SavedListRepository();
		}
		return instance;
	}

    public List<InputDataConfig> loadList(){
		List<InputDataConfig> listConfig = new ArrayList<InputDataConfig>();
		try{
            String listConfigStr = preferences.getString("STORE_LIST_SAVED");
			// A missing key leaves the empty list, so the first save starts from nothing.
			if(listConfigStr != null){
                Type type = new TypeToken<ArrayList<InputDataConfig>>() {}.getType();
				listConfig = GsonHelper.getInstance().fromJson(listConfigStr,type);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// An unreadable list gives null, so that save and remove leave it stored.
			listConfig = null;
		}
		return listConfig;
	}

    public boolean save(InputDataConfig inputDataConfig) {

        // remove item if exist
        List<InputDataConfig>listConfig = loadList();
        if(listConfig == null){
            return false;
        }
        InputDataConfig removeItem = null;
        for(InputDataConfig saved : listConfig){
            // inputDataConfig.getId() must be non-null or this throws; stored items with a null id
            // never match.
            if(inputDataConfig.getId().equalsIgnoreCase(saved.getId())){
                removeItem = saved;
                // Only the first match is removed; later entries with the same id stay in the
                // list.
                break;
            }
        }
        if(removeItem != null){
            listConfig.remove(removeItem);
        }

        // The saved item always goes to the front: with A, B, C stored, saving a new B gives B, A,
        // C, and saving a new D gives D, A, B, C.
        List<InputDataConfig> listNewConfig  = new ArrayList<InputDataConfig>();
        listNewConfig.add(inputDataConfig);
        listNewConfig.addAll(listConfig);

        preferences.putString("STORE_LIST_SAVED", GsonHelper.getInstance().toJson(listNewConfig));

        return true;
    }

    public boolean remove(InputDataConfig inputDataConfig){
        List<InputDataConfig>listConfig = loadList();
        if(listConfig == null){
            return false;
        }
        InputDataConfig removeItem = null;
        for(InputDataConfig saved : listConfig){
            if(inputDataConfig.getId().equalsIgnoreCase(saved.getId())){
                removeItem = saved;
                break;
            }
        }
        if(removeItem != null){
            listConfig.remove(removeItem);
        }
        // The list is written back and true is returned even when no item matched.
        preferences.putString("STORE_LIST_SAVED", GsonHelper.getInstance().toJson(listConfig));
        return true;
    }
}
