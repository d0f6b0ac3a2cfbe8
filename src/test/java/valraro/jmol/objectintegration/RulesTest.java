/*
 * Checks rules that need no window. Small charge and size files are read through
 * ForcefieldFileWrapper under a German locale to test per-residue lookup, fallback to global
 * entries and the error log. The three bundled force fields must load with an empty log, and
 * Double2IntConverter must carry a bean's Double to a JSlider and back.
 */
package valraro.jmol.objectintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JSlider;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules that need no window: force-field parsing and the slider converter.
 */
class RulesTest
{
    @TempDir
    File dir;

    @Test
    void forceFieldFillsGapsFromGlobalAndLogsClashesAndBadLines() throws Exception
    {
        File crg = new File(dir, "t.crg");
        File siz = new File(dir, "t.siz");
        // The single-token CA line is a global entry; the second ALA CA line clashes with the
        // first, which the log reports while 0.1 is kept; the last line has a bad number.
        Files.writeString(crg.toPath(), "! test\nCA 0.5\nCA ALA 0.1\nCA ALA 0.2\nN ALA x\n");
        // CB of ALA gets a size but no charge, which the log reports.
        Files.writeString(siz.toPath(), "CA 1.7\nCB ALA 2.0\n");
        // Read under a comma locale: the files keep their dots.
        ForcefieldFileWrapper[] read = new ForcefieldFileWrapper[1];
        Gui.inLocale(Locale.GERMANY,
                () -> read[0] = new ForcefieldFileWrapper("t", crg.getPath(), siz.getPath()));
        ForcefieldFileWrapper ff = read[0];

        // A residue's atom takes what it lacks from "global"; an unknown residue reads "global".
        assertEquals(0.1, ff.getCharge("ALA", "CA"));
        // ALA CA has no size of its own, so it takes the global 1.7.
        assertEquals(1.7, ff.getRadius("ALA", "CA"));
        assertEquals(0.5, ff.getCharge("GLY", "CA"));
        // An atom missing from a known residue does not fall back.
        assertThrows(IllegalArgumentException.class, () -> ff.getCharge("ALA", "N"));
        // Log entries come in the order checked below; the log itself serves as the failure
        // message.
        assertEquals(3, ff.errorLog.size(), ff.errorLog.toString());
        assertTrue(ff.errorLog.get(0).contains("already exists\n oldval: 0.1 newval: 0.2"));
        assertTrue(ff.errorLog.get(1).startsWith("t: bad number format for line5"));
        assertEquals("t: CB ALA missing charge.", ff.errorLog.get(2));
        // The blank force field knows no atom and says nothing.
        assertEquals("", assertThrows(IllegalArgumentException.class,
                () -> new ForcefieldFileWrapper().getRadius("ALA", "CA")).getMessage());
    }

    @Test
    void bundledForceFieldsLoadWithoutProblems()
    {
        for(String name : new String[] {"amber", "charmm", "parse"})
        {
            ForcefieldFileWrapper ff = new ForcefieldFileWrapper(name);
            // An empty list prints as [], and the name labels a failure.
            assertEquals("[]", ff.errorLog.toString(), name);
        }
        assertEquals(-0.5679, new ForcefieldFileWrapper("amber").getCharge("ALA", "O"));
    }

    /** A bean with a Double property for the binding. */
    public static class Bean
    {
        /**
         * Reached through the public getter and setter, which BeanProperty finds by the name
         * value.
         */
        private Double value;

        public Double getValue()
        {
            return value;
        }

        public void setValue(Double value)
        {
            this.value = value;
        }
    }

    @Test
    void double2IntConverterBindsADoubleToASlider()
    {
        Bean bean = new Bean();
        bean.setValue(12.9);
        JSlider slider = new JSlider(0, 100, 0);
        Binding<Bean, Double, JSlider, Integer> binding = Bindings.createAutoBinding(
                AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty.<Bean, Double>create("value"),
                slider, BeanProperty.<JSlider, Integer>create("value"));
        binding.setConverter(new Double2IntConverter());
        binding.bind();
        // 12.9 becomes 12, not 13: the double is truncated on its way to the slider.
        assertEquals(12, slider.getValue());
        slider.setValue(40);
        // READ_WRITE writes the slider's 40 back to the bean as 40.0.
        assertEquals(40.0, bean.getValue());
    }
}
