package com.example.ryan.gofabcnc;

import java.util.ArrayList;

public class ObjectProcessing {
    private static void SetWindingOrder(Object p, int lFPIdx) {
        if (p.isOpen()) {
            return;
        }
        Vector3 n = new Vector3();
        int s = lFPIdx;
        // Tolerance on the cross product's Z below which a corner counts as collinear and the walk
        // moves on to the next point.
        double d = 0.0000001;
        //Walk from the leftmost point until a corner with a non-zero cross product is found.
        for (int x = s; (Math.abs(n.getZ()) < d) && (x < s + p.getMovementCount()); x++) {
            Vector3 a;
            Vector3 b;
            Vector3 c;
            Movement m0, m1;

            m0 = p.getMovement(x % p.getMovementCount());
            m1 = p.getMovement((x + 1) % p.getMovementCount());

            a = new Vector3(m0.lastMovement.XYZ);
            b = new Vector3(m0.XYZ);
            c = new Vector3(m1.XYZ);

            b.subtract(a);
            c.subtract(a);

            n.set(b);
            n.cross(c);

            if (Math.abs(n.getZ()) < d) {
                continue;
            }

            // Result: parts with mInside end counter-clockwise (positive Z turn) and the others
            // end clockwise. Offsetting and lead-in placement rely on this.
            if (n.getZ() < 0) {
                if (p.mInside) p.reverse();
            } else {
                if (!p.mInside) p.reverse();
            }
        }
    }

    private static void DiscoverInsideOutside(ArrayList<Object> partList, int[] leftmostPoints, Movement[] testRays, boolean cutExterior) {
        //Finds which parts are inside vs. outside using ray testing.
        //At the same time, contained objects are collected so that they
        //can be placed as children of the outer objects.
        ArrayList<ArrayList<Object>> containedObjects = new ArrayList<>();
        ArrayList<ArrayList<Double>> distanceToContained = new ArrayList<>();

        for (int i = 0; i < partList.size(); i++) {
            Object p0 = partList.get(i);
            containedObjects.add(new ArrayList<Object>());
            distanceToContained.add(new ArrayList<Double>());

            Movement p = p0.getMovement(0);

            int lfp = 0;
            for (int wT = 1; wT < p0.getMovementCount(); wT++) {
                Movement p1 = p0.getMovement(wT);
                // Using <= means ties on X keep the last such index.
                if (p1.XYZ.getX() <= p.XYZ.getX()) {
                    p = p1;
                    lfp = wT;
                }
            }

            leftmostPoints[i] = lfp;
            p = p0.getMovement(lfp);

            Vector3 p1 = new Vector3(p.XYZ);
            // The ray starts one unit above the point in Z.
            p1.setZ(p1.getZ() + 1);
            Vector3 n = new Vector3(p1);

            //Cast a long ray to the left of the leftmost point.
            n.setX(n.getX() - 256 * 16);
            // The Y shift is in [-8, -4), so every ray slopes slightly and differs from run to
            // run.
            n.setY(n.getY() + (Math.random() * 4 - 8));
            Movement testLine = new Movement(p1, n);
            testRays[i] = testLine;


            int count = 0;

            for (int k = 0; k < partList.size(); k++) {
                if (k == i) continue;
                Object p2 = partList.get(k);
                // Open parts and the part itself are never counted. The box test only skips parts
                // the ray cannot reach.
                if (!p2.isOpen() && IntersectTest.SegmentBoxIntersect2D(p1, n, p2.mProgramMin, p2.mProgramMax)) {
                    for (int wT = 0; wT < p2.getMovementCount(); wT++) {
                        Vector3 intersect = testLine.linesIntersect(p2.getMovement(wT));
                        if (intersect == null) continue;
                        //Record the crossed part and its distance from the ray origin.
                        double distance = Vector3.distance2d(p1, intersect);
                        // A part is added once per crossing, so it can appear several times in
                        // this list.
                        containedObjects.get(i).add(p2);
                        distanceToContained.get(i).add(new Double(distance));
                        count++;
                    }
                }
            }

            //Count is all the lines we intersected with. An even number of
            //crossings means the part is not contained in another part.

            if (count % 2 == 0) {
                p0.mInside = cutExterior;
            } else
                p0.mInside = !cutExterior;

            //Set the winding order so that we can disambiguate inside and outside.
            SetWindingOrder(p0, lfp);
        }


        if (!cutExterior) {
            //Find the contained objects with the lowest distance between them.
            //That will produce the parent object, and then attach the contained object
            //as a child to that parent.

            for (int i = 0; i < partList.size(); i++) {
                Object p = partList.get(i);
                if (!p.mInside) continue;

                ArrayList<Object> ps = containedObjects.get(i);
                ArrayList<Double> ds = distanceToContained.get(i);
                double d = Double.MAX_VALUE;
                Object p0 = null;
                for (int j = 0; j < ps.size(); j++) {
                    Object testObj = ps.get(j);
                    // Only parts that are not themselves inside can become the parent. Among
                    // those, the one crossed nearest to the ray origin wins.
                    if (testObj.mInside) continue;

                    double distTmp = ds.get(j);
                    if (distTmp < d) {
                        d = distTmp;
                        p0 = testObj;
                    }
                }

                if (p0 != null) {
                    p0.addObject(p);
                }
            }
        }


        //Mark all parts as discovered and drop the ones that were attached to a parent.
        for (int i = 0; i < partList.size(); i++) {
            partList.get(i).mPartsDiscovered = true;
            if (partList.get(i).mParent != null) {
                partList.remove(i);
                // Step back so the element shifted into slot i is not skipped.
                i--;
            }
        }
    }

