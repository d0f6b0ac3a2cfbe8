/*
 * Runs the shape-object jobs end to end in the live main window. Each test opens a generated
 * two-residue peptide and adds objects with the New buttons while a queued answer names them. It
 * then edits them through their panels and the window's option fields, and checks parameter
 * strings, the working file, the status line and the draws in the Jmol viewer. The window starts
 * once for the class; before each test the Shape path is reset to the stub builder, and after each
 * the current file is closed without a prompt, so tests share the window but not a file.
 */
package valraro.jmol.objectintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.jmol.api.JmolViewer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shape-object jobs, run from the main window with the Shape path at stubs/shape.
 */
@Timeout(60)
class ShapeJobsTest
{
    @TempDir
    File dir;

    @BeforeAll
    static void start() throws Exception
    {
        Gui.start();
    }

    @BeforeEach
    void shapeStub()
    {
        // Reset each time because the regenerate test points the Shape path elsewhere.
        UserPreferences.setShapePath(Gui.STUB.getPath());
    }

    @AfterEach
    void closeFile() throws Exception
    {
        // Runs after failures too, so the next test never finds a file left open.
        Gui.close();
    }

    /** Adds an object through its New button and the name dialog. */
    static ShapeObject add(String button, String name) throws Exception
    {
        // The name answer is queued before the click that opens the dialog, and the new object is
        // taken to be the last in the file's list.
        Gui.answer(Gui.name(name));
        Gui.click(button);
        List<ShapeObject> objects = UserPreferences.getCurrentFile().objArray;
        return objects.get(objects.size() - 1);
    }

    static ObjectPanel panel() throws Exception
    {
        // The shown object panel is the first child of pnlObject; the cast fails if anything else
        // sits there.
        return (ObjectPanel) Gui.<JPanel>get(Gui.frame(), "pnlObject").getComponent(0);
    }

    static void select(int index) throws Exception
    {
        // Selection listeners fire on the event thread as they would for a user's click, so the
        // window's own selection handling runs.
        Gui.run(() -> Gui.<JList<?>>get(Gui.frame(), "lstObjects").setSelectedIndex(index));
    }

    /** Types into a field the way a user does: its key listeners hear the key. */
    static void type(JTextField field, String text) throws Exception
    {
        Gui.run(() -> {
            field.setText(text);
            // setText alone fires only document events; panels that react on key release hear the
            // change only through release.
            release(field);
        });
    }

    static void release(JTextField field)
    {
        for(KeyListener k : field.getKeyListeners())
        {
            k.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
        }
    }

    /** Sets a main-window option field and presses Enter. */
    static void option(String field, String text) throws Exception
    {
        JTextField f = Gui.get(Gui.frame(), field);
        Gui.run(() -> {
            f.setText(text);
            f.postActionEvent();
        });
    }

    /** Whether the viewer shows the guide drawn under this name. */
    static boolean shown(String id)
    {
        JmolViewer viewer = (JmolViewer) MainFrame.getViewer();
        // scriptWait returns only after the viewer has run the empty script, and only then is the
        // shape info read.
        viewer.scriptWait("");
        // The JSON is cut at each draw's center key, so each piece holds one draw. The first piece
        // naming the ID decides, hidden anywhere in it means not shown, and no such piece also
        // counts as not shown.
        for(String draw : viewer.getProperty("JSON", "shapeInfo", "").toString().split("\\{ \"center\""))
        {
            if(draw.contains("\"ID\": \"" + id + "\""))
            {
                return !draw.contains("hidden");
            }
        }
        return false;
    }

    static String status() throws Exception
    {
        return Gui.<JLabel>get(Gui.frame(), "lblStatus").getText();
    }

