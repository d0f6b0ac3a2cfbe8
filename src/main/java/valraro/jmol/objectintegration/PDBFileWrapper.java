/*
 * Manages one PDB file opened for editing. The constructor copies it into a fresh working
 * directory under the temp directory, then splits its lines into plain records and ShapeObject
 * entries that begin at REMARK 400 lines. regenFiles rebuilds the working copy from those records,
 * optionally rewriting ATOM charge and radius columns from the force field, then appends each
 * shape object's generated lines. save and saveAs copy the working file over the original or a
 * chosen file, checkSave compares modification times with lastSave to decide whether to ask, and
 * unload deletes the working directory.
 */
package valraro.jmol.objectintegration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class PDBFileWrapper {
    //Thos will represent a wrapper for each pdb file.

    protected File origPDBFile;
    protected File workingFile;
    protected File workingDirectory;
    protected String relativePath;
    protected String absolutePath;
    protected String filename;

    /**
     * Throws if the path is missing or unreadable; an unwritable original is only reported, and
     * save later sends the user to saveAs.
     */
    public PDBFileWrapper(String path) throws FileNotFoundException, IOException
    {
        //Initialize the pdbfile
        origPDBFile = new File(path);
        if(!origPDBFile.exists())
            throw new FileNotFoundException("The file: " + path + " , does not exist.");

        if(!origPDBFile.canRead())
            throw new IOException("The file: " + path + " does not have read access.");
        if(!origPDBFile.canWrite())
            System.err.println("The file: " + path + " does not have write access, Will need to save elsewhere.");

        relativePath = origPDBFile.getPath();
        absolutePath = origPDBFile.getAbsolutePath();
        //Initialize the filename
        String gname = origPDBFile.getName();
        // Drops only the last extension, so "a.b.pdb" gives "a.b" and "model" stays "model"; the
        // result also names the working directory.
        int ndx = gname.lastIndexOf(".");
        if(ndx == -1)
            filename = gname;
        else
            filename = gname.substring(0, gname.lastIndexOf("."));

        //Initialize the newDirectory
        //Get rid of the current one if it's lingering.
        workingDirectory = new File(UserPreferences.getTempDir()+"/"+filename);
        // A directory left from an earlier load of a file with the same base name is cleared. Only
        // its direct children are deleted, so a child that is itself a non-empty directory fails
        // to delete and the constructor throws.
        if(workingDirectory.exists())
        {
            if(workingDirectory.isDirectory())
            {
                File[] children = workingDirectory.listFiles();
                for(File x: children)
                {
                    if(!x.delete())
                        throw new IOException("The temp directory has some permission? issues. Please fix.");
                }
                if(!workingDirectory.delete())
                    throw new IOException("The temp directory has some permission? issues. Please fix.");
            }
            else
            {
                if(!workingDirectory.delete())
                    throw new IOException("The temp directory has some permission? issues. Please fix.");
            }
        }
            
        //Make it anew.
        if(!workingDirectory.mkdir())
            throw new IOException("Could not create the working directory in the temp folder.");

        //Initialize the Main filename.
        workingFile = new File(workingDirectory.getPath() + "/" + "main-file.pdb");
        FileUtils.copyFile(origPDBFile,workingFile);//This will automatically sync the date with the original.
        
        //Lets parse that file now that we can make it!
        parseFile(origPDBFile);
        // copyFile gives the copy the original's modification time, so lastSave starts equal to it
        // and checkSave reports no changes until regenFiles writes.
        lastSave = workingFile.lastModified();
    }

    /**
     * Puts plain lines in pdbData and ShapeObject entries in objArray, clearing both first; read
     * errors are only printed, and whatever was read up to that point stays in the lists.
     */
    private void parseFile(File inFile)
    {
        try 
        {
            // pdbData and objArray are declared below the constructor, but field initialisers run
            // before any constructor body, so both lists already exist here.
            pdbData.clear();
            objArray.clear();
            BufferedReader br = new BufferedReader(new FileReader(inFile));
            while(br.ready())
            {
                String in = br.readLine();
                if(in.startsWith("REMARK 400"))
                {
                    try //throws it's own exceptions.
                    {
                        // The ShapeObject constructor gets the same reader, now positioned just
                        // after the header line, plus the working directory and the objects parsed
                        // so far.
                        ShapeObject obj = new ShapeObject(br, workingDirectory,objArray);
                        objArray.add(obj);
                    }
                    catch(ShapeObject.MalformedHeaderException ex)
                    {
                        System.err.println(ex.getMessage());//actually debug here.
                        // A rejected header's lines go back into pdbData, so they are still
                        // written out as ordinary records.
                        pdbData.addAll(ex.getUnusedData());
                    }
                }
                else
                {
                    pdbData.add(in);
                }
            }
            br.close();
        }
        catch (FileNotFoundException ex)
        {
            System.err.println(ex.getMessage());
        }
        catch (IOException ex)
        {
            System.err.println(ex.getMessage());//actually debug here
        }
    }
    
    /**
     * Rewrites the working file from pdbData and the shape objects, then returns its absolute
     * path; an IOException is logged and the path is still returned.
     */
    public String regenFiles() //regenerates the file and all of the children.
    {
        try
        {
            workingFile.createNewFile();
            if(ffw != null) //Find the descriptions in the forcefield file and assign it.
            {
                // i tracks the loop position so the rewritten line can be stored with set; set
                // replaces an element without changing the list size, so the for-each loop keeps
                // running.
                int i = -1;
                ArrayList<String> fferrorList = new ArrayList<String>();
                // Gives three decimals with a dot in every locale, for example 1.25 becomes
                // "1.250".
                DecimalFormat df = new DecimalFormat("#.###",
                        DecimalFormatSymbols.getInstance(Locale.ROOT));
                df.setMinimumFractionDigits(3);
                for(String s : pdbData)
                {
                    i++;
                    if(s.startsWith("ATOM"))
                    {
                        // Fixed PDB columns for atom name and residue name; ATOM lines must reach
                        // the coordinates, 54 characters, or the substrings below throw.
                        String id = s.substring(12,16).trim();
                        String res = s.substring(17,20).trim();
                        if(id.length() == 0 || res.length() == 0) //Make sure that there is an atom type and resid
                            continue; //to even try to find the forcefield.
                        
                        // These defaults stay when the force field rejects a lookup: charge 0.000
                        // and radius 1.000.
                        String cstr = "0.000";
                        String sstr = "1.000";
                        try
                        {
                            Double crg = ffw.getCharge(res, id);
                            cstr = df.format(crg);
                        }
                        catch(IllegalArgumentException ex)
                        {
                            // Failures with an empty message are skipped; the others are collected
                            // and shown together in one modal dialog after every line is
                            // processed.
                            if(!ex.getMessage().equals(""))
                                fferrorList.add(ex.getMessage());
                        }
                        try
                        {
                            Double siz = ffw.getRadius(res, id);
                            sstr = df.format(siz);
                        }
                        catch(IllegalArgumentException ex)
                        {
                            if(!ex.getMessage().equals(""))
                                fferrorList.add(ex.getMessage());
                        }
                        // Each value is right-aligned to 8 characters, so the two together fill
                        // characters 54 to 69; for example charge -0.5 becomes "  -0.500". A value
                        // longer than 8 characters is not cut and pushes the rest of the line
                        // right.
                        while(cstr.length() < 8)
                            cstr = " " + cstr;
                        while(sstr.length() < 8)
                            sstr = " " + sstr;
                        String begin = s.substring(0,54);
                        // A line that ends before column 70 has nothing after the two values.
                        String end = s.length() > 70 ? s.substring(70) : "";
                        pdbData.set(i, begin + cstr + sstr + end);
                    }
                }
                if(fferrorList.size() > 0)
                {
                    ErrorListDialog dlg = new ErrorListDialog(null,true,fferrorList);
                    dlg.setVisible(true);
                }
            }
            
            // writeLines replaces the whole working file with pdbData; the writer below opens in
            // append mode, so the shape lines follow it.
            FileUtils.writeLines(workingFile, pdbData);
            try(BufferedWriter output = new BufferedWriter(new FileWriter(workingFile,true)))
            {
                for(ShapeObject o : objArray) //Regenerate all of the files for the objects.
                {
                    // Each shape object regenerates its own file; only readable files are copied
                    // in, line by line with \n endings.
                    File f = o.regenObject();
                    if(f.canRead())
                    {
                        List<String> flines = new ArrayList<String>();
                        flines.addAll(FileUtils.readLines(f));
                        for(String s : flines)
                            output.append(s + "\n");
                    }
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(PDBFileWrapper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return getWorkingFilePath();
    }

    /**
     * Updates only the list and the object; the working file keeps the shape's lines until
     * regenFiles runs again.
     */
    public void removeShapeObject(ShapeObject so)
    {
        objArray.remove(so);
        so.delete();
    }

    /**
     * Registers the listener only on the objects present now; objects added to objArray later are
     * not linked.
     */
    public void linkShapeObjectEvents(ShapeObjectChangeEventListener listener)
    {
        for(ShapeObject so : objArray)
        {
            so.addShapeObjectChangeEventListener(listener);
        }
    }

    //To save space on the drive, please run this.
    public void unload()
    {
        try {
            // Deletes everything in the working directory, including main-file.pdb, so the
            // working-file getters then name files that no longer exist.
            FileUtils.deleteDirectory(workingDirectory);
        } catch (IOException ex) {
            Logger.getLogger(PDBFileWrapper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //If the file can be saved, saves.
    public void save()
    {
        // canWrite is false for a missing file as well as a read-only one, which is why saveAs
        // creates the chosen file first.
        if(origPDBFile.canWrite())
        {
            try {
                FileUtils.copyFile(workingFile, origPDBFile);
            
            
                } catch (IOException ex) {
                JOptionPane.showMessageDialog(null, "Could not save the file:" + ex.getMessage(),"Error Saving File",JOptionPane.ERROR_MESSAGE);
            }
            // copyFile carries the working file's time over to the original, so recording it here
            // makes checkSave treat the file as unchanged until the next regenFiles.
            lastSave = origPDBFile.lastModified();
        }
        else
        {
            JOptionPane.showMessageDialog(null, "File does not have write access. Need to save elsewhere.","Error Saving File",JOptionPane.ERROR_MESSAGE);
            saveAs();
        }
    }

    //This will move the file to a selected path.
    public void saveAs()
    {
        // The chooser opens in the original's folder; cancelling it changes nothing.
        JFileChooser jf = new JFileChooser(origPDBFile.getParent());
        jf.setDialogTitle("Choose PDB file to Save As");
        int result = jf.showSaveDialog(null);
        if(result == JFileChooser.APPROVE_OPTION)
        {
            // From here on, save and checkSave use the chosen file, while relativePath and
            // absolutePath keep the constructor's path. If the chosen file is still not writable,
            // save shows the error and calls saveAs again, repeating until the user cancels or
            // picks a writable file.
            origPDBFile= jf.getSelectedFile();
            try {
                origPDBFile.createNewFile();
            } catch (IOException ex) {
                //hopefully we can just move on here.
                //sounds horrible but we still havent changed any of the files.
            }
            save();
        }
    }
    
    /**
     * Returns false only when the user picks Cancel; Yes saves first, and No or closing the dialog
     * returns true without saving.
     */
    public Boolean checkSave()
    {
        if(lastSave < workingFile.lastModified())
        {
            int result = JOptionPane.showConfirmDialog(null, "Save Changes to "+ origPDBFile.getName() + "?");
            if(result == JOptionPane.YES_OPTION)
            {
                save();
                return true;
            }
            else if(result == JOptionPane.CANCEL_OPTION)
            {
                return false;
            }
            else
                return true;
        }
        return true;
    }


    //All of the other data that is maintained by this object.
    protected ArrayList<String> pdbData = new ArrayList<String>();
    /**
     * When ffw is null, regenFiles leaves ATOM lines as they were read.
     */
    protected ForcefieldFileWrapper ffw;
    /**
     * Holds the modification time of the last load or save; it is 0 only until the constructor
     * sets it.
     */
    protected long lastSave = 0;
    /**
     * Callers can read and change this list directly, but the field itself cannot be pointed at
     * another list.
     */
    public final ArrayList<ShapeObject> objArray = new ArrayList<ShapeObject>();

    public ForcefieldFileWrapper getForceField()
    {
        return ffw;
    }
    public void setForceField(ForcefieldFileWrapper ffw)
    {
        this.ffw = ffw;
    }
    
    //Getters for the the variables.
    public File getWorkingFile() {
        return workingFile;
    }

    public String getWorkingFilePath() {
        return workingFile.getAbsolutePath();
    }

    public String getFilename() {
        return filename;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    public String getWorkingDirectoryPath() {
        return workingDirectory.getAbsolutePath();
    }

    public File getPdbFile() {
        return origPDBFile;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }



   
}
