/*
 * A Cocos2d-x GL surface view with only a context constructor added.
 */
package f.x.sdk.ui;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
	public LuaGLSurfaceView(Context context) {
		super(context);
	}

}
