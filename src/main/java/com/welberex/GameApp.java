package com.welberex;

import android.app.Application;

import com.pelrovia.zge.IOProxy;

/**
 * Base application of the game. The engine's IOProxy reads assets through the context set here.
 */
public class GameApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		IOProxy.setContext(this);
	}
}
