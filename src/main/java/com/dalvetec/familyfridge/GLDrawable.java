package com.dalvetec.familyfridge;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad centred on the origin whose longer side spans -1 to 1, drawn as a triangle fan with an
 * optional texture or list of textures.
 */
public class GLDrawable {
	private FloatBuffer mVertexBuffer;
	private ShortBuffer mIndexBuffer;
	private FloatBuffer mTexBuffer;
	// Number of vertices in the vertex buffer needed to draw the object
	private int vertexCount = 0;
	// Make sure element 0 of this array exists for anything not using textures.
	// mTexture is also used for a list of textures!
	private int[] mTexture = { 0 };
	private boolean hasTexture = false;
	public float alpha = 1.0f;
	public float red = 1.0f;
	public float green = 1.0f;
	public float blue = 1.0f;
	// The texture that is currently active in mTexture
	private int index = 0;
	// Index of the texture in mTexture used when drawing
	public int draw = 0;

	// for bookkeeping, not necessarily the visible or vertex size.
	private int width;
	private int height;
	public float x;
	public float y;
	public float scaleX;
	public float scaleY;

	// Create a GLDrawable from a single 1x1 bitmap of the given color
	public GLDrawable(GL10 gl, int color) {
		// A 1x1 bitmap of one colour, stretched over the whole quad by the texture.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		createFromBitmap(gl, bitmap, true);
	}

	/**
	 * Geometry only; no texture is loaded, so draw takes the untextured path. Example: w=200,
	 * h=100 gives hh=0.5, a quad 2 wide and 1 tall.
	 */
	public GLDrawable(GL10 gl, int w, int h) {
		width = w;
		height = h;

		float hw = 1f;
		float hh = 1f;

		if (w > h) {
			hh = (float) h / w;
		} else {
			hw = (float) w / h;
		}

		float coords[] = { -hw, -hh, 0.0f,
						hw, -hh, 0.0f,
						hw, hh, 0.0f,
						-hw, hh, 0.0f };

		// t=0 sits on the top vertices so the bitmap's first row appears at the top.
		float tcoords[] = { 0.0f, 1.0f,
						1.0f, 1.0f,
						1.0f, 0.0f,
						0.0f, 0.0f };

		short[] icoords = { 0, 1, 2, 3, 0 };

		createModel(coords, tcoords, icoords, 5);
		scaleX = 1f;
		scaleY = 1f;
	}

	public GLDrawable(GL10 gl, Resources res, int bitmapId) {
		InputStream is = res.openRawResource(bitmapId);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		createFromBitmap(gl, bitmap, true);
	}

	public GLDrawable(GL10 gl, Resources res, int bitmapId, int rows, int cols) {
		InputStream is = res.openRawResource(bitmapId);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		createTiledFromBitmap(gl, bitmap, rows, cols);
	}

