package valraro.jmol.objectintegration;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;

/**
 * Allows a forcefield parameter file to be opened and parsed for later access to
 * charges and atomic radii. The format of each line of a parameter file is as follows:<br/><br/>
 * <pre>
 *  atomName (residueName) value (COMMENT)
 * residueName = "global" applies to all residues
 * residueName omitted applies the value to all residues
 * residueName supplied applies the value to that residue only
 *</pre>
 *The charge file contains the charge for each atom on a line preceeded by appropriate residue information.
 *The radius file contains the appropriate radius for the atom used to determine the dielectric boundary.
 */
public class ForcefieldFileWrapper {
    
    protected String name;
    protected String file = "";

    /**
     * Outer key is the residue name or "global", inner key the atom name. One AtomType per pair
     * holds both charge and radius.
     */
    protected HashMap<String, HashMap<String, AtomType>> residueMap;
    /**
     * Bad file content never makes construction throw. Problems are collected here for callers to
     * read.
     */
    protected ArrayList<String> errorLog = new ArrayList<String>();

    /**
     * No residue map is built, so getCharge and getRadius throw IllegalArgumentException for this
     * instance.
     */
    public ForcefieldFileWrapper(){
        //create blank force field
        name = "None (PQR Only)";
    }

    /**
     * Creates a new instance of ForceFieldFileWrapper from a charge file and a radius file
     * @param nm The force field's name
     * @param crgpath The charge file's pathname
     * @param sizpath The radius file's pathname
     */
    public ForcefieldFileWrapper(String nm,String crgpath,String sizpath) throws FileNotFoundException {
        name = nm;
        // A missing path throws FileNotFoundException before any parsing.
        InputStream c = new FileInputStream(crgpath);
        InputStream s = new FileInputStream(sizpath);
        classSetup(c,s);
        
    }

    /**
     * Creates a new instance of ForceFieldFileWrapper
     * @param forceField The force field file's name without the extension, relative to the resources directory beside this class
     */
    public ForcefieldFileWrapper(String forceField) {

        file = "";

        name = forceField;
        //prefixes the resources directory so the files are loaded as class resources.
        String crgFile = "resources/"+forceField + ".crg";
        String sizFile = "resources/"+forceField + ".siz";
        // getResourceAsStream returns null for a missing resource, so both files must be present
        // for setup to read them.
        InputStream c = ForcefieldFileWrapper.class.getResourceAsStream(crgFile);
        InputStream s = ForcefieldFileWrapper.class.getResourceAsStream(sizFile);
        classSetup(c,s);
        
    }

