package valraro.jmol.objectintegration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * This is a wrapper class for .pqr files for both DelPhi and a Shape object.
 * It is capable of including it's own header file, and should return
 * something that DelPhi can understand.
 * 
 */
public class ShapeObject {

    /**
     * This constructor uses the current working directory in the currentFile
     * in UserPreferences to construct the out File.
     * 
     * STD_OBJ is a dummy name initially. DO NOT FORGET TO RENAME
     */
    public ShapeObject()
    {
        // The first free name wins. i starts at -1, so the names tried run STD_OBJ, STD_OBJ0,
        // STD_OBJ1 and so on. If STD_OBJ and STD_OBJ0 already exist, this object becomes STD_OBJ1.
        name = "STD_OBJ";
        String dir = UserPreferences.getCurrentFile().workingDirectory.
                getAbsolutePath();
        objectFile = new File(dir + "/" + name);
        Integer i = -1;
        while(objectFile.exists())
        {
            i++;
            name = "STD_OBJ" + i.toString();
            objectFile = new File(dir + "/" + name);
        }
        try
        {
            // Creating the empty file reserves the name on disk, so the next default-constructed
            // object skips it.
            objectFile.createNewFile();
            
        } catch (IOException ex) {
            ;
        }
        id = "OBJ";
        version = "0.0";
        outputType = "PDB";
        //NOTE: These are not the defaults used by the GUI interface, see GUI
        //construction for defaults used.
        paramString = "s0,0,0,0.5";
        surfaceBool = true;
        numPts = 0;
        // Starting invalid makes the first regenObject call run the builder.
        valid = false;
        fortOutput = true;
        fortProteinConst = "0.0";
        fortObjectConst = "0.0";
        pqrBool = false;
        pqrAtomicRadius = "0.1";
        pqrObjectCharge = "0.0";
    }
    
