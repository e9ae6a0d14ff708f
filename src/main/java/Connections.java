/**
 *  A structure that relates elements of type Element
 */
public class Connections {

    /**
     * Stiffness given to each connection built by buildCon; setAllK changes it together with every
     * existing connection.
     */
    public double K = 2700.0;
    public int numCons;
    private int targetCons;
    private Elements ELS;
    public Connection[] CON;
    public long meshTime = 0;
    /**
     * Force limit checked only while fail is true.
     */
    public double maxF = 2000000;
    public boolean fail = false;
    /**
     * Total spring energy, recomputed from zero by updateForceState.
     */
    public double PE = 0.0;
    public int status = 0;

	public Connections() {
        CON = new Connection[1000];
        numCons = 0;
	}

	public Connections(Elements els, int N, double k) {
        System.out.println("    Connections() {");
        targetCons = N;
		// Initial capacity of numEls * N; buildCon and addCon double it with makeRoom when full.
		CON = new Connection[els.numEls * N];
        K = k;
        ELS = els;
        System.out.println("    } END Connections.");
	}

    /**
     * Keeps the default K of 2700.
     */
    public Connections(Elements els, int N) {
        System.out.println("    Connections() {");
        targetCons = N;
		CON = new Connection[els.numEls * N];
        ELS = els;
        System.out.println("    } END Connections.");
	}

    public void setEls(Elements newEls) {
        ELS = newEls;
    }

    public void updateForceState() {
        PE = 0.0;
        for (int i = 0; i < numCons; i++) {
        	CON[i].update();
        	if (fail) {
        		// Checked after update(), because update() rewrites active on every call.
        		if (CON[i].F > maxF) {
        			CON[i].active = false;
        		}
        	}
        	// Example: K = 2700 and X = 0.1 add 0.5 * 2700 * 0.01 = 13.5.
        	PE += 0.5 * CON[i].K * CON[i].X * CON[i].X;
        }
    }

    public void buildCon(Element el1, Element el2) {
        // Unlike addCon, this also registers the new connection in both elements' local lists, so
        // Element.update sees its force.
        if (CON.length - 1 < numCons) makeRoom();
        CON[numCons] = new Connection(el1, el2, K);
        el1.addCon(CON[numCons]);
        el2.addCon(CON[numCons]);
		System.out.println("            Connection " + numCons + " (" + el1.myIndex + ", " + el2.myIndex + ")");
        numCons++;
    }

    public void addCon(Connection c) {
        if (CON.length <= numCons) makeRoom();
        CON[numCons] = c;
        numCons++;
    }

    /**
     * Stores the same Connection objects, so both lists share them.
     */
    public void addCons(Connections cs) {
        for (int i = 0; i < cs.numCons; i++) {
            this.addCon(cs.CON[i]);
        }
    }

    public void delCon(Connection c) {
        for (int i = 0; i < numCons; i++) {
            if (CON[i] == c) {
                delCon(i);
                return;
            }
        }
    }

    public void delCon(int conPos) {
        // Shifts later entries left by one to keep order; the old last slot still holds a
        // reference but lies beyond numCons.
        for (int i = conPos; i < numCons-1; i++) {
            CON[i] = CON[i+1];
        }
        numCons--;
    }

    public void delSelected() {
        for (int i = 0; i < numCons; i++) {
            if (CON[i].selected) {
                delCon(i);
                // Step back because the next connection has shifted into slot i.
                i--;
            }
        }
    }

    public void selectAll() {
        for (int i = 0; i < numCons; i++) {
            CON[i].selected = true;
        }
    }

    public void makeRoom() {
        Connection[] oldCON = CON;
        // Doubles capacity and copies the first numCons entries.
        CON = new Connection[CON.length * 2];
        for (int i = 0; i < numCons; i++) CON[i] = oldCON[i];
    }

    public void buildMesh() {
    	this.buildMesh(targetCons);
    }

    public void buildMesh(int N) {
    	status = 0;
		System.out.println("        Connections.buildMesh(int N) {");

		// N is capped at numEls - 1, the most distinct neighbours an element can have.
		if (ELS.numEls < N) {
			System.out.println("        \tError: Number of elements is less than number of desired connections per element.");
			System.out.println("        \tAdjusting cons / el.");
			N = ELS.numEls - 1;
		}
		// Empties both this list and each element's local list before rebuilding, so old
		// connections stop acting on elements.
		this.clear();
		this.clearEls();
		meshTime = System.currentTimeMillis();

		int[] close = new int[N];
		for (int i = 0; i < ELS.numEls; i++) {
			close = ELS.closestN(i, N);
			for (int j = 0; j < N; j++) {
				// exists() builds a pair only once when each element picks the other, and skips
				// slots closestN left holding element i itself.
				if (!this.exists(ELS.EL[i], ELS.EL[close[j]])) buildCon(ELS.EL[i], ELS.EL[close[j]]);
			}
			// Progress percent: i = 50 of 200 elements gives 25.
			status = 100 * i / ELS.numEls;
		}

		// Note all Connections() which are a part of Elements() are built with natural length equal to the initial distance.
		status = 100;
		meshTime = System.currentTimeMillis() - meshTime;
		System.out.println("\t        meshTime: " + meshTime);
		System.out.println("        } END buildMesh.");
    }

    public int status() {
    	return status;
    }

    /**
     * Order-insensitive identity match. A pair of an element with itself always counts as existing.
     */
    public boolean exists(Element el1, Element el2) {
        if (el1 == el2) return true;
        for (int i = 0; i < numCons; i++) {
            if (		((CON[i].EL1 == el1) && (CON[i].EL2 == el2)) ||
            			((CON[i].EL2 == el1) && (CON[i].EL1 == el2))) {
                System.out.println("            Redundant connection avoided: (" + el1.myIndex + ", " + el2.myIndex + ")");
                return true;
            }
        }
		return false;
    }

    public void clear() {
		for (int i = 0; i < numCons; i++) {
            CON[i].selected = false;
		}
        // Only resets the count and selection; the elements' local lists are left to clearEls.
        numCons = 0;
    }

    public void clearEls() {
        for (int i = 0; i < ELS.numEls; i++) ELS.EL[i].clearCons();
    }

	public void scale(double factor) {
		for (int i = 0; i < numCons; i++) {
            // Example: factor 2 turns a rest length of 10 into 20, so every connection pulls its
            // ends apart.
            CON[i].L *= factor;
		}
    }

    public void setAllK(double k) {
        K = k;
        for (int i = 0; i < numCons; i++) {
            CON[i].K = k;
		}
    }

    public void deselect() {
        for (int i = 0; i < numCons; i++) {
            CON[i].selected = false;
		}
    }

    public void setComprOnly(boolean bt) {
    	for (int i = 0; i < numCons; i++) CON[i].compressionOnly = bt;
    }
}
