/*
 * Edits a three-component vector with one text field and one slider per axis, kept in step both
 * ways. A slider holds an integer step count, and moving it writes step times sliderPrecision into
 * its field, which it finds through the slider's accessible parent. Typing a number that
 * NumberVerifier accepts is truncated to a step, found through mapTxtSlider, and that slider's
 * 50-step range is recentered on it. Both paths notify SliderChangeEventListeners, and getCoords
 * and getParamString read the field texts, not the slider positions.
 */
package valraro.jmol.objectintegration;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VectorPanel extends javax.swing.JPanel implements ChangeListener, ParamFetch, MouseListener {
    
    /**
     * Value of one slider step: slider integers are multiplied by it for display and typed numbers
     * are divided by it, so at 0.1 step 12 reads as 1.2.
     */
    protected Double sliderPrecision = 0.1;
    /**
     * Has one decimal place to match the default precision; setSliderPrecision rebuilds this
     * pattern.
     */
    protected DecimalFormat decFormat = new DecimalFormat("0.0",
            DecimalFormatSymbols.getInstance(Locale.ROOT));

    /**
     * @return the sliderPrecision
     */
    public Double getSliderPrecision() {
        return sliderPrecision;
    }

    /**
     * @param sliderPrecision the sliderPrecision to set
     */
    public void setSliderPrecision(Double sliderPrecision) {
        this.sliderPrecision = sliderPrecision;
        // The loop adds one zero for each whole or partial unit of n, so n of 1 gives "0.0", n of
        // 2 gives "0.00", and a precision of 0.25 gives n near 0.6 and still one zero.
        double n = -1.0*Math.log10(sliderPrecision);
        String dfstr = "0.";
        for (int i=0; i<n; i++) {
            dfstr += "0";
        }
        // A dot in every locale, as the fields are read with Double.parseDouble.
        decFormat = new DecimalFormat(dfstr, DecimalFormatSymbols.getInstance(Locale.ROOT));
    }
    /**
     * Links each text field to its slider for the text-to-slider direction; the reverse link is
     * each slider's accessible parent, set in initComponents.
     */
    HashMap<JTextField, JSlider> mapTxtSlider = new HashMap<JTextField, JSlider>();
    protected int SLIDER_WIDTH = 50;
    
    /** Creates new form VectorPanel */
    public VectorPanel() {
        // Must run first, because the fields and sliders are null until initComponents builds
        // them, and the listeners and map below need the real instances.
        initComponents();
        xSlider.addChangeListener(this);
        ySlider.addChangeListener(this);
        zSlider.addChangeListener(this);
        xSlider.addMouseListener(this);
        ySlider.addMouseListener(this);
        zSlider.addMouseListener(this);
        mapTxtSlider.put(txtX, xSlider);
        mapTxtSlider.put(txtY, ySlider);
        mapTxtSlider.put(txtZ, zSlider);
    }

    public void stateChanged(ChangeEvent evt) {
       JSlider js = (JSlider)evt.getSource();
       // each slider's accessible parent is its paired text field
       JTextField jt = (JTextField)js.getAccessibleContext().getAccessibleParent();
       // The field is rewritten only when it lacks focus, so slider moves caused by typing
       // (txtBoxChange through adjustSlider) don't reformat the text being typed; a drag to step
       // -7 at precision 0.1 shows "-0.7".
       if (!(jt.isFocusOwner())) {
            jt.setText(decFormat.format(js.getValue()*sliderPrecision));
       }
       // Runs for every model change, and adjustSlider makes several of them, so one edit can
       // notify listeners more than once.
       fireSliderChangeEvent(new SliderChangeEvent(this)); 
    }
    

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblError = new javax.swing.JLabel();
        txtX = new javax.swing.JTextField();
        txtY = new javax.swing.JTextField();
        txtZ = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        xSlider = new javax.swing.JSlider();
        ySlider = new javax.swing.JSlider();
        zSlider = new javax.swing.JSlider();

        // Width is fixed at 400 while height may grow; AbsoluteLayout places each child at the
        // pixel coordinates given with it.
        setMaximumSize(new java.awt.Dimension(400, Integer.MAX_VALUE));
        setMinimumSize(new java.awt.Dimension(400, 162));
        setPreferredSize(new java.awt.Dimension(400, 174));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblError.setForeground(java.awt.Color.red);
        lblError.setFocusable(false);
        lblError.setName("lblError"); // NOI18N
        lblError.setPreferredSize(new java.awt.Dimension(375, 25));
        add(lblError, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 100, -1, -1));

        txtX.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtX.setText("0.0");
        txtX.setToolTipText("X");
        // Swing consults the verifier before focus leaves, which keeps focus in an invalid field,
        // and txtBoxKeyReleased also calls it on each key release.
        txtX.setInputVerifier(new NumberVerifier());
        txtX.setName("txtX"); // NOI18N
        // Focus runs txtX, txtY, txtZ, then the x, y and z sliders, and back to txtX.
        txtX.setNextFocusableComponent(txtY);
        txtX.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtBoxKeyReleased(evt);
            }
        });
        add(txtX, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 10, 68, -1));

        txtY.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtY.setText("0.0");
        txtY.setToolTipText("Y");
        txtY.setInputVerifier(new NumberVerifier());
        txtY.setName("txtY"); // NOI18N
        txtY.setNextFocusableComponent(txtZ);
        txtY.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtBoxKeyReleased(evt);
            }
        });
        add(txtY, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 46, 68, -1));

        txtZ.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        txtZ.setText("0.0");
        txtZ.setToolTipText("Z");
        txtZ.setInputVerifier(new NumberVerifier());
        txtZ.setName("txtZ"); // NOI18N
        txtZ.setNextFocusableComponent(xSlider);
        txtZ.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                txtBoxKeyReleased(evt);
            }
        });
        add(txtZ, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 84, 68, -1));

        jLabel4.setFont(new java.awt.Font("DejaVu Sans", 0, 18)); // NOI18N
        jLabel4.setText("x");
        jLabel4.setFocusable(false);
        jLabel4.setName("jLabel4"); // NOI18N
        add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 10, -1, -1));

        jLabel2.setFont(new java.awt.Font("DejaVu Sans", 0, 18)); // NOI18N
        jLabel2.setText("y");
        jLabel2.setFocusable(false);
        jLabel2.setName("jLabel2"); // NOI18N
        add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 46, -1, -1));

        jLabel3.setFont(new java.awt.Font("DejaVu Sans", 0, 18)); // NOI18N
        jLabel3.setText("z");
        jLabel3.setFocusable(false);
        jLabel3.setName("jLabel3"); // NOI18N
        add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 84, -1, -1));

        // Starts at -25..25 steps, which is -2.5..2.5 at precision 0.1; adjustSlider later shifts
        // the range but keeps its 50-step width.
        xSlider.setMaximum(25);
        xSlider.setMinimum(-25);
        xSlider.setValue(0);
        xSlider.setName("xSlider"); // NOI18N
        xSlider.setNextFocusableComponent(ySlider);
        add(xSlider, new org.netbeans.lib.awtextra.AbsoluteConstraints(47, 3, 268, 38));
        // stateChanged casts this parent to JTextField, so it must stay the paired field.
        xSlider.getAccessibleContext().setAccessibleParent(txtX);

        ySlider.setMaximum(25);
        ySlider.setMinimum(-25);
        ySlider.setValue(0);
        ySlider.setName("ySlider"); // NOI18N
        ySlider.setNextFocusableComponent(zSlider);
        add(ySlider, new org.netbeans.lib.awtextra.AbsoluteConstraints(47, 41, 268, 38));
        ySlider.getAccessibleContext().setAccessibleParent(txtY);

        zSlider.setMaximum(25);
        zSlider.setMinimum(-25);
        zSlider.setValue(0);
        zSlider.setName("zSlider"); // NOI18N
        zSlider.setNextFocusableComponent(txtX);
        add(zSlider, new org.netbeans.lib.awtextra.AbsoluteConstraints(47, 77, 268, 38));
        zSlider.getAccessibleContext().setAccessibleParent(txtZ);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on each key release, so the slider follows the text as it is typed; partial input such
     * as "-" fails to parse and leaves the slider alone, while "1." parses as 1.0 and moves it.
     */
    private void txtBoxKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtBoxKeyReleased
       JTextField jt = (JTextField)evt.getSource();
       if (jt.getInputVerifier().verify(jt)) {
            txtBoxChange(mapTxtSlider.get(jt), jt);
       }
    }
    
    private void txtBoxChange(JSlider sdr, JTextField txt) {
        Double num = Double.parseDouble(txt.getText());
        // Truncates toward zero in decimal. "1.27" at precision 0.1 gives 12.7, so step 12; "-1.27"
        // gives step -12, and "0.7" gives step 7.
        Integer i = BigDecimal.valueOf(num).divide(BigDecimal.valueOf(sliderPrecision), 0,
                RoundingMode.DOWN).intValue();
        adjustSlider(sdr, i);
        // Fires once more after the slider has moved, in addition to the events stateChanged sends
        // while adjustSlider runs.
        fireSliderChangeEvent(new SliderChangeEvent(this));
    }
    
    // recenters the slider's range around the given value
    protected void adjustSlider(JSlider sdr, Integer i) {
       sdr.setValueIsAdjusting(true);
       // Example: step 12 gives range -13..37 with the thumb in the middle, leaving 25 steps of
       // travel on either side.
       sdr.setMaximum(i+25);
       sdr.setMinimum(i-25);
       sdr.setValue(i);
       sdr.setValueIsAdjusting(false);
    }
    
    public void addSliderChangeEventListener(SliderChangeEventListener listener) {
        // Listeners are kept in the EventListenerList inherited from JComponent, keyed by
        // SliderChangeEventListener.class, and removal uses the same key.
        listenerList.add(SliderChangeEventListener.class, listener);
    }
    
    public void removeSliderChangeEventListener(SliderChangeEventListener listener) {
        listenerList.remove(SliderChangeEventListener.class, listener);
    }
    
    void fireSliderChangeEvent(SliderChangeEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        // The array holds class/listener pairs side by side, so the loop steps by two and calls
        // only pairs registered under SliderChangeEventListener.class, in the order they were
        // added.
        for (int i = 0; i < listeners.length; i+=2) {
            if (listeners[i]==SliderChangeEventListener.class) {
                ((SliderChangeEventListener)listeners[i+1]).sliderChangeEventOccurred(evt);
            }
        }
    }
    
    /**
     * Joins the raw texts with commas, for example "1.2,0.0,-3.5", without parsing, so each field
     * passes through as typed.
     */
    public String getParamString() {
        return txtX.getText()+","+txtY.getText()+","+txtZ.getText();
    }
    
    /**
     * Parses each field afresh; text that doesn't parse makes this throw NumberFormatException.
     */
    public Double[] getCoords() {
        Double [] retval = { Double.parseDouble(txtX.getText()),
                            Double.parseDouble(txtY.getText()),
                            Double.parseDouble(txtZ.getText()) };
        return retval;
    }

    public void mouseClicked(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent evt) {
        JSlider js = (JSlider)evt.getSource();
        // Recenters on the release point, so dragging to an end and releasing extends the reach: a
        // release at 25 gives range 0..50.
        adjustSlider(js,js.getValue());
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    /**
     * vs needs at least three non-null entries, written with Double.toString, so 1.25 becomes
     * "1.25".
     */
    void fillSliders(Double[] vs) {
        txtX.setText(vs[0].toString());
        txtY.setText(vs[1].toString());
        txtZ.setText(vs[2].toString());
        txtX.updateUI();
        txtY.updateUI();
        txtZ.updateUI();
        // Each field then goes through the key-release path, so its slider moves and listeners
        // fire; the synthetic events only supply the source field.
        txtBoxKeyReleased(new java.awt.event.KeyEvent(txtX,0, 0L, 0, 0, '0'));
        txtBoxKeyReleased(new java.awt.event.KeyEvent(txtY,0, 0L, 0, 0, '0'));
        txtBoxKeyReleased(new java.awt.event.KeyEvent(txtZ,0, 0L, 0, 0, '0'));
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    /**
     * Holds only the latest verifier result, so a clean verify of any field clears an error that
     * another field set.
     */
    private javax.swing.JLabel lblError;
    private javax.swing.JTextField txtX;
    private javax.swing.JTextField txtY;
    private javax.swing.JTextField txtZ;
    private javax.swing.JSlider xSlider;
    private javax.swing.JSlider ySlider;
    private javax.swing.JSlider zSlider;
    // End of variables declaration//GEN-END:variables
    
    class NumberVerifier extends InputVerifier { 
        @Override 
        public boolean verify(JComponent input) { 
            JTextField jt = (JTextField)input;
            String str = jt.getText();
            // Strips everything but digits, '-' and '.'; if that changed the text, some other
            // character was present and the text fails without parsing. So "1,5" and " 2" fail
            // here, while "1-2" and "" pass this test and then fail in parseDouble.
            String repStr = str.replaceAll("[^0-9\\-\\.]+", ""); 
            if (repStr.equals(str)) {
                try {
                    Double.parseDouble(str);
                } catch (NumberFormatException ex) {
                    // The field's tooltip names the axis, giving for example "Error: Y is NaN".
                    lblError.setText("Error: " + jt.getToolTipText()+" is NaN");
                    return false;
                }
                lblError.setText("");
                return true;
            } else { 
                lblError.setText("Error: " + jt.getToolTipText()+" is NaN");
            } 
            return false;
        }
    }
}
