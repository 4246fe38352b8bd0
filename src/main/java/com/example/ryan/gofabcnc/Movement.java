/*
 * Each Movement is one G-code motion, built from a line of text received over serial or from two
 * points. The line's end point (XYZ) and arc centre (IJK) are stored as absolute coordinates, and
 * each move links to the move before it through lastMovement. Parsing, re-serialising and geometry
 * all read that previous move: its end point is this move's start, and its values decide which
 * words a serialised form may leave out. A move can be written back as text or as a compact binary
 * record. It can also be tested for intersection with another move, give its direction and normal,
 * and recolour its vertex range in the OpenGL buffers.
 */
package com.example.ryan.gofabcnc;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;

public class Movement {
    /**
     * Bit flags for the mask byte that begins each writeBinary record, one per field that follows
     * it.
     */
    public static byte HasG = 0x01;
    public static byte HasX = 0x02;
    public static byte HasY = 0x04;
    public static byte HasZ = 0x08;
    public static byte HasI = 0x10;
    public static byte HasJ = 0x20;
    public static byte HasD = 0x40;

    /**
     * Stays at -1 unless an A word is parsed, and toString writes it only when the source text had
     * an A word.
     */
    double arcAngle = -1;

    boolean mInside = false;



    // OpenGL rendering data
    RenderGL mRender;
    /**
     * The range mVertexStart to mVertexEnd picks out this move's vertices in the shared buffers,
     * and -1 means no vertices are assigned yet.
     */
    IntBuffer mColorBuffer;
    FloatBuffer mVertexBuffer;
    int mVertexStart = -1;
    int mVertexEnd = -1;

    int style;

    /**
     * Both vectors are absolute: parsing turns I/J/K offsets into absolute centre coordinates, and
     * toString turns them back into offsets.
     */
    Vector3 XYZ;
    Vector3 IJK;

    /**
     * -1 from the default constructor and set by an H word.
     */
    double heading;

    // used to recreate the movement from the string received from serial
    String ASCIIStringFromSerial;
    /**
     * The numeric G word: 1 is a straight line and 2/3 are arcs, and the intersection code treats
     * every value other than 1 as an arc.
     */
    int gMode;
    double feedRate;

    double plasmaIgniteHeight;
    double plasmaPlungeHeight;
    double plasmaCutHeight;

    Movement lastMovement; // previous movement; for G2/G3 arcs the circle center is held in IJK

    public Movement()
    {
        XYZ = new Vector3();
        IJK = new Vector3();

        heading = -1;

    }

    /*
     * Copy constructor
     */
    public Movement(Movement rhs)
    {
        // lastMovement is shared by reference, not copied, and the render fields are not copied at
        // all; shareRenderData copies those.
        if(rhs.ASCIIStringFromSerial != null)
            ASCIIStringFromSerial = new String(rhs.ASCIIStringFromSerial);

        gMode = rhs.gMode;
        XYZ = new Vector3(rhs.XYZ);
        IJK = new Vector3(rhs.IJK);
        feedRate = rhs.feedRate;

        heading = rhs.heading;

        plasmaIgniteHeight = rhs.plasmaIgniteHeight;
        plasmaPlungeHeight = rhs.plasmaPlungeHeight;
        plasmaCutHeight = rhs.plasmaCutHeight;

        arcAngle = rhs.arcAngle;
        lastMovement = rhs.lastMovement;
    }

