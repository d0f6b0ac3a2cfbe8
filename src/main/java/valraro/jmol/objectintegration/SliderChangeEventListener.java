/*
 * Callback for slider changes; SpherePanel implements it to redraw its preview.
 */
package valraro.jmol.objectintegration;

import java.util.EventListener;

public interface SliderChangeEventListener extends EventListener 
{
    public void sliderChangeEventOccurred(SliderChangeEvent evt);
}
