/*
 * Provides a base Swing panel for editing one drawn object, plus 3-component vector helpers on
 * Double[] arrays and helpers that turn points into draw commands run on the viewer from
 * MainFrame.getViewer(). Subclasses supply drawing, deletion, parameter parsing and listener
 * registration. rightAngleVectors fills the shared rvec1 and rvec2 fields for subclasses to read
 * after a true result. Each vector helper reads indexes 0 to 2 only and returns a new array, so
 * the caller's arrays are left unchanged.
 */
package valraro.jmol.objectintegration;

import javax.swing.JPanel;

public abstract class ObjectPanel extends JPanel implements ParamFetch, SliderChangeEventListener
{//Contract all object panels must adhere to.

    public ObjectPanel()
    {
        initComponents();
    }

    /**
     * A null layout means no layout manager places the children, so subclasses must give each
     * component explicit bounds.
     */
    private void initComponents()
    {
        setLayout(null);
    }
    
    //If the object needs coordinates saved. Then put here.
    protected final Double[] zero = new Double[]{0.0,0.0,0.0};
    
    //Thise are to help keep track of the perpendicular vectors.
    protected Double[] rvec1;
    /**
     * Both fields are set only by rightAngleVectors and stay null until it first returns true.
     */
    protected Double[] rvec2;
    
    protected Double[] addVectors(Double[] v1, Double[] v2)
    {
        Double[] retval = new Double[3];
        for(int i = 0; i < 3; i++)
        {
            retval[i] = v1[i] + v2[i];
        }
        return retval;
    }
    
    /**
     * No ordering is checked; for example (1,2,3) minus (4,4,4) gives (-3,-2,-1).
     */
    protected Double[] subVectors(Double[] bigger, Double[] lesser)
    {
        Double[] retval = new Double[3];
        for(int i = 0; i < 3; i++)
        {
            retval[i] = bigger[i] - lesser[i];
        }
        return retval;
    }
    
    /**
     * Right-handed cross product v1 × v2; for example (1,0,0) × (0,1,0) gives (0,0,1), and
     * parallel inputs give the zero vector.
     */
    protected Double[] crossVectors(Double[] v1, Double[] v2)
    {
        Double[] retval = new Double[3];
        retval[0] = v1[1] * v2[2] - v1[2] * v2[1];
        retval[1] = v1[2] * v2[0] - v1[0] * v2[2];
        retval[2] = v1[0] * v2[1] - v1[1] * v2[0];
        return retval;
    }
    
    protected Double dotVectors(Double[] v1, Double[] v2)
    {
        Double retval = 0.0;
        retval += (v1[0]*v2[0]);
        retval += (v1[1]*v2[1]);
        retval += (v1[2]*v2[2]);
        return retval;
    }
    
    /**
     * Euclidean length; for example (3,4,0) gives 5.0.
     */
    protected Double len(Double[] v1)
    {
        Double retval = Math.pow(v1[0], 2.0);
        retval += Math.pow(v1[1], 2.0);
        retval += Math.pow(v1[2], 2.0);
        retval = Math.sqrt(retval);
        return retval;
    }
    
    /**
     * For example (3,4,0) becomes (0.6,0.8,0.0); a zero vector comes back as an unchanged copy
     * instead of being divided by zero.
     */
    protected Double[] norm(Double[] v1)
    {
        Double[] retval = v1.clone();
        Double len = len(retval);
        if( len != 0)
        {
            retval[0] = retval[0]/len;
            retval[1] = retval[1]/len;
            retval[2] = retval[2]/len;
        }
        return retval;
    }
    
    protected Double[] multiply(Double scalar, Double[] v1)
    {
        Double[] retval = v1.clone();retval[0] *= scalar;
        retval[1] *= scalar;
        retval[2] *= scalar;
        return retval;
    }
    
