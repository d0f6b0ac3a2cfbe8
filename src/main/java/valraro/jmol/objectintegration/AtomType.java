/*
 * Holds an atom type's name, charge and radius; the constructor sets only the name, and isValid
 * reports whether all three have since been filled in.
 */
package valraro.jmol.objectintegration;

public class AtomType {
    protected String name;
    protected Double charge;
    protected Double radius;
    
    public AtomType( String n ){
        name = n;
    }
    
    /**
     * Returns false if any field is null, so a new instance stays invalid until setCharge and
     * setRadius are both called with non-null values.
     */
    public Boolean isValid(){
        Boolean retval = true;
        if ( charge == null ) retval = false;
        if ( radius == null ) retval = false;
        if ( name == null ) retval = false;
        return retval;
    }
            
    public void setCharge( Double charge ){
        this.charge = charge;
    }
    
    public void setName( String name ){
        this.name = name;
    }
    
    public void setRadius( Double radius ){
        this.radius = radius;
    }
    
    public Double getRadius(){
        return radius;
    }
    
    public Double getCharge(){
        return charge;
    }
    
    public String getName(){
        return name;
    }
}