    public Movement(Movement lastMovementIn, String command)
    {
        // The previous move is stored before parsing because the I, J and K cases read its end
        // point.
        lastMovement = lastMovementIn;


        XYZ = new Vector3();
        IJK = new Vector3();

        // Starting from the previous position and centre makes missing words keep their old
        // values, so "G01 X5" after a move ending at (1,2,3) gives (5,2,3).
        if(lastMovement != null) {
            XYZ.set(lastMovement.XYZ);
            IJK.set(lastMovement.IJK);
        }

        ASCIIStringFromSerial = command;

        String[] commands;

        commands = command.split(" ");

        for(int i = 0; i < commands.length; i++)
        {
            // Two spaces in a row leave empty tokens, which are skipped here.
            if(commands[i].length() == 0)
                continue;

            double d = 0;
            try {
                // The first character is the word letter and the rest must parse as a number; a
                // token that does not, such as a lone letter, is logged and ignored.
                d = Double.parseDouble(commands[i].substring(1));
            } catch (NumberFormatException e) {
                String error;
                error = "Failed to parse number: ";
                error.concat(commands[i].substring(1));

                Log.e("Movement", "Failed to parse number");
                continue;
            }

            switch(commands[i].charAt(0)) {
                case 'X':
                    XYZ.setX(d);
                    break;
                case 'Y':
                    XYZ.setY(d);
                    break;
                case 'Z':
                    XYZ.setZ(d);
                    break;
                case '(':
                case ')':
                    break;
                case 'H':
                    heading = d;
                break;
                case 'I':
                    IJK.setX( this.lastMovement.getX() + d);
                    break;
                case 'J':
                    IJK.setY( this.lastMovement.getY() + d);
                    break;
                case 'K':
                    IJK.setZ(this.lastMovement.getZ() + d);
                    break;
                case 'G' :
                    // The cast drops any fraction, so "G02" and "G2" both give mode 2.
                    gMode =  (int)d;
                break;
                case 'A':
                    arcAngle = d;
                    break;
                default:
                    String error;
                    error = "Unexpected command syntax: ";
                    error = error.concat(command);

                    Log.e("Movement", error);
                    break;
            }
        }

    }

    /**
     * Builds a straight G1 segment from start to end by making a new previous move that holds the
     * start point; IJK and heading are not set here.
     */
    public Movement(Vector3 start, Vector3 end)
    {
        gMode = 1;

        XYZ = new Vector3(end);
        lastMovement = new Movement();
        lastMovement.gMode = 1;
        lastMovement.XYZ.set(start);
    }

    boolean isValid()
    {
        // An arc starts where the previous move ended, so an arc with no previous move is invalid;
        // any other mode is valid either way.
        return !((gMode == 2 || gMode == 3) && (lastMovement == null));
    }

    void setRenderColor(int color)
    {
        // Does nothing until render data has been attached and a vertex range assigned.
        if(mRender == null)
            return;

        if(mColorBuffer == null)
            return;

        if(mVertexStart == -1)
            return;

        mRender.setColor(mColorBuffer, mVertexStart, mVertexEnd, color);
    }

    double getX()
    {
        return this.XYZ.getX();
    }

    double getY()
    {
        return this.XYZ.getY();
    }

    double getZ()
    {
        return this.XYZ.getZ();
    }

    double getI()
    {
        return this.IJK.getX();
    }

    double getJ()
    {
        return this.IJK.getY();
    }

    double getK()
    {
        return this.IJK.getZ();
    }

    void setX(double x)
    {
        this.XYZ.setX(x);
    }

    void setY(double y)
    {
        this.XYZ.setY(y);
    }

    void setZ(double z)
    {
        this.XYZ.setZ(z);
    }

    void setI(double i)
    {
        this.IJK.setX(i);
    }

    void setJ(double j)
    {
        this.IJK.setY(j);
    }

    void setK(double k)
    {
        this.IJK.setZ(k);
    }

    /**
     * With a previous move, only the axes that changed are written; for example, moving from
     * (1,2,3) to (4,2,3) writes just " X4.00000". Without one, all three are written.
     */
    private void appendXYZ(StringBuilder outStringBuilder)
    {
        if(lastMovement == null) {
            outStringBuilder.append(String.format(" X%.5f Y%.5f Z%.5f", getX(), getY(), getZ()));
        }
        else
        {
            if( getX() != lastMovement.getX())
                outStringBuilder.append( String.format(" X%.5f", getX()));

            if( getY() != lastMovement.getY())
                outStringBuilder.append(String.format(" Y%.5f",getY()));

            if( getZ() != lastMovement.getZ())
                outStringBuilder.append(String.format(" Z%.5f", getZ()));
        }
    }

