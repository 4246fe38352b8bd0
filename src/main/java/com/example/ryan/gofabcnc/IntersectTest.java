package com.example.ryan.gofabcnc;

public class IntersectTest
{

	// Returns the intersection point of segments p0 -> p1 and p2 -> p3, or null if they
// don't intersect (parallel segments and touching endpoints count as no intersection).
static Vector3 CheckSegmentIntersection(double p0_x, double p0_y, double p1_x, double p1_y, 
   double p2_x, double p2_y, double p3_x, double p3_y)
{
	Vector3 pos=null;
    double s1_x, s1_y, s2_x, s2_y;
    s1_x = p1_x - p0_x;     s1_y = p1_y - p0_y;
    s2_x = p3_x - p2_x;     s2_y = p3_y - p2_y;

    double quotient=(-s2_x * s1_y + s1_x * s2_y);
    // The cross product of the two directions grows with both lengths, so the 1e-06 cut is
    // absolute. Two perpendicular segments of length 0.001 give exactly 1e-06 and are reported as
    // parallel. Collinear segments also return here.
    if(Math.abs(quotient)<1e-06)
    	return pos; //parallel

    double s, t;
    s = (-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y)) / quotient;
    t = ( s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x)) / quotient;

    // t runs along p0->p1 and s along p2->p3. The strict bounds drop hits at either start and
    // within 1e-07 of either end, so segments that share an endpoint never count as intersecting.
    if (s > 0 && s < 0.9999999 && t > 0 && t < 0.9999999)
    {
        // Collision detected
        double i_x = p0_x + (t * s1_x);
        double i_y = p0_y + (t * s1_y);
		pos=new Vector3(i_x,i_y,0);
    }
    
    return pos;
}

// Returns the intersection point of the infinite lines through p0, p1 and p2, p3, or null if parallel
static Vector3 CheckLineIntersection(double p0_x, double p0_y, double p1_x, double p1_y, 
	   double p2_x, double p2_y, double p3_x, double p3_y)
	{
		Vector3 pos=null;
	    double s1_x, s1_y, s2_x, s2_y;
	    s1_x = p1_x - p0_x;     s1_y = p1_y - p0_y;
	    s2_x = p3_x - p2_x;     s2_y = p3_y - p2_y;
		
	    double quotient=(-s2_x * s1_y + s1_x * s2_y);
	    if(Math.abs(quotient)<1e-06)
	    	return pos; //parallel
	    else
	    {
		    double s, t;
		    s = (-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y)) / quotient;
		    // t is not range-checked, so the point may lie beyond either segment.
		    t = ( s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x)) / quotient;

			// Collision detected
			double i_x = p0_x + (t * s1_x);
			double i_y = p0_y + (t * s1_y);
			pos=new Vector3(i_x, i_y, 0);
	    }
	    
	    return pos;
	}

// Returns the points where the line through p1, p2 meets the circle,
// one point if it only touches, or null if there is no intersection.
static Vector3[] LineIntersectsCircle(double p1_x, double p1_y, double p2_x, double p2_y,
	double c_x, double c_y, double radius) {

    double a, b, c, d, dq, u1, u2;

    p1_x -= c_x;
    p1_y -= c_y;
    p2_x -= c_x;
    p2_y -= c_y;

    // This solves a*u^2 + b*u + c = 0 for u along p1->p2, with the circle center as origin. p1 and
    // p2 must differ, or a is zero. u is not clamped, so points may fall outside the segment.
    a = (p2_x - p1_x) * (p2_x - p1_x) + (p2_y - p1_y) * (p2_y - p1_y);
    b = 2 * ((p2_x - p1_x) * p1_x + (p2_y - p1_y) * p1_y);
    c = p1_x * p1_x + p1_y * p1_y;
    c -= radius * radius;
    d = b * b - 4 * a * c;

    if (d < 0) // no intercept
        return null;
    
    dq=Math.sqrt(d);
    u1 = (-b - dq) / (2 * a); // first intercept parameter
    u2 = (-b + dq) / (2 * a); // second intercept parameter

	Vector3 p1=new Vector3(p1_x + u1 * (p2_x - p1_x) + c_x, p1_y + u1 * (p2_y - p1_y) + c_y, 0);
	Vector3 p2=new Vector3(p1_x + u2 * (p2_x - p1_x) + c_x, p1_y + u2 * (p2_y - p1_y) + c_y, 0);

	Vector3[] ret;
	// A near-zero discriminant counts as tangent and yields only p1.
	if(d<1e-09)
		ret=new Vector3[]{p1};
	else
		ret=new Vector3[]{p1, p2};
	
    return ret;
}

// Returns true if a point is on the segment
static boolean PointOnSegment(Vector3 pos, Vector3 v0, Vector3 v1) {
	Vector3 v01=new Vector3(v1);
	v01.subtract(v0);
	Vector3 v0p=new Vector3(pos);
	v0p.subtract(v0);
	double n=v01.normalize2d();
	double p=v0p.dot2d(v01);
	
	// Only the position along the segment is tested. The strict bounds exclude both endpoints.
	return p>0.0d && p<n;
}

// Returns true if a point is on the arc
static boolean PointOnArc(Vector3 pos, Movement move) {
	Vector3 v0=new Vector3(move.lastMovement.XYZ);
	Vector3 v1=new Vector3(move.XYZ);
	Vector3 v2=new Vector3(move.IJK);
	
	//make arc center the origin (makes calculation easier)
	v0.subtract(v2);
	v1.subtract(v2);

	Vector3 pos2=new Vector3(pos);
	pos2.subtract(v2);
	
	Vector3 c0=new Vector3(v0);
	Vector3 cpos=new Vector3(v0);

	c0.cross(v1);
	cpos.cross(pos2);
	// pos must lie on the same side of each radius as the other arc end. Zero products pass, and
	// the distance from the center is not checked.
	if(c0.mZ*cpos.mZ<0.0d)
		return false;

	Vector3 c1=new Vector3(v1);
	Vector3 cpos1=new Vector3(v1);
	c1.cross(v0);
	cpos1.cross(pos2);
	if(c1.mZ*cpos1.mZ<0.0d)
		return false;

	return true;
}

