/*
 * Keeps process-wide settings in static fields: the DelPhi and Shape executable paths, held in a
 * JAXB-bound preferences object, plus the temp directory, the last browsed folder and the current
 * file. initXML must run first. It creates a hidden folder under the user's home and copies a
 * bundled default preferences file there when none exists. It then unmarshals that file into
 * userPrefs and sets xmlContext, which the path getters and writeOutXML rely on. The getters
 * prompt with a file chooser when a stored path is empty, and writeOutXML saves the in-memory
 * state back to the same file.
 */
package valraro.jmol.objectintegration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * This is a Class which will grab the XML and return some stuff.
 * At the moment, this is INTIMATELY related to the structure
 * of the XML descriptor.
 * 
 */
public final class UserPreferences
{
    private UserPreferences() 
    {
        // Thrown so that even reflective construction fails, since the class has only static
        // members.
        throw new AssertionError();
    }
    
    private static JAXBContext xmlContext;
    
    private static org.netbeans.xml.schema.objmanipprefschema.UserPreferences userPrefs;
    
    /**
     * Start folder for the next file chooser; it becomes the parent folder of each file the user
     * chooses.
     */
    private static String lastPath = "";
    
    private static String curFilePath = "";

    private static PDBFileWrapper currentFile;
    
    private static String tempDir = "";

    public static final String defaultTempLoc = ".objManipTemp";
    
    private static final String defaultUserFile = "userPrefs.xml";
    
    public static String getTempDir() {
        return tempDir;
    }

    public static void setTempDir(String aTempDir) {
        tempDir = aTempDir;
    }
    
    // Internal function used to get a file path.
    private static String findFilePath(String winTitle, String openPath) throws FileNotFoundException
    {
        JFileChooser fc = new JFileChooser(openPath);
        fc.setDialogTitle(winTitle);
        int result = fc.showOpenDialog(null);

        if(result == JFileChooser.APPROVE_OPTION)
        {
            setLastPath(fc.getSelectedFile().getParent());
            return fc.getSelectedFile().getAbsolutePath();
        }
        // Cancelling or closing the chooser ends here, so callers get the same exception type as
        // for an unusable executable, but with no message.
        throw new FileNotFoundException();
    }
    
    public static String getDelphiPath() throws FileNotFoundException
    {
        // An empty stored path means the path is not set yet, and only then is the user asked.
        String retval = userPrefs.getExternalPrograms().getDelPhi().getPath();
        if(retval.equals(""))
        {
            retval = findFilePath("Navigate to the DelPhi executable",
                    lastPath);
            File test = new File(retval);
            // A chosen file is stored only if it is executable; otherwise the stored path stays
            // empty, and the next call asks again.
            if(!test.canExecute())
            {
                throw new FileNotFoundException("DelPhi does not have " +
                        "execute permissions.");
            }
            // This changes only the in-memory preferences; writeOutXML is what persists it.
            userPrefs.getExternalPrograms().getDelPhi().setPath(retval);
        }
        return retval;
    }

    public static void setDelphiPath(String value)
    {
        userPrefs.getExternalPrograms().getDelPhi().setPath(value);
    }
    
    /**
     * Returns the stored path without prompting, so the result may be empty.
     */
    public static String getDelphiPathBlind()
    {
        return userPrefs.getExternalPrograms().getDelPhi().getPath();
    }

    public static String getShapePath() throws FileNotFoundException
    {
        // Same flow as getDelphiPath, for the Shape executable that ShapeObject.regenObject runs.
        String retval = userPrefs.getExternalPrograms().getShape().getPath();
        if(retval.equals(""))
        {
            retval = findFilePath("Navigate to the Shape executable",
                    lastPath);
            File test = new File(retval);
            if(!test.canExecute())
            {
                throw new FileNotFoundException("Shape does not have " +
                        "execute permissions.");
            }
            userPrefs.getExternalPrograms().getShape().setPath(retval);
        }
        return retval;
    }