    @Test
    void newObjectsTakeTheirPanelDefaultsAndAreShapedThroughTheirPanels() throws Exception
    {
        Gui.open(Gui.peptide(dir, "pep.pdb"));
        // Typing in the middle of the name keeps the caret there, and a key that changes nothing
        // keeps the selection.
        Object[] seen = new Object[3];
        // The name field is edited directly. BLL with the caret after B and a typed a gives BaLL,
        // which the key release turns into BALL with the caret still at 2. Selecting positions 1
        // to 3 and releasing again leaves the selection on AL.
        Gui.answer(d -> {
            JTextField name = Gui.find(d, JTextField.class);
            name.setText("BLL");
            name.setCaretPosition(1);
            name.replaceSelection("a");
            release(name);
            seen[0] = name.getCaretPosition();
            name.select(1, 3);
            release(name);
            seen[1] = name.getSelectedText();
            seen[2] = name.getText();
            Gui.press(d, "OK");
        });
        Gui.click("btnNewSphere");
        assertEquals(Arrays.asList(2, "AL", "BALL"), Arrays.asList(seen));
        // A new sphere's string is s, a zero center and radius 0.5.
        assertEquals("s0.0,0.0,0.0,0.5", UserPreferences.getCurrentFile().objArray.get(0).getParamString());
        assertInstanceOf(SpherePanel.class, panel());
        // Each shape has its own letter and defaults: b with twelve zeros for the box, y with six
        // zeros and 0.5 for the cylinder, o with six zeros and 90.0 for the cone; adding an object
        // also switches to its panel.
        assertEquals("b0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0",
                add("btnNewBox", "CUBE").getParamString());
        assertInstanceOf(BoxPanel.class, panel());
        assertEquals("y0.0,0.0,0.0,0.0,0.0,0.0,0.5", add("btnNewCylinder", "ROD").getParamString());
        assertInstanceOf(CylinderPanel.class, panel());
        assertEquals("o0.0,0.0,0.0,0.0,0.0,0.0,90.0", add("btnNewCone", "TIP").getParamString());
        assertInstanceOf(ConePanel.class, panel());
        // While the new cone is selected the viewer shows the draw dir; selecting the sphere hides
        // it and shows c1.
        assertTrue(shown("dir"));

        select(0);
        ShapeObject ball = UserPreferences.getCurrentFile().objArray.get(0);
        assertEquals("BALL", ball.getName());
        assertFalse(shown("dir"));
        assertTrue(shown("c1"));
        // The sphere's center is edited in its VectorPanel and the radius in its ScalarPanel.
        VectorPanel origin = Gui.find(panel(), VectorPanel.class);
        type(Gui.get(origin, "txtX"), "1.5");
        assertEquals("s1.5,0.0,0.0,0.5", ball.getParamString());
        // A value on a slider step keeps that step in both panels.
        type(Gui.get(origin, "txtZ"), "-0.7");
        type(Gui.get(Gui.find(panel(), ScalarPanel.class), "txtX"), "0.3");
        assertEquals("s1.5,0.0,-0.7,0.3", ball.getParamString());
        type(Gui.get(origin, "txtZ"), "0.0");
        Gui.run(() -> Gui.<JSlider>get(Gui.find(panel(), ScalarPanel.class), "xSlider").setValue(20));
        // A slider step is a tenth, so value 20 sets the radius to 2.0.
        assertEquals("s1.5,0.0,0.0,2.0", ball.getParamString());
        type(Gui.get(origin, "txtY"), "1.x");
        // 1.x is not a number, so the error label names Y and the object keeps its last good
        // string.
        assertEquals("Error: Y is NaN", Gui.<JLabel>get(origin, "lblError").getText());
        assertEquals("s1.5,0.0,0.0,2.0", ball.getParamString());
    }