    private void classSetup(InputStream c, InputStream s){
        //Build the residue map for the force field file

        //Creates global residue map, charges and radii in global apply to all residues if an entry is missing from that specific residue
        residueMap = new HashMap<String, HashMap<String, AtomType>>();
        // "global" always exists, so the fallbacks in verifyForcefield, getCharge and getRadius
        // never get a null map.
        residueMap.put("global", new HashMap<String, AtomType>());

        BufferedReader bc = new BufferedReader(new InputStreamReader(c));
        BufferedReader bs = new BufferedReader(new InputStreamReader(s));

        try {

            // Counts every physical line, including comments and blanks, so logged numbers match
            // the file.
            int linenum = 0;

            //load the charge file
            while (bc.ready()) {

                linenum++;

                String strIn = bc.readLine();

                // Lines starting with "!" are comments.
                if (strIn.startsWith("!") || strIn.length() == 0) continue;
                //If the charges are indexed to specific residues, the line has the form:
                //atom residue charge (COMMENT)
                //Otherwise:
                //atom charge (comment)

                try {
                    // The files write numbers with a dot, whatever the default locale.
                    Scanner scIn = new Scanner(strIn).useLocale(Locale.ROOT);
                    //every line must have an atom specified
                    if (!scIn.hasNext()) continue;
                    String strAtom = scIn.next();
                    //atom lines must have a charge value
                    if (!scIn.hasNext()) continue;
                    String strRes = "global";
                    Double dblCharge;

                    // A numeric second token means no residue was given, so the value goes to
                    // "global". Otherwise the second token is the residue and the third must be
                    // the charge. Example: "CA 0.1" is global, "CA ALA 0.1" belongs to ALA.
                    if (scIn.hasNextDouble()) {
                        dblCharge = Double.parseDouble(scIn.next());
                    } else {
                        strRes = scIn.next();
                        // A missing third token throws NoSuchElementException and a non-numeric
                        // one NumberFormatException. Both only log the line before reading
                        // continues.
                        dblCharge = Double.parseDouble(scIn.next());
                    }

                    //Get the mapping of atoms to charge for this residue
                    HashMap<String, AtomType> atomMap = residueMap.get(strRes);
                    //if there are none yet a new mapping built
                    if (atomMap == null) {
                        atomMap = new HashMap<String, AtomType>();
                        residueMap.put(strRes, atomMap);
                    }
                    //get the atom type object described by this line
                    AtomType atom = atomMap.get(strAtom);
                    //if this atom has not previously been specified in this
                    //residue, create an AtomType object describing it
                    if (atom == null) {
                        // The charge file is read first, so each entry created here has a charge
                        // and a null radius until the radius file fills it. A repeat with a
                        // different charge keeps the first value and is only logged; an equal
                        // repeat is ignored.
                        atom = new AtomType(strAtom);
                        //Associate charge with the atom type object
                        atom.setCharge(dblCharge);
                        //Associate the atom type object with this
                        //residue's atom name
                        atomMap.put(atom.getName(), atom);
                    } else if (!atom.getCharge().equals(dblCharge)) {
                        //If there is an explicitly defined (non Null) value
                        //for the charge etc. and the new charge load does not match the old value
                        //add that to the error log
                        errorLog.add(name + ": l:" + linenum + strRes + " " + strAtom
                                + " already exists\n"
                                + " oldval: " + atom.getCharge().toString()
                                + " newval: " + dblCharge.toString()
                                );
                    }

                } catch (NoSuchElementException ex) {
                    errorLog.add(name + ": bad format for line "
                            + linenum + ":\n" + strIn);
                }catch (NumberFormatException ex){
                    errorLog.add(name + ": bad number format for line"
                            + linenum + ":\n" + strIn);
                }

            }

            bc.close();

            // Reset so radius-file messages count from its own first line.
            linenum = 0;
            //load the radius data
            while (bs.ready()) {

                linenum++;

                String strIn = bs.readLine();

                if (strIn.startsWith("!") || strIn.length() == 0) continue;
                //if the radius file is indexed, the radius file has the form
                //atom residue radius (COMMENT)
                //otherwise:
                //atom radius (COMMENT)

                try {
                    Scanner scIn = new Scanner(strIn).useLocale(Locale.ROOT);
                    // Unlike the charge loop, a whitespace-only line reaches next() here and is
                    // logged as bad format instead of skipped.
                    String strAtom = scIn.next();
                    if (!scIn.hasNext()) continue;
                    String strRes = "global";
                    Double dblRadius;
                    
                    if (scIn.hasNextDouble()) {
                        dblRadius = Double.parseDouble(scIn.next());
                    } else {
                        strRes = scIn.next();
                        dblRadius = Double.parseDouble(scIn.next());
                    }

                    //Get the mapping of atoms to radius for this residue
                    HashMap<String, AtomType> atomMap = residueMap.get(strRes);
                    //if there are none yet a new mapping built
                    if (atomMap == null) {
                        atomMap = new HashMap<String, AtomType>();
                        residueMap.put(strRes, atomMap);
                    }
                    //get the atom type object described by this line
                    AtomType atom = atomMap.get(strAtom);
                    //if this atom has not previously been specified in this
                    //residue, create an AtomType object describing it
                    if (atom == null) {
                        // An atom found only in the radius file gets a null charge, which
                        // verifyForcefield later tries to fill from "global".
                        atom = new AtomType(strAtom);
                        //Associate radius with the atom type object
                        atom.setRadius(dblRadius);
                        //Associate the atom type object with this
                        //residue's atom name
                        atomMap.put(atom.getName(), atom);
                    }
                    //Checks to make sure that prior values for radius
                    //are not being overwritten by a second read-in for the
                    //same atom type in the same residue
                    else if(atom.getRadius()==null){
                        // Fills the radius on an entry the charge file created. A radius already
                        // set is kept, and a differing new one is only logged.
                        atom.setRadius(dblRadius);
                    } else if (!atom.getRadius().equals(dblRadius)) {

                        errorLog.add(name + ": " + linenum + ": " + strRes + " "
                                + strAtom + " already exists\n" + " oldval: "
                                + atom.getRadius().toString() + " newval: "
                                + dblRadius.toString());
                    }
                } catch (NoSuchElementException ex) {
                    errorLog.add(name + ": bad format for line "
                            + linenum + ":\n" + strIn);
                }catch (NumberFormatException ex){
                    errorLog.add(name + ": bad number format for line"
                            + linenum + ":\n" + strIn);
                }

            }

            bs.close();
            
        } catch (IOException ex) {
            // An I/O error stops parsing. Entries read so far are kept and still verified.
            errorLog.add("Error in " + name + "parsing crg and siz files:" + ex.getMessage());
        }

        //verify the input has produced reasonable results
        verifyForcefield();
    }