    private void appendIJK(StringBuilder outStringBuilder)
    {
        // The caller only reaches this for arcs, and it needs a non-null lastMovement. If the
        // previous move was also an arc, only the changed centre coordinates are written;
        // otherwise all three are. The values written are the absolute centre held in IJK.
        if (lastMovement.gMode == 2 || lastMovement.gMode == 3) {
            if (getI() != lastMovement.getI())
                outStringBuilder.append(String.format(" I%.5f", getI()));

            if (getJ() != lastMovement.getJ())
                outStringBuilder.append(String.format(" J%.5f", getJ()));

            if (getK() != lastMovement.getK())
                outStringBuilder.append(String.format(" K%.5f", getK()));
        }
        else
        {
            outStringBuilder.append(String.format(" I%.5f J%.5f K%.5f", getI(), getJ(), getK()));
        }
    }
    @Override
    public String toString()
    {
        // A missing previous move is only logged here, and the method still runs on.
        if( gMode == 3 || gMode == 2)
        {
            if( lastMovement == null)
            {
                Log.e("Movement", "Missing lastMovement");
            }
        }

        // Moves built in code have no source text and are written from their fields. Imported
        // moves instead keep the word order of their source line.
        if( ASCIIStringFromSerial == null)
        {
            StringBuilder sb = new StringBuilder();

            // Pads the mode to two digits, so mode 2 gives "G02".
            sb.append( String.format("G%02d", gMode) );
            appendXYZ(sb);
            if( gMode == 2 || gMode == 3)
            {
                appendIJK(sb);
            }
            return sb.toString();
        }
        else
        {
            StringBuilder outString = new StringBuilder();
            String[] commands;

            commands = ASCIIStringFromSerial.split(" ");

            // copy M commands unchanged
            if( ASCIIStringFromSerial.startsWith("M"))
            {
                return commands[0];
            }

            // Up to eight fractional digits and no grouping separators, so 1234.5 prints as
            // "1234.5" and not "1,234.5".
            DecimalFormat numberFormat = new DecimalFormat();
            numberFormat.setMaximumFractionDigits(8);
            numberFormat.setGroupingUsed(false);

            // this is an imported move, so make sure gMode string is still
            // at the beginning
            outString.append("G");

            // Same two-digit padding as above: 1 gives "G01" and 12 gives "G12".
            if( gMode < 10)
                outString.append("0");

            outString.append(gMode);
            outString.append(" ");

            // Words appear in source order but take their current field values, so changes made
            // through the setters show up. A word missing from the source is never added. Each
            // word is followed by a space.
            for(int i = 0; i < commands.length; i++)
            {
                if(commands[i].length() == 0)
                    continue;

                switch(commands[i].charAt(0)) {
                    case 'G':
                        // don't add this to the string, since it was already added
                        break;

                    case 'H':
                        outString.append( "H");
                        outString.append(numberFormat.format(this.heading));
                        break;
                    case 'I':
                        outString.append("I");
                        // Turns the absolute centre back into an offset: a centre X of 7.5 after a
                        // previous X of 10 gives I-2.5.
                        outString.append(numberFormat.format(this.IJK.getX()-lastMovement.getX()));
                        break;
                    case 'J':
                        outString.append("J");
                        outString.append( numberFormat.format(this.IJK.getY()-lastMovement.getY()));
                        break;
                    case 'K':
                        outString.append( "K");
                        outString.append(numberFormat.format(this.IJK.getZ()-lastMovement.getZ()));
                        break;
                    // An M word found anywhere throws away the text built so far and returns only
                    // that word.
                    case 'M':
                        return commands[i];

                    case 'X':
                        outString.append( "X");
                        outString.append(numberFormat.format(this.XYZ.getX()));
                        break;
                    case 'Y':
                        outString.append( "Y");
                        outString.append(numberFormat.format(this.XYZ.getY()));
                        break;
                    case 'Z':
                        outString.append("Z");
                        outString.append(numberFormat.format(this.XYZ.getZ()));
                        break;
                    case 'A':
                        outString.append("A");
                        outString.append(numberFormat.format(this.arcAngle));
                        break;
                    default:
                        String error;
                        error = "Unexpected command syntax: ";
                        error = error.concat(this.ASCIIStringFromSerial);

                        Log.e("Movement", error);
                        break;
                }

                outString.append(" ");
            }
            return outString.toString();
        }
    }

