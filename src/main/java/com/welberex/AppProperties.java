package com.welberex;

import android.os.Bundle;

/**
 * The game's properties that native code reads; PropertiesValues()[i] belongs to
 * PropertiesKeys()[i].
 */
public interface AppProperties {
	public Bundle Properties();
	public String[] PropertiesKeys();
	public String[] PropertiesValues();
}
