package com.facebook.model;

import java.util.ArrayList;

/*
 * Stand-in for the Facebook SDK 3 GraphObjectList: a list of Graph objects.
 */
public class GraphObjectList<T extends GraphObject> extends ArrayList<T> {
	public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> type) {
		GraphObjectList<U> list = new GraphObjectList<U>();
		for (T item : this) {
			list.add(item.cast(type));
		}
		return list;
	}
}
