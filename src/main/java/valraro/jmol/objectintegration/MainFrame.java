/*
 * Runs the program's main window, from opening a PDB file to editing its shape objects. The
 * constructor builds the controls, fills the force-field choice from UserPreferences.ffieldList
 * and attaches one OptionListener to every output-option control. Opening a file goes through
 * closeFile, stores a new PDBFileWrapper as UserPreferences' current file, lists its shape objects
 * and loads the working copy into the viewer through pdbUpdateEventOccurred. Selecting a list
 * entry calls showObject, which swaps in the panel named by the parameter string's first letter;
 * slider moves and option edits then write back into the selected object. Exit and the close box
 * both run exit, which writes the preferences and disposes the window only when closeFile
 * succeeds.
 */
package valraro.jmol.objectintegration;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jmol.adapter.smarter.SmarterJmolAdapter;
import org.jmol.api.JmolSimpleViewer;
import org.jmol.api.JmolViewer;
import org.jmol.viewer.JmolConstants;

/**
 * The program's main window: the Jmol viewer, the current PDB file's force field and shape
 * objects, and the File menu. main loads the preferences and force fields before showing it.
 */
public class MainFrame extends javax.swing.JFrame
    implements PDBUpdateEventListener, ShapeObjectChangeEventListener, SliderChangeEventListener
{

    /**
     * The main window, handed to the dialogs that need a parent frame.
     */
    public static MainFrame frameGet;

    /**
     * Allocated by the viewer panel; the object panels draw their guides through it.
     */
    private static JmolSimpleViewer viewer;

    /**
     * The object shown in the panel holder, and its panel; both null when nothing is selected.
     */
    private ShapeObject selected;
    /**
     * Paired with selected: sliderChangeEventOccurred reads the parameters from this panel and
     * writes them into selected, so the two must always change together, as showObject does.
     */
    private ObjectPanel objectPanel;

    /** Creates new form MainFrame */
    public MainFrame()
    {
        // Each new MainFrame replaces this static handle; newObject passes it as the name dialog's
        // parent.
        frameGet = this;
        // Building the controls also constructs JmolPanel, which allocates the static viewer, so
        // getViewer works only after this call.
        initComponents();
        // The choice lists the force fields known at construction; mnuPreferencesActionPerformed
        // rebuilds this model when the preferences dialog adds more.
        cmbForceField.setModel(new DefaultComboBoxModel(UserPreferences.ffieldList.toArray()));
        // One listener serves every option control because each event resends all options to the
        // selected object, not just the one that changed.
        OptionListener optionListener = new OptionListener();
        for(javax.swing.AbstractButton b : new javax.swing.AbstractButton[] {rdoSurface, rdoSolid,
                rdoPDB, rdoPQR, chkFort})
        {
            // Radio buttons and the check box report through actions only, so a click reaches the
            // object at once.
            b.addActionListener(optionListener);
        }
        for(javax.swing.JTextField t : new javax.swing.JTextField[] {txtCharge, txtRadius,
                txtPrecision, txtProteinConst, txtObjectConst, txtId})
        {
            // Text fields report on Enter and again when focus leaves, so an edit reaches the
            // object even if the user never presses Enter.
            t.addActionListener(optionListener);
            t.addFocusListener(optionListener);
        }
    }

    public static JmolSimpleViewer getViewer()
    {
        // Null until the first MainFrame has been built, since only JmolPanel's constructor
        // assigns it.
        return viewer;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        grpRender = new javax.swing.ButtonGroup();
        grpOutput = new javax.swing.ButtonGroup();
        lblForceField = new javax.swing.JLabel();
        cmbForceField = new javax.swing.JComboBox();
        btnRegenerate = new javax.swing.JButton();
        // Constructing this panel allocates the shared viewer as a side effect.
        pnlViewer = new JmolPanel();
        scrObjects = new javax.swing.JScrollPane();
        lstObjects = new javax.swing.JList();
        pnlButtons = new javax.swing.JPanel();
        btnNewSphere = new javax.swing.JButton();
        btnNewBox = new javax.swing.JButton();
        btnNewCylinder = new javax.swing.JButton();
        btnNewCone = new javax.swing.JButton();
        btnRemove = new javax.swing.JButton();
        pnlObject = new javax.swing.JPanel();
        pnlOptions = new javax.swing.JPanel();
        rdoSurface = new javax.swing.JRadioButton();
        rdoSolid = new javax.swing.JRadioButton();
        rdoPDB = new javax.swing.JRadioButton();
        rdoPQR = new javax.swing.JRadioButton();
        lblCharge = new javax.swing.JLabel();
        txtCharge = new javax.swing.JTextField();
        lblRadius = new javax.swing.JLabel();
        txtRadius = new javax.swing.JTextField();
        chkFort = new javax.swing.JCheckBox();
        txtPrecision = new javax.swing.JTextField();
        lblProteinConst = new javax.swing.JLabel();
        txtProteinConst = new javax.swing.JTextField();
        lblObjectConst = new javax.swing.JLabel();
        txtObjectConst = new javax.swing.JTextField();
        lblId = new javax.swing.JLabel();
        txtId = new javax.swing.JTextField();
        lblStatus = new javax.swing.JLabel();
        mnuBar = new javax.swing.JMenuBar();
        mnuFile = new javax.swing.JMenu();
        mnuOpen = new javax.swing.JMenuItem();
        mnuSave = new javax.swing.JMenuItem();
        mnuSaveAs = new javax.swing.JMenuItem();
        mnuPreferences = new javax.swing.JMenuItem();
        sepFile = new javax.swing.JPopupMenu.Separator();
        mnuExit = new javax.swing.JMenuItem();

        // Closing goes through formWindowClosing, which may keep the window open.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Object Integration");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        lblForceField.setText("Force field");

        cmbForceField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbForceFieldActionPerformed(evt);
            }
        });

        btnRegenerate.setText("Regenerate");
        btnRegenerate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRegenerateActionPerformed(evt);
            }
        });

        pnlViewer.setPreferredSize(new java.awt.Dimension(500, 500));

        // With single selection, getSelectedValue names the one object whose panel is shown.
        lstObjects.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lstObjects.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lstObjectsValueChanged(evt);
            }
        });
        scrObjects.setViewportView(lstObjects);

        // Zero rows with three columns lets the grid grow by rows: the five buttons below fill two
        // rows, three and two.
        pnlButtons.setLayout(new java.awt.GridLayout(0, 3));

        btnNewSphere.setText("New Sphere");
        btnNewSphere.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNewSphereActionPerformed(evt);
            }
        });
        pnlButtons.add(btnNewSphere);

        btnNewBox.setText("New Box");
        btnNewBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNewBoxActionPerformed(evt);
            }
        });
        pnlButtons.add(btnNewBox);

        btnNewCylinder.setText("New Cylinder");
        btnNewCylinder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNewCylinderActionPerformed(evt);
            }
        });
        pnlButtons.add(btnNewCylinder);

        btnNewCone.setText("New Cone");
        btnNewCone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNewConeActionPerformed(evt);
            }
        });
        pnlButtons.add(btnNewCone);

        btnRemove.setText("Remove");
        btnRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemoveActionPerformed(evt);
            }
        });
        pnlButtons.add(btnRemove);

        pnlObject.setPreferredSize(new java.awt.Dimension(416, 211));
        pnlObject.setLayout(new java.awt.BorderLayout());

        // Two columns pair each label or toggle with its field: the four radio buttons take two
        // rows, then each label and field share one row.
        pnlOptions.setLayout(new java.awt.GridLayout(0, 2));

        // Each ButtonGroup makes its pair exclusive; Surface and PDB are the defaults until
        // showObject copies an object's own choices.
        grpRender.add(rdoSurface);
        rdoSurface.setSelected(true);
        rdoSurface.setText("Surface");
        pnlOptions.add(rdoSurface);

        grpRender.add(rdoSolid);
        rdoSolid.setText("Solid");
        pnlOptions.add(rdoSolid);

        grpOutput.add(rdoPDB);
        rdoPDB.setSelected(true);
        rdoPDB.setText("PDB");
        pnlOptions.add(rdoPDB);

        grpOutput.add(rdoPQR);
        rdoPQR.setText("PQR");
        pnlOptions.add(rdoPQR);

        lblCharge.setText("Object charge");
        pnlOptions.add(lblCharge);
        pnlOptions.add(txtCharge);

        lblRadius.setText("Atomic radius");
        pnlOptions.add(lblRadius);
        pnlOptions.add(txtRadius);

        chkFort.setText("FORT.13, precision");
        pnlOptions.add(chkFort);
        pnlOptions.add(txtPrecision);

        lblProteinConst.setText("Protein constant");
        pnlOptions.add(lblProteinConst);
        pnlOptions.add(txtProteinConst);

        lblObjectConst.setText("Object constant");
        pnlOptions.add(lblObjectConst);
        pnlOptions.add(txtObjectConst);

        lblId.setText("ID");
        pnlOptions.add(lblId);
        pnlOptions.add(txtId);

        mnuFile.setText("File");

        mnuOpen.setText("Open...");
        mnuOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuOpenActionPerformed(evt);
            }
        });
        mnuFile.add(mnuOpen);

        mnuSave.setText("Save");
        mnuSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuSaveActionPerformed(evt);
            }
        });
        mnuFile.add(mnuSave);

        mnuSaveAs.setText("Save As...");
        mnuSaveAs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuSaveAsActionPerformed(evt);
            }
        });
        mnuFile.add(mnuSaveAs);

        mnuPreferences.setText("Preferences...");
        mnuPreferences.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuPreferencesActionPerformed(evt);
            }
        });
        mnuFile.add(mnuPreferences);
        mnuFile.add(sepFile);

        mnuExit.setText("Exit");
        mnuExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuExitActionPerformed(evt);
            }
        });
        mnuFile.add(mnuExit);

        mnuBar.add(mnuFile);

        setJMenuBar(mnuBar);

        // The viewer stretches on the left; the right column stacks the list, buttons, object
        // panel and options; the status label spans the bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(lblForceField)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmbForceField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnRegenerate))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(pnlViewer, javax.swing.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(scrObjects)
                            .addComponent(pnlButtons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pnlObject, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(pnlOptions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(lblStatus, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblForceField)
                    .addComponent(cmbForceField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnRegenerate))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(pnlViewer, javax.swing.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(scrObjects, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pnlButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pnlObject, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(pnlOptions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizes the window from the preferred sizes, including the 500 by 500 viewer.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void mnuOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuOpenActionPerformed
        // The chooser starts in the folder of the last file that opened successfully.
        JFileChooser fc = new JFileChooser(UserPreferences.getLastPath());
        fc.setDialogTitle("Open PDB file");
        // The file open now is closed first, and Cancel at its save prompt keeps it.
        if(fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION || !closeFile())
        {
            return;
        }
        try
        {
            // Building the wrapper reads the file; if it throws, no current file is left, because
            // closeFile has already cleared the old one.
            PDBFileWrapper pdb = new PDBFileWrapper(fc.getSelectedFile().getPath());
            // The folder is remembered only once the file has been read.
            UserPreferences.setLastPath(fc.getSelectedFile().getParent());
            UserPreferences.setCurrentFile(pdb);
            // The new file takes whatever force field is chosen now.
            pdb.setForceField((ForcefieldFileWrapper) cmbForceField.getSelectedItem());
            // From here on this frame hears the file's object change events, which drive the
            // status line.
            pdb.linkShapeObjectEvents(this);
            // The list holds an array snapshot, so every change to objArray must be followed by
            // another setListData.
            lstObjects.setListData(pdb.objArray.toArray());
            // Takes the same path as Regenerate, loading the working copy into the viewer.
            pdbUpdateEventOccurred(new PDBUpdateEvent(pdb, pdb.getWorkingFilePath()));
        }
        catch(IOException ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error Opening File",
                    JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_mnuOpenActionPerformed

    private void mnuSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuSaveActionPerformed
        if(UserPreferences.getCurrentFile() != null)
        {
            // Save and Save As are ignored while no file is open.
            UserPreferences.getCurrentFile().save();
        }
    }//GEN-LAST:event_mnuSaveActionPerformed

    private void mnuSaveAsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuSaveAsActionPerformed
        if(UserPreferences.getCurrentFile() != null)
        {
            UserPreferences.getCurrentFile().saveAs();
        }
    }//GEN-LAST:event_mnuSaveAsActionPerformed

    private void mnuPreferencesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuPreferencesActionPerformed
        // The dialog is modal, so the force fields added there are in the list once it returns.
        new PrefsDialog(this).setVisible(true);
        // The new model starts with its first entry selected, so the earlier choice is remembered
        // and chosen again. Reselecting fires the combo's action, which hands that force field to
        // the open file again.
        Object chosen = cmbForceField.getSelectedItem();
        cmbForceField.setModel(new DefaultComboBoxModel(UserPreferences.ffieldList.toArray()));
        cmbForceField.setSelectedItem(chosen);
    }//GEN-LAST:event_mnuPreferencesActionPerformed

    private void mnuExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuExitActionPerformed
        // The menu item and the close box share one route, so both can be refused at the save
        // prompt.
        exit();
    }//GEN-LAST:event_mnuExitActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // The close box lands here because the default close operation does nothing.
        exit();
    }//GEN-LAST:event_formWindowClosing

    private void cmbForceFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmbForceFieldActionPerformed
        // With no file open, the choice is only kept; mnuOpenActionPerformed reads it when the
        // next file opens.
        if(UserPreferences.getCurrentFile() != null)
        {
            UserPreferences.getCurrentFile().setForceField(
                    (ForcefieldFileWrapper) cmbForceField.getSelectedItem());
        }
    }//GEN-LAST:event_cmbForceFieldActionPerformed

    private void btnRegenerateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRegenerateActionPerformed
        PDBFileWrapper pdb = UserPreferences.getCurrentFile();
        if(pdb != null)
        {
            // regenFiles' result is passed as the path to load, so the viewer shows the rewritten
            // working copy.
            pdbUpdateEventOccurred(new PDBUpdateEvent(pdb, pdb.regenFiles()));
            // An object the builder could not rebuild still awaits rebuilding.
            lblStatus.setText("");
            // Each invalid object overwrites the status, so the last one wins: with A valid and B
            // and C invalid, the label ends as "C awaits rebuilding: press Regenerate."
            for(ShapeObject so : pdb.objArray)
            {
                if(!so.isValid())
                {
                    ShapeObjectChangeEventOccurred(new ShapeObjectChangeEvent(so, false));
                }
            }
        }
    }//GEN-LAST:event_btnRegenerateActionPerformed

    private void lstObjectsValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_lstObjectsValueChanged
        // Waits until the selection settles, so dragging across entries builds one panel, not one
        // per entry passed.
        if(!evt.getValueIsAdjusting())
        {
            // A cleared selection gives null, which empties the panel holder.
            showObject((ShapeObject) lstObjects.getSelectedValue());
        }
    }//GEN-LAST:event_lstObjectsValueChanged

    private void btnNewSphereActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNewSphereActionPerformed
        // This panel only supplies default parameters; showObject builds a fresh panel once the
        // new entry is selected.
        newObject(new SpherePanel());
    }//GEN-LAST:event_btnNewSphereActionPerformed

    private void btnNewBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNewBoxActionPerformed
        newObject(new BoxPanel());
    }//GEN-LAST:event_btnNewBoxActionPerformed

    private void btnNewCylinderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNewCylinderActionPerformed
        newObject(new CylinderPanel());
    }//GEN-LAST:event_btnNewCylinderActionPerformed

    private void btnNewConeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnNewConeActionPerformed
        newObject(new ConePanel());
    }//GEN-LAST:event_btnNewConeActionPerformed

    private void btnRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoveActionPerformed
        // Kept in a local because showObject(null) sets selected to null before the removal.
        ShapeObject so = selected;
        if(so != null)
        {
            // showObject(null) takes the panel's guides out of the viewer.
            showObject(null);
            UserPreferences.getCurrentFile().removeShapeObject(so);
            // The list is rebuilt from objArray after the removal, as everywhere the objects
            // change.
            lstObjects.setListData(UserPreferences.getCurrentFile().objArray.toArray());
        }
    }//GEN-LAST:event_btnRemoveActionPerformed

    /**
     * Adds an object named through the name dialog, with the parameters of the panel's defaults.
     */
    private void newObject(ObjectPanel panel)
    {
        PDBFileWrapper pdb = UserPreferences.getCurrentFile();
        if(pdb == null)
        {
            return;
        }
        ShapeObject so = new ShapeObject();
        // Listening starts before the name and parameters are set, so any change events those
        // setters raise reach the status line.
        so.addShapeObjectChangeEventListener(this);
        // The dialog opens showing the object's default name.
        String name = new DialogObjectName(frameGet, so.getName()).showDialog();
        // Closing the dialog without OK keeps the default name.
        if(name != null)
        {
            so.setName(name);
        }
        so.setParamString(panel.getParamString());
        // The object joins the open file's list directly, so saving and regenerating see it.
        pdb.objArray.add(so);
        lstObjects.setListData(pdb.objArray.toArray());
        // Selecting the entry fires lstObjectsValueChanged, which shows the new object's panel.
        lstObjects.setSelectedValue(so, true);
    }

    /**
     * Shows the panel of the object's kind and its output options; null clears the panel holder.
     */
    private void showObject(ShapeObject so)
    {
        if(objectPanel != null)
        {
            // The old panel's guides leave the viewer before the panel is dropped; clearing the
            // reference also stops slider events from reaching a stale panel.
            objectPanel.deleteObjects();
            pnlObject.remove(objectPanel);
            objectPanel = null;
        }
        // Set even to null, so OptionListener and sliderChangeEventOccurred stop writing once
        // nothing is shown.
        selected = so;
        if(so != null)
        {
            String params = so.getParamString();
            // The first character picks the panel and the rest holds its values: for "bXYZ", 'b'
            // gives a BoxPanel and "XYZ" goes to fillPanels.
            objectPanel = createPanel(params.charAt(0));
            objectPanel.fillPanels(params.substring(1));
            // Draws the object's guides in the viewer from the values just filled in.
            objectPanel.drawObject();
            // Added after fillPanels, so filling the sliders does not write to the object.
            objectPanel.addSliderChangeEventListener(this);
            // With the holder's BorderLayout, add places the panel in the center.
            pnlObject.add(objectPanel);
            (so.isSurface() ? rdoSurface : rdoSolid).setSelected(true);
            (so.isPQR() ? rdoPQR : rdoPDB).setSelected(true);
            txtCharge.setText(so.getPqrObjectCharge());
            txtRadius.setText(so.getPqrAtomicRadius());
            chkFort.setSelected(so.isFortOutput());
            txtPrecision.setText(so.getPrecision());
            txtProteinConst.setText(so.getFortProteinConst());
            txtObjectConst.setText(so.getFortObjectConst());
            txtId.setText(so.getId());
        }
        // The holder's children changed after it was shown, so layout and painting must be redone
        // by hand.
        pnlObject.revalidate();
        pnlObject.repaint();
    }

    /**
     * The first letter of a parameter string names the kind of object.
     */
    private ObjectPanel createPanel(char kind)
    {
        // Any letter other than 'b', 'y' or 'o', including 's', gives the sphere panel.
        switch(kind)
        {
            case 'b':
                return new BoxPanel();
            case 'y':
                return new CylinderPanel();
            case 'o':
                return new ConePanel();
            default:
                return new SpherePanel();
        }
    }

    /**
     * Closes the current file: false when its save prompt was cancelled.
     */
    private boolean closeFile()
    {
        PDBFileWrapper pdb = UserPreferences.getCurrentFile();
        if(pdb != null)
        {
            // A Cancel at the save prompt leaves the file open, the list filled and the panel
            // shown.
            if(!pdb.checkSave())
            {
                return false;
            }
            // The panel and list are cleared before the file unloads, so nothing shown still
            // points into it.
            showObject(null);
            lstObjects.setListData(new Object[0]);
            pdb.unload();
            // Clearing the current file makes the menu and button handlers treat the window as
            // having no file.
            UserPreferences.setCurrentFile(null);
        }
        // Also true when no file was open, so opening or exiting needs no prompt then.
        return true;
    }

    private void exit()
    {
        if(closeFile())
        {
            // Preferences are written only when the close went through; a Cancel keeps the window
            // open and writes nothing.
            UserPreferences.writeOutXML();
            // Stops the viewer's mouse threads, so the program ends with its last window.
            ((JmolViewer) viewer).setModeMouse(JmolConstants.MOUSE_NONE);
            dispose();
        }
    }

    /**
     * Loads the file into the viewer and draws the selected object's guides again.
     */
    public void pdbUpdateEventOccurred(PDBUpdateEvent pue)
    {
        // Opening a file replaces the viewer's model, so the selected object's guides are drawn
        // again after the load.
        viewer.openFile(pue.pdbPath);
        if(objectPanel != null)
        {
            objectPanel.drawObject();
        }
    }

    public void ShapeObjectChangeEventOccurred(ShapeObjectChangeEvent evt)
    {
        // For an object named BALL that turns invalid the label reads "BALL awaits rebuilding:
        // press Regenerate."
        lblStatus.setText(evt.getSource().getName() + (evt.isValid() ? " is up to date."
                : " awaits rebuilding: press Regenerate."));
    }

    public void sliderChangeEventOccurred(SliderChangeEvent evt)
    {
        if(selected != null)
        {
            // The whole parameter string is rebuilt from the panel on every slider move, not just
            // the changed value.
            selected.setParamString(objectPanel.getParamString());
        }
    }

    /**
     * Hands every output option to the selected object; its setters invalidate it only on a
     * real change.
     */
    private class OptionListener extends FocusAdapter implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            // Option edits made while nothing is selected are dropped.
            if(selected == null)
            {
                return;
            }
            // Surface or solid is applied by calling the matching toggle on the object.
            if(rdoSurface.isSelected())
            {
                selected.toggleSurface();
            }
            else
            {
                selected.toggleSolid();
            }
            // The output type is stored as the literal "PQR" or "PDB".
            selected.setOutputType(rdoPQR.isSelected() ? "PQR" : "PDB");
            selected.setPqrObjectCharge(txtCharge.getText());
            selected.setPqrAtomicRadius(txtRadius.getText());
            selected.setFortOutput(chkFort.isSelected());
            selected.setPrecision(txtPrecision.getText());
            selected.setFortProteinConst(txtProteinConst.getText());
            selected.setFortObjectConst(txtObjectConst.getText());
            selected.setId(txtId.getText());
        }

        @Override
        public void focusLost(FocusEvent evt)
        {
            // Focus loss passes null; actionPerformed never reads its argument, so the same full
            // resend runs.
            actionPerformed(null);
        }
    }

    /**
     * Allocates the viewer and paints it.
     */
    private static class JmolPanel extends JPanel
    {
        /**
         * Reused on every paint, so no Dimension is allocated per frame.
         */
        private final Dimension currentSize = new Dimension();

        JmolPanel()
        {
            // The viewer is bound to this panel but kept in a static field, so a second MainFrame
            // would replace the first one's viewer.
            viewer = JmolSimpleViewer.allocateSimpleViewer(this, new SmarterJmolAdapter());
        }

        @Override
        public void paint(Graphics g)
        {
            // Renders at the panel's current size, so resizing the window resizes the image.
            getSize(currentSize);
            viewer.renderScreenImage(g, currentSize.width, currentSize.height);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // Preferences load first, then the force fields, both before the frame, whose constructor
        // reads ffieldList.
        UserPreferences.initXML();
        // Runs on the main thread and finishes before the window is built.
        new ForceFieldInit().run();
        // The window is built and shown on the Swing event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnNewBox;
    private javax.swing.JButton btnNewCone;
    private javax.swing.JButton btnNewCylinder;
    private javax.swing.JButton btnNewSphere;
    private javax.swing.JButton btnRegenerate;
    private javax.swing.JButton btnRemove;
    private javax.swing.JCheckBox chkFort;
    private javax.swing.JComboBox cmbForceField;
    private javax.swing.ButtonGroup grpOutput;
    private javax.swing.ButtonGroup grpRender;
    private javax.swing.JLabel lblCharge;
    private javax.swing.JLabel lblForceField;
    private javax.swing.JLabel lblId;
    private javax.swing.JLabel lblObjectConst;
    private javax.swing.JLabel lblProteinConst;
    private javax.swing.JLabel lblRadius;
    private javax.swing.JLabel lblStatus;
    private javax.swing.JList lstObjects;
    private javax.swing.JMenuBar mnuBar;
    private javax.swing.JMenuItem mnuExit;
    private javax.swing.JMenu mnuFile;
    private javax.swing.JMenuItem mnuOpen;
    private javax.swing.JMenuItem mnuPreferences;
    private javax.swing.JMenuItem mnuSave;
    private javax.swing.JMenuItem mnuSaveAs;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlObject;
    private javax.swing.JPanel pnlOptions;
    private javax.swing.JPanel pnlViewer;
    private javax.swing.JRadioButton rdoPDB;
    private javax.swing.JRadioButton rdoPQR;
    private javax.swing.JRadioButton rdoSolid;
    private javax.swing.JRadioButton rdoSurface;
    private javax.swing.JScrollPane scrObjects;
    private javax.swing.JPopupMenu.Separator sepFile;
    private javax.swing.JTextField txtCharge;
    private javax.swing.JTextField txtId;
    private javax.swing.JTextField txtObjectConst;
    private javax.swing.JTextField txtPrecision;
    private javax.swing.JTextField txtProteinConst;
    private javax.swing.JTextField txtRadius;
    // End of variables declaration//GEN-END:variables
}
