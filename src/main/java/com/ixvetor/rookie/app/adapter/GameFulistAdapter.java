package com.ixvetor.rookie.app.adapter;

import android.content.Context;

import com.ixvetor.rookie.app.bean.GameAreaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game server names in the same dialog rows as GameAreaAdapter: each name is shown as an area.
 */
public class GameFulistAdapter extends GameAreaAdapter {

	public GameFulistAdapter(Context context, List<String> serverList) {
		super(context, toAreas(serverList));
	}

	private static List<GameAreaEntity> toAreas(List<String> serverList) {
		List<GameAreaEntity> areas = new ArrayList<GameAreaEntity>();
		for (String server : serverList) {
			GameAreaEntity area = new GameAreaEntity();
			area.setArea(server);
			areas.add(area);
		}
		return areas;
	}
}