    public static void setShapePath(String value)
    {
        userPrefs.getExternalPrograms().getShape().setPath(value);
    }
    
    public static String getShapePathBlind()
    {
        return userPrefs.getExternalPrograms().getShape().getPath();
    }

    public static String getLastPath() {
        return lastPath;
    }

    public static void setLastPath(String aLastPath) {
        lastPath = aLastPath;
    }

    public static PDBFileWrapper getCurrentFile() {
        return currentFile;
    }

    public static void setCurrentFile(PDBFileWrapper currentFile) {
        UserPreferences.currentFile = currentFile;
    }
    
    public static void initXML()
    {
        Boolean makeNew = false;
        String home = System.getProperty("user.home");
        tempDir = home + "/" + defaultTempLoc;
        File tempDirFile = new File(tempDir);
        File prefsFile = new File(tempDir + "/" + defaultUserFile);
        // A missing folder, or a non-folder with that name, forces a fresh copy of the default
        // preferences.
        if(!tempDirFile.exists() || !tempDirFile.isDirectory())
        {
            System.out.println(".shapeTempDir not found, creating...");
            tempDirFile.mkdir(); //Takes care of adminitrative stuff
            makeNew = true;
        }
        else
        {
            if(!prefsFile.exists())
            {
                    makeNew = true;
            }
        }
        if(makeNew)
        {
            System.out.println("User Preferences not found, creating...");
            // The name is resolved relative to this class's package on the classpath.
            InputStream prefsIO = UserPreferences.class.getResourceAsStream(defaultUserFile);
            if(prefsIO == null)
            {
                System.err.println("Could not find default user "
                        + "preferences file.");
                // Returning here skips unmarshalling, so xmlContext and userPrefs stay unset.
                return;
            }
            try
            {
                // A false result means the file appeared after the exists check; that case is
                // turned into an IOException that is only printed.
                if(!prefsFile.createNewFile())
                {
                    throw new IOException("userPrefs.xml exists? Is this possible?");
                }
                System.out.println("Successfully created " + defaultUserFile);
                OutputStream out = new FileOutputStream(prefsFile);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the copy.
                while((len = prefsIO.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
                prefsIO.close();
                out.close();
            }
            catch(IOException ex)
            {
                System.out.println(ex.getMessage());
            }
            
        }
        
        //Construct the context and the unmarshaller
        try
        {
            // The package name must match the generated JAXB classes for the preferences schema.
            xmlContext = JAXBContext.newInstance("org.netbeans.xml.schema.objmanipprefschema");
            Unmarshaller um = xmlContext.createUnmarshaller();
            userPrefs = (org.netbeans.xml.schema.objmanipprefschema.UserPreferences) um.unmarshal(prefsFile);
            // This runs only on a fresh copy, so the .exe suffix is added once rather than on
            // every start that reads an already saved file.
            if(makeNew && 
                    System.getProperty("os.name").startsWith("Windows"))
            {
                userPrefs.getExternalPrograms().getShape().setPath(
                        userPrefs.getExternalPrograms().getShape()
                            .getPath() + ".exe");
            }
        }
        catch(JAXBException ex)
        {
            System.out.println(ex.getMessage());
        }
        
    }
    
    public static void writeOutXML()
    {
        try
        {
            // Relies on initXML having set xmlContext and userPrefs.
            Marshaller marsh = xmlContext.createMarshaller();
            // Writes to the same file that initXML read, replacing its contents.
            File out = new File(tempDir + "/" + defaultUserFile);
            marsh.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marsh.marshal(
                    userPrefs,
                    out);
        }
        catch(JAXBException ex)
        {
            System.err.println(ex.getMessage());
        }
        
    }
    
    /**
     * Holds a list of the file locations for all of the forcefields.
     */
    public static ArrayList<ForcefieldFileWrapper> ffieldList = 
            new ArrayList<ForcefieldFileWrapper>();
    
    
}
