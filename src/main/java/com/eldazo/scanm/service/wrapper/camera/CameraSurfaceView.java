/*
 * A TextureView for the camera preview that wires itself into shared singletons. The two-argument
 * constructors register it as the CameraController's surfaceView, make it its own
 * SurfaceTextureListener and forward each callback to the controller's listener held in
 * delegateListener. When a texture becomes available, it is published through
 * SurfaceTextureHolder.instance and painted black once through a temporary EGL context. It is then
 * handed to the base class and the delegate, in that order. On destruction the holder is cleared
 * before the base class and the delegate are told. The one-argument constructor does none of this
 * wiring.
 */
package com.eldazo.scanm.service.wrapper.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import reader.camera.preview.CameraController;
import reader.camera.preview.CameraTextureViewBase;
import reader.camera.preview.SurfaceTextureHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CameraSurfaceView extends CameraTextureViewBase implements TextureView.SurfaceTextureListener {

    /**
     * Receives each surface callback after this view's own handling. The wiring constructors set
     * it from the controller's listener, and it may stay null.
     */
    public TextureView.SurfaceTextureListener delegateListener;

    public CameraSurfaceView(Context context) {
        // Performs no holder reset and no controller registration.
        super(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        SurfaceTextureHolder holder = SurfaceTextureHolder.instance;
        if(holder != null) {
            // Resets the shared holder before this view registers. The three-argument constructor
            // differs only in skipping this call.
            holder.reset();
        }
        CameraController controller = CameraController.getInstance();
        // Without a controller instance the view neither registers nor installs itself as
        // listener, so this constructor wires none of the overrides below.
        if(controller != null) {
            controller.surfaceView = this;
            setDelegateListener(controller.surfaceTextureListener);
            setSurfaceTextureListener(this);
        }
    }

    // Same as the two-argument constructor, but leaves the surface texture holder untouched.
    public CameraSurfaceView(Context context, AttributeSet attrs, boolean skipReset) {
        super(context, attrs);

        CameraController controller = CameraController.getInstance();
        if(controller != null) {
            controller.surfaceView = this;
            setDelegateListener(controller.surfaceTextureListener);
            setSurfaceTextureListener(this);
        }
    }

    public void setDelegateListener(TextureView.SurfaceTextureListener listener) {
        delegateListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.i("CameraSurfaceView", "SURF: onSurfaceTextureAvailable");

        SurfaceTextureHolder holder = SurfaceTextureHolder.instance;
        if(holder != null) {
            // Published before the clear and before the delegate runs, so the delegate can already
            // read this texture from the holder.
            holder.surfaceTexture = surfaceTexture;
        }

        if (surfaceTexture != null){
            // Clear the new surface to black once with a temporary EGL context.
            EGL10 egl10 = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl10.eglInitialize(display, null);
            // Requests an 8-bit-per-channel RGBA config. eglChooseConfig fills at most one entry
            // into configs, and that first entry is used.
            int attribList[] = { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE, 0, EGL10.EGL_NONE };
            EGLConfig configs[] = new EGLConfig[1];
            int num[] = new int[1];

            egl10.eglChooseConfig(display, attribList, configs, 1, num);

            EGLConfig config = configs[0];
            // Client version 2 requests a GLES 2.0 context, matching the GLES20 clear calls below.
            int context_attrib_list[] = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, context_attrib_list);

            int surface_attrib_list[] = { EGL10.EGL_NONE };
            // Binds the SurfaceTexture as an EGL window surface, so the swap below posts the black
            // frame into it.
            EGLSurface surface = egl10.eglCreateWindowSurface(display, config, surfaceTexture, surface_attrib_list);

            egl10.eglMakeCurrent(display, surface, surface, context);

            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            egl10.eglSwapBuffers(display, surface);

            // Teardown runs in order: destroy the surface, unbind, destroy the context, then
            // terminate the display. No EGL surface or context created here outlives this method.
            egl10.eglDestroySurface(display, surface);
            egl10.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl10.eglDestroyContext(display, context);
            egl10.eglTerminate(display);
        }

        super.onSurfaceTextureAvailable(surfaceTexture, width, height);
        if(delegateListener != null) {
            delegateListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Only logs and forwards. The base class is not told of size changes here.
        Log.i("CameraSurfaceView", "SURF: onSurfaceTextureSizeChanged");
        if(delegateListener != null) {
            delegateListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.i("CameraSurfaceView", "SURF: onSurfaceTextureDestroyed");
        SurfaceTextureHolder holder = SurfaceTextureHolder.instance;
        if(holder != null) {
            holder.surfaceTexture = null;
        }

        // The base class's return value is ignored.
        super.onSurfaceTextureDestroyed(surfaceTexture);
        boolean delegateResult = false;
        if(delegateListener != null) {
            delegateResult = delegateListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        // Always true, since true OR anything is true. Under TextureView's contract this lets the
        // view release the texture, whatever the delegate returned.
        return true | delegateResult;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Runs once per new frame, so it forwards without logging and bypasses the base class.
        if(delegateListener != null) {
            delegateListener.onSurfaceTextureUpdated(surfaceTexture);
        }
    }
}
