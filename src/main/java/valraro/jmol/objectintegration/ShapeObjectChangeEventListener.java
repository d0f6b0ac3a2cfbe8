/*
 * Callback that ShapeObject's fire method calls with each validity-change event.
 */
package valraro.jmol.objectintegration;

import java.util.EventListener;

public interface ShapeObjectChangeEventListener extends EventListener
{
    public void ShapeObjectChangeEventOccurred(ShapeObjectChangeEvent evt);
}
