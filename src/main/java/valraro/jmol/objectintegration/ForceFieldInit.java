package valraro.jmol.objectintegration;

import java.util.HashSet;

/**A Runnable class that initializes force fields and adds them to the user preferences' force field list,
 * with a blank (PQR only) force field placed first.
 */
public class ForceFieldInit implements Runnable{

    public void run() {

        HashSet<String> ffields = new HashSet<String>();
        ffields.add("amber");
        ffields.add("charmm");
        ffields.add("parse");

        // HashSet order is unspecified, so these three may appear in any order after the blank
        // entry.
        for (String fname: ffields){
            ForcefieldFileWrapper ffw = new ForcefieldFileWrapper(fname);
            // Parse problems are only printed, and the force field is still added.
            for (String s: ffw.errorLog)System.err.println(s);
            UserPreferences.ffieldList.add(ffw);
        }

        // Inserted last at index 0, so every loaded force field shifts down by one.
        UserPreferences.ffieldList.add(0, new ForcefieldFileWrapper());

    }

}
