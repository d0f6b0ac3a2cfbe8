package valraro.jmol.objectintegration;

/**
 * Convert a double to an int
 */
public class Double2IntConverter extends org.jdesktop.beansbinding.Converter {

    /**
     * intValue truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. A non-Double value
     * throws ClassCastException.
     */
    @Override
    public Object convertForward(Object value) {
        // The value is a double (floating point), convert to int
        return ((Double)value).intValue();
    }

    /**
     * Widening an Integer is exact, so the round trip loses only the fraction dropped by
     * convertForward.
     */
    @Override
    public Object convertReverse(Object value) {
        // The reverse is from Integer back to double
        return Double.valueOf( ((Integer)value).doubleValue() );
    }


}
