/*
 * Drives the program's Swing window from tests the way a user would. start launches the program
 * once, with user.home in a new folder under target. frame, get and click reach the main window's
 * private controls, and run executes each action on the event thread and rethrows its failure on
 * the caller's thread. A click that opens a modal dialog blocks until that dialog closes, so its
 * answers must be queued with answer before the click. A daemon thread then waits for each new
 * dialog and posts the next step, made by choose, option, name or errors, to the event thread.
 */
package valraro.jmol.objectintegration;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once, with user.home in a temporary folder, and plays the user: it clicks
 * the main window's controls on the event thread and answers the modal dialogs they open.
 */
final class Gui
{
    static File home;
    static final File STUB = new File("stubs/shape").getAbsoluteFile();
    /**
     * Dialogs already handed to a step, compared by identity; entries are never removed, so a
     * dialog still showing after its step ran is not picked again.
     */
    private static final Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<>());

    private Gui()
    {
    }

    static synchronized void start() throws Exception
    {
        // Together with synchronized, this check makes later or concurrent calls return without
        // launching a second program.
        if(home == null)
        {
            home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
            // Set before main runs, so whatever the program reads from user.home at start-up sees
            // the test folder.
            System.setProperty("user.home", home.getPath());
            MainFrame.main(new String[0]);
            // The empty task runs only after everything main queued on the event thread so far, so
            // start returns once that work is done.
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /** The main window; a new one when the last was closed. */
    static MainFrame frame() throws Exception
    {
        if(!MainFrame.frameGet.isDisplayable())
        {
            SwingUtilities.invokeAndWait(() -> new MainFrame().setVisible(true));
        }
        return MainFrame.frameGet;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name)
    {
        try
        {
            // getDeclaredField looks only at the object's own runtime class, so a field declared
            // in a superclass ends in IllegalStateException; the cast is unchecked, so a wrong T
            // fails at the caller's assignment.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        }
        catch(ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /** Runs a user action on the event thread and waits for it, dialogs included. */
    static void run(ThrowingRunnable r) throws Exception
    {
        // The lambda can't throw checked exceptions, so this one-element array carries any
        // Exception, runtime ones included, off the event thread, and it is rethrown as itself
        // rather than wrapped by invokeAndWait.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                r.run();
            }
            catch(Exception ex)
            {
                failure[0] = ex;
            }
        });
        if(failure[0] != null)
        {
            throw failure[0];
        }
    }

    static void click(String control) throws Exception
    {
        MainFrame f = frame();
        // The named field must hold an AbstractButton, and doClick runs its action before
        // returning, so dialogs it opens need answers queued beforehand.
        run(() -> Gui.<javax.swing.AbstractButton>get(f, control).doClick());
    }

    /** Each step answers the next modal dialog that opens, in order. */
    @SafeVarargs
    static void answer(Consumer<JDialog>... steps)
    {
        // Steps are handled one at a time: every 50 ms the thread scans all windows for a showing
        // JDialog that is not yet answered.
        Thread t = new Thread(() -> {
            for(Consumer<JDialog> step : steps)
            {
                JDialog d = null;
                while(d == null)
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch(InterruptedException ex)
                    {
                        return;
                    }
                    for(Window w : Window.getWindows())
                    {
                        // answered.add returns false for a dialog seen before, so this one test
                        // both filters and marks.
                        if(w instanceof JDialog && w.isShowing() && answered.add(w))
                        {
                            d = (JDialog) w;
                        }
                    }
                }
                JDialog dialog = d;
                // The step runs later on the event thread while the loop goes straight on to the
                // next step; the mark in answered keeps this dialog from being chosen again while
                // it closes.
                SwingUtilities.invokeLater(() -> step.accept(dialog));
            }
        });
        // Daemon, so a thread still waiting for a dialog that never opens does not keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
    }

    static Consumer<JDialog> choose(File file)
    {
        return d -> {
            JFileChooser fc = find(d, JFileChooser.class);
            fc.setSelectedFile(file);
            fc.approveSelection();
        };
    }

    /** Presses an option pane's answer, after handing its message to seen. */
    static Consumer<JDialog> option(Object value, Consumer<Object> seen)
    {
        return d -> {
            JOptionPane pane = find(d, JOptionPane.class);
            seen.accept(pane.getMessage());
            // The input value is always set; the pane's value becomes value itself when it is an
            // Integer such as OK_OPTION, and OK_OPTION otherwise, and setting it makes the pane's
            // dialog close.
            pane.setInputValue(value);
            pane.setValue(value instanceof Integer ? value : JOptionPane.OK_OPTION);
        };
    }

    static Consumer<JDialog> option(Object value)
    {
        return option(value, m -> { });
    }

    /** Types a name in the object name dialog and presses OK. */
    static Consumer<JDialog> name(String name)
    {
        return d -> {
            find(d, javax.swing.JTextField.class).setText(name);
            press(d, "OK");
        };
    }

    /** Hands the error list to seen and presses OK. */
    static Consumer<JDialog> errors(Consumer<javax.swing.ListModel<?>> seen)
    {
        return d -> {
            seen.accept(find(d, javax.swing.JList.class).getModel());
            press(d, "OK");
        };
    }

    static void press(Container c, String text)
    {
        // Walks the tree depth first and clicks every JButton whose text matches, not only the
        // first.
        for(Component x : c.getComponents())
        {
            if(x instanceof JButton && text.equals(((JButton) x).getText()))
            {
                ((JButton) x).doClick();
            }
            else if(x instanceof Container)
            {
                press((Container) x, text);
            }
        }
    }

    static <T> T find(Container c, Class<T> kind)
    {
        // Depth first and pre-order, so the first match in component order wins; null when there
        // is none, which makes a step fail with NullPointerException on the event thread.
        for(Component x : c.getComponents())
        {
            if(kind.isInstance(x))
            {
                return kind.cast(x);
            }
            T t = x instanceof Container ? find((Container) x, kind) : null;
            if(t != null)
            {
                return t;
            }
        }
        return null;
    }

    /** Opens the file through File > Open. */
    static PDBFileWrapper open(File pdb, Consumer<JDialog>... more) throws Exception
    {
        // The chooser answer goes first, followed by the caller's steps in their order; copyOf
        // leaves room as nulls that arraycopy then fills.
        Consumer<JDialog>[] steps = java.util.Arrays.copyOf(new Consumer[] {choose(pdb)}, 1 + more.length);
        System.arraycopy(more, 0, steps, 1, more.length);
        answer(steps);
        click("mnuOpen");
        return UserPreferences.getCurrentFile();
    }

    /** Closes the current file without a save prompt. */
    static void close() throws Exception
    {
        PDBFileWrapper pdb = UserPreferences.getCurrentFile();
        if(pdb != null)
        {
            pdb.lastSave = Long.MAX_VALUE;
            MainFrame f = frame();
            // closeFile is private, so it is looked up and invoked by reflection, on the event
            // thread through run.
            Method m = MainFrame.class.getDeclaredMethod("closeFile");
            m.setAccessible(true);
            run(() -> m.invoke(f));
        }
    }

    /** A two-residue peptide; the GLY atom XX is in no force field. */
    static File peptide(File dir, String name, String... more) throws Exception
    {
        File f = new File(dir, name);
        StringBuilder sb = new StringBuilder("HEADER    TEST PEPTIDE\n");
        String[][] atoms = {{"N", "ALA"}, {"CA", "ALA"}, {"CB", "ALA"}, {"C", "ALA"},
            {"O", "ALA"}, {"N", "GLY"}, {"CA", "GLY"}, {"XX", "GLY"}};
        for(int i = 0; i < atoms.length; i++)
        {
            // Atoms 0 to 4 form residue 1 (ALA) and 5 to 7 residue 2 (GLY); x grows by 1.2 per
            // atom, y alternates 0 and 0.5, z is 0, and the element is the name's first letter.
            // For example the eighth atom, XX of GLY 2, lands at 8.400, 0.500, 0.000 with element
            // X.
            sb.append(String.format("ATOM  %5d  %-3s %s A%4d    %8.3f%8.3f%8.3f  1.00  0.00           %s%n",
                    i + 1, atoms[i][0], atoms[i][1], i < 5 ? 1 : 2, 1.2 * i, 0.5 * (i % 2), 0.0,
                    atoms[i][0].substring(0, 1)));
        }
        for(String s : more)
        {
            sb.append(s).append('\n');
        }
        Files.writeString(f.toPath(), sb);
        return f;
    }

    /** Runs r with the default locale set to locale. */
    static void inLocale(Locale locale, ThrowingRunnable r) throws Exception
    {
        Locale old = Locale.getDefault();
        Locale.setDefault(locale);
        try
        {
            r.run();
        }
        finally
        {
            // Restored in finally, so a failing block cannot leave the locale changed for later
            // tests.
            Locale.setDefault(old);
        }
    }

    interface ThrowingRunnable
    {
        void run() throws Exception;
    }
}