    @Test
    void outputOptionsGoToTheObjectAndComeBackOnSelection() throws Exception
    {
        Gui.open(Gui.peptide(dir, "pep.pdb"));
        ShapeObject ball = add("btnNewSphere", "BALL");
        // New objects are surfaces with Fort output, as the regenerate test's header line shows,
        // so one click on rdoSolid and one on chkFort turn them off.
        Gui.click("rdoSolid");
        Gui.click("rdoPQR");
        option("txtCharge", "-2.0");
        option("txtRadius", "1.4");
        Gui.click("chkFort");
        option("txtProteinConst", "2.0");
        option("txtObjectConst", "80.0");
        option("txtPrecision", "0.5");
        option("txtId", "SPH");
        assertFalse(ball.isSurface());
        assertEquals("PQR", ball.getOutputType());
        assertEquals(List.of("-2.0", "1.4", "2.0", "80.0", "0.5", "SPH"),
                List.of(ball.getPqrObjectCharge(), ball.getPqrAtomicRadius(),
                        ball.getFortProteinConst(), ball.getFortObjectConst(),
                        ball.getPrecision(), ball.getId()));
        assertFalse(ball.isFortOutput());

        // The new box brings its own values into the shared controls, PDB output and charge 0.0;
        // selecting the ball puts its values back.
        add("btnNewBox", "CUBE");
        assertTrue(Gui.<AbstractButton>get(Gui.frame(), "rdoPDB").isSelected());
        assertEquals("0.0", Gui.<JTextField>get(Gui.frame(), "txtCharge").getText());
        select(0);
        assertTrue(Gui.<AbstractButton>get(Gui.frame(), "rdoPQR").isSelected());
        assertTrue(Gui.<AbstractButton>get(Gui.frame(), "rdoSolid").isSelected());
        assertFalse(Gui.<AbstractButton>get(Gui.frame(), "chkFort").isSelected());
        assertEquals("-2.0", Gui.<JTextField>get(Gui.frame(), "txtCharge").getText());
        assertEquals("SPH", Gui.<JTextField>get(Gui.frame(), "txtId").getText());
    }

    @Test
    void regenerateBuildsChangedObjectsIntoTheWorkingFileAndTheViewer() throws Exception
    {
        PDBFileWrapper file = Gui.open(Gui.peptide(dir, "pep.pdb"));
        ShapeObject ball = add("btnNewSphere", "BALL");
        // The ScalarPanel's value is the sphere's radius, here 1.5, and the change waits for
        // Regenerate.
        type(Gui.get(Gui.find(panel(), ScalarPanel.class), "txtX"), "1.5");
        assertEquals("BALL awaits rebuilding: press Regenerate.", status());
        // A builder that cannot be run leaves the object waiting.
        UserPreferences.setShapePath(new File(dir, "missing").getPath());
        Gui.click("btnRegenerate");
        assertFalse(ball.isValid());
        assertEquals("BALL awaits rebuilding: press Regenerate.", status());
        // A builder that writes more than a pipe holds, on both of its outputs.
        File noisy = new File(dir, "noisy");
        // The script needs /bin/sh, head and tr; it writes 300000 bytes to standard output and
        // 100000 to standard error, then runs the stub with the same arguments.
        Files.writeString(noisy.toPath(), "#!/bin/sh\nhead -c 300000 /dev/zero\n"
                + "head -c 100000 /dev/zero | tr '\\0' x >&2\n"
                + "exec '" + Gui.STUB.getPath() + "' \"$@\"\n");
        noisy.setExecutable(true);
        UserPreferences.setShapePath(noisy.getPath());
        Gui.click("btnRegenerate");

        List<String> lines = Files.readAllLines(file.getWorkingFile().toPath());
        // The peptide's header and eight atoms take the first nine lines, so the object's block
        // starts at index 9. It holds a bare REMARK 400, the version line ending in the 18-point
        // count, the parameter string with the new radius, and name and flags, followed by the 18
        // points.
        assertEquals("REMARK 400", lines.get(9).trim());
        assertEquals("REMARK 400 Shape VERSION CREATED FROM 1.0 FORT.13 PDB NONE 18", lines.get(10));
        assertEquals("REMARK 400 s0.0,0.0,0.0,1.5", lines.get(11));
        assertEquals("REMARK 400 BALL SURFACE FORT 0.0 0.0", lines.get(12));
        assertEquals(13 + 18, lines.size());
        assertTrue(lines.get(13).startsWith("ATOM      1 OBJ  OBJ X   1    "));
        // The viewer now holds the eight peptide atoms and the 18 object points.
        assertEquals(8 + 18, ((JmolViewer) MainFrame.getViewer()).getAtomCount());
        assertTrue(ball.isValid());
        assertEquals("", status());
        assertTrue(shown("c1"));
    }

    @Test
    void removeDeletesTheObjectFileAndItsGuides() throws Exception
    {
        PDBFileWrapper file = Gui.open(Gui.peptide(dir, "pep.pdb"));
        ShapeObject ball = add("btnNewSphere", "BALL");
        Gui.click("btnRegenerate");
        assertTrue(ball.getObjectFile().isFile());
        assertTrue(shown("c1"));

        Gui.click("btnRemove");
        assertFalse(ball.getObjectFile().exists());
        assertTrue(file.objArray.isEmpty());
        assertEquals(0, Gui.<JList<?>>get(Gui.frame(), "lstObjects").getModel().getSize());
        assertFalse(shown("c1"));
    }

