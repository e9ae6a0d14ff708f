/**
 *  A structure to connect two elements of type Element
 */
public class Connection {

    public Element EL1; // Endpoint 1
    public Element EL2; // Endpoint 2
    public double L; // Rest length
    public double X; // Current disp
    public double F; // Current force
    /**
     * Spring stiffness; update() turns stretch into force as F = K * X.
     */
    public double K;
    public boolean active = true;
    public boolean selected = false;
    public boolean compressionOnly = false;

    public Connection(Element e1, Element e2, double k) {
        EL1 = e1;
        EL2 = e2;
        K = k;
        F = 0.0;
        L = EL1.S.dist(EL2.S);
        X = 0.0;
    }

    /**
     * Returns F along the unit vector from el toward the other endpoint, so a stretched connection
     * (F > 0) pulls el toward its partner and a compressed one pushes it away; an element that is
     * not an endpoint gets a zero vector.
     */
    public Vector forceOn(Element el) {
        Element otherEl;
        if (el == EL1) otherEl = EL2;
        else if (el == EL2) otherEl = EL1;
        else {
            System.out.println("    Connection.forceOn(" + el.myIndex + ") is invalid.");
            System.out.println("       -> Connection is only between " + EL1.myIndex + " and " + EL2.myIndex + ".");
            return new Vector(0, 0);
        }

        Vector unitVec = otherEl.S.subtract(el.S).unitV();
        unitVec.x *= F;
        unitVec.y *= F;

        return unitVec;
    }

    public void update() {
        // Positive when stretched past the rest length: L = 10, distance 12 gives X = 2, and with
        // K = 3 the force is 6.
        X = EL1.S.dist(EL2.S) - L;
        // A stretched compression-only connection carries no force and is marked inactive.
        if (compressionOnly && (X > 0.0)) {
            F = 0;
            active = false;
        } else {
            F = K * X;
            active = true;
        }
    }

    public void relax() {
        // After this, the next update() yields X = 0 and F = 0 at the current positions.
        L = EL1.S.dist(EL2.S);
    }

    public boolean isIn(double minx, double miny, double maxx, double maxy) {
    	Vector S = EL1.S;
    	Vector S2 = EL2.S;
    	// isIn needs either endpoint strictly inside the box; isAllIn below needs both.
    	return (((S.x > minx) && (S.x < maxx) && (S.y > miny) && (S.y < maxy)) ||
    			((S2.x > minx) && (S2.x < maxx) && (S2.y > miny) && (S2.y < maxy)));
    }

    public boolean isAllIn(double minx, double miny, double maxx, double maxy) {
    	Vector S = EL1.S;
    	Vector S2 = EL2.S;
    	return (((S.x > minx) && (S.x < maxx) && (S.y > miny) && (S.y < maxy)) &&
    			((S2.x > minx) && (S2.x < maxx) && (S2.y > miny) && (S2.y < maxy)));
    }
}
