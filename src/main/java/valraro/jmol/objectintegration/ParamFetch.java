/*
 * Lets a caller get an object's parameters as one string and its coordinates as an array.
 */
package valraro.jmol.objectintegration;

public interface ParamFetch
{
    public String getParamString();
    public Double[] getCoords();
}
