/*
 * Runs the main window's file jobs end to end through the Gui helper: start-up preferences and
 * force fields, opening a PDB file, regenerating under a chosen force field, saving, closing at
 * each prompt answer, and the preference paths. Gui.start builds the window once for the whole
 * class, and Gui.close runs after each test, so the tests share one window and its force-field
 * list. Dialog answers are handed to Gui.answer or Gui.open before the click that raises those
 * dialogs. Tests that store a path set it back to empty at their end.
 */
package valraro.jmol.objectintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.jmol.api.JmolViewer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's file jobs: start, open, force fields, save and close, preferences.
 */
@Timeout(40)
class FileJobsTest
{
    /**
     * Each test gets its own folder for the PDB files it writes.
     */
    @TempDir
    File dir;

    /**
     * Runs once, so every test uses the same window.
     */
    @BeforeAll
    static void start() throws Exception
    {
        Gui.start();
    }

    /**
     * Closes whatever file a test left open before the next test begins.
     */
    @AfterEach
    void closeFile() throws Exception
    {
        Gui.close();
    }

    static ForcefieldFileWrapper forceField(String name)
    {
        // Matches on the name as shown; throws if no force field has that name.
        return UserPreferences.ffieldList.stream().filter(f -> f.toString().equals(name))
                .findFirst().orElseThrow();
    }

    /** What an open file descriptor points at. */
    static Path target(Path fd)
    {
        try
        {
            // Entries that are not links make readSymbolicLink throw, and those are then compared
            // as they are.
            return Files.readSymbolicLink(fd);
        }
        catch(IOException ex)
        {
            return fd;
        }
    }

    static List<String> names(ListModel<?> model)
    {
        List<String> out = new ArrayList<>();
        for(int i = 0; i < model.getSize(); i++)
        {
            // Turns a list or combo model into the strings it shows, in order.
            out.add(model.getElementAt(i).toString());
        }
        return out;
    }

    @Test
    void startLoadsPreferencesAndForceFieldsAndShowsTheViewer() throws Exception
    {
        assertTrue(new File(Gui.home, ".objManipTemp/userPrefs.xml").isFile());
        List<String> fields = UserPreferences.ffieldList.stream().map(Object::toString)
                .collect(Collectors.toList());
        // The choice without a force field comes first; the three built-in fields follow in any
        // order.
        assertEquals("None (PQR Only)", fields.get(0));
        assertEquals(Set.of("amber", "charmm", "parse"), Set.copyOf(fields.subList(1, 4)));
        JComboBox<?> combo = Gui.get(Gui.frame(), "cmbForceField");
        // containsAll rather than equality, because another test adds a custom force field to the
        // shared list.
        assertTrue(names(combo.getModel()).containsAll(fields.subList(0, 4)));
        assertTrue(Gui.frame().isShowing());
        assertNotNull(MainFrame.getViewer());
    }

    @Test
    void openMakesAWorkingCopyReadsItsObjectsAndShowsTheMolecule() throws Exception
    {
        // One object description followed by its atom line; it is passed twice, so the file holds
        // two objects with the same name.
        String block = "REMARK 400\nREMARK 400 Shape VERSION CREATED FROM 1.0 PDB NONE 1\n"
                + "REMARK 400 s0.0,0.0,0.0,0.5\nREMARK 400 BALL SURFACE\n"
                + "ATOM      1 OBJ  OBJ X   1       0.000   0.000   0.000  1.00  0.00";
        File pdb = Gui.peptide(dir, "pep.pdb", block, block);
        // The second BALL clashes with the first, so the name dialog asks for another.
        PDBFileWrapper file = Gui.open(pdb, Gui.name("BALL2"));

        // The working copy sits under the home folder in a folder named after the file: "pep.pdb"
        // gives "pep".
        assertEquals(new File(Gui.home, ".objManipTemp/pep/main-file.pdb"), file.getWorkingFile());
        assertTrue(file.getWorkingFile().isFile());
        assertEquals(List.of("BALL", "BALL2"),
                names(Gui.<JList<?>>get(Gui.frame(), "lstObjects").getModel()));
        // Each object also gets a file in the working folder, named after the object.
        assertTrue(new File(file.getWorkingDirectory(), "BALL2").isFile());
        assertEquals(10, ((JmolViewer) MainFrame.getViewer()).getAtomCount());
        // Reading the file leaves no handle open on it.
        Gui.answer(Gui.name("BALL2"));
        new PDBFileWrapper(pdb.getPath());
        // On Linux each entry in /proc/self/fd is a link to what this process holds open; none may
        // resolve to the opened file.
        try(Stream<Path> fds = Files.list(Path.of("/proc/self/fd")))
        {
            assertFalse(fds.map(FileJobsTest::target).anyMatch(pdb.toPath().toRealPath()::equals));
        }
    }