    static ArrayList<Object> DiscoverPartsList(Object p, RenderGL rgl, boolean isInside) {
        //Find contained objects and attach them to parent objects.
        //Remove parts that won't be cut based on the interior/exterior cut option
        //and the results based on ray casting.

        if (p.mPartsDiscovered) {
            // Already-processed parts are only flipped to match the requested mode and returned
            // alone, without ungrouping.
            if (p.mInside != isInside) {
                p.flipInsideOutside();
            }

            ArrayList<Object> parts = new ArrayList<>();
            parts.add(p);
            return parts;
        } else {
            ArrayList<Object> parts = p.ungroup();
            for (Object part : parts) part.mFile = p.mFile;

            //The test ray cast from each part.
            Movement[] testRays = new Movement[parts.size()];

            //The index of the leftmost movement of each part.
            int[] leftmostPoint = new int[parts.size()];


            //Which parts are inside the ones not to be cut will tell
            //us which parts we need to remove, and also which parts have child
            //objects.
            DiscoverInsideOutside(parts, leftmostPoint, testRays, isInside);
            return parts;
        }
    }

    public static void GenerateOffsets(Object cur, double offsetDistance) {
        synchronized (cur) {
            //Convert the offset into the object's local scale.
            offsetDistance /= cur.mScale;

            for (Object child : cur.mChildren) {
                GenerateOffsets(child, offsetDistance);
            }

            // Negative offsets and open paths produce a copy of the path with no offset.
            if (offsetDistance < 0) offsetDistance = 0;

            if (cur.isOpen())
                offsetDistance = 0;


            // A closed path starts where its last movement ends, so its first movement is compared
            // with that one: a zero-length torch-on movement there is skipped too.
            Movement lastMovement = cur.isOpen() ? null : cur.getMovement(cur.getMovementCount() - 1);

            ArrayList<Movement> ret = new ArrayList<>();
            cur.mMovementsPost = ret;


            ArrayList<Movement> wires = cur.mMovements;

            for (int t = 0; t < wires.size(); t++) {
                //Copy the movements, skipping ones that barely move from the previous point.

                Movement newOffset = wires.get(t);

                // Example: with offset 2, points within 0.002 of the previous kept point are
                // dropped. With offset 0, only points at exactly the same position are dropped.
                if (lastMovement == null || Vector3.distance2d(newOffset.XYZ, lastMovement.XYZ) > 0.001 * offsetDistance) {
                    newOffset = new Movement(wires.get(t));
                    newOffset.lastMovement = lastMovement;
                    ret.add(newOffset);

                    lastMovement = newOffset;
                }
            }

            // Second copy so that edits to XYZ below never touch mMovements. Relinking closes the
            // loop: the first movement's predecessor is the last one, or for an open path a copy
            // of the original first's predecessor.
            ArrayList<Movement> path = ret;
            ret = new ArrayList<>();
            for (Movement m : path) {
                ret.add(new Movement(m));
            }
            for (int t = 1; t < ret.size(); t++) {
                ret.get(t).lastMovement = ret.get(t - 1);
            }
            // Requires at least one movement left after filtering.
            ret.get(0).lastMovement = cur.isOpen() ? new Movement(cur.getMovement(0).lastMovement) : ret.get(ret.size() - 1);


            if (offsetDistance <= 0) {
                cur.mMovementsPost = ret;
                return;
            }


            Vector3[] perpendiculars = new Vector3[ret.size()];
            Vector3[] offsets = new Vector3[ret.size()];

            for (int t = 0; t < ret.size(); t++) {
                Movement m = ret.get(t);
                perpendiculars[t] = m.getSlope2d(offsetDistance * 0.1d);
                offsets[t] = new Vector3(perpendiculars[t]);
                // Crossing with -Z turns the slope (sx, sy) into (-sy, sx), a 90 degree
                // counter-clockwise turn in the plane. Which side of the path this moves toward
                // depends on the winding order set earlier.
                offsets[t].cross(new Vector3(0, 0, -1));
                offsets[t].normalize();
            }

            for (int t = 0; t < ret.size(); t++) {
                Vector3 ncd = new Vector3(offsets[t]);
                ncd.scale(offsetDistance);
                ret.get(t).XYZ.add2d(ncd);
            }

            //Move each point to where the neighbouring offset lines cross.
            double totalDist = 0;
            for (int t = 0; t < ret.size(); t++) {
                Movement m = ret.get(t);
                int t0 = (t + 1) % ret.size();
                Movement nextM = ret.get(t0);

                Vector3 pt1 = m.XYZ;
                Vector3 pt2 = nextM.XYZ;
                Vector3 offset1 = perpendiculars[t];
                Vector3 offset2 = perpendiculars[t0];


                // Joins each shifted segment to the next by moving its end point to where the two
                // directions cross. When the lines are parallel, the result is null and the
                // shifted point is kept.
                Vector3 newPoint = IntersectTest.CheckLineIntersection(
                        pt1.getX(), pt1.getY(), pt1.getX() + offset1.getX() * 100,
                        pt1.getY() + offset1.getY() * 100,
                        pt2.getX(), pt2.getY(), pt2.getX() + offset2.getX(), pt2.getY() + offset2.getY());


                if (newPoint != null) {
                    m.XYZ.set(newPoint);
                }
                totalDist += m.getLength();
            }

            //Attempt to clean up arcs that need to move toward the center.
            TouchUpArcs2d(ret);


            // Self-intersections are only searched within a third of the path length from each
            // segment.
            double distToFilter = totalDist / 3;
            ret = RemoveLoops(ret, distToFilter, cur);

            TouchUpArcs2d(ret);

            cur.mMovementsPost = ret;
        }
    }

