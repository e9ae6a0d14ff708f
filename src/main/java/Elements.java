/*
 * Holds a growable array of mass elements and advances the simulation one step at a time.
 * initArray scatters a cluster outward from the centre, accepting a random point only when it is
 * at least MIND from every placed point and within MAXD of at least one. updateInertialState moves
 * each element by the current time step, collects bounds, kinetic energy, peak speed and peak
 * acceleration, then adapts delT from them. closestN supplies the neighbour lists that
 * Connections.buildMesh turns into springs. The remaining methods set per-element flags and
 * parameters across the whole array.
 */
import java.util.Date;
import java.util.Random;

public class Elements {

    public Element[] EL;
    public int numEls = 0;
    public double M = 1.0;
    private Connections CONS;

    /**
     * Size of the placement area; the first point sits at its centre.
     */
    private double MAXX = 240;
    private double MAXY = 320;
    public double maxx = 0;
    public double maxy = 0;
    public double minx = 0;
    public double miny = 0;
    /**
     * Placement spacing: a point closer than MIND to any element is rejected, and one needs at
     * least one element within MAXD.
     */
    private double MIND = 25;
    private double MAXD = 30;
    public long failedPoints = 0;
    public long placeTime = 0;

    public double delT = 0.001; // Time step for the simulation
    public double A_max = 0.0; // Maximum acceleration in the system (used for delT resolution)
    public double V_max = 0.0; // Maximum velocity in the system (used for delT resolution)
    /**
     * Target displacement per step used to derive delT.
     */
    public double distStepMax = 1000.0; // Displacement front used to calculate delT
    public double KE = 0.0; // Total KE in the system

    private Random rnd;
	private Date dateSeed;

	public int status = 0;

    public boolean gravOn = false;

	public Elements() {
        numEls = 0;
        EL = new Element[1000];
        dateSeed = new Date();
        // Seeded from the current time, so each run places points differently.
        rnd=new Random(dateSeed.getTime());
	}

	public Elements(int N, double mass) {
        System.out.println("    Elements() {");
        dateSeed = new Date();
        rnd=new Random(dateSeed.getTime());
        numEls = N;
        M = mass;
        // numEls holds the target count until initArray uses it and resets it to 0.
        EL = new Element[numEls * 2];
        System.out.println("    } END Elements()");
	}

	public Elements(int N, double mass, double mind, double maxd) {
        dateSeed = new Date();
        rnd=new Random(dateSeed.getTime());
        System.out.println("    Elements() {");
        MIND = mind;
        MAXD = maxd;
        M = mass;
        numEls = N;
        EL = new Element[numEls * 2];
        System.out.println("    } END Elements()");
	}

	public Elements(int N, double mass, double mind, double maxd, int _MAXX, int _MAXY) {
        dateSeed = new Date();
        rnd=new Random(dateSeed.getTime());
        System.out.println("    Elements() {");
        MIND = mind;
        MAXD = maxd;
        MAXX = _MAXX;
        MAXY = _MAXY;
        M = mass;
        numEls = N;
        EL = new Element[numEls * 2];
        System.out.println("    } END Elements()");

	}

    public void setCons(Connections newCons) {
        CONS = newCons;
    }