    @Test
    void openReportsAMissingFileAndKeepsTheWindowUsable() throws Exception
    {
        // An array holder, because the dialog callback can only assign through an effectively
        // final variable.
        Object[] message = new Object[1];
        Gui.open(new File(dir, "missing.pdb"),
                Gui.option(JOptionPane.OK_OPTION, m -> message[0] = m));
        assertTrue(message[0].toString().contains("does not exist"), message[0].toString());
        // A failed open leaves no current file behind.
        assertNull(UserPreferences.getCurrentFile());
        // The window still opens a file afterwards.
        assertNotNull(Gui.open(Gui.peptide(dir, "pep.pdb")));
    }

    @Test
    void regenerateWritesTheChosenForceFieldAndListsMissingAtoms() throws Exception
    {
        // The last atom line ends after its temperature factor.
        PDBFileWrapper file = Gui.open(Gui.peptide(dir, "pep.pdb",
                "ATOM      9  CA  ALA A   3       1.000   0.000   0.000  1.00  0.00"));
        JComboBox<?> combo = Gui.get(Gui.frame(), "cmbForceField");
        // Selection happens on the Swing thread through Gui.run, which also fires the combo's
        // action.
        Gui.run(() -> combo.setSelectedItem(forceField("amber")));
        List<String> errors = new ArrayList<>();
        Gui.answer(Gui.errors(m -> errors.addAll(names(m))));
        // The values keep their dots under a comma locale.
        Gui.inLocale(Locale.GERMANY, () -> Gui.click("btnRegenerate"));

        List<String> lines = Files.readAllLines(file.getWorkingFile().toPath());
        List<String> original = Files.readAllLines(new File(dir, "pep.pdb").toPath());
        // The third line holds the atom whose values are checked against the original file.
        String ca = lines.get(2);
        // Columns 0 to 53 are untouched, columns 54 to 69 take two eight-wide values, and
        // everything after is kept.
        assertEquals(original.get(2).substring(0, 54), ca.substring(0, 54));
        assertEquals("   0.034   1.908", ca.substring(54, 70));
        assertEquals(original.get(2).substring(70), ca.substring(70));
        // The atom the force field lacks gets 0.000 and 1.000 in the same columns.
        assertEquals("   0.000   1.000", lines.get(8).substring(54, 70));
        // On the short last line the values are appended at column 54 with nothing after them.
        assertEquals("   0.034   1.908", lines.get(9).substring(54));
        assertEquals(List.of("Charge not found for XX GLY", "Radius not found for XX GLY"), errors);
    }

    @Test
    void saveThenExitKeepsTheSavedFileRemovesTheWorkingFolderAndWritesPreferences()
            throws Exception
    {
        File pdb = Gui.peptide(dir, "pep.pdb");
        PDBFileWrapper file = Gui.open(pdb);
        Gui.run(() -> Gui.<JComboBox<?>>get(Gui.frame(), "cmbForceField")
                .setSelectedItem(forceField("parse")));
        // Problems reported while regenerating are accepted and ignored here.
        Gui.answer(Gui.errors(m -> { }));
        Gui.click("btnRegenerate");
        Gui.click("mnuSave");
        // Save copies the working copy over the opened file.
        assertEquals(Files.readString(file.getWorkingFile().toPath()), Files.readString(pdb.toPath()));

        File saved = new File(dir, "copy.pdb");
        Gui.answer(Gui.choose(saved));
        Gui.click("mnuSaveAs");
        assertEquals(Files.readString(pdb.toPath()), Files.readString(saved.toPath()));

        // A path set now must reach the preferences file that exit writes.
        UserPreferences.setDelphiPath(Gui.STUB.getPath());
        MainFrame frame = Gui.frame();
        Gui.click("mnuExit");
        // After dispose the frame is no longer displayable.
        assertFalse(frame.isDisplayable());
        assertFalse(file.getWorkingDirectory().exists());
        assertTrue(Files.readString(new File(Gui.home, ".objManipTemp/userPrefs.xml").toPath())
                .contains(Gui.STUB.getPath()));
        UserPreferences.setDelphiPath("");
    }

    @Test
    void closingAnUnsavedFileAnswersCancelNoAndYes() throws Exception
    {
        File pdb = Gui.peptide(dir, "pep.pdb");
        String before = Files.readString(pdb.toPath());
        // Each pass reopens the file, regenerates it and answers the exit prompt differently.
        int[] answers = {JOptionPane.CANCEL_OPTION, JOptionPane.NO_OPTION, JOptionPane.YES_OPTION};
        for(int answer : answers)
        {
            PDBFileWrapper file = Gui.open(pdb);
            Gui.run(() -> Gui.<JComboBox<?>>get(Gui.frame(), "cmbForceField")
                    .setSelectedItem(forceField("None (PQR Only)")));
            Gui.click("btnRegenerate");
            String regenerated = Files.readString(file.getWorkingFile().toPath());
            MainFrame frame = Gui.frame();
            Gui.answer(Gui.option(answer));
            Gui.click("mnuExit");
            if(answer == JOptionPane.CANCEL_OPTION)
            {
                // Cancel keeps the window and its working copy; the file is closed before the next
                // pass.
                assertTrue(frame.isDisplayable());
                assertTrue(file.getWorkingFile().isFile());
                Gui.close();
                continue;
            }
            assertFalse(frame.isDisplayable());
            assertFalse(file.getWorkingDirectory().exists());
            // Yes writes the regenerated copy back, while No leaves the original as it was.
            assertEquals(answer == JOptionPane.YES_OPTION ? regenerated : before,
                    Files.readString(pdb.toPath()));
        }
    }

