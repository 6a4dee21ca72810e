/*
 * Picks an EGL config in two passes: eglChooseConfig first only counts the ES 2.0 configs with at
 * least 4 bits per colour, then fills an array of that size. chooseConfig then walks the array in
 * the order EGL returned it and checks each config's sizes against the constructor's.
 */
package com.welberex;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2.0 config with exactly the asked colour sizes and at least the asked depth
 * and stencil sizes; the first ES 2.0 config stands in when none matches.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * EGL10 has no constant for the ES 2.0 renderable bit, so its value is given here for
	 * EGL_RENDERABLE_TYPE.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private final int mRed, mGreen, mBlue, mAlpha, mDepth, mStencil;

	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		mRed = r;
		mGreen = g;
		mBlue = b;
		mAlpha = a;
		mDepth = depth;
		mStencil = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attributes = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
		int[] count = new int[1];
		// With a null array and size 0 the call only reports the number of matches; zero matches
		// ends in the exception.
		egl.eglChooseConfig(display, attributes, null, 0, count);
		if (count[0] <= 0)
			throw new IllegalArgumentException("No OpenGL ES 2.0 config");
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attributes, configs, count[0], count);
		for (EGLConfig config : configs) {
			if (value(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= mDepth
					&& value(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= mStencil
					&& value(egl, display, config, EGL10.EGL_RED_SIZE) == mRed
					&& value(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreen
					&& value(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlue
					&& value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlpha)
				return config;
		}
		return configs[0];
	}

	private static int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		// An attribute that cannot be read counts as 0, so it passes an exact check for 0 and
		// fails any demand above 0.
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
