/*
 * Renders a top-down 2D view of a cutting table with OpenGL ES 1.x fixed-function calls, and turns
 * touch gestures into pan and zoom. Most public methods and the GL callbacks synchronize on the
 * renderer instance, so changes made from other threads land between frames; the debug-line
 * methods lock the mDebugLines list instead. onSurfaceCreated must run first to build the textures
 * and static meshes that onDrawFrame binds. onSurfaceChanged supplies the surface size that
 * drawing and the screen-to-program conversions divide by. Each frame draws table-space items
 * first, then translates by mProgramPositionTable so the rest is placed in program coordinates.
 */
package com.example.ryan.gofabcnc;

import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RenderGL implements GLSurfaceView.Renderer {
    /**
     * Spacing of grid lines in table units; texture coordinates are positions divided by this, so
     * one texture tile spans one grid cell.
     */
    float mGridSize = 10.0f;

    /**
     * Table width and height, set in the constructor; the table quad, rails and gantry are sized
     * from these.
     */
    float [] mTableSize = new float [2];
    /**
     * This quad, its texture coordinates and indexes are rebuilt by generateTableMesh whenever
     * visibility, grid size or program offset changes.
     */
    FloatBuffer mTablePos;
    FloatBuffer mTableTc;
    ShortBuffer mTableIdx;

    /**
     * GL texture name for the grid; zero means none has been generated yet, which
     * clearAndGenTexture relies on.
     */
    int mGridTexture = 0;

    /**
     * Rapid-move segments built by refreshG00Pos, with two vertices and two colors per segment;
     * null when there is nothing to draw.
     */
    FloatBuffer mG00Pos;
    IntBuffer   mG00Color;

    /**
     * Flattened x,y pairs of mDebugLines, rebuilt only when mDebugLinesChanged is set.
     */
    FloatBuffer mDebugPos;

    /**
     * Unit square that drawBox uses for both positions and texture coordinates.
     */
    FloatBuffer mBoxBuffer;
    /**
     * Parallel lists: entry i of mBoxPos is drawn with entry i of mBoxColor. Both stay null until
     * clearBoxes creates them.
     */
    ArrayList<FloatBuffer>  mBoxPos;
    ArrayList<IntBuffer>    mBoxColor;


    FloatBuffer mVertexBuffer;

    /**
     * Radial glow texture, plus the ±5 quad that pierce points draw with.
     */
    int mPlasmaTexture = 0;
    FloatBuffer mPlasmaPos;
    ShortBuffer mPlasmaIdx;
    FloatBuffer mPlasmaTc;

    /**
     * Two crossing diagonal segments, drawn at the tool position when the table is shown.
     */
    FloatBuffer mToolCrosshair;
    /**
     * Two long axis lines through the program origin.
     */
    FloatBuffer mProgramOrigin;

    ArrayList<Object>  mObjects = new ArrayList<>();
    /**
     * Object whose bounding box is drawn after all objects; null for none.
     */
    Object mSelectedObject = null;

    ArrayList<Vector3>  mDebugLines = new ArrayList<>();
    /**
     * Set by addDebugLine and clearDebugLines under the mDebugLines lock, and cleared by
     * refreshDebugPos.
     */
    boolean mDebugLinesChanged = false;

    /**
     * Surface size in pixels from onSurfaceChanged; zero before it runs.
     */
    int mWidth;
    int mHeight;

    /**
     * MinZoom is static, so it is already set when this instance field initializes: 0.00025 × 1.75
     * = 0.0004375. On a 1000-px-wide surface that is 0.0004375 × 500 ≈ 0.22 px per unit, about
     * 4571 units across.
     */
    float mZoom = MinZoom * 1.75f;
    /**
     * These bounds clamp pinch zoom only; frameView sets mZoom without them.
     */
    static float MinZoom = 0.05f * 0.005f;
    static float MaxZoom = 1.0f;
    static int DebugPointCount = 500;
    /**
     * Width over height; the projection multiplies y by it so a unit covers the same number of
     * pixels on both axes.
     */
    float mAspect = 1.0f;

    /**
     * Table-space point drawn at the screen center; its z goes straight into the modelview
     * translate.
     */
    Vector3 mViewPosition;
    Vector3 mToolPositionProgram;
    /**
     * Offset of the program origin within table space; adding it turns program coordinates into
     * table coordinates.
     */
    Vector3 mProgramPositionTable;

    boolean mShowTable = false;
    /**
     * Tells onDrawFrame to rebuild the table mesh on the GL thread, since the quad and its texture
     * coordinates differ between the two modes.
     */
    boolean mShowTableChanged = false;

    /**
     * Last screen position of each active pointer, keyed by pointer id; move events measure their
     * deltas against it.
     */
    HashMap<Integer, Vector3> mTouchPosition = new HashMap<>();

    synchronized public void showTable() {
        mShowTable = true;
        mShowTableChanged = true;
    }

    synchronized public void hideTable() {
        mShowTable = false;
        mShowTableChanged = true;
    }

    /**
     * Stores the tool position and picks the grid spacing from the unit setting: 10 in metric
     * mode, 25.4 otherwise. The table mesh is rebuilt because its texture coordinates are divided
     * by mGridSize.
     */
    synchronized public void setToolProgramPosition(double x, double y) {
        mToolPositionProgram.set((float)x, (float)y, 0);
        if (MainActivity.measurementsAreInMM) {
            mGridSize = 10;
        } else {
            mGridSize = 25.4f;
        }
        generateTableMesh();
    }

    /**
     * Moves the program origin while keeping the view on the same program-space point: the old
     * offset is taken out of mViewPosition and the new one added. Example: view x 700, old offset
     * 100, new offset 300 gives view x 900, so program x 600 stays centered.
     */
    synchronized public void setProgramTablePosition(double x, double y) {
        mViewPosition.subtract(mProgramPositionTable);
        mProgramPositionTable.mX = x;
        mProgramPositionTable.mY = y;
        mViewPosition.add(mProgramPositionTable);
        // The table's texture coordinates are shifted by the program offset.
        generateTableMesh();
    }

    /**
     * Starts with the view centered on the table and the program origin at the table's (width,
     * height) corner, until setProgramTablePosition moves it.
     */
    public RenderGL() {
        mTableSize[0] = 1410.53f;
        mTableSize[1] = 2585.97f;

        mViewPosition = new Vector3(mTableSize[0] / 2, mTableSize[1] / 2, 0);
        mToolPositionProgram = new Vector3(0,0,0);
        mProgramPositionTable = new Vector3(mTableSize[0] ,mTableSize[1] ,0);
    }

    /**
     * Centers the view on the rectangle and picks the zoom that fits both axes. The projection
     * scales x by mZoom, so a span w at zoom 0.9/w covers ±0.45 in normalized coordinates, 45% of
     * the screen width; y follows the same rule after the aspect factor. Example: a 200 × 100 box
     * on a 2:1 surface gives z1 = 0.0045 and z2 = 0.0045. A zero-width span makes that axis's
     * value infinite, so the other axis decides.
     */
    synchronized public void frameView(float x1, float y1, float x2, float y2) {
        mViewPosition.mX = (x1 + x2) * 0.5f;
        mViewPosition.mY = (y1 + y2) * 0.5f;

        float z1 = 1.0f / (x2 - x1) * 0.9f;
        float z2 = (1.0f / (y2 - y1) * 0.9f) / mAspect;
        mZoom = Math.min(z1, z2);
    }

    /**
     * Frames the object's program-space bounds shifted into table space and padded on every side
     * by selectedBorder. updateProgramBounds runs first so that mProgramMin and mProgramMax are
     * current.
     */
    synchronized public void frameObject(Object o, double selectedBorder) {
        o.updateProgramBounds();
        frameView((float)(o.mProgramMin.mX + mProgramPositionTable.mX - selectedBorder)
                , (float)(o.mProgramMin.mY + mProgramPositionTable.mY - selectedBorder)
                , (float)(o.mProgramMax.mX + mProgramPositionTable.mX + selectedBorder)
                , (float)(o.mProgramMax.mY + mProgramPositionTable.mY + selectedBorder)
     );
    }

    synchronized public void addObjects(Collection<Object> objects) {
        mObjects.addAll(objects);
    }

    synchronized public void addObject(Object object) {
        mObjects.add(object);
    }

    synchronized public void removeObject(Object object) {
        mObjects.remove(object);
    }

    /**
     * Clears the selection before the list so a removed object's bounding box is not drawn.
     */
    synchronized public void clearObjects() {
        setSelectedObject(null);
        mObjects.clear();
    }

    /**
     * Lets the object fill its own buffers while holding the renderer lock, so no frame draws them
     * mid-build.
     */
    synchronized public void buildRenderData(com.example.ryan.gofabcnc.Object o) {
        o.buildRenderData(this);
    }

    /**
     * Writes the color at indexes start through end inclusive, so start 2 and end 5 write four
     * entries. It then rewinds to 0 so GL reads from the first element. The buffer must hold at
     * least end + 1 ints.
     */
    void setColor(IntBuffer buffer, int start, int end, int color) {
        synchronized (this) {
            buffer.position(start);
            for (int i = start; i <= end; ++i)
                buffer.put(color);

            buffer.position(0);
        }
    }

    /**
     * When showG00Movements is on, the next frame's refreshG00Pos rebuilds these buffers.
     */
    synchronized public void clearMovements() {
        mG00Pos = null;
        mG00Color = null;
    }

    /**
     * addBox appends to these lists, so this must run before the first addBox.
     */
    synchronized public void clearBoxes() {
        mBoxPos = new ArrayList<>();
        mBoxColor = new ArrayList<>();
    }

    /**
     * Adds a rectangle outline in program coordinates: four corners counterclockwise from (xMin,
     * yMin), drawn later as a GL_LINE_LOOP with the same color at each vertex.
     */
    synchronized public void addBox(double xMin, double yMin, double xMax, double yMax, int color) {
        // 4 vertices × 2 floats × 4 bytes; the color buffer holds one int per vertex.
        FloatBuffer    pos = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        IntBuffer      col = ByteBuffer.allocateDirect(4 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();

        col.put(color);
        col.put(color);
        col.put(color);
        col.put(color);
        col.position(0);

        pos.put((float)xMin);
        pos.put((float)yMin);

        pos.put((float)xMax);
        pos.put((float)yMin);

        pos.put((float)xMax);
        pos.put((float)yMax);

        pos.put((float)xMin);
        pos.put((float)yMax);

        pos.position(0);

        mBoxPos.add(pos);
        mBoxColor.add(col);
    }

    static float distance2D(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Turns touches into pan and pinch zoom. Down events record every pointer's position. A
     * one-pointer move pans by the finger's delta, and with two or more pointers the zoom follows
     * the change in distance between the first two. An up event forgets the pointer that lifted.
     */
    public void handleMotionEvent(MotionEvent e) {
        synchronized (this) {
            final int action = e.getAction() & MotionEvent.ACTION_MASK;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    for(int i = 0; i < e.getPointerCount(); ++i)
                    {
                        // Every pointer is rewritten, not just the new one, so all stored
                        // positions match this event.
                        Integer id = new Integer(e.getPointerId(i));
                        Vector3 t = mTouchPosition.get(id);
                        if (t == null)
                        {
                            t = new Vector3();
                            mTouchPosition.put(id, t);
                        }
                        t.mX = e.getX(i);
                        t.mY = e.getY(i);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (e.getPointerCount() == 1) {
                        Vector3 t = mTouchPosition.get(new Integer(e.getPointerId(0)));
                        if (t != null) {
                            float x = e.getX(0);
                            float y = e.getY(0);
                            float dx = x - (float) t.mX;
                            float dy = y - (float) t.mY;
                            // Converts pixels to table units: half the surface width in pixels
                            // spans 1/mZoom units. Width 1000 at zoom 0.002 gives 1000 × 0.002 ×
                            // 0.5 = 1 px per unit, so a 100-px drag moves 100 units. The y factor
                            // adds the aspect term and a negative sign because screen y grows
                            // downward.
                            dx /= (((float) mWidth) * mZoom) * 0.5f;
                            dy /= (mAspect * (float) mHeight * mZoom) * -0.5f;

                            // Subtracting moves the view against the drag so the content follows
                            // the finger.
                            mViewPosition.mX -= dx;
                            mViewPosition.mY -= dy;

                            // The stored position advances so the next move measures only the new
                            // delta.
                            t.mX = x;
                            t.mY = y;
                        }
                    } else {
                        Vector3 t1 = mTouchPosition.get(new Integer(e.getPointerId(0)));
                        Vector3 t2 = mTouchPosition.get(new Integer(e.getPointerId(1)));
                        if (t1 != null && t2 != null) {
                            // Distance before this move; the stored points are then overwritten
                            // with the current ones to get the distance after it.
                            float diff1 = (float) Vector3.distance2d(t1, t2);

                            t1.mX = e.getX(0);
                            t1.mY = e.getY(0);
                            t2.mX = e.getX(1);
                            t2.mY = e.getY(1);

                            float diff2 = (float) Vector3.distance2d(t1, t2);

                            // Fingers moving from 100 px to 150 px apart multiply the zoom by 1.5,
                            // and the result is then clamped to MinZoom..MaxZoom.
                            mZoom *= diff2 / diff1;
                            if (mZoom > MaxZoom)
                                mZoom = MaxZoom;

                            if (mZoom < MinZoom)
                                mZoom = MinZoom;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // The action index names the pointer that went up; for ACTION_UP it is the
                    // last remaining pointer.
                    int i = e.getActionIndex();
                    mTouchPosition.remove(new Integer(e.getPointerId(i)));
                    break;
            }
        }
    }
    /**
     * Inverts the projection and view translate. Pixels from the screen center become normalized
     * units, dividing by mZoom gives table units, and subtracting the program offset gives program
     * x. Example: width 1000, zoom 0.002, screen x 750 gives (750 − 500) × 2 / 1000 / 0.002 = 250
     * units right of the view center.
     */
    synchronized public float convertScreenXToProgramX(float screenX) {
        float x = (screenX - (mWidth/2)) * 2.0f / mWidth / mZoom;
        x += (float)mViewPosition.mX - (float)mProgramPositionTable.mX;
        return x;
    }

    /**
     * Same as the x conversion, but also divided by the aspect term the projection applies to y,
     * and negated because screen y grows downward.
     */
    synchronized public float convertScreenYToProgramY(float screenY) {
        float y = (screenY - (mHeight/2)) * 2.0f / mHeight / mZoom;
        y = -(y / mAspect) + (float)mViewPosition.mY - (float)mProgramPositionTable.mY;
        return y;
    }

    /**
     * Records the surface size and aspect; the viewport itself is set each frame in onDrawFrame.
     */
    @Override
    synchronized public void onSurfaceChanged(GL10 unused, int width, int height) {

        mWidth = width;
        mHeight = height;
        mAspect = (float) width / (float) height;
    }

    /**
     * Deletes the previous texture name when it is non-zero and returns a freshly generated one,
     * so regenerating a texture does not leave the old name allocated.
     */
    private int clearAndGenTexture(GL10 gl, int tex) {
        int[] texture = new int[1];

        if (tex != 0) {
            texture[0] = tex;
            gl.glDeleteTextures(1, texture, 0);
        }
        gl.glGenTextures(1, texture, 0);

        return texture[0];
    }

    /**
     * Corners (0,0), (1,0), (0,1), (1,1) are in triangle-strip order, so four vertices give two
     * triangles covering the unit square.
     */
    private void generateBoxBuffer(GL10 gl) {
        mBoxBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mBoxBuffer.put(0.0f);
        mBoxBuffer.put(0.0f);

        mBoxBuffer.put(1.0f);
        mBoxBuffer.put(0.0f);

        mBoxBuffer.put(0.0f);
        mBoxBuffer.put(1.0f);

        mBoxBuffer.put(1.0f);
        mBoxBuffer.put(1.0f);

        mBoxBuffer.position(0);
    }

    /**
     * Scales the unit square to the rectangle inside a push/pop pair, leaving the caller's
     * modelview unchanged. The same square feeds the texture coordinates, so a bound texture spans
     * the box exactly once when the texture coordinate array is enabled.
     */
    private void drawBox(GL10 gl, float x1, float y1, float x2, float y2) {
        gl.glPushMatrix();

        gl.glTranslatef(x1, y1, 0.0f);
        gl.glScalef(x2 - x1, y2 - y1, 1.0f);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mBoxBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mBoxBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, mBoxBuffer.capacity() / 2);

        gl.glPopMatrix();
    }

    /**
     * Builds a mipmap chain by hand, from 64 × 64 down to 1 × 1 (7 levels), at three bytes per
     * texel. Level 0 draws a line around the whole border, while levels 1 and 2 draw only the top
     * row and left column. From level 3 (8 × 8) on, the line color equals the background, so those
     * levels are blank and the lines fade out when zoomed far out.
     */
    private void generateGridTexture(GL10 gl) {
        mGridTexture = clearAndGenTexture(gl, mGridTexture);
        int res = 64;
        int level = 0;
        byte[] background = new byte[3];
        byte[]color = new byte[3];
        color[0] = 0x30;
        color[1] = 0x30;
        color[2] = 0x30;

        background[0] = 0x00;
        background[1] = 0x00;
        background[2] = 0x00;

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mGridTexture);

        while (res >= 1) {
            ByteBuffer image_buffer = ByteBuffer.allocateDirect(res * res * 4).order(ByteOrder.nativeOrder());

            // The 1 × 1 level is a single background texel.
            if (res == 1) {
                image_buffer.put(background);

            } else {
                for (int i = 0; i < res; i++)
                    image_buffer.put(color);

                for (int i = 1; i < res - 1; i++) {
                    image_buffer.put(color);
                    for (int j = 1; j < res - 1; j++)
                        image_buffer.put(background);

                    // Only level 0 draws the right column; smaller levels leave it as background.
                    if (level > 0)
                        image_buffer.put(background);
                    else
                        image_buffer.put(color);
                }

                if (level > 0) {
                    image_buffer.put(color);
                    for (int i = 1; i < res; i++)
                        image_buffer.put(background);
                } else {
                    for (int i = 0; i < res; i++)
                        image_buffer.put(color);
                }
            }
            image_buffer.position(0);

            gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, GL10.GL_RGB, res, res, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, image_buffer);

            res = res / 2;
            level++;
            // level has already advanced here, so this first takes effect for level 3.
            if (level > 2) {
                color[0] = background[0];
                color[1] = background[1];
                color[2] = background[2];
            }
        }

        // Trilinear minification blends between the levels when zoomed out, and nearest
        // magnification keeps one-texel lines sharp when zoomed in. Repeat wrapping tiles the grid
        // across texture coordinates outside 0..1.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
    }
    private void drawCircle(GL10 gl) {
    }

    /**
     * Fills a 256 × 256 RGBA texture with a white disc whose alpha falls from 192 at the center to
     * 0 at radius 128; texels outside the radius are fully transparent. Example: at distance 32,
     * sqrt(96 / 128) × 192 ≈ 166.
     */
    private void generatePlasmaTexture(GL10 gl) {
        mPlasmaTexture = clearAndGenTexture(gl, mPlasmaTexture);
        int res = 256;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mPlasmaTexture);

        ByteBuffer image_buffer = ByteBuffer.allocateDirect(res * res * 4).order(ByteOrder.nativeOrder());
        IntBuffer image_buffer_int = image_buffer.asIntBuffer();

        for(int y=0; y<res; ++y) {
            for (int x = 0; x < res; ++x) {
                float dx = (float)x - (float)(res/2);
                float dy = (float)y - (float)(res/2);
                float r = (float)(res/2);
                float mag = (float)Math.sqrt(dx*dx + dy*dy);

                if(mag>r)
                    image_buffer_int.put(0x00000000);
                else
                {
                    float intensity = (float)Math.sqrt((r-mag) / r) * 192.0f;
                    image_buffer_int.put(
                            Color.argb((int)intensity, 255, 255, 255));
                }
            }
        }
        image_buffer_int.position(0);

        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, res, res, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, image_buffer_int);

        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // Clamping keeps the transparent border from wrapping onto the opposite edge.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    }

    /**
     * A 10 × 10 quad centered on the origin, with texture coordinates 0..1 so the whole glow
     * texture covers it. Index order 0, 1, 3, 2 turns the counterclockwise corners into a triangle
     * strip.
     */
    private void generatePlasmaMesh(GL10 gl) {
        mPlasmaPos = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPlasmaTc = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        float sz = 5.0f;
        mPlasmaPos.put(-sz); mPlasmaPos.put(-sz);
        mPlasmaTc.put(0); mPlasmaTc.put(0);
        mPlasmaPos.put(sz); mPlasmaPos.put(-sz);
        mPlasmaTc.put(1); mPlasmaTc.put(0);
        mPlasmaPos.put(sz); mPlasmaPos.put(sz);
        mPlasmaTc.put(1); mPlasmaTc.put(1);
        mPlasmaPos.put(-sz); mPlasmaPos.put(sz);
        mPlasmaTc.put(0); mPlasmaTc.put(1);
        mPlasmaPos.position(0);

        mPlasmaTc.position(0);

        // create indexes
        mPlasmaIdx = ByteBuffer.allocateDirect(4 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        mPlasmaIdx.put((short) 0); mPlasmaIdx.put((short) 1); mPlasmaIdx.put((short) 3); mPlasmaIdx.put((short)2);
        mPlasmaIdx.position(0);
    }

    /**
     * Builds the grid quad and needs no GL context. With the table shown it covers the table in
     * table space, and texture coordinates are (position − program offset) / mGridSize, so grid
     * lines fall at whole grid steps from the program origin. Example: offset x 105 and grid 10
     * give −10.5 at the left edge, and texture 0 lands at table x 105. Without the table, a ±4096
     * quad is drawn after the program translate, so position / mGridSize already aligns with the
     * origin.
     */
    private void generateTableMesh() {
        mTablePos = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTableTc = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        if (mShowTable) {
            mTablePos.put(0);
            mTablePos.put(0);

            mTablePos.put(mTableSize[0]);
            mTablePos.put(0);

            mTablePos.put(mTableSize[0]);
            mTablePos.put(mTableSize[1]);

            mTablePos.put(0);
            mTablePos.put(mTableSize[1]);

            float translate_x = (float) mProgramPositionTable.mX;
            float translate_y = (float) mProgramPositionTable.mY;

            float min_x = -translate_x / mGridSize;
            float min_y = -translate_y / mGridSize;
            float max_x = (mTableSize[0] - translate_x) / mGridSize;
            float max_y = (mTableSize[1] - translate_y) / mGridSize;

            mTableTc.put(min_x);
            mTableTc.put(min_y);

            mTableTc.put(max_x);
            mTableTc.put(min_y);

            mTableTc.put(max_x);
            mTableTc.put(max_y);

            mTableTc.put(min_x);
            mTableTc.put(max_y);
        } else {
            float sz = 4096.0f;
            mTablePos.put(-sz);
            mTablePos.put(-sz);

            mTableTc.put(-sz / mGridSize);
            mTableTc.put(-sz / mGridSize); 

            mTablePos.put(sz);
            mTablePos.put(-sz);

            mTableTc.put(sz / mGridSize);
            mTableTc.put(-sz / mGridSize); 

            mTablePos.put(sz);
            mTablePos.put(sz);

            mTableTc.put(sz / mGridSize);
            mTableTc.put(sz / mGridSize); 

            mTablePos.put(-sz);
            mTablePos.put(sz);

            mTableTc.put(-sz / mGridSize);
            mTableTc.put(sz / mGridSize);
        }
        mTablePos.position(0);
        mTableTc.position(0);

        // create indexes
        mTableIdx = ByteBuffer.allocateDirect(4 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        // Same 0, 1, 3, 2 strip order as the plasma quad.
        mTableIdx.put((short) 0); mTableIdx.put((short) 1); mTableIdx.put((short) 3); mTableIdx.put((short)2);
        mTableIdx.position(0);
    }

    /**
     * Four vertices form two diagonal segments crossing at the origin, an X that onDrawFrame
     * translates to the tool position and draws as GL_LINES.
     */
    private void generateCrosshairMesh(GL10 gl) {
        mToolCrosshair = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        Vector3 a = new Vector3(20.0, 20.0, 0.0);
        a.normalize2d();

        float rad = (float)a.getX() * 20.0f;

        mToolCrosshair.put(-rad);
        mToolCrosshair.put(-rad);

        mToolCrosshair.put(rad);
        mToolCrosshair.put(rad);

        mToolCrosshair.put(-rad);
        mToolCrosshair.put(rad);

        mToolCrosshair.put(rad);
        mToolCrosshair.put(-rad);


        mToolCrosshair.position(0);
    }

    /**
     * Two vertex pairs, along the x axis and the y axis at ±40000 units, drawn as GL_LINES so the
     * axes reach far past the table.
     */
    private void generateOriginMesh(GL10 gl) {
        mProgramOrigin = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mProgramOrigin.put(-40000);
        mProgramOrigin.put(0);

        mProgramOrigin.put(40000);
        mProgramOrigin.put(0);

        mProgramOrigin.put(0);
        mProgramOrigin.put(-40000);

        mProgramOrigin.put(0);
        mProgramOrigin.put(40000);

        mProgramOrigin.position(0);
    }


    /**
     * Runs on the GL thread when a context is created. It builds every texture and mesh that
     * onDrawFrame binds, so it must precede the first frame.
     */
    @Override
    synchronized public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.19f, 0.19f, 0.19f, 1.0f);

        generateBoxBuffer(gl);
        generateGridTexture(gl);
        generateTableMesh();
        generateCrosshairMesh(gl);
        generateOriginMesh(gl);

        generatePlasmaTexture(gl);
        generatePlasmaMesh(gl);
    }

    /**
     * Draws the current table mesh with the grid texture, then switches texturing and the texture
     * coordinate array back off. The white color leaves the texels unchanged under the default
     * modulate mode.
     */
    synchronized private void drawGrid(GL10 gl) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glDisable(GL10.GL_COLOR_MATERIAL);

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mGridTexture);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mTablePos);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTableTc);
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, mTableIdx);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
    }

    /**
     * Draws with whatever vertex and texture pointers are bound; onDrawFrame binds mPlasmaPos and
     * mPlasmaTc just before calling renderPiercePoints.
     */
    synchronized void drawPiercePoint(GL10 gl) {
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, mPlasmaIdx);
    }

    /**
     * Builds one rapid-move segment per start point, running from the previous item's end to that
     * start; the first segment starts at a new Vector3. Buffers are reused when the count is
     * unchanged, and since both were rewound last time, the puts overwrite them from the start.
     * Example: 3 start points give 12 floats and 6 colors, drawn as 6 vertices. endPoints must
     * hold at least as many entries as startPoints.
     */
    synchronized public void refreshG00Pos() {
        ArrayList<Vector3> startPoints = new ArrayList<Vector3>();
        ArrayList<Vector3> endPoints = new ArrayList<Vector3>();

        for (Object o : mObjects)
            o.getEndPoints(startPoints, endPoints, new Matrix4());

        if (startPoints.size() == 0) {
            mG00Pos = null;
            mG00Color = null;
            return;
        }

        if (mG00Pos == null || startPoints.size() * 4 != mG00Pos.capacity()) {
            mG00Pos = ByteBuffer.allocateDirect(startPoints.size() * 2 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mG00Color = ByteBuffer.allocateDirect(startPoints.size() * 2 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        }

        int color = 0xff1010ff;
        Vector3 lastEnd = new Vector3();

        for (int j=0; j<startPoints.size(); ++j) {
            mG00Color.put(color);
            mG00Color.put(color);

            mG00Pos.put((float)lastEnd.mX);
            mG00Pos.put((float)lastEnd.mY);

            mG00Pos.put((float)startPoints.get(j).mX);
            mG00Pos.put((float)startPoints.get(j).mY);

            lastEnd = endPoints.get(j);
        }

        mG00Pos.position(0);
        mG00Color.position(0);
    }

    /**
     * Runs on the GL thread holding the renderer lock for the whole frame, so setters called from
     * other threads wait until the frame is drawn.
     */
    @Override
    synchronized public void onDrawFrame(GL10 gl) {

        if(mShowTableChanged) {
            generateTableMesh();
            mShowTableChanged = false;
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glViewport(0, 0, mWidth, mHeight);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // Scaling y by mZoom × aspect gives equal pixels per unit on both axes. x gets mZoom ×
        // width / 2 px per unit, and y gets mZoom × (width / height) × height / 2, the same value.
        gl.glScalef(mZoom, mZoom * mAspect, mZoom);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Puts mViewPosition at the screen center; this translate holds for everything drawn after
        // it, and the program-space items are stacked on top below.
        gl.glTranslatef((float)-mViewPosition.mX, (float)-mViewPosition.mY, (float)mViewPosition.mZ);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        // Table-space items: the grid, translucent rails beside the table, the gantry bar and
        // torch body at the tool's y, and the glow under the tool.
        if (mShowTable) {
            drawGrid(gl);

            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl.glColor4f(1, 1, 1, 0.5f);

            // Each rail is 75 units wide, sits 75 units outside a table edge, and runs 150 units
            // past both ends.
            float leftRailX1 = -150.0f;
            float leftRailX2 = leftRailX1 + 75.0f;

            float rightRailX1 = mTableSize[0] + 75.0f;
            float rightRailX2 = mTableSize[0] + 150.0f;

            float railY1 = -150.0f;
            float railOverhang = -railY1;

            drawBox(gl, leftRailX1, railY1, leftRailX2, mTableSize[1] + railOverhang);
            drawBox(gl, rightRailX1, railY1, rightRailX2, mTableSize[1] + railOverhang);

            // torch
            float toolX = (float)(mToolPositionProgram.getX() + mProgramPositionTable.getX());
            // The tool position in program coordinates plus the program offset gives table
            // coordinates.
            float toolY = (float)(mToolPositionProgram.getY() + mProgramPositionTable.getY());
            // The bar runs from the left rail's outer edge to the right rail's outer edge, between
            // 50 and 200 units above the tool.
            drawBox(gl, leftRailX1, toolY + 50.0f, mTableSize[0] + railOverhang, toolY + 200.0f);
            gl.glColor4f(0.75f, 0.75f, 0.75f, 0.5f);
            drawBox(gl, toolX-20.0f, toolY+20.0f, toolX+20.0f, toolY+220.0f);

            // plasma on table
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mPlasmaTexture);
            // The alpha test discards fully transparent texels outside the glow disc, and the
            // current color tints the white texture.
            gl.glEnable(GL10.GL_ALPHA_TEST);
            gl.glAlphaFunc(GL10.GL_GREATER, 0.0f);
            gl.glColor4f(0.0f, 0.5f, 1.0f, 1.0f);

            // drawBox feeds the unit square as texture coordinates, so the whole glow texture
            // spans this 40 × 40 box.
            drawBox(gl, toolX-20.0f, toolY-20.0f, toolX+20.0f, toolY+20.0f);

            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_ALPHA_TEST);
            gl.glDisable(GL10.GL_BLEND);
        }

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();

        // From here to the pop, coordinates are in program space.
        gl.glTranslatef((float)mProgramPositionTable.mX, (float)mProgramPositionTable.mY, 0.0f);

        // Without the table, the ±4096 grid is drawn in program space so its lines meet at the
        // program origin.
        if(!mShowTable) {
            drawGrid(gl);
        }

        gl.glColor4f(1.0f, 0.5f, 0.0f, 1.0f);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mProgramOrigin);
        // The origin and crosshair buffers each hold four vertices, so this count matches the
        // origin buffer.
        gl.glDrawArrays(GL10.GL_LINES, 0, mToolCrosshair.capacity() / 2); // origin mark

        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

        // Null until clearBoxes first runs.
        if (mBoxPos != null) {
            for (int i = 0; i < mBoxPos.size(); ++i) {
                FloatBuffer pos = mBoxPos.get(i);
                IntBuffer color = mBoxColor.get(i);

                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, pos);
                gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, color);

                gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, pos.capacity() / 2);
            }
        }

        // Objects draw with the color array enabled. The pierce-point pass below sets up the
        // plasma quad, texture and blending before each object draws its points.
        for (Object o : mObjects)
            o.render(gl);

        if (mSelectedObject != null)
            mSelectedObject.renderBoundingBox(gl);

        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        // render the pierce point
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_CULL_FACE);

        gl.glColor4f(1.0f, 1.0f, 0.0f, 1.0f);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, mPlasmaTexture);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mPlasmaPos);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mPlasmaTc);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        for (Object o : mObjects)
            o.renderPiercePoints(gl, this);

        gl.glDisable(GL10.GL_BLEND);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        // Rebuilt every frame while shown, since end points are read fresh from mObjects.
        if(MainActivity.renderView.showG00Movements) {
            refreshG00Pos();
            if (mG00Pos != null) {
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mG00Pos);
                gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, mG00Color);
                // The color buffer has one entry per vertex, so its capacity is the vertex count.
                gl.glDrawArrays(GL10.GL_LINES, 0, mG00Color.capacity());

                gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            }
        }

        // Picks up lines added from other threads since the last frame; refreshDebugPos takes the
        // mDebugLines lock while this method holds the renderer lock.
        refreshDebugPos();
        if(mDebugPos != null && mDebugPos.capacity() > 0) {
            gl.glColor4f(1.0f, 0, 1.0f, 1.0f);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mDebugPos);
            gl.glDrawArrays(GL10.GL_LINES, 0, mDebugPos.capacity() / 2);
        }

        if (mShowTable) {
            gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mToolCrosshair);

            // The modelview is already in program space, so the tool's program coordinates place
            // the crosshair directly; the pop below discards this translate.
            gl.glTranslatef((float) (mToolPositionProgram.getX()), (float) (mToolPositionProgram.getY()), 0);
            gl.glDrawArrays(GL10.GL_LINES, 0, mToolCrosshair.capacity() / 2);
        }

        gl.glPopMatrix();
    }

    /**
     * Stores the two vectors themselves, not copies, and each consecutive pair becomes one
     * segment. Only the list lock is taken, so a caller waits for refreshDebugPos but not for a
     * whole frame.
     */
    public void addDebugLine(Vector3 start, Vector3 end) {
        synchronized (mDebugLines) {
            mDebugLines.add(start);
            mDebugLines.add(end);
            mDebugLinesChanged = true;
        }
    }

    public void clearDebugLines() {
        synchronized (mDebugLines) {
            mDebugLines.clear();
            mDebugLinesChanged = true;
        }
    }

    /**
     * Rebuilds mDebugPos only when the changed flag is set, so a later change to a stored vector
     * shows only after the next add or clear. An empty list sets mDebugPos to null, which
     * onDrawFrame skips.
     */
    private void refreshDebugPos() {
        synchronized (mDebugLines) {
            // The buffer is rebuilt whenever the lines were added to or cleared since the last
            // frame.
            if (mDebugLinesChanged) {
                mDebugLinesChanged = false;
                if (mDebugLines.isEmpty()) {
                    mDebugPos = null;
                } else {
                    // Two floats per point, four bytes each; z is dropped.
                    mDebugPos = ByteBuffer.allocateDirect(mDebugLines.size() * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                    Iterator it = mDebugLines.iterator();
                    while (it.hasNext()) {
                        Vector3 v = (Vector3) it.next();
                        mDebugPos.put((float) v.mX);
                        mDebugPos.put((float) v.mY);
                    }
                    mDebugPos.position(0);
                }
            }
        }
    }

    /**
     * clearObjects calls this with null; onDrawFrame draws the bounding box of any non-null
     * selection.
     */
    synchronized public void setSelectedObject(Object selectedObject) {
        mSelectedObject = selectedObject;
    }
}