    public static void TouchUpArcs2d(ArrayList<Movement> ret) {
        for (Movement m : ret) {
            if (m.gMode != 2 && m.gMode != 3)
                continue;

            Vector3 center = new Vector3(m.IJK);
            // Radius is taken from the arc's start. The centre is then rebuilt so that both
            // shifted endpoints lie on a circle of that radius.
            double radius = Vector3.distance(center, m.lastMovement.XYZ);

            Vector3[] v = IntersectTest.CirclesIntersect(m.lastMovement.getX(), m.lastMovement.getY(),
                    radius, m.getX(), m.getY(), radius);

            // Endpoints two radii apart (a half circle) give circles that only touch, at their
            // midpoint, which is then the centre. Further apart, no circle fits and the arc
            // becomes a straight move.
            if (v == null && Math.abs(Vector3.distance2d(m.lastMovement.XYZ, m.XYZ) - 2 * radius) < 0.0001) {
                Vector3 mid = new Vector3((m.lastMovement.getX() + m.getX()) / 2, (m.lastMovement.getY() + m.getY()) / 2, 0);
                v = new Vector3[] {mid, mid};
            }
            if (v == null) {
                m.gMode = 1;
                continue;
            }


            // G2 and G3 take opposite candidates, so this choice depends on the order
            // CirclesIntersect returns them.
            if (m.gMode == 2) {
                m.IJK.set(v[0].getX(), v[0].getY(), m.lastMovement.getZ());
            } else {
                m.IJK.set(v[1].getX(), v[1].getY(), m.lastMovement.getZ());
            }
        }
    }