    public void writeEncodedDouble(DataOutputStream outStream, double val) throws IOException {

        // Worked example: 3.5 gives nom 3 and frac 0.5*256-128 = 0, and -2.25 gives nom -3 and
        // frac 0.75*256-128 = 64. nom is rounded down, so the value is nom + (frac+128)/256.
        short nom = (short)Math.floor(val);
        // (val - nom) lies in [0,1), so the product truncates to 0..255 and frac to -128..127,
        // which fits the byte cast. The whole part must fit a short, and the fraction is kept to
        // steps of 1/256.
        int frac = Math.abs((int) ((val - nom) * 256)) - 128;

        // Each value takes four bytes: a big-endian short for the whole part, then the fraction
        // byte written twice.
        outStream.writeShort(nom);
        outStream.writeByte((byte) frac);
        outStream.writeByte((byte) frac);
    }

    public void writeBinary(OutputStream outStreamIn) throws IOException {
        DataOutputStream outStream = new DataOutputStream(outStreamIn);
        byte mask = (byte) 0;

        // With no previous move every field is flagged, so the first record is complete on its
        // own.
        if( lastMovement == null ||  gMode != lastMovement.gMode) mask |= HasG;

        if( lastMovement == null ||  XYZ.mX != lastMovement.XYZ.mX) mask |= HasX;
        if( lastMovement == null ||  XYZ.mY != lastMovement.XYZ.mY) mask |= HasY;
        if( lastMovement == null ||  XYZ.mZ != lastMovement.XYZ.mZ) mask |= HasZ;


        if( gMode == 2 || gMode == 3 )
        {
            if( lastMovement == null || IJK.mX != lastMovement.IJK.mX) mask |= HasI;
            if( lastMovement == null || IJK.mY != lastMovement.IJK.mY) mask |= HasJ;
        }

        outStream.writeByte( mask );

        if( (mask & HasG) != 0)
        {
            // Only the low byte of the mode is written.
            outStream.writeByte(((byte)gMode));
        }

        if( (mask & HasX) != 0)
            writeEncodedDouble( outStream, XYZ.mX);

        if( (mask & HasY) != 0)
            writeEncodedDouble( outStream, XYZ.mY);

        if( (mask & HasZ) != 0)
            writeEncodedDouble( outStream, XYZ.mZ);


        if( (mask & HasI) != 0)
            writeEncodedDouble( outStream, IJK.mX);

        if( (mask & HasJ) != 0)
            writeEncodedDouble( outStream, IJK.mY);

        outStream.flush();
    }


    /**
     * Both moves need a previous move, since each segment runs from its previous end point to its
     * own end point. Only X and Y are passed on, so Z is ignored.
     */
    public Vector3 linesIntersect( Movement move)
    {
        Vector3 A1 = this.lastMovement.XYZ;
        Vector3 B1 = this.XYZ;
        Vector3 A2 = move.XYZ;
        Vector3 B2 = move.lastMovement.XYZ;

        return IntersectTest.CheckSegmentIntersection(A1.mX, A1.mY, B1.mX, B1.mY, A2.mX, A2.mY, B2.mX, B2.mY);
    }

