/*
 * Shows a window that lists error strings in red inside a scrolling list, under a fixed warning
 * label, with an OK button that closes it. The constructor builds the components first and then
 * copies each given error into the list model, which the list was bound to during setup.
 */
package valraro.jmol.objectintegration;

import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

/**A JDialog extension that can be used to display any errors in parsing the PDB file
 */
public class ErrorListDialog extends javax.swing.JDialog {

    /** Creates new form ErrorListDialog */
    public ErrorListDialog(java.awt.Frame parent, boolean modal, ArrayList<String> errors) {
        // When modal is true, showing this dialog blocks the caller until it closes.
        super(parent, modal);
        initComponents();

        this.setTitle("Error during PDB file parse");

        // Rows keep the iteration order of errors; an empty list shows no rows, and a null one
        // throws NullPointerException.
        for (String s : errors) {
            listModel.addElement(s);
        }

    }
    /**
     * Field initializers run after super and before the constructor body, so this model exists
     * when initComponents binds it to the list.
     */
    DefaultListModel listModel = new DefaultListModel();

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        listErrors = new javax.swing.JList();
        btnOk = new javax.swing.JButton();

        // The title-bar close button releases the dialog just as OK does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The html wrapper lets the long label wrap onto several lines within the dialog width.
        jLabel1.setText("<html>WARNING: There were some errors associated with the parsing of the PDB ATOM data, the file may not be protonated correctly</html>");

        listErrors.setForeground(new java.awt.Color(255, 0, 0));
        listErrors.setModel(listModel);
        jScrollPane1.setViewportView(listErrors);

        btnOk.setText("OK");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label and list stretch with the width from a preferred 565, while the gap pushes the
        // fixed 126-wide button to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 565, Short.MAX_VALUE)
                    .addComponent(jScrollPane1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnOk, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Extra height goes to the list, which starts at 348 high.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnOk)
                .addContainerGap())
        );

        // Sizes the window to the preferred sizes set above.
        pack();
    }

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {
        // Hiding before disposing removes the window at once and releases its native resources.
        this.setVisible(false);
        this.dispose();
    }

    private javax.swing.JButton btnOk;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList listErrors;
}