    public static ArrayList<Movement> RemoveLoops(ArrayList<Movement> ret, double distToFilter, Object cur) {
        Matrix4 m4 = cur.buildLocalToProgramTransform();
        for (int wI = 0; wI < ret.size(); wI++) {
            int j0 = wI;

            int x = 0;

            //Count the segments within the filter distance.
            double distTo = 0;
            // x ends as the number of following segments inside the filter length. At 0 or less
            // there is nothing to test.
            while (x < ret.size() && distTo < distToFilter) {
                distTo += Vector3.distance(ret.get(j0).XYZ, ret.get(j0).lastMovement.XYZ);
                x++;
                j0 = (j0 + 1) % ret.size();
            }
            x--;

            j0 = (wI + 1) % ret.size();

            if (x <= 0) continue;

            do {
                Vector3 p = ret.get(wI).intersectTest(ret.get(j0));
                if (p != null) {
                    Vector3 pt = new Vector3(p);
                    m4.transform(pt);


                    Vector3 right = new Vector3(pt);
                    Vector3 adj = new Vector3(-5, 5, 0);
                    right.add(adj);

                    // Segment wI now ends at the crossing point. Everything strictly between wI
                    // and j0 is the loop that gets dropped.
                    ret.get(wI).setX(p.getX());
                    ret.get(wI).XYZ.setY(p.getY());

                    //Cut out the segments that form the loop.
                    ArrayList<Movement> temp = new ArrayList<>();

                    // Wrapped case: the kept run is j0..wI, and wI is re-based to its index in the
                    // shorter list.
                    if (j0 < wI) {
                        temp.ensureCapacity(wI - j0 + 1);
                        for (int k = j0; k <= wI; k++) {
                            temp.add(ret.get(k));
                        }
                        wI -= j0;
                    } else {
                        temp.ensureCapacity(ret.size() - (j0 - wI + 1));
                        for (int k = 0; k <= wI; k++) {
                            temp.add(ret.get(k));
                        }
                        for (int k = j0; k < ret.size(); k++) {
                            temp.add(ret.get(k));
                        }
                    }

                    ret = temp;

                    // Re-link the segment after wI so its start is the new crossing point.
                    ret.get((wI + 1) % ret.size()).lastMovement = ret.get(wI);

                    j0 = (wI + 2) % ret.size();

                    TouchUpArcs2d(ret);
                } else
                    j0 = (j0 + 1) % ret.size();
                x--;

            } while (j0 != wI && x > 0);
        }
        TouchUpArcs2d(ret);

        return ret;
    }