    @Test
    void aSavedFileGivesItsObjectsBackWhenOpenedAgain() throws Exception
    {
        File pdb = Gui.peptide(dir, "pep.pdb");
        Gui.open(pdb);
        add("btnNewSphere", "BALL");
        type(Gui.get(Gui.find(panel(), ScalarPanel.class), "txtX"), "1.5");
        Gui.click("rdoPQR");
        option("txtCharge", "-1.0");
        option("txtRadius", "1.2");
        option("txtProteinConst", "2.0");
        option("txtObjectConst", "80.0");
        option("txtId", "SPH");
        add("btnNewBox", "CUBE");
        // Typing -1.0 into the box's first VectorPanel X moves the x of all four points in its
        // string, as the reload check shows.
        type(Gui.get(Gui.find(panel(), VectorPanel.class), "txtX"), "-1.0");
        Gui.click("rdoSolid");
        // This turns Fort off for the box only; the ball keeps it on.
        Gui.click("chkFort");
        option("txtId", "BX");
        Gui.click("btnRegenerate");
        Gui.click("mnuSave");
        Gui.close();

        List<ShapeObject> objects = Gui.open(pdb).objArray;
        assertEquals(2, objects.size());
        ShapeObject ball = objects.get(0);
        ShapeObject cube = objects.get(1);
        assertEquals(List.of("BALL", "SPH", "s0.0,0.0,0.0,1.5", "PQR", "-1.0", "1.2", "2.0", "80.0"),
                List.of(ball.getName(), ball.getId(), ball.getParamString(), ball.getOutputType(),
                        ball.getPqrObjectCharge(), ball.getPqrAtomicRadius(),
                        ball.getFortProteinConst(), ball.getFortObjectConst()));
        // Flags come back too: the ball keeps surface, Fort and PQR, and the solid box has none of
        // them.
        assertTrue(ball.isSurface() && ball.isFortOutput() && ball.isPQR());
        assertEquals(List.of("CUBE", "BX", "b-1.0,0.0,0.0,-1.0,0.0,0.0,-1.0,0.0,0.0,-1.0,0.0,0.0", "PDB"),
                List.of(cube.getName(), cube.getId(), cube.getParamString(), cube.getOutputType()));
        assertFalse(cube.isSurface() || cube.isFortOutput() || cube.isPQR());
        // After reopening there are 27 atoms: the peptide's eight plus the 19 object points stored
        // in the file.
        assertEquals(8 + 18 + 1, ((JmolViewer) MainFrame.getViewer()).getAtomCount());
        select(1);
        option("txtId", "BOX");
        assertEquals("CUBE awaits rebuilding: press Regenerate.", status());
    }

    @Test
    void eachPanelsParameterStringSurvivesFillPanelsUnderACommaLocale() throws Exception
    {
        String[] params = {"s1.0,-2.0,0.5,1.5", "b1.0,0.0,0.0,3.0,0.0,0.0,1.0,2.0,0.0,1.0,0.0,2.0",
            "y0.0,0.0,0.0,0.0,0.0,2.0,1.0", "o0.0,0.0,0.0,0.0,0.0,2.0,26.56505117707799"};
        ObjectPanel[] panels = new ObjectPanel[4];
        // Panels built under a German locale must still read and write dots.
        Gui.inLocale(Locale.GERMANY, () -> {
            panels[0] = new SpherePanel();
            panels[1] = new BoxPanel();
            panels[2] = new CylinderPanel();
            panels[3] = new ConePanel();
        });
        for(int i = 0; i < params.length; i++)
        {
            ObjectPanel p = panels[i];
            String s = params[i];
            // fillPanels takes the string without its shape letter, and getParamString must
            // rebuild it with the letter in place.
            Gui.run(() -> p.fillPanels(s.substring(1)));
            assertEquals(s, p.getParamString());
        }
    }

