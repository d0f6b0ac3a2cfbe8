/*
 * Edits a sphere's origin and radius on two tabs and draws a preview of it in the Jmol viewer. The
 * constructor registers this panel on both sub-panels, so any slider change redraws the origin
 * vector and three circles through sliderChangeEventOccurred. addSliderChangeEventListener hands
 * outside listeners to those same sub-panels. getParamString builds the short string from both
 * sub-panels, and fillPanels reads one back. drawObject reuses the slider handler, and
 * deleteObjects turns off the same four drawn names.
 */
package valraro.jmol.objectintegration;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JTabbedPane;

import org.jmol.api.JmolSimpleViewer;

public class SpherePanel extends ObjectPanel implements ParamFetch, SliderChangeEventListener {

    public String name;


    /** Creates new form SpherePanel */
    public SpherePanel() {
        // Must come first, because origin and radius are only created inside initComponents and
        // the next two lines use them.
        initComponents();
        origin.addSliderChangeEventListener(this);
        radius.addSliderChangeEventListener(this);
    }

    /**
     * @param listener the listener to add
     */
    @Override
    public void addSliderChangeEventListener(SliderChangeEventListener listener)
    {
        // Outside listeners join the sub-panels directly rather than this panel, so they hear the
        // same slider events that redraw the preview.
        origin.addSliderChangeEventListener(listener);
        radius.addSliderChangeEventListener(listener);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTabbedPane1 = new JTabbedPane();
        origin = new VectorPanel();
        radius = new ScalarPanel();

        setMinimumSize(new Dimension(416, 147));
        setPreferredSize(new Dimension(416, 147));

        jTabbedPane1.setMaximumSize(new Dimension(406, 200));
        jTabbedPane1.setMinimumSize(new Dimension(400, 162));
        jTabbedPane1.setName("jTabbedPane1"); // NOI18N
        jTabbedPane1.setPreferredSize(new Dimension(400, 162));

        origin.setName("origin");
        origin.setPreferredSize(new Dimension(400, 162));

        jTabbedPane1.addTab("Origin", origin);

        radius.setName("radius");

        jTabbedPane1.addTab("Radius", radius);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTabbedPane jTabbedPane1;
    private VectorPanel origin;
    private ScalarPanel radius;
    // End of variables declaration//GEN-END:variables

    @Override
    public String toString()
    {
        return name;
    }
    
    /**
     * Unit axes along x, y and z, one passed to each of the three circle draws.
     */
    protected Double[] one = {1.0, 0.0, 0.0};
    protected Double[] two = {0.0, 1.0, 0.0};
    protected Double[] three = {0.0, 0.0, 1.0};

    @Override
    public String getParamString()
    {
        // With an origin part of 0,0,0 and a radius part of 0.5, this gives s0,0,0,0.5.
        return "s" + origin.getParamString() + "," + radius.getParamString();
    }

    @Override
    public Double[] getCoords()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sliderChangeEventOccurred(SliderChangeEvent evt) 
    {
        // The event is never read, so a null event works. Only r[0] is used from the radius panel,
        // as the circle radius.
        Double[] o = origin.getCoords();
        Double[] r = radius.getCoords();
        drawVector("v0", zero, o, "cyan");
        drawCircle("c1", r[0], o, one);
        drawCircle("c2", r[0], o, two);
        drawCircle("c3", r[0], o, three);
    }

    @Override
    public void deleteObjects()
    {
        // These four names must match the ones drawn in sliderChangeEventOccurred, so a new drawn
        // item needs its own off line here.
        JmolSimpleViewer vw = MainFrame.getViewer();
        vw.evalString("draw v0 off");
        vw.evalString("draw c1 off");
        vw.evalString("draw c2 off");
        vw.evalString("draw c3 off");
    }

    @Override
    public void drawObject() {
        // Passing null is fine because the handler ignores its argument.
        sliderChangeEventOccurred(null);
    }

    @Override
    public void fillPanels(String params)
    {
        String[] vecs = params.split(",");
        // Any other count, such as three parts, is only reported on stderr, and the sliders keep
        // their values.
        if(vecs.length != 4)
        {
            System.err.println("Fed bad param string: " + params);
        }
        else
        {
            Double[] o = stringToVector(new String[] {vecs[0], vecs[1], vecs[2]});
            Double r = stringToVector(vecs[3]);
            origin.fillSliders(o);
            radius.fillSliders(r);
        }
    }
    

}
