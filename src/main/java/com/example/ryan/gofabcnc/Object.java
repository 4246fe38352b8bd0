/*
 * Holds one node of a tree of cut paths and the geometry, G-code and OpenGL data built from it.
 * Each node has a path of movements linked backwards through lastMovement, an optional post path,
 * a local transform (position, rotation about Z, uniform scale) and child nodes. Whether the first
 * movement links to the last decides if a path is closed. Tree walks such as bounds, ungroup,
 * rebound, createGCode, getEndPoints and render multiply the parent's matrix by
 * buildLocalTransform and pass the product to the children. buildRenderData must run before render
 * draws anything, and most methods hold the node's monitor while they read or rewrite its lists.
 */
package com.example.ryan.gofabcnc;

import android.graphics.Color;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Object
{
    /**
     * Each arc is drawn as this many straight steps, and GetVertexCount and BuildVertexBuffer both
     * read it, so the two must see the same value for the buffer to be filled exactly.
     */
    public static int cArcPoints = 10;

    String mFile;
    /**
     * Toggled only by flipInsideOutside among the methods here.
     */
    boolean mInside = false;
    /**
     * Bounds of movement end points in the node's local frame; addMovement grows them, rebound
     * resets them, and buildBoxBuffer and determineProgramMinMax read them.
     */
    Vector3 mMovementMin = new Vector3 ();
    Vector3 mMovementMax = new Vector3 ();
    /**
     * Bounds in program coordinates, written by updateProgramBounds or determineProgramMinMax and
     * shifted by move.
     */
    Vector3 mProgramMin = new Vector3 ();
    Vector3 mProgramMax = new Vector3 ();
    String mName;

    public Vector3 mPosition = new Vector3 ();
    double mRotation = 0;
    double mScale = 1;
    /**
     * Each element's lastMovement is its predecessor. The first element's lastMovement is null (no
     * start point), a separate movement outside the list (a start point or lead-in), or the last
     * element (a closed loop).
     */
    ArrayList<Movement> mMovements = new ArrayList <> ();
    /**
     * When non-empty, getEndPoint, getPiercePoint, getLength and createGCode use this path in
     * place of mMovements, while render draws both.
     */
    ArrayList<Movement> mMovementsPost = new ArrayList <> ();
    ArrayList<Object> mChildren = new ArrayList <> ();
    /**
     * Set together with the parent's mChildren entry by addObject.
     */
    Object mParent = null;

    boolean mPartsDiscovered = false;

    /**
     * Filled by buildRenderData and drawn by render; two floats per vertex and one packed colour
     * per vertex.
     */
    FloatBuffer mVertexBuffer;
    IntBuffer mColorBuffer;

    FloatBuffer mPostVertexBuffer;
    IntBuffer mPostColorBuffer;

    RenderGL mRender;

    /**
     * Filled by buildBoxBuffer and drawn by renderBoundingBox as line pairs.
     */
    FloatBuffer mBoxBuffer;
    IntBuffer mBoxColorBuffer;

    Object ()
    {
    }

    /**
     * Deep copy through copy, so the new node shares no Movement or child with rhs.
     */
    Object (Object rhs)
    {
        copy (rhs);
    }

    /**
     * Locks this and then rhs. Movements are copied and their lastMovement links are rebuilt to
     * point into the copy's own lists rather than into rhs. Children are deep-copied and appended
     * to this node's existing children. Render buffers, mInside and mParent are not copied.
     */
    synchronized void copy (Object rhs)
    {
        synchronized (rhs)
        {
            // Openness is settled first, because finding it can strip movements from rhs.
            boolean open = rhs.isOpen();
            // The lists are replaced with new ones, so the copy never edits rhs's lists.
            mMovements = new ArrayList <> ();
            mMovementsPost = new ArrayList <> ();
            for (int i = 0; i < rhs.mMovements.size (); ++i)
            {
                mMovements.add (new Movement (rhs.mMovements.get (i)));
            }

            if (mMovements.size() > 0)
            {
                if (open)
                {
                    // In the open case the outside start movement is also duplicated, so the
                    // copy's chain does not reach back into rhs.
                    mMovements.get (0).lastMovement = new Movement (rhs.mMovements.get (0).lastMovement);
                    for (int i = 1; i < mMovements.size(); i++)
                    {
                        mMovements.get (i).lastMovement = mMovements.get (i - 1);
                    }
                }
                else
                {
                    for (int i = 0; i < mMovements.size(); i++)
                    {
                        // The index wraps, so element 0 ends up linked to the last element; with
                        // three movements, i = 2 sets element 0's lastMovement to element 2.
                        mMovements.get ((i + 1) % mMovements.size()).lastMovement = mMovements.get (i);
                    }
                }

            }

            if (rhs.mMovementsPost.size() > 0)
            {
                for (int i = 0; i < rhs.mMovementsPost.size(); ++i)
                {
                    mMovementsPost.add (new Movement (rhs.mMovementsPost.get (i)));
                }
            }

            if (mMovementsPost.size() > 0)
            {
                // An open post path, or one with a lead-in, starts outside the list.
                if (rhs.mMovementsPost.get (0).lastMovement != rhs.mMovementsPost.get (rhs.mMovementsPost.size() - 1))
                {
                    mMovementsPost.get (0).lastMovement = new Movement (rhs.mMovementsPost.get (0).lastMovement);
                    for (int i = 1; i < mMovementsPost.size(); i++)
                    {
                        mMovementsPost.get (i).lastMovement = mMovementsPost.get (i - 1);
                    }
                }
                else
                {
                    for (int i = 0; i < mMovementsPost.size(); i++)
                    {
                        mMovementsPost.get ((i + 1) % mMovementsPost.size()).lastMovement = mMovementsPost.get (i);
                    }
                }

            }

            // Vector values are copied with set rather than sharing rhs's vectors.
            mMovementMin.set (rhs.mMovementMin);
            mMovementMax.set (rhs.mMovementMax);

            mProgramMin.set (rhs.mProgramMin);
            mProgramMax.set (rhs.mProgramMax);

            mPosition.set (rhs.mPosition);
            mScale = rhs.mScale;
            mRotation = rhs.mRotation;
            if (rhs.mFile != null)
            {
                mFile = new String (rhs.mFile);
            }
            if (rhs.mName != null)
            {
                mName = new String (rhs.mName);
            }
            for (int i = 0; i < rhs.mChildren.size(); i++)
            {
                addObject (new Object (rhs.mChildren.get (i)));
            }
        }
    }

    int getMovementCount()
    {
        return (mMovements.size ());
    }

    Movement getMovement (int idx)
    {
        return (mMovements.get (idx));
    }

    /**
     * Derived from the program bounds, so it reflects the last updateProgramBounds,
     * determineProgramMinMax or move.
     */
    double getWidth()
    {
        return (mProgramMax.getX() - mProgramMin.getX());
    }

    double getHeight()
    {
        return (mProgramMax.getY() - mProgramMin.getY());
    }

    double getX()
    {
        return (mPosition.getX());
    }

    double getY()
    {
        return (mPosition.getY());
    }

    void setX (double x)
    {
        mPosition.mX = x;
    }

    void setY (double y)
    {
        mPosition.mY = y;
    }

    /**
     * Calling this can change mMovements, because determineOpenness strips M commands, may close
     * the loop or may drop the first movement. An empty path counts as open, and a path is closed
     * only when the first movement's predecessor is exactly the last element.
     */
    public boolean isOpen()
    {
        determineOpenness();
        return (mMovements.isEmpty() || (mMovements.get (0).lastMovement != mMovements.get(mMovements.size() - 1)));
    }

    /**
     * Does nothing for 0 or 1 movement, and stops once stripping leaves one. Otherwise it strips
     * leading and trailing M commands. If the start point lies within 0.0001 in XY of the last end
     * point, it links the first movement to the last, which closes the path. A first movement that
     * still has no start point is dropped, so its end point becomes the start of the next one.
     */
    private void determineOpenness()
    {
        if (mMovements.size() <= 1)
        {
            return;
        }

        Movement first = mMovements.get (0);
        Movement last = mMovements.get (mMovements.size() - 1);

        // strip leading and trailing M commands
        while (first.ASCIIStringFromSerial.startsWith ("M"))
        {
            mMovements.remove (0);
            if (mMovements.size() <= 1)
            {
                return;
            }
            first = mMovements.get (0);
        }
        while (last.ASCIIStringFromSerial.startsWith ("M"))
        {
            mMovements.remove (mMovements.size() - 1);
            last = mMovements.get (mMovements.size() - 1);
        }

        // The path's start is the first movement's predecessor when it has one, otherwise its own
        // end point.
        first = mMovements.get (0).lastMovement;
        if (first == null)
        {
            first = mMovements.get (0);
        }

        // For example, a start at (0, 0) and a last end at (0.00005, 0) are 0.00005 apart in XY,
        // so the loop is closed; Z is ignored.
        if (Vector3.distance2d (first.XYZ, last.XYZ) < 0.0001)
        {
            // if the start and end points are nearly the same, we probably want to close the loop
            mMovements.get (0).lastMovement = last;
        }

        // if the first movement has no start point, remove it
        if (mMovements.get (0).lastMovement == null)
        {
            // The removed movement stays reachable as the new first movement's lastMovement, so it
            // becomes the outside start movement that copy, BuildVertexBuffer and getPiercePoint
            // handle.
            mMovements.remove (0);
        }

    }

    void setPosition (double x, double y, double z)
    {
        mPosition.set (x, y, z);
    }

    /**
     * Returns a copy, so callers cannot move the node by editing the result.
     */
    Vector3 getPosition()
    {
        return (new Vector3 (mPosition));
    }

    /**
     * Position and program bounds shift by the same offset, so the bounds stay valid without being
     * recomputed; movement bounds are local and do not change.
     */
    void move (double x, double y, double z)
    {
        mPosition.add (x, y, z);
        mProgramMax.add (x, y, z);
        mProgramMin.add (x, y, z);
    }

    double getMinX()
    {
        return (mProgramMin.getX());
    }

    double getMinY()
    {
        return (mProgramMin.getY());
    }

    double getMaxX()
    {
        return (mProgramMax.getX());
    }

    double getMaxY()
    {
        return (mProgramMax.getY());
    }

    /**
     * Links the movement to the current tail before checking it. A failed check only logs, and the
     * movement is added anyway. The bounds track end points only, not arc bulges: the first
     * movement resets them and later ones widen them.
     */
    synchronized void addMovement (Movement movement)
    {
        if (mMovements.size() > 0)
        {
            movement.lastMovement = mMovements.get (mMovements.size() - 1);
        }

        if (! movement.isValid())
        {
            Log.e ("Object", "Corrupt movement detected!");
        }

        mMovements.add (movement);
        if (mMovements.size () == 1)
        {
            mMovementMin.set (movement.XYZ);
            mMovementMax.set (movement.XYZ);
        }
        else
        {
            mMovementMin.setMin (movement.XYZ);
            mMovementMax.setMax (movement.XYZ);
        }
    }

    synchronized void addObject (Object object)
    {
        // The child is not removed from any list of a previous parent.
        mChildren.add (object);
        object.mParent = this;
    }

    void updateProgramBounds()
    {
        // Starts the walk from a fresh Matrix4, which rebound also uses as its identity.
        updateProgramBounds (new Matrix4 ());
    }

    /**
     * Composed as trans × rot × scale, so a local point is scaled, then rotated about Z by
     * mRotation, then moved by mPosition.
     */
    synchronized Matrix4 buildLocalTransform()
    {
        Matrix4 rot = new Matrix4 ();
        rot.setRotationMatrix ((float)mRotation, 0, 0, 1);

        Matrix4 trans = new Matrix4 ();
        trans.setTranslationMatrix (mPosition);

        Matrix4 scale = new Matrix4 ();
        scale.setScaleMatrix ((float)mScale, (float)mScale, (float)mScale);

        rot.multiply (scale);
        trans.multiply (rot);

        return (trans);
    }

    /**
     * Walks up the parents recursively and multiplies parent × local at each level, giving the
     * matrix from this node's frame to the root's.
     */
    public Matrix4 buildLocalToProgramTransform()
    {
        Matrix4 ret = buildLocalTransform();
        if (mParent != null)
        {
            Matrix4 parent = mParent.buildLocalToProgramTransform();
            parent.multiply (ret);
            ret = parent;
        }

        return (ret);
    }

    public Matrix4 buildProgramToLocalTransform()
    {
        Matrix4 ret = buildLocalToProgramTransform();
        ret.invert();
        return (ret);
    }

    /**
     * Flattens the tree into new top-level nodes, one per node that has movements. Each has its
     * points baked into program coordinates and keeps the default transform.
     */
    ArrayList<Object> ungroup()
    {
        ArrayList<Object> objects = new ArrayList <> ();
        ungroup (objects, new Matrix4 ());
        return (objects);
    }

    private void ungroup (ArrayList<Object> objects, Matrix4 parentToProgram)
    {
        Movement movement;
        Matrix4 local = buildLocalTransform();
        Matrix4 cur = new Matrix4 (parentToProgram);
        // The accumulated matrix is passed to the children, so every level's transform is applied
        // once.
        cur.multiply (local);

        if (! mMovements.isEmpty())
        {
            Object obj = new Object ();
            Movement newMove;
            movement = null;
            for (Movement m : mMovements)
            {
                newMove = new Movement (m);
                // The first copied movement has no predecessor, so any outside start movement of
                // the source is not carried over, and determineOpenness then decides whether the
                // loop closes or the first movement becomes the start point.
                newMove.lastMovement = movement;
                movement = newMove;
                cur.transform (newMove.XYZ);
                // IJK is transformed like XYZ because it holds an absolute arc centre.
                cur.transform (newMove.IJK);
                obj.mMovements.add (newMove);
            }

            obj.determineOpenness();
            obj.updateProgramBounds();
            // The new node has zero position, zero rotation and unit scale, so its local movement
            // bounds equal its program bounds.
            obj.mMovementMin.set (obj.mProgramMin);
            obj.mMovementMax.set (obj.mProgramMax);
            objects.add (obj);
        }

        for (Object child : mChildren)
        {
            child.ungroup (objects, cur);
        }
    }

    /**
     * Bakes the accumulated transform into the movement coordinates. The node is then re-centred:
     * rotation 0, scale 1, mPosition at the centre of the movement bounds, and every point stored
     * relative to that centre. mMovements must not be empty, because the first element is read at
     * once.
     */
    public synchronized void rebound (Matrix4 parentToProgram)
    {
        Movement lastMovement = mMovements.get (0);
        Matrix4 local = buildLocalTransform();
        Matrix4 localToProgram = new Matrix4 (parentToProgram);
        localToProgram.multiply (local);
        Movement firstMovementLocation;

        // With no outside start, the bounds start from transformed copies of the first end point,
        // because the loop below moves the real point. Otherwise the outside start movement is
        // moved here, since that loop never reaches it.
        if (lastMovement.lastMovement == null || lastMovement.lastMovement == mMovements.get(mMovements.size() -1))
        {
            mMovementMin.set(lastMovement.XYZ);
            mMovementMax.set(lastMovement.XYZ);
            localToProgram.transform(mMovementMin);
            localToProgram.transform(mMovementMax);
            firstMovementLocation = lastMovement;
        }
        else
        {
            lastMovement = lastMovement.lastMovement;
            firstMovementLocation = lastMovement;
            localToProgram.transform(lastMovement.XYZ);
            localToProgram.transform(lastMovement.IJK);
            mMovementMin.set (lastMovement.XYZ);
            mMovementMax.set (lastMovement.XYZ);
        }

        for (Object child: mChildren)
        {
            // Children are reboxed first; each sets its mPosition to its own program-space centre,
            // and the position is made relative to this node further down.
            child.rebound (localToProgram);
        }

        // Points are transformed in place, so after this the movements hold program coordinates.
        for (Movement m : mMovements)
        {
            localToProgram.transform (m.XYZ);
            localToProgram.transform (m.IJK);
            mMovementMin.setMin (m.XYZ);
            mMovementMax.setMax (m.XYZ);
        }

        // Arcs are measured once every point is moved, as an arc's start is its predecessor's end.
        Matrix4 identity = new Matrix4 ();
        for (Movement m : mMovements)
        {
            widenByArc (m, identity, mMovementMin, mMovementMax);
        }

        mRotation = 0;
        mScale = 1;
        // For example, bounds (0, 0)–(10, 4) give a position of (5, 2), and an end point at (10,
        // 4) is stored as (5, 2).
        mPosition.set (mMovementMin);
        mPosition.add (mMovementMax);
        mPosition.scale (0.5);

        for (Movement m : mMovements)
        {
            m.XYZ.subtract (mPosition);
            m.IJK.subtract (mPosition);
        }

        // The outside start movement is shifted separately; a first element inside the list was
        // already shifted by the loop above.
        if( firstMovementLocation != mMovements.get (0))
        {
            firstMovementLocation.XYZ.subtract (mPosition);
            firstMovementLocation.IJK.subtract (mPosition);
        }

        // Post movements are moved into the same frame but do not affect the bounds.
        if (mMovementsPost != null && mMovementsPost.size() > 0)
        {
            for (Movement m: mMovementsPost)
            {
                localToProgram.transform (m.XYZ);
                localToProgram.transform (m.IJK);
                m.XYZ.subtract (mPosition);
                m.IJK.subtract (mPosition);
            }

            lastMovement = mMovementsPost.get (0).lastMovement;
            if (lastMovement != null &&
                lastMovement != mMovementsPost.get (mMovementsPost.size() - 1))
            {
                localToProgram.transform (lastMovement.XYZ);
                localToProgram.transform (lastMovement.IJK);
                lastMovement.XYZ.subtract (mPosition);
                lastMovement.IJK.subtract (mPosition);
            }
        }

        for (Object child: mChildren)
        {
            // This node's new transform is a pure translation, so subtracting its position turns
            // each child's program-space centre into a position relative to this node.
            child.mPosition.subtract (mPosition);
        }

        // The bounds become symmetric about the local origin; in the example above they become
        // (-5, -2)–(5, 2).
        mMovementMin.subtract (mPosition);
        mMovementMax.subtract (mPosition);
    }

    /**
     * Bounds start inverted at ±Float.MAX_VALUE, so an object with no movements and no children
     * ends with min greater than max. Movement end points are measured, arcs also by widenByArc,
     * and children's bounds are merged in.
     */
    private void updateProgramBounds (Matrix4 transform)
    {
        synchronized (this)
        {
            Matrix4 local = buildLocalTransform();
            Matrix4 cur = new Matrix4 (transform);
            cur.multiply (local);
            mProgramMin.set (Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            mProgramMax.set (-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            Vector3 p = new Vector3 ();

            for (Movement m : mMovements)
            {
                // Copied into p so the movement's own coordinates are not changed.
                p.set (m.XYZ);
                cur.transform (p);
                mProgramMin.setMin (p);
                mProgramMax.setMax (p);
                widenByArc (m, cur, mProgramMin, mProgramMax);
            }

            for (Object child : mChildren)
            {
                // The child is given this node's accumulated matrix, so its bounds share this
                // frame. An empty child's inverted bounds leave min and max unchanged when merged.
                child.updateProgramBounds (cur);
                mProgramMin.setMin (child.mProgramMin);
                mProgramMax.setMax (child.mProgramMax);
            }
        }
    }

    /**
     * An arc bulges beyond its end points, so min and max also take the points of its circle at
     * 0, 90, 180 and 270 degrees that lie within its sweep, as transform places them. IJK is the
     * absolute centre; G02 runs clockwise and G03 counter-clockwise.
     */
    private static void widenByArc (Movement m, Matrix4 transform, Vector3 min, Vector3 max)
    {
        if ((m.gMode != 2 && m.gMode != 3) || m.lastMovement == null)
        {
            return;
        }
        Vector3 s = new Vector3 (m.lastMovement.XYZ);
        Vector3 c = new Vector3 (m.IJK);
        Vector3 e = new Vector3 (m.XYZ);
        transform.transform (s);
        transform.transform (c);
        transform.transform (e);
        // The radius is measured from the centre to the end point in XY.
        double r = Vector3.distance2d (c, e);
        double dir = (m.gMode == 3) ? 1 : -1;
        double a = Math.atan2 (s.getY() - c.getY(), s.getX() - c.getX());
        // Angles are turned in the arc's direction from its start and taken into [0, 2 pi).
        double sweep = ((dir * (Math.atan2 (e.getY() - c.getY(), e.getX() - c.getX()) - a)) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI);
        for (int q = 0; q < 4; q++)
        {
            double at = q * Math.PI / 2;
            // The test uses <=, so an axis point that falls exactly at the arc's end is included.
            if (((dir * (at - a)) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI) <= sweep)
            {
                // The extreme point takes the end point's Z.
                Vector3 p = new Vector3 (c.getX() + r * Math.cos (at), c.getY() + r * Math.sin (at), e.getZ());
                min.setMin (p);
                max.setMax (p);
            }
        }
    }

    private void applyLocalMatrix (GL10 gl)
    {
        Matrix4 local = buildLocalTransform ();
        gl.glMultMatrixf (local.mMatrix, 0);
    }

    /**
     * The local matrix is pushed onto the GL stack before the children are drawn, so each child
     * draws in its parent's frame. The pop restores the caller's matrix. The main path and the
     * post path are each drawn as one connected strip.
     */
    void render (GL10 gl)
    {
        synchronized (this)
        {
            gl.glPushMatrix();
            applyLocalMatrix (gl);

            if (mVertexBuffer != null &&
                mColorBuffer != null)
            {
                gl.glVertexPointer (2, GL10.GL_FLOAT, 0, mVertexBuffer);
                gl.glColorPointer (4, GL10.GL_UNSIGNED_BYTE, 0, mColorBuffer);
                // Divided by 2 because each vertex holds two floats; BuildVertexBuffer rewound the
                // buffer to position 0.
                gl.glDrawArrays (GL10.GL_LINE_STRIP, 0, mVertexBuffer.capacity () / 2);
            }

            if (mPostVertexBuffer != null && mPostColorBuffer != null)
            {
                gl.glVertexPointer (2, GL10.GL_FLOAT, 0, mPostVertexBuffer);
                gl.glColorPointer (4, GL10.GL_UNSIGNED_BYTE, 0, mPostColorBuffer);
                gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, mPostVertexBuffer.capacity() / 2);
            }

            for (Object child : mChildren)
            {
                child.render (gl);
            }
            gl.glPopMatrix ();
        }
    }

    /**
     * Multiplies in the full local-to-program chain instead of using the GL stack, so this is
     * drawn outside the render recursion. The 20 box vertices form 10 line segments.
     */
    synchronized void renderBoundingBox (GL10 gl)
    {
        if (mBoxColorBuffer != null && mBoxBuffer != null)
        {
            Matrix4 mat = buildLocalToProgramTransform ();
            gl.glPushMatrix ();
            gl.glMultMatrixf (mat.mMatrix, 0);
            gl.glVertexPointer (2, GL10.GL_FLOAT, 0, mBoxBuffer);
            gl.glColorPointer (4, GL10.GL_UNSIGNED_BYTE, 0, mBoxColorBuffer);
            gl.glDrawArrays (GL10.GL_LINES, 0, mBoxBuffer.capacity () / 2);
            gl.glPopMatrix ();
        }
    }


    /**
     * Children add their points first, so theirs come before this node's. Points are converted
     * into the frame of parentToRoot by multiplying it with the local transform.
     */
    public void getEndPoints (ArrayList<Vector3> startPoints, ArrayList<Vector3> endPoints, Matrix4 parentToRoot)
    {
        synchronized (this)
        {
            Matrix4 local = buildLocalTransform();
            Matrix4 localToRoot = new Matrix4(parentToRoot);
            localToRoot.multiply(local);

            for (Object child : mChildren)
            {
                child.getEndPoints(startPoints, endPoints, localToRoot);
            }

            Vector3 p = getPiercePoint();
            if (p != null)
            {
                localToRoot.transform(p);
                startPoints.add(p);
            }

            p = getEndPoint();
            if (p != null)
            {
                localToRoot.transform(p);
                endPoints.add(p);
            }
        }
    }



    /**
     * Returns a copy of the last end point of the post path if it has one, else of the main path;
     * returns null when both are empty.
     */
    public Vector3 getEndPoint()
    {
        Vector3 ret = null;

        if (mMovementsPost.size() > 0)
        {
            ret = new Vector3 (mMovementsPost.get (mMovementsPost.size() - 1).XYZ);
        }
        else if (mMovements.size() > 0)
        {
            ret = new Vector3 (mMovements.get (mMovements.size() - 1).XYZ);
        }
        return (ret);
    }

    /**
     * The start is the post path's outside start movement, else the first movement's predecessor,
     * else the first movement's own end. For a closed loop the predecessor is the last element, so
     * the start is where the loop ends.
     */
    public synchronized Vector3 getPiercePoint()
    {
        Vector3 ret = null;

        if (mMovementsPost.size() > 0)
        {
            ret = new Vector3 (mMovementsPost.get (0).lastMovement.XYZ);
        }
        else if (mMovements.size() > 0)
        {
            if (mMovements.get(0).lastMovement == null)
            {
                ret = new Vector3 (mMovements.get(0).XYZ);
            }
            else
            {
                ret = new Vector3(mMovements.get(0).lastMovement.XYZ);
            }
        }
        return (ret);
    }

    /**
     * Draws each pierce marker in the node's local frame by moving to the point's XY; Z is
     * ignored.
     */
    void renderPiercePoints (GL10 gl, RenderGL r)
    {
        synchronized (this)
        {
            gl.glPushMatrix();
            applyLocalMatrix(gl);
            for (Object child : mChildren)
            {
                child.renderPiercePoints(gl, r);
            }
            Vector3 p = getPiercePoint();
            if (p != null)
            {
                gl.glTranslatef((float) p.mX, (float) p.mY, 0);
                r.drawPiercePoint(gl);
            }

            gl.glPopMatrix();
        }
    }

    /**
     * Builds a cross-hair of ±5 units at the local origin and four L-shaped corner marks around
     * the movement bounds, padded by 2.5 units per side. With bounds (-5, -2)–(5, 2), the
     * half-size becomes (7.5, 4.5), so the bottom-left corner is (-7.5, -4.5) with arms to (-2.5,
     * -4.5) and (-7.5, 0.5).
     */
    public void buildBoxBuffer()
    {
        synchronized (this)
        {
            ArrayList<Vector3> boxPos = new ArrayList <> ();
            double crossHairSize = 5;
            double cornerSize = crossHairSize;
            double cornerPad = crossHairSize / 2 ;

            Vector3 center = new Vector3 (mMovementMin);
            center.add (mMovementMax);
            center.scale (0.5);

            Vector3 dim = new Vector3 (mMovementMax);
            dim.subtract (mMovementMin);
            dim.scale (0.5);
            dim.setX (dim.getX() + cornerPad);
            dim.setY (dim.getY() + cornerPad);

            Vector3 blCorner = new Vector3 (center.getX() - dim.getX(), center.getY() - dim.getY(), 0);
            Vector3 brCorner = new Vector3 (center.getX() + dim.getX(), center.getY() - dim.getY(), 0);
            Vector3 trCorner = new Vector3 (center.getX() + dim.getX(), center.getY() + dim.getY(), 0);
            Vector3 tlCorner = new Vector3 (center.getX() - dim.getX(), center.getY() + dim.getY(), 0);

            // Vertices are listed in pairs because the box is drawn as GL_LINES.
            boxPos.add (new Vector3 (-crossHairSize, 0, 0));
            boxPos.add (new Vector3 (crossHairSize, 0, 0));
            boxPos.add (new Vector3 (0, -crossHairSize, 0));
            boxPos.add (new Vector3 (0, crossHairSize, 0));

            boxPos.add (new Vector3 (blCorner.getX() + cornerSize, blCorner.getY(), 0));
            boxPos.add (blCorner);
            boxPos.add (blCorner);
            boxPos.add (new Vector3 (blCorner.getX(), blCorner.getY() + cornerSize, 0));

            boxPos.add (new Vector3 (brCorner.getX() - cornerSize, brCorner.getY(), 0));
            boxPos.add (brCorner);
            boxPos.add (brCorner);
            boxPos.add (new Vector3 (brCorner.getX(), brCorner.getY() + cornerSize, 0));

            boxPos.add (new Vector3 (trCorner.getX() - cornerSize, trCorner.getY(), 0));
            boxPos.add (trCorner);
            boxPos.add (trCorner);
            boxPos.add (new Vector3 (trCorner.getX(), trCorner.getY() - cornerSize, 0));

            boxPos.add (new Vector3 (tlCorner.getX() + cornerSize, tlCorner.getY(), 0));
            boxPos.add (tlCorner);
            boxPos.add (tlCorner);
            boxPos.add (new Vector3 (tlCorner.getX(), tlCorner.getY() - cornerSize, 0));

            // 8 bytes per vertex for two floats, and 4 bytes per vertex for one packed colour.
            mBoxBuffer = ByteBuffer.allocateDirect(boxPos.size() * 2 * 4).order (ByteOrder.nativeOrder()).asFloatBuffer ();
            mBoxColorBuffer = ByteBuffer.allocateDirect(boxPos.size() * 4).order (ByteOrder.nativeOrder()).asIntBuffer ();

            for (Vector3 vec : boxPos)
            {
                mBoxBuffer.put ((float)vec.getX ());
                mBoxBuffer.put ((float)vec.getY ());
                mBoxColorBuffer.put (Color.WHITE);
            }
            // Both buffers are rewound so GL reads them from the first vertex.
            mBoxBuffer.position (0);
            mBoxColorBuffer.position (0);
        }
    }

    /**
     * Vertex count for a path: one vertex per movement, plus cArcPoints - 1 extra for each
     * movement whose gMode is above 1, plus one for the start point when the first movement has
     * one. For example, 4 movements with one arc, cArcPoints = 10 and a start point give 4 + 9 +
     * 1 = 14.
     */
    private static int GetVertexCount (ArrayList<Movement> path)
    {
        int ret;
        if (path == null || path.size () == 0)
        {
            ret = 0;
        }
        else
        {
            int arcCount = 0;
            for (Movement movement : path)
            {
                if (movement.gMode > 1)
                {
                    arcCount++;
                }
            }

            ret = path.size () + (cArcPoints - 1) * arcCount;

            // one more vertex for the start point of the first movement
            if (path.get (0).lastMovement != null)
            {
                ret++;
            }
        }

        return (ret);
    }

    /**
     * Writes XY floats for the path and records on each movement the shared buffer and the
     * inclusive vertex range it occupies. An outside start movement gets the one-vertex range at
     * index 0.
     */
    private static FloatBuffer BuildVertexBuffer (RenderGL render, ArrayList<Movement> path, int vertexCount)
    {
        Movement lastMovement = path.get (0).lastMovement;
        FloatBuffer pos =
                ByteBuffer.allocateDirect (vertexCount * 2 * 4)
                        .order (ByteOrder.nativeOrder ())
                        .asFloatBuffer ();
        int curIndex = 0;

        if (lastMovement != null)
        {
            lastMovement.mRender = render;
            lastMovement.mVertexBuffer = pos;
            lastMovement.mVertexStart = curIndex;
            lastMovement.mVertexEnd = curIndex;
            curIndex++;
            pos.put ((float) lastMovement.XYZ.getX ());
            pos.put ((float) lastMovement.XYZ.getY ());
        }

        Vector3 v1 = new Vector3 ();
        Vector3 p = new Vector3 ();
        Vector3 v2 = new Vector3 ();
        Matrix4 rotMat = new Matrix4 ();
        Vector3 c = new Vector3 ();

        for (Movement movement : path)
        {
            movement.mRender = render;
            movement.mVertexBuffer = pos;
            movement.mVertexStart = curIndex;
            if (movement.gMode > 1)
            {
                lastMovement = movement.lastMovement;
                if (lastMovement == null)
                {
                    Log.e ("RenderGL", "Corrupt movement detected");
                }
                // c is the center point of the arc in 2d space.
                c.set (movement.IJK);
                c.setZ (0);

                // calculate v1 which is the XY vector of the arc center to the start point
                v1.set (lastMovement.XYZ);
                v1.subtract (c);
                v1.setZ (0);

                // p is now the XY position of the start point relative to the center
                p.set (v1);

                // calculate v2 which is the XY vector of the arc center to the end point
                v2.set (movement.XYZ);
                v2.subtract (c);
                v2.setZ (0);

                // now normalize the XY vectors
                v1.normalize ();
                v2.normalize ();

                double cosAngle = v1.dot (v2);
                // After normalizing, rounding can push the dot product slightly past ±1, so it is
                // clamped to that range.
                if (cosAngle > 1)
                {
                    cosAngle = 1;
                }
                else if (cosAngle < -1)
                {
                    cosAngle = -1;
                }

                // The angle is turned in the arc's direction from the start to the end direction,
                // so it can pass half a circle, and an arc that ends where it starts turns a full
                // circle. It is split into cArcPoints equal steps. Mode 2 rotates about -Z and
                // mode 3 about +Z.
                float turn = (movement.gMode == 2) ? -1 : 1;
                // atan2 of the turned cross product and the cosine gives a value in (-π, π], made
                // positive below. For example, from (1, 0) to (0, 1) about the origin, G03 gives
                // π/2 and G02 gives -π/2, which becomes 3π/2. Matching start and end directions
                // give 0, which becomes 2π.
                double angle = Math.atan2 (turn * (v1.getX () * v2.getY () - v1.getY () * v2.getX ()), cosAngle);
                if (angle <= 0)
                {
                    angle += 2 * Math.PI;
                }
                double stepAngle = angle / Object.cArcPoints;

                // The step rotation is applied to p again and again, so the first vertex written
                // is one step past the start and the last lands on the end direction. The radius
                // comes from the start point.
                rotMat.setRotationMatrix ((float) stepAngle, 0, 0, turn);

                for (int j = 0; j < Object.cArcPoints; j++)
                {
                    rotMat.transform (p);
                    curIndex++;
                    double x = p.getX () + c.getX ();
                    double y = p.getY () + c.getY ();
                    pos.put ((float) x);
                    pos.put ((float) y);
                }
            }
            else
            {
                curIndex++;
                pos.put ((float) movement.XYZ.getX ());
                pos.put ((float) movement.XYZ.getY ());
            }
            // The range is inclusive, so a straight move's start and end index are equal.
            movement.mVertexEnd = curIndex - 1;
        }

        // The buffer is exactly full only when GetVertexCount counted the same vertices written
        // here.
        if (pos.hasRemaining ())
        {
            Log.e ("RenderGL", "Uninitialized space in Vertex Buffer detected!");
        }
        pos.position (0);
        return (pos);
    }

    /**
     * Fills every vertex with one colour and gives the path's movements, including an outside
     * start movement, a reference to the same buffer. Its indices match the vertex ranges stored
     * by BuildVertexBuffer.
     */
    private static IntBuffer BuildColorBuffer (ArrayList<Movement> path, int vertexCount, int nativeColor)
    {
        IntBuffer col =
                ByteBuffer.allocateDirect (vertexCount * 4)
                        .order (ByteOrder.nativeOrder ())
                        .asIntBuffer ();

        for (int j = 0; j < vertexCount; j++)
        {
            col.put (nativeColor);
        }

        Movement lastMovement = path.get (0).lastMovement;
        if (lastMovement != null)
        {
            lastMovement.mColorBuffer = col;
        }

        for (Movement movement : path)
        {
            movement.mColorBuffer = col;
        }
        if (col.hasRemaining ())
        {
            Log.e ("RenderGL", "Uninitialized space in Color Buffer detected!");
        }
        col.position (0);
        return (col);
    }

    /**
     * Children are built first. A node with no movements gets null main buffers and returns before
     * the post and box buffers are rebuilt. The box buffer is built last.
     */
    public void buildRenderData (RenderGL render)
    {
        synchronized (this)
        {
            mRender = render;

            for (Object child : mChildren)
            {
                child.buildRenderData (render);
            }

            if (mMovements == null || mMovements.size () == 0)
            {
                mVertexBuffer = null;
                mColorBuffer = null;
                return;
            }

            int vertexCount = GetVertexCount(mMovements);
            if (vertexCount > 0)
            {
                mVertexBuffer = BuildVertexBuffer(mRender, mMovements, vertexCount);
                mColorBuffer = BuildColorBuffer(mMovements, vertexCount, Color.GREEN);
            }

            vertexCount = GetVertexCount(mMovementsPost);
            if (vertexCount > 0)
            {
                mPostVertexBuffer = BuildVertexBuffer(mRender, mMovementsPost, vertexCount);
                mPostColorBuffer = BuildColorBuffer(mMovementsPost, vertexCount, Color.YELLOW);
            }

            buildBoxBuffer();
        }
    }

    /**
     * Each copy keeps its gMode and IJK but takes its predecessor's end as its end, so it runs the
     * same segment backwards. Every movement therefore needs a non-null lastMovement. For a square
     * loop A–D ending at p1, p2, p3, p0, the result D', C', B', A' ends at p3, p2, p1, p0 and
     * starts from A' at p0. Only mMovements is reversed.
     */
    public synchronized void reverse()
    {
        ArrayList<Movement> newMovements = new ArrayList <> ();
        newMovements.ensureCapacity (mMovements.size ());

        for (int i = getMovementCount() - 1; i >= 0; i--)
        {
            Movement movement = getMovement (i);
            Movement old = movement;
            movement = new Movement (getMovement (i));
            movement.XYZ.set (old.lastMovement.XYZ);
            newMovements.add (movement);
        }

        // The reversed list is always linked closed, with the first movement starting where the
        // last one ends. A group with no movements of its own has nothing to link.
        if (! newMovements.isEmpty())
        {
            newMovements.get (0).lastMovement = newMovements.get (newMovements.size() - 1);
        }
        // getMovementCount still gives the old size, which equals the size of the reversed list.
        for (int i = 1; i < getMovementCount (); i++)
        {
            newMovements.get (i).lastMovement = newMovements.get (i - 1);
        }

        for (Movement m : newMovements)
        {
            if (m.gMode != 2 && m.gMode != 3)
            {
                continue;
            }

            // Arc direction flips because the arc is now traversed from its other end.
            m.gMode = (m.gMode == 2) ? 3 : 2;
        }

        mMovements = newMovements;
    }

    /**
     * Children are passed to ObjectProcessing.OptimizeCutOrder together with this node's pierce
     * point, which is null when the node has no movements. The resulting order is written back
     * into mChildren reversed, and the reversed list is passed through OptimizeCutOrder again
     * before each child orders its own children.
     */
    public void optimizeCutOrder()
    {
        synchronized (this)
        {
            Vector3 lastPoint = getPiercePoint();
            ArrayList<Object> sortedList;

            if (mChildren.size() > 1)
            {
                sortedList = new ArrayList <> (mChildren);
                ObjectProcessing.OptimizeCutOrder(sortedList, lastPoint);

                for (int i = 0; i < mChildren.size(); ++i)
                {
                    // The sorted order is written back reversed; [a, b, c] becomes [c, b, a].
                    mChildren.set(i, sortedList.get(mChildren.size() - i - 1));
                }

                ObjectProcessing.OptimizeCutOrder(mChildren, lastPoint);
            }

            for (Object child : mChildren)
            {
                child.optimizeCutOrder();
            }
        }
    }

    /**
     * Sums the movement lengths of the post path if it is non-empty, else of the main path;
     * children are not included.
     */
    public double getLength()
    {
        double ret = 0;

        synchronized (this)
        {
            ArrayList<Movement> listing = (mMovementsPost != null && mMovementsPost.size() > 0) ? mMovementsPost : mMovements;
            for (Movement m : listing)
            {
                ret += m.getLength();
            }
        }

        return (ret);
    }

    /**
     * Children are emitted first. For each path: a G00 to the start at Z 1, a G01 plunge to Z -1,
     * every movement at Z -1 (arc centres transformed as well), then a G01 retract to Z 1 at the
     * last point. The first movement must have a predecessor, since the start point is read from
     * it.
     */
    public synchronized void createGCode (ArrayList<Movement> gcode, Matrix4 parentToProgram)
    {
        ArrayList<Movement> movements;
        Movement m;

        Matrix4 localTransform = buildLocalTransform();
        Matrix4 localToProgram = new Matrix4(parentToProgram);
        localToProgram.multiply (localTransform);

        for (Object child : mChildren)
        {
            child.createGCode (gcode, localToProgram);
        }

        movements = (mMovementsPost != null) && (mMovementsPost.size () > 0) ? mMovementsPost : mMovements;

        if (movements.size () > 0)
        {
            // rapid position move to the start point
            Movement g00 = new Movement();
            g00.gMode = 0;
            g00.XYZ.set (movements.get (0).lastMovement.XYZ);
            localToProgram.transform (g00.XYZ);
            // Z is fixed at 1 above and -1 below, whatever the transformed Z was; for a start at
            // XY (3, 4), the output is (3, 4, 1) and then (3, 4, -1).
            g00.setZ (1);
            gcode.add (g00);

            Movement g01 = new Movement (g00);
            g01.setZ (-1);
            g01.gMode = 1;
            gcode.add (g01);

            for (Movement movement : movements)
            {
                // create a new movement so that we can set the right coordinates without altering the existing data
                m = new Movement();
                movement.shareRenderData (m);
                m.gMode = movement.gMode;
                m.XYZ.set (movement.XYZ);
                localToProgram.transform (m.XYZ);
                m.setZ (-1);

                if (movement.gMode == 2 || movement.gMode == 3)
                {
                    m.IJK.set (movement.IJK);
                    localToProgram.transform (m.IJK);
                }


                gcode.add (m);
            }

            // Copies the move that was just added, which is this path's last point.
            m = new Movement (gcode.get (gcode.size() - 1));
            m.gMode = 1;
            m.setZ (1);
            gcode.add (m);
        }
    }

    /**
     * Transforms all four corners of the local movement box and keeps the axis-aligned box around
     * them, so rotation is covered. For example, (-5, -2)–(5, 2) turned 90 degrees gives (-2,
     * -5)–(2, 5) plus the translation. The result overwrites min and max and the program bounds.
     */
    public void determineProgramMinMax (Vector3 min, Vector3 max)
    {
        Vector3 p = new Vector3 ();
        Matrix4 localToProgram = buildLocalToProgramTransform ();

        p.set (mMovementMin);
        localToProgram.transform (p);
        min.set (p);
        max.set (p);

        p.set (mMovementMax);
        localToProgram.transform (p);
        min.setMin (p);
        max.setMax (p);

        p.setX (mMovementMin.getX());
        p.setY (mMovementMax.getY());
        localToProgram.transform (p);
        min.setMin (p);
        max.setMax (p);

        p.setX (mMovementMax.getX());
        p.setY (mMovementMin.getY());
        localToProgram.transform (p);
        min.setMin (p);
        max.setMax (p);

        mProgramMax.set (max);
        mProgramMin.set (min);
    }

    /**
     * Toggles the flag, reverses the path and repeats the same for every child.
     */
    public void flipInsideOutside()
    {
        mInside = ! mInside;
        reverse();

        for (Object child : mChildren)
        {
            child.flipInsideOutside();
        }
    }

}
