/*
 * Keeps a list of favourite user uuids, stored in GeneralSettings as one comma-joined string. The
 * list is loaded once at construction. After every add or remove the whole list is written back to
 * settings, and add skips uuids already present.
 */
package com.syrotro.data;

import android.content.Context;

import com.syrotro.settings.GeneralSettings;

import java.util.ArrayList;
import java.util.List;

public class RallyFavoriteData {

	private static final String TAG = RallyFavoriteData.class.getSimpleName();

	private final RallyFavoriteData self = this;

	private GeneralSettings settings;

	private static final String DELIMIT = ",";

	private List<String> favList;

	public RallyFavoriteData(Context mContext) {
		settings = GeneralSettings.getInstance(mContext);

		String favs = settings.getRallyFavorite();

		favList = new ArrayList<String>();

		// An empty stored string gives an empty list, and "a,b" gives [a, b].
		if (favs.length() > 0) {
			String[] favArray = favs.split(DELIMIT);

			for (int i = 0; i < favArray.length; i++) {
				favList.add(favArray[i]);
			}
		}
	}

	public List<String> getFavList() {
		return favList;
	}
	
	public boolean exist(String uuid) {
		return favList.contains(uuid);
	}
	
	public void add(String uuid) {
		if (!favList.contains(uuid)) {
			favList.add(uuid);
		}

		// Saved even when the uuid was already present.
		settings.setRallyFavorite(getData());
	}
	
	public void remove(String uuid) {
		if (favList.contains(uuid)) {
			favList.remove(uuid);
		}

		settings.setRallyFavorite(getData());
	}
	
	private String getData() {
		// Joins with commas and no trailing delimiter, so the constructor's split reads the same
		// list back.
		String data = "";
		for (int i = 0; i < favList.size(); i++) {
			data += favList.get(i);
			if (i != favList.size() - 1) {
				data += DELIMIT;
			}
		}

		return data;
	}
}