    /**
     * This constructor takes an incoming .pdb file from a reader (say a 
     * combinedPDB file) and stores the data.
     * @param br        BufferedReader in
     * @param dir       Directory
     * @param objArray  Needed to get the name correct.
     * @throws          MalformedHeaderException
     */
    public ShapeObject(BufferedReader br, 
            File dir, ArrayList<ShapeObject> objArray) 
            throws MalformedHeaderException
    {
        // Reads a three-line REMARK 400 header and then numPts ATOM lines from br. It copies them
        // to a file named after the object in dir. Any parse or IO failure surfaces as
        // MalformedHeaderException.
        try
        {
            String firstLine = br.readLine();
            String secondLine = br.readLine();
            String thirdLine = br.readLine();

            // readLine returns null at end of stream, so fewer than three lines means there is no
            // usable header.
            if(firstLine == null || secondLine == null || thirdLine == null)
            {
                throw new MalformedHeaderException("Incomplete header, could" +
                        " not parse.");
            }
            Scanner firstScanner = new Scanner(firstLine);
            Scanner secondScanner = new Scanner(secondLine);
            Scanner thirdScanner = new Scanner(thirdLine);
            // Every next() and nextInt() below throws a NoSuchElementException subclass when a
            // line runs out of tokens, and the catch turns it into MalformedHeaderException.
            try //A part of the catch.
            {
                // Skips six tokens of the first line and two each of the second and third. The
                // next reads take the 7th token of line one and the 3rd of lines two and three.
                for(int i = 0; i < 2; i++)
                {
                    firstScanner.next();
                    firstScanner.next();
                    firstScanner.next();
                    secondScanner.next();
                    thirdScanner.next();
                }
                //Now load the information:
                //f1 = REMARK, f2 = 400, f3 = Shape, f4 = VERSION,
                //f5 = CREATED, f6 = FROM
                version = firstScanner.next();
                
                //2nd Line: f1 = REMARK, f2 = 400, f3,f4,f5,f6,f7 = SHAPECTRL
                // f8 = [SHORT PARAM STRING]
                paramString = secondScanner.next();
                
                //3rd line: f1 = REMARK, f2 = 400, f3 = OBJ, f4 = NAME
                //f5 = TYPE, f6 = [TYPE, i.e. pqr]
                name = thirdScanner.next();
                // Any render type other than SOLID leaves surfaceBool at its field default, true.
                String renderType = thirdScanner.next();
                if(renderType.compareTo("SOLID") == 0)
                {
                    surfaceBool = false;
                }
                
                //NOW FROM the top again.
                //f1 = REMARK, f2 = 400, f3 = FROM, f4 = [VERSION of form],
                //f5 = DELPHI, f6 = [TYPE], f7 = NUMPTS
                
                outputType = firstScanner.next();
                // fortOutput is only ever set true here. When the type token is FORT.13, the real
                // output type is the token after it.
                if(outputType.compareTo("FORT.13") == 0)
                {
                    fortOutput = true;
                    outputType = firstScanner.next();
                }
                //discard advice, not useful.
                firstScanner.next(); //Advice: Comment or Blank :)
                // nextInt throws InputMismatchException on a non-number. It extends
                // NoSuchElementException, so it reaches the same catch.
                numPts = firstScanner.nextInt();
                
                // The third line is read in a fixed order: PQR title, charge and radius first,
                // then FORT title and the two constants. Swapping these blocks would misread the
                // tokens.
                if(outputType.compareTo("PQR") == 0)
                {
                    pqrBool = true;
                    thirdScanner.next(); //Discard the title.
                    pqrObjectCharge = thirdScanner.next();
                    pqrAtomicRadius = thirdScanner.next();
                }
                else
                {
                    pqrBool = false;
                    pqrObjectCharge = "0.0";
                    pqrAtomicRadius = "0.1";
                }
                
                if(fortOutput)
                {
                    thirdScanner.next(); //Remove the "FORT" from line 3
                    fortProteinConst = thirdScanner.next();
                    fortObjectConst = thirdScanner.next();
                }
                else
                {
                    fortProteinConst = "0.0";
                    fortObjectConst = "0.0";
                }
                    
                //Now the data.
                for(int i = 0; i < numPts; i++)
                {
                    String nxtln = br.readLine();
                    // Only lines starting with ATOM become data; the end of the stream is a
                    // mismatch too.
                    if(nxtln != null && nxtln.startsWith("ATOM"))
                    {
                        data.add(nxtln);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(MainFrame.getWindows()[0],
                                "File IO Error: REMARK 400 Header and Object "
                                + "data do not match, did the object " + name +
                                " generate properly?\n"
                                + "Beware: unexpected deletions may occur, "
                                + "please be careful.", "Error", 
                                JOptionPane.ERROR_MESSAGE);
                        // Setting numPts to i ends the loop after this pass and makes numPts match
                        // the ATOM lines kept. The mismatched line has already been consumed from
                        // br.
                        numPts = i;
                    }
                }
                //Now get the ID in relation to the shape program.
                // id is the third token of the first ATOM line. Without one it is "OBJ", the id a
                // new object gets.
                id = "OBJ";
                if(!data.isEmpty())
                {
                    Scanner idScr = new Scanner(data.get(0));
                    idScr.next(); //ATOM
                    idScr.next(); //NUMBER
                    id = idScr.next();
                }
                
                objectFile = new File(dir.getPath() + "/" + name);
                // Repeats until the name clashes with no object in objArray. Each clash prompts
                // the user for a new name.
                while(objArray.stream().anyMatch(
                        o -> name != null && name.equals(o.getName())))
                {
                    DialogObjectName don = new DialogObjectName(
                            MainFrame.frameGet, name);
                    String res = don.showDialog();
                    System.out.println("Object rename result: " + res);
                    name = res;
                    objectFile = new File(dir.getPath() + "/" + name);
                }
                
                // Rejects names that resolve outside dir or to dir itself, for example "../x" or
                // an empty name.
                if(!isInsideDirectory(dir, objectFile))
                {
                    throw new MalformedHeaderException("Invalid object name: "
                            + name);
                }
                
                //Ok, now to write it out:
                objectFile.createNewFile();
                // false truncates any existing file.
                try(BufferedWriter bw = new BufferedWriter(
                        new FileWriter(objectFile, false)))
                {
                    // The output has four header lines, a padded blank REMARK 400 line followed by
                    // the three original lines, and then the ATOM lines.
                    bw.write("REMARK 400"
                            + "                                                      "
                            + "                \n");
                    bw.write(firstLine + "\n");
                    bw.write(secondLine + "\n");
                    bw.write(thirdLine + "\n");
                    for(String s3 : data)
                    {
                        bw.write(s3 + "\n");
                    }
                }
            }
            catch(NoSuchElementException ex)
            {
                // The raw header lines travel with the exception so the caller can get them back
                // through getUnusedData.
                MalformedHeaderException mhex = new MalformedHeaderException(
                        "Missing header information, could not parse "
                        + "completely.");
                mhex.addDataString(firstLine);
                mhex.addDataString(secondLine);
                mhex.addDataString(thirdLine);
                throw mhex;
            }
        }
        catch(IOException ex)
        {
            throw new MalformedHeaderException("IOException occurred, " +
                    "could not parse due to: " + ex.getMessage());
        }
    }
    
    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. Path.startsWith
     * matches whole name elements, so /a/bc is not inside /a/b.
     */
    private static boolean isInsideDirectory(File dir, File f)
            throws IOException
    {
        Path base = new File(dir.getPath() + "/").getCanonicalFile().toPath();
        Path target = f.getCanonicalFile().toPath();
        return target.startsWith(base) && !target.equals(base);
    }
    