    /**
     * Fills rvec1 and rvec2 with two vectors of length r, perpendicular to dir and to each other,
     * and returns true; a zero-length dir returns false and leaves both fields as they were.
     * Example: dir (0,0,1) and r 2 give rot (3,0,1), rvec1 (0,2,0) and rvec2 = dir × rvec1 =
     * (-2,0,0).
     */
    protected Boolean rightAngleVectors(Double[] dir, Double r)
    {
        Boolean retval = false;
        //This is to generate an arbitrary vector perpendicular to this vector
        if(len(dir) != 0.0)
        {
            Double[] rot = dir.clone();
            // Changing one component makes rot non-parallel to dir, so the cross product below is
            // non-zero: a zero component becomes 3, which dir lacks there, and when no component
            // is zero the x component is zeroed, which dir cannot match because its own x is
            // non-zero.
            if(rot[0] == 0.0)
                rot[0] = 3.0;
            else if(rot[1] == 0.0 )
                rot[1] = 3.0;
            else if(rot[2] == 0.0)
                rot[2] = 3.0;
            else
                rot[0] = 0.0;
            rvec1 = crossVectors(dir,rot);
            rvec1 = norm(rvec1);
            rvec1 = multiply(r,rvec1);//set an arbitrary direction for this to be made.
            // dir × rvec1 has length |dir|·r because the two are perpendicular, so it is
            // normalised and rescaled to r the same way as rvec1.
            rvec2 = crossVectors(dir,rvec1);
            rvec2 = norm(rvec2);
            rvec2 = multiply(r,rvec2);
                retval = true;
            }
        return retval;
    }
    
    /**
     * Both vOrigin and vEnd are absolute points; the arrow is drawn with a fixed diameter of 0.2.
     */
    protected void drawVector(String vStr,Double[] vOrigin,Double[] vEnd,String color)
    {
        //makes an arrow in the designated position and color using the raw end point
        String[] n = new String[] {vEnd[0].toString(),vEnd[1].toString(),vEnd[2].toString()};
        String[] o = new String[] {vOrigin[0].toString(),vOrigin[1].toString(),vOrigin[2].toString()};
        String draw = "draw " + vStr + " arrow {" + o[0] + " " + o[1] + " " + o[2] + "} {" + n[0] + " " + n[1] + " " + n[2] + "} color " + color + " diameter 0.2 ";
        MainFrame.getViewer().evalString(draw);
    }
    
    /**
     * Example: radius 1.5 writes diameter 3.0.
     */
    protected void drawCircle(String cStr, Double radius, Double[] vOrigin,Double[] vNorm)
    {
        //makes a circle at designated position with a diameter of twice the radius
        String d = Double.toString(radius * 2.0);
        // The second point is vOrigin plus vNorm, so vNorm is an offset from the centre that sets
        // the circle's axis, not an absolute point.
        Double[] x = addVectors(vOrigin,vNorm);
        String[] n = new String[] {x[0].toString(),x[1].toString(),x[2].toString()};
        String[] o = new String[] {vOrigin[0].toString(),vOrigin[1].toString(),vOrigin[2].toString()};
        String draw = "draw " + cStr + " circle {" + o[0] + " " + o[1] + " " + o[2] + "} {" + n[0] + " " + n[1] + " " + n[2] + "} diameter " + d + " mesh nofill";
        MainFrame.getViewer().evalString(draw);
    }
    
    /**
     * Joins the components with commas and no spaces; for example (1.0,-2.5,0.0) gives
     * "1.0,-2.5,0.0".
     */
    protected String vectorToString(Double[] v)
    {
        return v[0].toString()+","+v[1].toString()+","+v[2].toString();
    }
    
    /**
     * Parses exactly three strings; any other count returns an array of three nulls, and
     * non-numeric text throws NumberFormatException.
     */
    protected Double[] stringToVector(String[] vecs)
    {
        Double[] retval = new Double[3];
        if(vecs.length == 3)
        {
            for(int i = 0; i < 3; i++)
            {
                retval[i] = Double.parseDouble(vecs[i]);
            }
        }
        return retval;
    }
    
    /**
     * Parses one string into a single Double; non-numeric text throws NumberFormatException.
     */
    protected Double stringToVector(String vec)
    {
        return Double.parseDouble(vec);
    }
    
    public abstract void drawObject();
    
    public abstract void deleteObjects();
    
    public abstract void fillPanels(String params);
    
    public abstract void addSliderChangeEventListener(SliderChangeEventListener listener); 
}
