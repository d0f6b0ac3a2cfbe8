/*
 * Event that holds only its source and carries no slider values.
 */
package valraro.jmol.objectintegration;

import java.util.EventObject;

public class SliderChangeEvent extends EventObject
{

    public SliderChangeEvent(Object source) 
    {
        super(source);
    }
}
