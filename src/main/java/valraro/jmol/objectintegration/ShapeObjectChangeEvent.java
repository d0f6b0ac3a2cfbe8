/*
 * Event whose source is a ShapeObject and which carries that object's validity flag as it was when
 * the event was built.
 */
package valraro.jmol.objectintegration;

import java.util.EventObject;

public class ShapeObjectChangeEvent extends EventObject
{

    private Boolean valid;
    public ShapeObjectChangeEvent(ShapeObject source, Boolean valid) 
    {
        super(source);
        this.valid = valid;
    }
    
    public Boolean isValid()
    {
        return valid;
    }
    
    @Override
    public ShapeObject getSource()
    {
        return (ShapeObject)source;
    }
    

}