    public void initArray() {
		int totalElements = numEls;
        System.out.println("        Elements.initArray() {");
		placeTime = System.currentTimeMillis();
		long lastTimePlaced = System.currentTimeMillis();

		// Place the first point in the center of the array
        numEls = 0;
        EL[numEls] = new Element(new Vector(MAXX / 2, MAXY / 2));
        EL[numEls].myIndex = numEls;
        numEls++;

        // Sampling box starts 1.2 * MAXD around the centre: MAXX = 240 and MAXD = 30 give minx =
        // 84 and maxx = 156.
        minx = MAXX / 2 - 1.2 * MAXD;
        miny = MAXY / 2 - 1.2 * MAXD;
        maxx = MAXX / 2 + 1.2 * MAXD;
        maxy = MAXY / 2 + 1.2 * MAXD;

        while (numEls < totalElements) {
            boolean closeEnough = false;
            boolean tooClose = false;
			// Uniform sample inside the current box.
			Vector s = new Vector(minx + rnd.nextDouble() * (maxx - minx), miny + rnd.nextDouble() * (maxy - miny));

            for (int j = 0; j < numEls; j++) {
				// The first too-close element rejects the point, whatever closeness was found
				// before.
				if (EL[j].S.dist(s) < MIND) {
                    tooClose = true;
                    break;
				}
                if (EL[j].S.dist(s) < MAXD) {
                    closeEnough = true;
                }
            }
            if (closeEnough && !tooClose) {
                if (numEls >= EL.length) makeRoom();
                EL[numEls] = new Element(s);
                EL[numEls].myIndex = numEls;
				System.out.println("            Placed point " + numEls + " in " + (System.currentTimeMillis() - lastTimePlaced) + "ms (" + minx + ", " + maxx + ")");
                lastTimePlaced = System.currentTimeMillis();
                numEls++;
                // The box widens to keep a 1.2 * MAXD margin around every accepted point, so the
                // cluster can grow outward.
                if (minx > s.x - 1.2 * MAXD) minx = s.x - 1.2 * MAXD;
                if (miny > s.y - 1.2 * MAXD) miny = s.y - 1.2 * MAXD;
                if (maxx < s.x + 1.2 * MAXD) maxx = s.x + 1.2 * MAXD;
                if (maxy < s.y + 1.2 * MAXD) maxy = s.y + 1.2 * MAXD;
            } else {
                // Rejected samples are only counted; the loop retries without an attempt limit.
                failedPoints++;
            }
			// The loop stops once numEls reaches the target.
			status = 100 * numEls / totalElements;

        }
		status = 100;
		placeTime = (System.currentTimeMillis() - placeTime);
		System.out.println("            Placed " + numEls + " elements in " + placeTime + "ms");
        System.out.println("        } END Elements.initArray()");
        // Bounds are zeroed after placement; updateInertialState recomputes them.
        maxy = 0;
        miny = 0;
        maxx = 0;
        minx = 0;
	}

	public int status() {
		return status;
	}

    public void addEls(Elements els) {
		for (int i = 0; i < els.numEls; i++) {
            addEl(els.EL[i]);
		}
    }

    public void addEl(Vector s) {
        if (EL.length <= numEls) makeRoom();
        EL[numEls] = new Element(s);
        EL[numEls].myIndex = numEls;
        numEls++;
	}

    /**
     * Unlike addEl(Vector), this keeps the element's existing myIndex.
     */
    public void addEl(Element e) {
        if (EL.length - 1 < numEls) makeRoom();
        EL[numEls] = e;
        numEls++;
    }

    public void makeRoom() {
        Element[] oldEL = EL;
        EL = new Element[EL.length * 2];
        for (int i = 0; i < numEls; i++) EL[i] = oldEL[i];
    }

    /**
     * Bounds use positions before each element moves. KE is 0.5*M*v^2.
     */
    public void updateInertialState() {
		V_max = 0.0;
		A_max = 0.0;
		KE = 0.0;
		// Sentinels so the first element sets each bound.
		miny = 100000;
		minx = 100000;
		maxy = -100000;
		maxx = -100000;
        for (int i = 0; i < numEls; i++) {
            if (EL[i].S.x > maxx) maxx = EL[i].S.x;
            if (EL[i].S.x < minx) minx = EL[i].S.x;
            if (EL[i].S.y > maxy) maxy = EL[i].S.y;
            if (EL[i].S.y < miny) miny = EL[i].S.y;
		    // Bounds were read before this call, so they describe positions before the move.
		    EL[i].update(delT);
		    KE += 0.5 * EL[i].M * (EL[i].V.mag() * EL[i].V.mag());
		    if (EL[i].V.mag() > V_max) {
		    	V_max = EL[i].V.mag();
		    }
		    if (EL[i].A.mag() > A_max) {
		    	A_max = EL[i].A.mag();
		    }
        }
        if ((A_max != 0.0) && (V_max != 0.0)) {
	    	// Solves distStepMax = V*t + 0.5*A*t^2 for t and averages it with the old delT: V =
	    	// 10, A = 100, distStepMax = 1000 give (447.33 - 10) / 100 = 4.373, averaged with
	    	// 0.001 to about 2.187.
	    	delT = ((-V_max + Math.sqrt(V_max * V_max + 2 * A_max * distStepMax)) / A_max + delT) / 2;
        }
        // Upper limit, so the example above ends at 0.005.
        if (delT > 0.005) delT = 0.005;
	}