    @Test
    void preferencesRefuseAPathThatCannotExecuteAndStoreOneThatCan() throws Exception
    {
        File plain = new File(dir, "plain.txt");
        Files.writeString(plain.toPath(), "text");
        String[] error = new String[1];
        // The first OK with a Shape path that cannot execute shows the error and keeps the dialog
        // open; the second, with the stub, closes it.
        Gui.answer(d -> {
            JTextField shape = Gui.get(d, "txtShapePath");
            Gui.<JTextField>get(d, "txtDelPhiPath").setText(Gui.STUB.getPath());
            shape.setText(plain.getPath());
            Gui.<JButton>get(d, "btnOk").doClick();
            error[0] = Gui.<JLabel>get(d, "lblError").getText();
            shape.setText(Gui.STUB.getPath());
            Gui.<JButton>get(d, "btnOk").doClick();
        });
        Gui.click("mnuPreferences");
        assertEquals("Error: Shape Executable cannot execute.", error[0]);
        // The Blind getter reads the stored value without asking the user.
        assertEquals(Gui.STUB.getPath(), UserPreferences.getShapePathBlind());
        String xml = Files.readString(new File(Gui.home, ".objManipTemp/userPrefs.xml").toPath());
        assertTrue(xml.contains("<Shape path=\"" + Gui.STUB.getPath() + "\""), xml);
        UserPreferences.setDelphiPath("");
    }

    @Test
    void anEmptyStoredPathIsAskedForAndAPathThatCannotExecuteIsRefused() throws Exception
    {
        File plain = new File(dir, "plain.txt");
        Files.writeString(plain.toPath(), "text");
        UserPreferences.setDelphiPath("");
        String[] path = new String[1];
        Gui.answer(Gui.choose(plain));
        // With an empty stored path, getDelphiPath asks through a chooser; a choice that cannot
        // execute throws and nothing is stored.
        assertThrows(java.io.FileNotFoundException.class,
                () -> Gui.run(() -> path[0] = UserPreferences.getDelphiPath()));
        assertEquals("", UserPreferences.getDelphiPathBlind());

        Gui.answer(Gui.choose(Gui.STUB));
        // An executable choice is returned and stored.
        Gui.run(() -> path[0] = UserPreferences.getDelphiPath());
        assertEquals(Gui.STUB.getPath(), path[0]);
        assertEquals(Gui.STUB.getPath(), UserPreferences.getDelphiPathBlind());
        UserPreferences.setDelphiPath("");
    }

    @Test
    void aCustomForceFieldAddedInPreferencesListsItsProblemsAndAppearsInTheChoice()
            throws Exception
    {
        Gui.open(Gui.peptide(dir, "pep.pdb"));
        File crg = new File(dir, "my.crg");
        File siz = new File(dir, "my.siz");
        Files.writeString(crg.toPath(), "! charges\nCA ALA 0.25\nCB ALA one\n");
        Files.writeString(siz.toPath(), "CA ALA 1.9\n");
        List<String> errors = new ArrayList<>();
        Gui.answer(d -> {
            Gui.<JButton>get(d, "btnAddFField").doClick();
            Gui.<JButton>get(d, "btnCancel").doClick();
        }, Gui.choose(crg), Gui.choose(siz), Gui.option("mine"), Gui.errors(m -> errors.addAll(names(m))));
        Gui.click("mnuPreferences");

        assertEquals(List.of("mine: bad number format for line3:\nCB ALA one"), errors);
        JComboBox<?> combo = Gui.get(Gui.frame(), "cmbForceField");
        assertTrue(names(combo.getModel()).contains("mine"));
        // The valid charge line is still loaded despite the bad one.
        assertEquals(0.25, forceField("mine").getCharge("ALA", "CA"));
    }

    @Test
    void initXMLCopiesTheDefaultsOnTheFirstRunAndReadsAChangedPathLater() throws Exception
    {
        String home = System.getProperty("user.home");
        try
        {
            // Pointing the home folder at the temp folder makes this a first run with no
            // preferences file.
            System.setProperty("user.home", dir.getPath());
            UserPreferences.initXML();
            assertTrue(new File(dir, ".objManipTemp/userPrefs.xml").isFile());
            assertEquals("shape", UserPreferences.getShapePathBlind());
            assertEquals("", UserPreferences.getDelphiPathBlind());
            // The path written out must come back from the file, not from memory, so memory is
            // reset before rereading.
            UserPreferences.setShapePath("/opt/shape");
            UserPreferences.writeOutXML();
            UserPreferences.setShapePath("shape");
            UserPreferences.initXML();
            assertEquals("/opt/shape", UserPreferences.getShapePathBlind());
        }
        finally
        {
            // The real home folder and its preferences are restored for the remaining tests.
            System.setProperty("user.home", home);
            UserPreferences.initXML();
        }
    }
}