    /**
     * This move is a line and move is an arc whose radius is the distance from its centre to its
     * end point. A candidate point counts only if it lies on both the line and the arc, and the
     * hit nearest this line's start is returned, with Z set to 0.
     */
    private Vector3 lineArcIntersect( Movement move)
    {
        Vector3 P1 = new Vector3(this.lastMovement.XYZ);
        Vector3 P2 = new Vector3(this.XYZ);
        Vector3 O = new Vector3(move.IJK);
        double R = Vector3.distance2d(move.XYZ, move.IJK);

        Vector3[] p = IntersectTest.LineIntersectsCircle(P1.mX, P1.mY, P2.mX, P2.mY, O.mX, O.mY, R);
        double distance[] = new double[2];
        boolean intersect = false;

        // Any result other than exactly two candidate points counts as no intersection.
        if( p == null || p.length != 2)
            return null;

        for(int i = 0; i < 2; i++) {
            // 1e9 stands in for a candidate that misses, so a real hit always wins the comparison
            // below.
            distance[i] = 1e9;

            if(IntersectTest.PointOnSegment(p[i], lastMovement.XYZ, XYZ))
            {
                // The point is given the line's start Z before the on-arc test, because the circle
                // solver works only in 2D.
                if( IntersectTest.PointOnArc(new Vector3( p[i].mX, p[i].mY, lastMovement.XYZ.mZ), move))
                {
                    distance[i] = Vector3.distance2d(p[i], lastMovement.XYZ);
                    intersect = true;
                }
            }
        }

        if( intersect)
        {
            // For example, distances of 3 and 1e9 return p[0], and two misses never reach this
            // point because intersect stays false.
            if( distance[0] < distance[1])
                return new Vector3(p[0].mX, p[0].mY, 0);
            else
                return new Vector3(p[1].mX, p[1].mY, 0);

        }
        return null;
    }

    /**
     * The roles are swapped: this move is the arc and move is the line. The distance used to
     * choose a hit is measured from this arc's start point.
     */
    private Vector3 arcLineIntersect( Movement move)
    {
        Vector3 P1 = new Vector3(move.lastMovement.XYZ);
        Vector3 P2 = new Vector3(move.XYZ);
        Vector3 O = new Vector3(this.IJK);
        double R = Vector3.distance2d(IJK, XYZ);

        Vector3[] p = IntersectTest.LineIntersectsCircle(P1.mX, P1.mY, P2.mX, P2.mY, O.mX, O.mY, R);
        double distance[] = new double[2];
        boolean intersect = false;

        if( p == null || p.length != 2)
        {
            return null;
        }

        for(int i = 0; i < 2; i++) {
            distance[i] = 1e9;

            Vector3 pand3Axis = new Vector3( p[i].mX, p[i].mY, move.lastMovement.getZ());

            if(IntersectTest.PointOnSegment(pand3Axis, move.lastMovement.XYZ, move.XYZ))
            {
                if( IntersectTest.PointOnArc(pand3Axis, this))
                {
                    // The point returned is the solver's point, not pand3Axis, so its Z is
                    // whatever the solver set.
                    distance[i] = Vector3.distance2d(pand3Axis, lastMovement.XYZ);
                    intersect = true;
                }
            }
        }

        if( intersect)
        {
            if( distance[0] < distance[1])
                return p[0];
            else
                return p[1];

        }
        return null;
    }

    private Vector3 arcsIntersect( Movement move)
    {
        // This function assumes 2d geometry, ignoring Z axis
        Vector3 O1 = new Vector3(this.IJK);
        Vector3 O2 = new Vector3(move.IJK);

        // Each radius is the distance from that arc's centre to its end point.
        double R1 = Vector3.distance2d(O1, XYZ);
        double R2 = Vector3.distance2d(O2, move.XYZ);


        Vector3[] p = IntersectTest.CirclesIntersect(O1.mX, O1.mY, R1, O2.mX, O2.mY, R2);
        if( p == null)
            return null;

        double distance[] = new double[2];
        boolean intersect = false;

        for(int i = 0; i < 2; i++) {
            distance[i] = 1e9;

            // Each candidate must lie on both arcs. Each test is given the start Z of its own arc.
            if( IntersectTest.PointOnArc(new Vector3(p[i].mX, p[i].mY, lastMovement.getZ()), this) &&
                    IntersectTest.PointOnArc( new Vector3(p[i].mX, p[i].mY, move.lastMovement.getZ()), move))
            {
                distance[i] = Vector3.distance2d(p[i], lastMovement.XYZ);
                intersect = true;
            }
        }

        if( intersect)
        {
            if( distance[0] < distance[1])
                return p[0];
            else
                return p[1];
        }

        return null;
    }

