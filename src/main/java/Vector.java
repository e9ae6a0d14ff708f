/**
 *  Position, velocity, acceleration or force with x, y and z components
 */
public class Vector {

    public double x;
    public double y;
    public double z;

    public Vector(double _x, double _y) {
        this(_x, _y, 0.0);
    }

    public Vector(double _x, double _y, double _z) {
        x = _x;
        y = _y;
        z = _z;
    }

    public double mag() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double dist(Vector v) {
        return subtract(v).mag();
    }

    public Vector subtract(Vector v) {
        return new Vector(x - v.x, y - v.y, z - v.z);
    }

    /**
     * A zero-length vector has no direction: it throws NumberFormatException, which
     * Element.update reports as NaN.
     */
    public Vector unitV() {
        double m = mag();
        if (m == 0.0) throw new NumberFormatException("Unit vector of a zero-length vector.");
        return new Vector(x / m, y / m, z / m);
    }

    public void addTo(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public boolean equals(Vector v) {
        return (v != null) && (x == v.x) && (y == v.y) && (z == v.z);
    }
}