    private static Vector3 GetPierceOffset(Movement p, double runway) {
        // Returns null when the segment is shorter than the runway. For arcs, the direction runs
        // from the start toward the centre, flipped to agree with the normal.
        if (p.getLength() < runway) return null;
        Vector3 pierceEndNormal = p.getNormal2d(runway);

        Vector3 pierceEndDelta;
        if (p.gMode == 1)
            pierceEndDelta = pierceEndNormal;
        else {
            pierceEndDelta = new Vector3(p.IJK);
            pierceEndDelta.subtract(p.lastMovement.XYZ);
            pierceEndDelta.normalize();
            if (pierceEndDelta.dot(pierceEndNormal) < 0) pierceEndDelta.scale(-1);
        }

        return pierceEndDelta;
    }

    private static class PiercePointTest {
        boolean disqualified = false;

        Movement m1;
        Movement m2;
        Vector3 testPoint;
        double curMinDist;
    }

    private static void TestPiercePoint(Object curPath, PiercePointTest ppTest) {
        if (ppTest.disqualified) return;

        Matrix4 m = curPath.buildProgramToLocalTransform();

        Movement tM1 = new Movement(ppTest.m1);
        tM1.lastMovement = new Movement(ppTest.m1.lastMovement);
        m.transform(tM1.XYZ);
        m.transform(tM1.IJK);
        m.transform(tM1.lastMovement.XYZ);

        Movement tM2 = new Movement(ppTest.m2);
        tM2.lastMovement = new Movement(ppTest.m2.lastMovement);
        m.transform(tM2.XYZ);
        m.transform(tM2.IJK);
        m.transform(tM2.lastMovement.XYZ);

        // The box is centred on the test arcs' centre, with half the chord as its half-size, in
        // curPath's local space.
        double r = Vector3.distance2d(tM1.XYZ, tM1.lastMovement.XYZ) / 2;
        Vector3 rv = new Vector3(r, r, 0);

        //Bounding box around the test arcs.
        Vector3 bbQualMin = new Vector3(tM1.IJK);
        bbQualMin.subtract2d(rv);

        Vector3 bbQualMax = new Vector3(tM1.IJK);
        bbQualMax.add2d(rv);


        Vector3 testPoint = new Vector3(ppTest.testPoint);
        m.transform(testPoint);


        Vector3 t = new Vector3();

        boolean testQual = IntersectTest.BoxesIntersect(bbQualMin, bbQualMax, curPath.mMovementMin, curPath.mMovementMax);


        if (testQual) {
            for (int t1 = 0; t1 < curPath.mMovementsPost.size() && !ppTest.disqualified; t1++) {
                t.set(testPoint);


                Vector3 res = IntersectTest.Project(
                        t, curPath.mMovementsPost.get(t1).XYZ, curPath.mMovementsPost.get(t1).lastMovement.XYZ);
                double dist = Vector3.distance2d(res, testPoint);


                // curMinDist ends as the clearance from the test point to the nearest post-offset
                // segment of every path checked.
                if (dist < ppTest.curMinDist)
                    ppTest.curMinDist = dist;

                Vector3 intersection = curPath.mMovementsPost.get(t1).intersectTest(tM1);

                if (intersection == null)
                    intersection = curPath.mMovementsPost.get(t1).intersectTest(tM2);

                // Any crossing between the test circle and the path rules out this candidate.
                if (intersection != null) {
                    ppTest.disqualified = true;
                }
            }
        }
    }