    /**
     * Picks the test by the modes of the two moves and returns the nearest hit, or null if there
     * is none.
     */
    Vector3 intersectTest( Movement move)
    {
        Vector3 intersection = null;

        if( gMode == 1) {
            if (move.gMode == 1) {
                intersection = linesIntersect(move);
            } else {
                intersection = lineArcIntersect( move);
            }
        }
        else
        {
            if( move.gMode == 1)
            {
                intersection = arcLineIntersect(move);
            }
            else
            {
                intersection = arcsIntersect(move);
            }
        }

        return intersection;
    }


    /**
     * The unit vector from this move's end point to nextSegment's end point, which is the
     * direction of nextSegment when nextSegment follows this move.
     */
    public Vector3 getSlope(Movement nextSegment)
    {
        Vector3 slope = new Vector3(nextSegment.XYZ);
        slope.subtract(this.XYZ);
        slope.normalize();

        return slope;

    }

    public Vector3 getSlope()
    {
        // Needs a previous move, since the direction runs from its end point to this one.
        return this.lastMovement.getSlope(this);
    }

    public Vector3 getSlope2d( Movement nextSegment)
    {
        Vector3 slope = new Vector3(nextSegment.XYZ);
        slope.subtract2d(this.XYZ);
        slope.normalize2d();

        return slope;

    }

    /**
     * The recursion walks back through earlier moves until it finds one at least cutOffLen long.
     * getLength measures that length in 3D. For example, with a cutoff of 0.1, a move of length
     * 0.05 takes its direction from the move before it.
     */
    public Vector3 getSlope2d( double cutOffLen)
    {
        // segments shorter than cutOffLen take the direction of the previous segment
        if( getLength() < cutOffLen)
        {
            return lastMovement.getSlope2d(cutOffLen);
        }

        return lastMovement.getSlope2d(this);
    }

    public Vector3 getNormal(  Movement nextSegment)
    {
        // Crossing the direction with the downward Z axis gives a vector at right angles to it in
        // the XY plane.
        Vector3 dir = this.getSlope(nextSegment);

        dir.cross( new Vector3(0, 0, -1));
        dir.normalize();

        return dir;
    }

    public Vector3 getNormal()
    {
        return lastMovement.getNormal(this);
    }

    public Vector3 getNormal2d( Movement nextSegment)
    {
        Vector3 dir = this.getSlope2d(nextSegment);

        dir.cross( new Vector3(0, 0, -1));
        dir.normalize2d();

        return dir;
    }

    /**
     * Uses the same short-move rule as getSlope2d, falling back to earlier moves.
     */
    public Vector3 getNormal2d( double cutOffLen)
    {
        if( getLength() < cutOffLen)
            return lastMovement.getNormal2d(cutOffLen);


        return lastMovement.getNormal2d(this);
    }

    double getLength()
    {
        // A move with no previous move has length 0, which also makes it count as short in the
        // cutoff checks above.
        if( lastMovement == null)
            return 0;

        return Vector3.distance( this.XYZ, lastMovement.XYZ);
    }

    public void shareRenderData( Movement dest)
    {
        // The destination shares the same buffers by reference, so setRenderColor on either move
        // changes the same vertices.
        dest.mRender = mRender;
        dest.mColorBuffer = mColorBuffer;
        dest.mVertexBuffer = mVertexBuffer;
        dest.mVertexStart = mVertexStart;
        dest.mVertexEnd = mVertexEnd;
    }
}
