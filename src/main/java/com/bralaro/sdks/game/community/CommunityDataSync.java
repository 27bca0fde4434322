package com.bralaro.sdks.game.community;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the newest copy of items changed on one page (e.g. a followed role) so that other open
 * lists can pick it up. Items are matched by their equals, so two copies of one role are one key.
 */
public class CommunityDataSync {
	/**
	 * latest maps an item to its own newest copy; callbacks maps a class to its list of callbacks.
	 */
	private static final Map latest = new HashMap();
	private static final Map callbacks = new HashMap();

	public static synchronized void register(Class type, DataUpdateCallback callback) {
		List list = (List) callbacks.get(type);
		if (list == null) {
			list = new ArrayList();
			callbacks.put(type, list);
		}
		list.add(callback);
	}

	/**
	 * The stored copy equal to the item, or the item itself when none is stored.
	 */
	public static synchronized Object getLatest(Object item) {
		Object stored = latest.get(item);
		return stored != null ? stored : item;
	}

	/**
	 * Stores the item as the newest copy and tells every callback registered for its class.
	 */
	public static void update(Object item) {
		List list;
		synchronized (CommunityDataSync.class) {
			// Putting under an equal key keeps the old key but replaces the value, so getLatest
			// returns this copy. The item must not be null.
			latest.put(item, item);
			list = (List) callbacks.get(item.getClass());
			// The list is copied so callbacks run outside the lock and may register more while it
			// is walked.
			list = list == null ? new ArrayList() : new ArrayList(list);
		}
		for (Object callback : list) {
			((DataUpdateCallback) callback).onDataUpdated();
		}
	}
}