// Returns true if a point is in the box
static boolean IsInside(Vector3 v, Vector3 b0, Vector3 b1)
{
	// Bounds are inclusive; b0 must be the min corner and b1 the max.
	if(v.mX<b0.mX || v.mX>b1.mX)
		return false;

	if(v.mY<b0.mY || v.mY>b1.mY)
		return false;

	if(v.mZ<b0.mZ || v.mZ>b1.mZ)
		return false;

	return true;
}

// Returns true if a point is in the box
static boolean IsInside2D(Vector3 v, Vector3 b0, Vector3 b1)
{
	if(v.mX<b0.mX || v.mX>b1.mX)
		return false;

	if(v.mY<b0.mY || v.mY>b1.mY)
		return false;

	return true;
}


//returns true if v0 -> v1 intersects the 2D box defined by b0, b1 (with z ignored) 
static boolean SegmentBoxIntersect2D(Vector3 v0, Vector3 v1, Vector3 b0, Vector3 b1)
{
	// The edge tests ignore parallel and endpoint hits, so a segment lying along an edge counts
	// only through an inside endpoint.
	if(IsInside2D(v0, b0, b1))
		return true;

	if(IsInside2D(v1, b0, b1))
		return true;

	if(CheckSegmentIntersection(v0.mX, v0.mY, v1.mX, v1.mY, b0.mX, b0.mY, b1.mX, b0.mY)!=null)
		return true;

	if(CheckSegmentIntersection(v0.mX, v0.mY, v1.mX, v1.mY, b1.mX, b0.mY, b1.mX, b1.mY)!=null)
		return true;

	if(CheckSegmentIntersection(v0.mX, v0.mY, v1.mX, v1.mY, b1.mX, b1.mY, b0.mX, b1.mY)!=null)
		return true;

	return CheckSegmentIntersection(v0.mX, v0.mY, v1.mX, v1.mY, b0.mX, b1.mY, b0.mX, b0.mY)!=null;
}

static double Distance2D(double p0_x, double p0_y, double p1_x, double p1_y) {
	double dx=p1_x-p0_x;
	double dy=p1_y-p0_y;
	
	return Math.sqrt(dx*dx+dy*dy);
}
	
static Vector3[] CirclesIntersect(double x0, double y0, double r0, double x1, double y1, double r1)
{
	Vector3 pos1=null;
	Vector3 pos2=null;

	double d=Distance2D(x0, y0, x1, y1);

	if (d >= (r0 + r1))
		return null;	// non intersecting
	// This also catches d == 0, so the divisions by d below never see zero. Tangent circles return
	// null at either check.
	if (d <= Math.abs(r0 - r1))
		return null;	// One circle within other

	// a is the distance from the first center to the common chord, h is half the chord length

	double a = (r0 * r0 + d * d - r1 * r1) / (2 *d ); 
	// Example: centers (0,0) and (8,0) with both radii 5 give d=8, a=4 and h=3, so the points are
	// (4,-3) and (4,3).
	double h = Math.sqrt(r0 * r0 - a * a);
	pos1=new Vector3((x1 - x0) * a / d + (y1 - y0) * h / d + x0, (y1 - y0) * a / d - (x1 - x0) * h / d + y0, 0);
	pos2=new Vector3((x1 - x0) * a / d - (y1 - y0) * h / d + x0, (y1 - y0) * a / d + (x1 - x0) * h / d + y0, 0);
	Vector3[] ret={pos1, pos2};
	return ret;
}

	// Returns the closest point to p on the segment v0 -> v1
	public static Vector3 Project(Vector3 p, Vector3 v0, Vector3 v1)
	{
		//vector v0-v1
		Vector3 v01=new Vector3(v1);
		v01.subtract2d(v0);
		//vector p-v0
		Vector3 v0p=new Vector3(p);
	    v0p.subtract2d(v0);
		// v0 and v1 must differ, or t is zero and the result is NaN.
		double t=v01.dot2d(v01);
	    //project V0->P onto V0->V1 (take dot product)
		double dot=v0p.dot2d(v01);
		dot/=t;
	    dot=Math.max(0d, Math.min(1d, dot));	//fit to 0,1 range for closest point along line
	    return new Vector3(v0.mX+v01.mX*dot, v0.mY+v01.mY*dot,0d);	//find p along the line v0-v1
	}

	// Returns true if the 2D boxes b0, b1 and a0, a1 overlap
	public static boolean BoxesIntersect(Vector3 b0, Vector3 b1, Vector3 a0, Vector3 a1)
	{
		//first box center
		Vector3 ca=new Vector3(b0);
		ca.add2d(b1);
		ca.scale2d(0.5d);
		//second box center
		Vector3 cb=new Vector3(a0);
		cb.add2d(a1);
		cb.scale2d(0.5d);
		//first box half size
		Vector3 la=new Vector3(b1);
		la.subtract2d(b0);
		la.scale(0.5d);
		//second box half size
		Vector3 lb=new Vector3(a1);
		lb.subtract2d(a0);
		lb.scale2d(0.5d);
		
		// Touching edges count as overlap.
		if(Math.abs(ca.mX-cb.mX)>la.mX+lb.mX)
			return false;
		if(Math.abs(ca.mY-cb.mY)>la.mY+lb.mY)
			return false;
		return true;
	}
}
