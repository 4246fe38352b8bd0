/*
 * A mutable three-component double vector whose arithmetic methods change the receiver in place
 * rather than returning new vectors. The "2d" variants read and write only X and Y, leaving Z
 * untouched. The static distance helpers and the dot and length queries leave their arguments
 * unchanged.
 */
package com.example.ryan.gofabcnc;

public class Vector3 {
    Vector3() {
        mX = 0.0;
        mY = 0.0;
        mZ = 0.0;
    }

    Vector3(Vector3 rhs) {
        set(rhs.getX(), rhs.getY(), rhs.getZ());
    }

    Vector3(double x, double y, double z) {
        set(x, y, z);
    }

    double getX() {
        return mX;
    }

    double getY() {
        return mY;
    }

    double getZ() {
        return mZ;
    }

    void setX(double x) {
        mX = x;
    }

    void setY(double y) {
        mY = y;
    }

    void setZ(double z) {
        mZ = z;
    }

    void set(double x, double y, double z) {
        setX(x);
        setY(y);
        setZ(z);
    }

    void set(Vector3 rhs) {
        set(rhs.mX, rhs.mY, rhs.mZ);
    }

    void clear() {
        set(0.0, 0.0, 0.0);
    }

    void add(Vector3 rhs) {
        mX += rhs.mX;
        mY += rhs.mY;
        mZ += rhs.mZ;
    }

    void add2d(Vector3 rhs) {
        mX += rhs.mX;
        mY += rhs.mY;
    }

    void add(double x, double y, double z) {
        mX += x;
        mY += y;
        mZ += z;
    }

    void subtract(Vector3 rhs) {
        mX -= rhs.mX;
        mY -= rhs.mY;
        mZ -= rhs.mZ;
    }

    void subtract2d(Vector3 rhs) {
        mX -= rhs.mX;
        mY -= rhs.mY;
    }

    void scale(Vector3 rhs) {
        mX *= rhs.mX;
        mY *= rhs.mY;
        mZ *= rhs.mZ;
    }

    void scale2d(Vector3 rhs) {
        mX *= rhs.mX;
        mY *= rhs.mY;
    }

    void scale(double s) {
        mX *= s;
        mY *= s;
        mZ *= s;
    }

    void scale2d(double s) {
        mX *= s;
        mY *= s;
    }

    double dot(Vector3 rhs) {
        return (mX * rhs.mX) + (mY * rhs.mY) + (mZ * rhs.mZ);
    }

    double dot2d(Vector3 rhs) {
        return (mX * rhs.mX) + (mY * rhs.mY);
    }

    // Cross Product
    void cross(Vector3 rhs) {
        // The old components are copied first because each new component uses two old ones, so
        // overwriting mX before computing mY would corrupt the result; for example (1,0,0) crossed
        // with (0,1,0) yields (0,0,1).
        double x = mX;
        double y = mY;
        double z = mZ;
        mX = (y * rhs.mZ) - (rhs.mY * z);
        mY = (z * rhs.mX) - (rhs.mZ * x);
        mZ = (rhs.mY * x) - (rhs.mX * y);
    }

    /**
     * A t of 0 gives start and 1 gives end, while values outside that range extrapolate; with
     * t=0.25 from X=0 to X=8, X becomes 2.
     */
    void setLerp(Vector3 start, Vector3 end, double t) {
        mX = start.mX + (end.mX - start.mX) * t;
        mY = start.mY + (end.mY - start.mY) * t;
        mZ = start.mZ + (end.mZ - start.mZ) * t;
    }

    void setLerp2d(Vector3 start, Vector3 end, double t)
    {
        mX = start.mX + (end.mX - start.mX) * t;
        mY = start.mY + (end.mY - start.mY) * t;
    }

    double getLength() {
        return Math.sqrt((mX * mX) + (mY * mY) + (mZ * mZ));
    }

    double getLength2d() {
        return Math.sqrt((mX * mX) + (mY * mY));
    }

    public static double distance(Vector3 a, Vector3 b) {
        // Working on a copy keeps both a and b unchanged.
        Vector3 vdiff = new Vector3(a);
        vdiff.subtract(b);
        return vdiff.getLength();
    }

    public static double distance2d(Vector3 a, Vector3 b) {
        double diffx = (a.getX() - b.getX());
        double diffy = (a.getY() - b.getY());
        return Math.sqrt((diffx * diffx) + (diffy * diffy));
    }

    /**
     * Returns the length measured before scaling; a zero-length vector is scaled by infinity, so
     * its components become NaN.
     */
    double normalize() {
        double fLength = getLength();
        scale(1.0 / fLength);
        return fLength;
    }

    double normalize2d() {
        double fLength = getLength2d();
        scale2d(1.0f / fLength);
        return fLength;
    }

    public boolean isApproximatelyZero() {
        // Compares the squared length, so this holds when the length is below 0.0001.
        return dot(this) < 0.00000001;
    }

    /**
     * Each component is handled on its own, so repeated calls over many points leave the per-axis
     * minimum, which need not be one of the points.
     */
    void setMin( Vector3 v ) {
        if (mX > v.mX) mX = v.mX;
        if (mY > v.mY) mY = v.mY;
        if (mZ > v.mZ) mZ = v.mZ;
    }

    void setMax( Vector3 v ) {
        if (mX < v.mX) mX = v.mX;
        if (mY < v.mY) mY = v.mY;
        if (mZ < v.mZ) mZ = v.mZ;
    }

    @Override
    public String toString() {
        // Uses the default locale, so the decimal separator can differ between devices.
        return String.format("<%.3f, %.3f, %.3f>", mX, mY, mZ);
    }

    double mX;
    double mY;
    double mZ;
};