    /**
     * Whenever this object is deleted, remember to delete the file!
     * XXX: This has to be called! It's not automatic!
     */
    public void delete()
    {
        objectFile.delete();
    }
    
    private Boolean surfaceBool = true; //True = surface, False = solid
    private Integer numPts;
    private String precision = "1.0";
    private Boolean fortOutput = false;
    private String fortProteinConst;
    private String fortObjectConst;
    private Boolean pqrBool;
    private String pqrObjectCharge; //Needed to define a pqr filetype (objects)
    private String pqrAtomicRadius;
    /**
     * false means the stored parameters changed since the object file was last built.
     */
    private Boolean valid = true; //Has this gone out of sync with what is stored in the jar file
    private File objectFile;
    private final ArrayList<String> data = new ArrayList<String>();
    
    
    
    /**
     * This will use the Custom Shape Builder to rebuild the object,
     * storing it in the objectFile associated with this class, and return
     * the File associated.
     * @return the associated object file.
     */
    public File regenObject()
    {
        // Build the command line parameters into an ArrayList, then copy
        // into a string array.
        if(!valid)
        {
            // Runs the builder only when the object is invalid. The argument order is the
            // executable, name, id, short params, then the optional FORT, surface/solid, PQR and
            // output flags.
            ArrayList<String> shapeParams = new ArrayList<String>();
            try
            {
                // May open a file chooser when no Shape path is stored yet.
                shapeParams.add(UserPreferences.getShapePath());
            }
            catch(FileNotFoundException ex)
            {
                JOptionPane.showMessageDialog(null,
                        "Could not create the object: " + ex.getMessage(),
                        "Error", 
                        JOptionPane.ERROR_MESSAGE);
                // Without the builder the old file stays and the object stays invalid.
                return objectFile;
            }
            // Name
            shapeParams.add("-n=" + name);
            // ID
            shapeParams.add("-id=" + id);
            shapeParams.add("-short=" + getParamString());
            if(fortOutput)
            {
                shapeParams.add("-f13");
                shapeParams.add("-dc=" + fortProteinConst + "," + 
                        fortObjectConst);
                shapeParams.add("-p=" + precision);
            }
            if(isSurface())
            {
                shapeParams.add("-surface");
            }
            else
            {
                shapeParams.add("-solid");
            }
            if(isPQR())
            {
                shapeParams.add("-pqr");
                shapeParams.add("-q=" + getPqrObjectCharge());
                shapeParams.add("-r=" + getPqrAtomicRadius());
            }
            // The builder writes straight into objectFile.
            shapeParams.add("-o=" + objectFile.getAbsolutePath());
            
            // Build the string array, and run it.
            try
            {
                // Removing the old file first means whatever exists afterwards came from this run.
                objectFile.delete();
                String[] arr = new String[shapeParams.size()];
                shapeParams.toArray(arr);

                ///////////////////////////////////////////
                // Debugging
                /////
                for(String s : arr)
                {
                    System.out.println("\"" + s + "\"");
                }
                ////////////////////////////////////////////

                // The builder's output is dropped and its stderr goes straight to this program's,
                // so neither pipe can fill and stall it.
                Process p = new ProcessBuilder(arr)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .redirectError(ProcessBuilder.Redirect.INHERIT).start();
                // Blocks until the builder exits. The exit status is not checked.
                p.waitFor();
                BufferedReader br = new BufferedReader(
                    new InputStreamReader(
                    p.getErrorStream()));


                ///////////////////////////////////////////////
                // Debugging
                ///////
                while(br.ready())
                {
                    System.err.println(br.readLine());
                }
                ///////////////////////////////////////////////
            } 
            catch (InterruptedException ex) {
                // The build may be unfinished, so the object stays invalid.
                Thread.currentThread().interrupt();
                return objectFile;
            }
            catch(IOException ex)
            {
                System.err.println(ex.getMessage());
                // The builder could not be run, so the object stays invalid.
                return objectFile;
            }
        }
        // Reached once the builder ran and ended, or when nothing changed.
        valid = true;
        return objectFile;
    }

