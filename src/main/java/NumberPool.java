/*
 * Holds a Vector of Integer values, initially sized for twelve.
 */
import java.util.Vector;

public final class NumberPool {
    Vector numbers;

    public NumberPool() {
        this.numbers = new Vector(12);
    }
}