    public static void AddPiercePoints(Object cur, double offsetDistance, ArrayList<Object> siblingObjects) {
        //Convert the offset into the object's local scale.
        offsetDistance /= cur.mScale;


        for (Object child : cur.mChildren) {
            // Children use the already-scaled offset and test against each other as siblings.
            AddPiercePoints(child, offsetDistance, cur.mChildren);
        }


        if (cur.getMovementCount() < 3 || cur.isOpen())
            return;


        ArrayList<Movement> objs = cur.mMovementsPost;
        int ppIdx = -1;
        // A lead-in that finds no room is tried again at half and then at a quarter its length.
        double minDist = offsetDistance * 0.25d;
        double maxDist = -1;


        Matrix4 lToP = cur.buildLocalToProgramTransform();


        while ((ppIdx == -1) && offsetDistance >= minDist) {
            for (int t = 0; t < objs.size(); t++) {
                int t0 = (t + 1) % objs.size();

                PiercePointTest ppTest = new PiercePointTest();

                Vector3 orthNormal = GetPierceOffset(objs.get(t0), offsetDistance * 0.2d);


                if (orthNormal == null) continue;
                ppTest.testPoint = new Vector3(orthNormal);
                ppTest.testPoint.scale(offsetDistance);

                ppTest.testPoint.add(objs.get(t).XYZ);

                ppTest.curMinDist = Vector3.distance(ppTest.testPoint, objs.get(t).XYZ);

                Vector3 fA = new Vector3(ppTest.testPoint);
                Vector3 fB = new Vector3(objs.get(t).XYZ);
                orthNormal.scale(offsetDistance * 0.05);
                fA.add(orthNormal);
                fB.add(orthNormal);


                // Two arcs, G2 and G3, share chord fA-fB and centre c. Together they trace the
                // full circle swept by the lead-in, nudged 5% of the offset along the normal.
                Vector3 c = new Vector3(fA);
                c.add(fB);
                c.scale(0.5);

                Vector3 fC, fD;
                fC = new Vector3(fA);
                fD = new Vector3(fB);

                //Move the test arcs into program space.

                lToP.transform(fC);
                lToP.transform(fD);
                lToP.transform(c);


                ppTest.m1 = new Movement(fC, fD);
                ppTest.m1.IJK = new Vector3(c);

                ppTest.m2 = new Movement(fC, fD);
                ppTest.m2.IJK = new Vector3(c);

                ppTest.m1.gMode = 2;
                ppTest.m2.gMode = 3;


                lToP.transform(ppTest.testPoint);

                //Disqualify sharp corners.
                Vector3 a0 = new Vector3(objs.get(t).lastMovement.XYZ);
                Vector3 b0 = new Vector3(objs.get(t).XYZ);
                Vector3 c0 = new Vector3(objs.get((t + 1) % objs.size()).XYZ);

                b0.subtract(a0);
                c0.subtract(a0);

                a0.set(b0);
                a0.cross(c0);

                // Rejects convex corners sharper than 90 degrees, where the two edge directions
                // have a positive dot product.
                if (a0.getZ() > 0) {
                    a0.set(objs.get(t).lastMovement.XYZ);
                    a0.subtract(objs.get(t).XYZ);
                    b0.set(objs.get((t + 1) % objs.size()).XYZ);
                    b0.subtract(objs.get(t).XYZ);

                    a0.normalize();
                    b0.normalize();

                    boolean isPointy = a0.dot(b0) > 0;
                    if (isPointy)
                        ppTest.disqualified = true;
                }


                // Inside parts are checked against themselves and their children. Outside parts
                // are checked against their siblings.
                if (cur.mInside) {
                    TestPiercePoint(cur, ppTest);
                    for (Object curPath : cur.mChildren) {
                        TestPiercePoint(curPath, ppTest);
                    }
                } else {
                    for (Object curPath : siblingObjects) {
                        TestPiercePoint(curPath, ppTest);
                    }
                }


                //We did our test, pick the point with the most distance.
                if ((ppTest.disqualified))
                    continue;


                if (ppIdx == -1 || ppTest.curMinDist > maxDist) {
                    if (!ppTest.disqualified) {
                        maxDist = ppTest.curMinDist;
                        ppIdx = t;
                    }
                }
            }

            // A candidate is kept only if its clearance is at least half the current offset.
            if (maxDist < offsetDistance * 0.5f) {
                ppIdx = -1;
            }

            if (ppIdx == -1) {
                offsetDistance *= 0.5f;
            }
        }


        if (ppIdx == -1) return;

        //Now that we have the pierce position, wrap the points around
        //so that the pierce segment comes last.

        Movement ppFar = objs.get(ppIdx);
        Movement ppFar1 = objs.get((ppIdx + 1) % objs.size());


        // Rotates the first ppIdx+1 movements to the end, so ppFar is last and ppFar1 is first.
        if (ppIdx != objs.size() - 1) {
            for (int i = ppIdx; i >= 0; i--) {
                objs.add(objs.remove(0));
            }
        }


        //The exit point is the pierce offset rotated by 45 degrees.
        Matrix4 m0 = new Matrix4();
        m0.setRotationMatrix(45 * (float) (Math.PI / 180f), 0, 0, 1);

        Vector3 lastPt, exitPt;
        // Not null: ppFar1 is the segment tested at index ppIdx with this same runway.
        lastPt = GetPierceOffset(ppFar1, offsetDistance * 0.2d);
        lastPt.scale(offsetDistance);

        exitPt = new Vector3(lastPt);

        // Scale sqrt(2)/2 followed by a 45 degree turn. With offset d, exitPt is d/2 from c, the
        // same radius as the lead-in. So the exit point lies on the lead-in circle and leadOut is
        // an arc of it.
        double ll = 1;
        ll *= Math.sqrt(2);
        ll *= 0.5;


        exitPt.scale(ll);

        m0.transform(exitPt);

        lastPt.add(ppFar.XYZ);
        exitPt.add(ppFar.XYZ);

        //Lead-in arc from the pierce point and lead-out arc to the exit point.
        Vector3 c = new Vector3(lastPt);
        c.add(ppFar.XYZ);
        c.scale(0.5);

        Vector3 fA = new Vector3(lastPt);
        Vector3 fB = new Vector3(ppFar.XYZ);

        Movement leadIn = new Movement(fA, fB);
        leadIn.IJK = new Vector3(c);
        leadIn.gMode = 3;

        Movement leadOut = new Movement(fB, exitPt);
        leadOut.IJK = new Vector3(c);
        leadOut.gMode = 3;

        // The lead-in goes first and takes over as the closed path's start. The lead-out follows
        // the last movement.
        objs.get(0).lastMovement = leadIn;
        objs.add(0, leadIn);
        leadOut.lastMovement = objs.get(objs.size() - 1);
        objs.add(leadOut);
    }

    public static void OptimizeCutOrder(ArrayList<Object> objs0, Vector3 curLoc) {
        //Greedily order the objects by the pierce point nearest to the current location.
        for (int x = 0; x < objs0.size(); x++) {
            // Greedy nearest neighbour: slot x gets the remaining object whose pierce point is
            // nearest curLoc. The caller's curLoc is changed in place and ends at the last
            // object's end point. An empty list does nothing.
            double d0, dMin = Double.MAX_VALUE;
            int jC = -1;
            for (int j = x; j < objs0.size(); j++) {

                Object candidate = objs0.get(j);

                Vector3 pierceP = candidate.getPiercePoint();
                Matrix4 lT = candidate.buildLocalTransform();
                lT.transform(pierceP);


                d0 = Vector3.distance2d(pierceP, curLoc);
                if (d0 < dMin) {
                    dMin = d0;
                    jC = j;
                }
            }
            //Move the current location to the end point of the chosen object.
            curLoc.set(objs0.get(jC).getEndPoint());
            objs0.get(jC).buildLocalTransform().transform(curLoc);

            //Swap the two objects.
            Object tmpB = objs0.get(x);
            objs0.set(x, objs0.get(jC));
            objs0.set(jC, tmpB);
        }
    }
}