    /**
     * IMPORTANT NOTE: This returns the NAME of the ShapeObject, NOT the ID.
     * Be careful when editing code, because a lot of calls from GUI objects
     * will assume that this returns the ID.
     * @return the name of the object.
     */
    @Override
    public String toString()
    {
        return name;
    }

    /**
     * @return the precision
     */
    public String getPrecision() {
        return precision;
    }

    /**
     * @param precision the precision to set
     */
    public void setPrecision(String precision) {
        // The setters below compare against the current value and invalidate only on a real
        // change, so an equal value keeps the built file. The current field must be non-null for
        // equals.
        if(!this.precision.equals(precision))
        {
            invalidate();
        }
        this.precision = precision;
    }

    /**
     * @return the objectFile
     */
    public File getObjectFile() {
        return objectFile;
    }

    /**
     * @return the valid
     */
    public Boolean isValid() {
        return valid;
    }

    /**
     * Fires an event even when the object was already valid.
     */
    public void validate()
    {
        valid = true;
        fireShapeObjectChangeEvent(new ShapeObjectChangeEvent(this, valid));
    }
    
    public void invalidate()
    {
        valid = false;
        fireShapeObjectChangeEvent(new ShapeObjectChangeEvent(this, valid));
    }
    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        if(!this.id.equals(id))
        {
            invalidate();
        }
        this.id = id;
    }

    /**
     * @return the data
     */
    public ArrayList<String> getData() {
        return data;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        if(!this.name.equals(name))
        {
            invalidate();
        }
        this.name = name;
    }

    /**
     * @return the numPts
     */
    public Integer getNumPts() {
        return numPts;
    }

    /**
     * @return the pqrAtomicRadius
     */
    public String getPqrAtomicRadius() {
        return pqrAtomicRadius;
    }

    /**
     * @param pqrAtomicRadius the pqrAtomicRadius to set
     */
    public void setPqrAtomicRadius(String pqrAtomicRadius) {
        if(!this.pqrAtomicRadius.equals(pqrAtomicRadius))
        {
            invalidate();
        }
        this.pqrAtomicRadius = pqrAtomicRadius;
    }

    /**
     * @return the pqrObjectCharge
     */
    public String getPqrObjectCharge() {
        return pqrObjectCharge;
    }

    /**
     * @param pqrObjectCharge the pqrObjectCharge to set
     */
    public void setPqrObjectCharge(String pqrObjectCharge) {
        if(!this.pqrObjectCharge.equals(pqrObjectCharge))
        {
            invalidate();
        }
        this.pqrObjectCharge = pqrObjectCharge;
    }

    /**
     * @return the fortObjectConst
     */
    public String getFortObjectConst() {
        return fortObjectConst;
    }

    /**
     * @param fortObjectConst the fortObjectConst to set
     */
    public void setFortObjectConst(String fortObjectConst) {
        if(!this.fortObjectConst.equals(fortObjectConst))
        {
            invalidate();
        }
        this.fortObjectConst = fortObjectConst;
    }

    /**
     * @return the fortProteinConst
     */
    public String getFortProteinConst() {
        return fortProteinConst;
    }

    /**
     * @param fortProteinConst the fortProteinConst to set
     */
    public void setFortProteinConst(String fortProteinConst) {
        if(!this.fortProteinConst.equals(fortProteinConst))
        {
            invalidate();
        }
        this.fortProteinConst = fortProteinConst;
    }

    /**
     * @return the surfaceBool
     */
    public Boolean isSurface() {
        return surfaceBool;
    }

    /**
     * Sets surface mode rather than flipping it, and invalidates only when leaving solid mode.
     */
    public void toggleSurface()
    {
        if(!surfaceBool)
        {
            invalidate();
        }
        surfaceBool = true;
    }
    
    /**
     * Sets solid mode, and invalidates only when leaving surface mode.
     */
    public void toggleSolid()
    {
        if(surfaceBool)
        {
            invalidate();
        }
        surfaceBool = false;
    }
    /**
     * @return the fortOutput
     */
    public Boolean isFortOutput() {
        return fortOutput;
    }

    /**
     * @param fortOutput the fortOutput to set
     */
    public void setFortOutput(Boolean fortOutput) {
        if(!this.fortOutput.equals(fortOutput))
        {
            invalidate();
        }
        this.fortOutput = fortOutput;
    }

    /**
     * NOTE: Make sure this is a short version.
     * @return the short parameter string.
     */
    public String getParamString() {
        return paramString;
    }

    /**
     * Careful: this is a SHORT parameter string.
     * @param paramString the paramString to set
     */
    public void setParamString(String paramString) {
        if(!this.paramString.equals(paramString))
        {
            invalidate();
        }
        this.paramString = paramString;
    }

    public String getOutputType()
    {
        return outputType;
    }

    /**
     * pqrBool follows the type, and only the exact string "PQR" sets it. The FORT settings are not
     * touched here.
     */
    public void setOutputType(String s)
    {
        if(!this.outputType.equals(s))
        {
            invalidate();
        }
        if(s.compareTo("PQR") == 0)
        {
            pqrBool = true;
        }
        else
        {
            pqrBool = false;
        }
        
        this.outputType = s;
    }
    
    /**
     * @return the pqrBool
     */
    public Boolean isPQR() {
        return pqrBool;
    }
    
    public String getVersion()
    {
        return version;
    }

    private String name, id, version, outputType, paramString;

    
    /**
     * Carries the header lines that could not be parsed, so the caller can still show or reuse
     * them.
     */
    public static class MalformedHeaderException extends Exception
    {
        public MalformedHeaderException(String line)
        {
            super(line);
        }
        
        public ArrayList<String> getUnusedData()
        {
            // Returns a copy, so callers cannot change the stored lines.
            return new ArrayList<String>(data);
        }
        
        public void addDataString(String s)
        {
            data.add(s);
        }
        private ArrayList<String> data = new ArrayList<String>();
    }
        
    protected EventListenerList listenerList = new EventListenerList();

    public void addShapeObjectChangeEventListener(ShapeObjectChangeEventListener listener) {
        listenerList.add(ShapeObjectChangeEventListener.class,listener);
    }

    public void removeShapeObjectChangeEventListener(ShapeObjectChangeEventListener listener) {
        listenerList.remove(ShapeObjectChangeEventListener.class,listener);
    }

    public void fireShapeObjectChangeEvent(ShapeObjectChangeEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores class and listener pairs in one flat array, hence the step of
        // two. The class sits at even indexes and the listener at the one after.
        for (int i = 0; i<listeners.length; i+=2) {
            if (listeners[i]==ShapeObjectChangeEventListener.class) {
                ((ShapeObjectChangeEventListener)listeners[i+1]).ShapeObjectChangeEventOccurred(evt);
            }
        }
    }
    
    // This would be the atom line
    // ATOM   0011  OUT OBJ    1       0.000   0.000   0.000  1.000  0.0000    
}