	public void moveAll(Vector os) {
	    for (int i = 0; i < numEls; i++) {
            EL[i].S.addTo(os);
	    }
	}

	public void scale(double factor, Vector zoomCenter) {
		Element e;

	    for (int i = 0; i < numEls; i++) {
	    	e = EL[i];
            // Scales distances about zoomCenter: centre 0, factor 2 moves x = 3 to 6; velocity and
            // acceleration scale by the same factor.
            e.S.x = ((e.S.x - zoomCenter.x) * factor) + zoomCenter.x;
            e.S.y = ((e.S.y - zoomCenter.y) * factor) + zoomCenter.y;
            e.V.x *= factor;
            e.V.y *= factor;
            e.A.x *= factor;
            e.A.y *= factor;
	    }
	}

	/**
	 * The N nearest other elements, farthest first. Every slot starts as el, which counts as
	 * farther than any element, so slots that no other element fills keep el.
	 */
	public int[] closestN(int el, int N) {
		int forSwap = 0;
		int[] close = new int[N];
		Vector pos = EL[el].S;
		for (int i = 0; i < N; i++) close[i] = el;

		for (int i = 0; i < numEls; i++) {
			double dist = pos.dist(EL[i].S);
			if (i != el) {
				for (int k = 0; k < N; k++) {
					// The candidate takes a slot that is still el or holds a farther element, and
					// the old occupant moves down one. With N = 3, first neighbour a gives
					// [a,el,el], then [el,a,el], then [el,el,a]; a nearer b then ends as [el,a,b].
					if (close[k] == el || pos.dist(EL[close[k]].S) > dist) {
						forSwap = close[k];
						close[k] = i;
						if (k > 0) close[k-1] = forSwap;
					}
				}
			}
		}

		return close;
	}

	public void setAllM(double newM) {
	    for (int i = 0; i < numEls; i++) {
            EL[i].M = newM;
	    }
	}

	public void clear() {
		for (int i = 0; i < numEls; i++) {
            EL[i].selected = false;
		}
        numEls = 0;
	}

	public void deselect() {
		for (int i = 0; i < numEls; i++) {
            EL[i].selected = false;
		}
	}

	public void fixAll() {
		for (int i = 0; i < numEls; i++) {
            EL[i].fixedX = true;
            EL[i].fixedY = true;
		}
	}

	public void fixAllX() {
		for (int i = 0; i < numEls; i++) {
            EL[i].fixedX = true;
		}
	}

	public void fixAllY() {
		for (int i = 0; i < numEls; i++) {
            EL[i].fixedY = true;
		}
	}

	public void freeAll() {
		for (int i = 0; i < numEls; i++) {
            EL[i].update = true;
            EL[i].fixedX = false;
            EL[i].fixedY = false;
		}
	}

    public void setGrav(Vector _G) {
		for (int i = 0; i < numEls; i++) {
            // Every element gets the same vector object, so changing _G later affects all of them.
            EL[i].G = _G;
		}
		// Compared with a zero vector through Vector.equals.
		gravOn = !_G.equals(new Vector(0.0, 0.0, 0.0));
    }

    public void setDamping(double C) {
		for (int i = 0; i < numEls; i++) {
            // Each element gets its own damping vector with C on every axis.
            EL[i].C = new Vector(C, C, C);
		}
    }

    /**
     * Compares by identity, not by position.
     */
    public boolean contains(Element e) {
		for (int i = 0; i < numEls; i++) {
            if (EL[i] == e) return true;
		}
        return false;
    }

    public void activate() {
		for (int i = 0; i < numEls; i++) {
            EL[i].update = true;
		}
	}

    public void deactivate() {
		for (int i = 0; i < numEls; i++) {
            // Element.update returns early while this flag is false; activate and freeAll set it
            // back.
            EL[i].update = false;
		}
	}
}