	// Create a GLDrawable from multiple textures
	public GLDrawable(GL10 gl, Resources res, int[] bitmapIds) {
		// Initialize mTexture to the number of textures we are adding
		int num = bitmapIds.length;
		// Replaces the one-element default; draw must stay below bitmapIds.length, and an empty
		// array fails at bitmapIds[0].
		mTexture = new int[num];
		// Create the model from the first bitmap
		InputStream is = res.openRawResource(bitmapIds[0]);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		// The first bitmap sets the shape only; false stops createFromBitmap generating a texture
		// name, since all names are generated below.
		createFromBitmap(gl, bitmap, false);
		hasTexture = true;

		// Get handles to the new texture objects
		gl.glGenTextures(num, mTexture, 0);

		for (int i = 0; i < num; ++i) {
			// The first bitmap was decoded above and is still unrecycled, so it is uploaded as
			// texture 0.
			if (i != 0) {
				is = res.openRawResource(bitmapIds[i]);
				bitmap = BitmapFactory.decodeStream(is);
			}
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[i]);
			
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_REPEAT);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_REPEAT);
			
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}

	public GLDrawable(GL10 gl, Bitmap bitmap) {
		createFromBitmap(gl, bitmap, true);
	}

	public void enableTexturePadding() {
		// Pulls texture coordinates 1% inside the edges so linear filtering with GL_REPEAT does
		// not blend in the opposite edge. Call after any create method, since those overwrite
		// mTexBuffer.
		float[] tcoords = {
				0.01f, 0.99f, 0.99f, 0.99f, 0.99f, 0.01f, 0.01f, 0.01f };

		mTexBuffer = makeFloatBuffer(tcoords);
	}

	public void createFromBitmap(GL10 gl, Bitmap bitmap, boolean populateTexture) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		width = w;
		height = h;

		float hw = 1f;
		float hh = 1f;

		if (w > h) {
			hh = (float) h / w;
		} else {
			hw = (float) w / h;
		}

		float coords[] = { -hw, -hh, 0.0f,
						hw, -hh, 0.0f,
						hw, hh, 0.0f,
						-hw, hh, 0.0f };

		float tcoords[] = { 0.0f, 1.0f,
						1.0f, 1.0f,
						1.0f, 0.0f,
						0.0f, 0.0f };

		short[] icoords = { 0, 1, 2, 3, 0 };

		createModel(coords, tcoords, icoords, 5);
		if (populateTexture)
			loadTexture(gl, bitmap);
		scaleX = 1f;
		scaleY = 1f;
	}

	public void createTiledFromBitmap(GL10 gl, Bitmap bitmap, int rows, int cols) {
		int w = bitmap.getWidth() * cols;
		int h = bitmap.getHeight() * rows;
		width = w;
		height = h;

		float hw = 1f;
		float hh = 1f;

		if (w > h) {
			hh = (float) h / w;
		} else {
			hw = (float) w / h;
		}

		float coords[] = { -hw, -hh, 0.0f,
						hw, -hh, 0.0f,
						hw, hh, 0.0f,
						-hw, hh, 0.0f };

		// Coordinates up to cols and rows with GL_REPEAT tile the bitmap cols x rows times; a
		// 64x64 bitmap with rows=2, cols=3 gives 192x128 and hh of about 0.67.
		float tcoords[] = { 0.0f, rows,
						cols, rows,
						cols, 0.0f,
						0.0f, 0.0f };

		short[] icoords = { 0, 1, 2, 3, 0 };

		createModel(coords, tcoords, icoords, 5);
		loadTexture(gl, bitmap);
		scaleX = 1f;
		scaleY = 1f;
	}

	public void createModel(float[] coords, float[] tcoords, short[] icoords,
			int num) {
		vertexCount = num;
		mVertexBuffer = makeFloatBuffer(coords);
		mIndexBuffer = makeShortBuffer(icoords);
		mTexBuffer = makeFloatBuffer(tcoords);
	}

	protected static FloatBuffer makeFloatBuffer(float[] arr) {
		// GL reads these buffers from native memory, so they must be direct and in native byte
		// order; position 0 makes GL start at the first element.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}

	protected static ShortBuffer makeShortBuffer(short[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		ShortBuffer ib = bb.asShortBuffer();
		ib.put(arr);
		((Buffer) ib).position(0);
		return ib;
	}

	// For use by subclasses if more control is needed
	public void loadTexture(GL10 gl, Bitmap bitmap) {
		hasTexture = true;
		// Generates into slot 0 only; the bitmap is recycled after upload, so callers must not use
		// it again.
		gl.glGenTextures(1, mTexture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[index]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);
	}

	public void setBounds(RectF r) {
		setBounds(r.left, r.top, r.right, r.bottom);
	}

	public void setBounds(float left, float top, float right, float bottom) {
		float w = right - left;
		float h = bottom - top;

		float rw = (float) width / w;
		float rh = (float) height / h;

		// Scale is the target width as a fraction of Camera.w; Y uses the same factor to keep the
		// quad's aspect ratio.
		scaleX = w / Camera.w;
		scaleY = scaleX;

		// Offset of the bounds' centre from the screen centre. Example: Camera.w=480 and bounds
		// 0..240 give scaleX 0.5 and x = -120/480*2 = -0.5.
		w = (left + w / 2) - Camera.w / 2;
		h = (top + h / 2) - Camera.h / 2;

		x = w / Camera.w * 2f;
		// Negated because screen y grows downward while GL y grows upward.
		y = -2f * (h / Camera.w);
	}
/**
 * OpenGL Draw with the currently set transform matrix
 * @param gl The GL attached to the calling Camera
 */
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		// Move to position x and y as defined by the outer class
		gl.glTranslatef(x, y, 0.0f);
		gl.glScalef(scaleX, scaleY, 1.0f);
		if (hasTexture) {
			// Disable depth test and enable textures and blending
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// Specifies a texture environment where the source colors are
			// modulated with the source texture.
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					GL10.GL_MODULATE);
			// The colour multiplies the texture, so red, green and blue tint it and alpha fades it
			// through blending.
			gl.glColor4f(red, green, blue, alpha);
			// Identify the texture we are using, from the potentially array of
			// textures
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[draw]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		} else {
			// Disable textures and blending, and enable depth test
			gl.glDisable(GL10.GL_BLEND);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		//Describe the "facing" of our vertices, counter-clockwise
		gl.glFrontFace(GL10.GL_CCW);
		
		/*
		 * The vertex buffer contains the vertices of our square. vertexCount
		 * represents the number of vertices in our vertex buffer.
		 */
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		// Use vertex buffer to draw vertices, with indexes specified by its
		// companion index buffer
		gl.glDrawElements(GL10.GL_TRIANGLE_FAN, vertexCount,
				GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		// Disable texturing before leaving
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPopMatrix();
		

	}
/**
 * OpenGL Draw with specified transforms
 * 
 * @param gl The GL attached to the calling camera
 * @param x Transform in x
 * @param y Transform in y
 * @param z Transform in z
 * @param rot Rotation in degrees about the z axis
 * @param sclx X scale
 * @param scly Y scale
 */
	public void draw(GL10 gl, float x, float y, float z, float rot, float sclx, float scly) {
		gl.glPushMatrix();
		// These transforms wrap draw(gl), so the drawable's own x, y and scale apply inside this
		// frame.
		gl.glTranslatef(x, y, z);
		gl.glRotatef(rot, 0f, 0f, 1f);
		gl.glScalef(sclx, scly, 1f);
		draw(gl);
		gl.glPopMatrix();
	}
/**
 * OpenGL Draw with specified transforms
 * 
 * @param gl The GL attached to the calling camera
 * @param x Transform in x
 * @param y Transform in y
 * @param z Transform in z
 * @param rot Rotation in degrees about the z axis
 * @param scal Uniform scale
 */
	public void draw(GL10 gl, float x, float y, float z, float rot, float scal) {
		draw(gl, x, y, z, rot, scal, scal);
	}

	public void draw(GL10 gl, float x, float y, float z, float rot) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glRotatef(rot, 0f, 0f, 1f);
		draw(gl);
		gl.glPopMatrix();
	}

	public void draw(GL10 gl, float x, float y, float z) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		draw(gl);
		gl.glPopMatrix();
	}

	public int getIntrinsicWidth() {
		return width;
	}

	public int getIntrinsicHeight() {
		return height;
	}

	public void setPosSize(float x, float y, float width, float height) {
		setBounds(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
	}

	public void setPos(float x, float y) {
		this.x = x / Camera.w;
		this.y = y / Camera.h;
	}

	public RectF getStructure() {
		// Packs position and scale into RectF fields rather than a rectangle; setStructure
		// reverses it.
		return new RectF(x, y, scaleX, scaleY);
	}

	public void setStructure(RectF nvec) {
		x = nvec.left;
		y = nvec.top;
		scaleX = nvec.right;
		scaleY = nvec.bottom;
	}

	// create dynamically a new scaled bitmap but throw the last one away
	private void buildMipmap(GL10 gl, Bitmap bitmap) {
		int level = 0;
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		while (height >= 1 || width >= 1) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);
			if (height == 1 || width == 1) {
				break;
			}
			level++;
			height /= 2;
			width /= 2;
			Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height,
					true);
			bitmap.recycle();
			bitmap = bitmap2;
		}
	}

}
