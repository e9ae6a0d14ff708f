/**
 *  Discretized mass element
 */
public class Element {

    public Vector S;	// position
    public Vector V;	// velocity
    public Vector A;	// acceleration
    public Vector C;	// damping conts
    public double M = 1.0; // mass
    public boolean fixedX = false; // fixed X position
    public boolean fixedY = false; // fixed Y position
    public boolean update = true;
    public int maxCons = 20;
    /**
     * Connections attached to this element, summed in update(delT).
     */
    private Connections localCONS = new Connections();
    public int myIndex; // keep index of where this element lives in Elements() array
    public boolean selected = false;
    public Vector G = new Vector(0.0, 9.81); // gravitational accel vector
    public Vector F = new Vector(0, 0); // Total force acting on this element
    public Vector P = new Vector(0, 0); // Applied force, e.g. a shaker's, for the next step only

    public Element(Vector pos) {
        S = pos;
        V = new Vector(0, 0);
        A = new Vector(0, 0);
        C = new Vector(2.0, 2.0);
        M = 1.0;
        localCONS.clear();
    }
    public Element(Vector pos, double m) {
        S = pos;
        V = new Vector(0, 0);
        A = new Vector(0, 0);
        C = new Vector(2.0, 2.0);
        M = m;
        localCONS.clear();
    }

    public Element(double x, double y) {
        S = new Vector(x, y);
        V = new Vector(0, 0);
        A = new Vector(0, 0);
        C = new Vector(2.0, 2.0);
        M = 1.0;
        localCONS.clear();
    }

    public Element(double x, double y, double m) {
        S = new Vector(x, y);
        V = new Vector(0, 0);
        A = new Vector(0, 0);
        C = new Vector(2.0, 2.0);
        M = m;
        localCONS.clear();
    }

    public void addCon(Connection conn) {
        localCONS.addCon(conn);
    }

    public void clearCons() {
        localCONS.clear();
    }

    /**
     * Sums connection, gravity (M*G), damping (-V*C per axis) and applied (P) forces, then
     * updates velocity first and position with the new velocity. Example: A=10, dt=0.01,
     * V 0 -> 0.1, S moves 0.1*0.01 + 0.5*10*0.0001 = 0.0015.
     */
    public void update(double delT) {
        int j;
        // The applied force is used up by this step, whether or not the element moves.
        Vector applied = P;
        P = new Vector(0, 0);
        // With update off, F, A, V and S are all left as they were.
        if (!update) return;
        F = new Vector(0.0, 0.0, 0.0);

        for (j = 0; j < localCONS.numCons; j++) {
            try {
                F.addTo(localCONS.CON[j].forceOn(this)); // local connection index
            } catch (NumberFormatException e) {
                System.out.println("NaN: forceOn(" + myIndex + ") from local connection " + j + ".");
                // After either exception the element does not move this step.
                return;
            } catch (NullPointerException npe) {
                System.out.println("NULL POINTER: EL[" + myIndex + "].CONIDX[" + j + "] DNE.");
                System.out.println("              CON[" + j + "] referenced.");
                return;
            }
        }
        // Gravity is always added here, whatever Elements.gravOn says.
        F.addTo(new Vector(M * G.x, M * G.y)); // gravitational force

        F.addTo(new Vector(-1 * V.x * C.x, -1 * V.y * C.y)); // damping force
        F.addTo(applied);

        // A fixed axis keeps its acceleration, velocity and position unchanged.
        if (!fixedX) {
            A.x = F.x / M;
            V.x += A.x * delT;
            S.x += V.x * delT + 0.5 * A.x * delT * delT;
        }
        if (!fixedY) {
            A.y = F.y / M;
            V.y += A.y * delT;
            S.y += V.y * delT + 0.5 * A.y * delT * delT;
        }
    }

    /**
     * f is used as the whole force, with no gravity or damping added. F then refers to the same
     * object as f.
     */
    public void update(Vector f, double delT) {
        if (!update) return;
        F = f;
        if (!fixedX) {
            A.x = F.x / M;
            V.x += A.x * delT;
            S.x += 0.5 * A.x * delT * delT + V.x * delT;
        }
        if (!fixedY) {
            A.y = F.y / M;
            V.y += A.y * delT;
            S.y += 0.5 * A.y * delT * delT + V.y * delT;
        }
    }

    public boolean isIn(double minx, double miny, double maxx, double maxy) {
    	return ((S.x > minx) && (S.x < maxx) && (S.y > miny) && (S.y < maxy));
    }
}
