package mitaza.pro.caralarm.model;

/**
 * One accelerometer reading, or the average of several, on the three axes. Stored as JSON in the
 * preferences as the resting baseline.
 */
public class SensorValuesModel {

    private double x, y, z;

    public SensorValuesModel(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
