/**
 *  A screen point, usable wherever a Vector is expected
 */
public class Point extends Vector {

    public Point(double _x, double _y) {
        super(_x, _y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
