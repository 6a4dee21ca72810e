/*
 * On the GL thread, forwards surface creation with its config, each size change as a resize, and
 * each frame as a render call to the GameView it holds.
 */
package com.welberex;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Passes the GL thread's surface and frame events to the game view.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	private final GameView mView;

	public GameRenderer(GameView view) {
		mView = view;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mView.glSurfaceCreated(gl, config);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mView.resizeGame(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mView.renderGame();
	}
}
