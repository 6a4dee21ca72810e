package com.welberex;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The GL surface GameView draws on.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
