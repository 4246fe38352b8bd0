package com.example.ryan.gofabcnc;

/**
 * A 4x4 transform held as 16 floats in OpenGL's column-major order, so mMatrix can be handed to
 * glMultMatrixf as it is. Points are transformed as column vectors with w = 1.
 */
public class Matrix4
{
    float[] mMatrix = new float[16];

    Matrix4 ()
    {
        android.opengl.Matrix.setIdentityM (mMatrix, 0);
    }

    Matrix4 (Matrix4 rhs)
    {
        System.arraycopy (rhs.mMatrix, 0, mMatrix, 0, 16);
    }

    // Angle in radians, right-handed about the axis (x, y, z).
    void setRotationMatrix (float angle, float x, float y, float z)
    {
        android.opengl.Matrix.setRotateM (mMatrix, 0, (float) Math.toDegrees (angle), x, y, z);
    }

    void setTranslationMatrix (Vector3 t)
    {
        android.opengl.Matrix.setIdentityM (mMatrix, 0);
        mMatrix[12] = (float) t.getX ();
        mMatrix[13] = (float) t.getY ();
        mMatrix[14] = (float) t.getZ ();
    }

    void setScaleMatrix (float sx, float sy, float sz)
    {
        android.opengl.Matrix.setIdentityM (mMatrix, 0);
        mMatrix[0] = sx;
        mMatrix[5] = sy;
        mMatrix[10] = sz;
    }

    // this = this * rhs
    void multiply (Matrix4 rhs)
    {
        float[] result = new float[16];
        for (int col = 0; col < 4; col++)
            for (int row = 0; row < 4; row++)
                for (int k = 0; k < 4; k++)
                    result[col * 4 + row] += mMatrix[k * 4 + row] * rhs.mMatrix[col * 4 + k];
        mMatrix = result;
    }

    void invert ()
    {
        float[] result = new float[16];
        android.opengl.Matrix.invertM (result, 0, mMatrix, 0);
        mMatrix = result;
    }

    // Transforms p in place as a point.
    void transform (Vector3 p)
    {
        double x = p.getX (), y = p.getY (), z = p.getZ ();
        float[] m = mMatrix;
        p.set (m[0] * x + m[4] * y + m[8] * z + m[12],
               m[1] * x + m[5] * y + m[9] * z + m[13],
               m[2] * x + m[6] * y + m[10] * z + m[14]);
    }
}