    /**
     * Must run after both files load. It fills each entry's missing charge or radius from the same
     * atom name under "global" and logs what it cannot fill. Entries missing both are only logged.
     * For "global" entries the lookup finds the entry itself, so their gaps are just logged.
     */
    private void verifyForcefield(){
        //iterate over all of the loaded charge values and make sure that
            //charges and radii are both present, filling gaps from the global list.
            Set<String> resKeys = residueMap.keySet();
            for (String res : resKeys) {
                Set<String> atomKeys = residueMap.get(res).keySet();
                for (String atm : atomKeys) {
                    AtomType t = residueMap.get(res).get(atm);
                    if (t.getCharge() == null && t.getRadius() == null) {
                        //neither was loaded
                        errorLog.add(name + ": " + t.getName() + " " + res
                                + " missing radius and charge.");
                    } else if ( t.getCharge() == null ) {
                        //attempt to load a global charge
                        AtomType g = residueMap.get("global").get(atm);
                        if (g == null || g.getCharge() == null) {
                            errorLog.add(name + ": " + t.getName() + " " + res +
                                    " missing charge.");
                        }else{
                            t.setCharge(g.getCharge());
                        }
                    } else if ( t.getRadius() == null ) {
                        //attempt to load a global radius
                        AtomType g = residueMap.get("global").get(atm);
                        if (g == null || g.getRadius() == null) {
                            errorLog.add(name + ": " + t.getName() + " " +
                                    res + " missing radius.");
                        }else{
                            t.setRadius(g.getRadius());
                        }
                    }
                }
            }
    }
    
    
    /**Provides a string description of the forcefield.
     *
     */
    @Override
    public String toString(){
        return this.name;
    }

    /** Obtain the charge associated with a particular residue, atom pair.
     *
     * @param res name of the residue.
     * @param id name of the atom.
     * @return Double type for the atom charge
     */
    @SuppressWarnings("element-type-mismatch")
    public Double getCharge(String res, String id) throws IllegalArgumentException{
        //returns the charge value associated with a particular residue-atom pair

        if(residueMap == null)throw new IllegalArgumentException("");

        // The "global" fallback applies only when the whole residue is unknown. An atom missing
        // from a known residue throws instead of falling back.
        HashMap<String,AtomType> resmap = residueMap.get(res);
        //if the residue is not found, check the global list
        if (resmap == null) resmap = residueMap.get("global");
        //if the atom is not found, throw an error
        AtomType a = resmap.get(id);
        if(a == null)throw new IllegalArgumentException("Charge not found for "+id+" "+res);
        // May be null when the atom was listed but its charge was never resolved.
        return a.getCharge();
    }

    /** Obtain the radius associated with a particular residue, atom pair.
     *
     * @param res name of the residue.
     * @param id name of the atom.
     * @return Double type for the atom radius
     */
    @SuppressWarnings("element-type-mismatch")
    public Double getRadius(String res,String id) throws IllegalArgumentException{
        //returns the radius value associated with a particular residue-atom pair

        if(residueMap == null)throw new IllegalArgumentException("");

        // Same fallback rule as getCharge: "global" is used only for an unknown residue.
        HashMap<String,AtomType> resmap = residueMap.get(res);
        //if the residue is not found, check the global list
        if (resmap == null) resmap = residueMap.get("global");
        //if the atom is not found, throw an error
        AtomType a = resmap.get(id);
        if(a == null)throw new IllegalArgumentException("Radius not found for "+id+" "+res);
        // May be null when the atom was listed but its radius was never resolved.
        return a.getRadius();
    }
}