    @Test
    void theParsingConstructorRefusesAShortOrMalformedHeaderAndTrimsMissingAtoms() throws Exception
    {
        ArrayList<ShapeObject> none = new ArrayList<>();
        ShapeObject.MalformedHeaderException ex = org.junit.jupiter.api.Assertions.assertThrows(
                ShapeObject.MalformedHeaderException.class, () -> new ShapeObject(
                        new BufferedReader(new StringReader("REMARK 400 Shape\n")), dir, none));
        // A header of one line cannot be parsed at all.
        assertEquals("Incomplete header, could not parse.", ex.getMessage());
        String header = "REMARK 400 Shape VERSION CREATED FROM 1.0 PDB NONE 3\n"
                + "REMARK 400 s0.0,0.0,0.0,1.0\nREMARK 400 BALL\n";
        ex = org.junit.jupiter.api.Assertions.assertThrows(ShapeObject.MalformedHeaderException.class,
                () -> new ShapeObject(new BufferedReader(new StringReader(header)), dir, none));
        // This three-line header is refused too, and the exception hands back the three lines it
        // had read.
        assertEquals(3, ex.getUnusedData().size());

        String atom = "ATOM      1 OBJ  OBJ X   1       0.000   0.000   0.000  1.00  0.00\n";
        Object[] message = new Object[1];
        // With flags and only one of the three counted points, a dialog reports that the counts do
        // not match; the answer queued here accepts it and hands over the message.
        Gui.answer(Gui.option(JOptionPane.OK_OPTION, m -> message[0] = m));
        ShapeObject[] made = new ShapeObject[1];
        Gui.run(() -> made[0] = new ShapeObject(new BufferedReader(new StringReader(
                header.replace("BALL", "BALL SURFACE") + atom + "END\n")), dir, none));
        assertTrue(message[0].toString().contains("do not match"));
        assertEquals(1, made[0].getNumPts());
        // The object's file, named after the object in dir, holds five lines.
        assertEquals(5, Files.readAllLines(new File(dir, "BALL").toPath()).size());

        // The stream may end before the points the header counts, or the header counts none.
        Gui.answer(Gui.option(JOptionPane.OK_OPTION));
        Gui.run(() -> made[0] = new ShapeObject(new BufferedReader(new StringReader(
                header.replace("BALL", "BALL SURFACE") + atom)), dir, none));
        assertEquals(1, made[0].getNumPts());
        ShapeObject empty = new ShapeObject(new BufferedReader(new StringReader(
                header.replace("NONE 3", "NONE 0").replace("BALL", "BALL SURFACE"))), dir, none);
        // A header counting no points needs no dialog and gives an object with id OBJ.
        assertEquals(List.of(0, "OBJ"), List.of(empty.getNumPts(), empty.getId()));
    }

    @Test
    void settersInvalidateOnlyOnARealChange() throws Exception
    {
        Gui.open(Gui.peptide(dir, "pep.pdb"));
        // A new object already has id OBJ, surface on, PDB output and precision 1.0, so after
        // validate the four calls below change nothing and fire no event.
        ShapeObject so = new ShapeObject();
        List<Boolean> events = new ArrayList<>();
        so.addShapeObjectChangeEventListener(e -> events.add(e.isValid()));
        so.validate();
        so.setId("OBJ");
        so.toggleSurface();
        so.setOutputType("PDB");
        so.setPrecision("1.0");
        assertEquals(List.of(true), events);
        assertTrue(so.isValid());
        so.setOutputType("PQR");
        assertTrue(so.isPQR());
        so.toggleSolid();
        // Each real change, PQR output and then solid, fires one event that reports the object
        // invalid.
        assertEquals(List.of(true, false, false), events);
        assertFalse(so.isValid());
    }

    @Test
    void scalarPanelRefusesTextThatIsNotAPositiveNumber() throws Exception
    {
        ScalarPanel p = new ScalarPanel();
        // A negative radius is refused like text; the slider stays at its default 5, that is 0.5
        // in tenths.
        type(Gui.get(p, "txtX"), "-1.0");
        assertEquals("Error: r is NaN", Gui.<JLabel>get(p, "lblError").getText());
        assertEquals(5, Gui.<JSlider>get(p, "xSlider").getValue());
        type(Gui.get(p, "txtX"), "3.0");
        assertEquals("", Gui.<JLabel>get(p, "lblError").getText());
        assertEquals(30, Gui.<JSlider>get(p, "xSlider").getValue());
    }
}
