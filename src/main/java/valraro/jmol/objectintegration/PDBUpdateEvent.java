/*
 * An event that carries a PDB file path in a public field, along with its source.
 */
package valraro.jmol.objectintegration;

import java.util.EventObject;

public class PDBUpdateEvent extends EventObject
{
    public String pdbPath;

    public PDBUpdateEvent( Object source, String pdbPath )
    {
            super( source );
            this.pdbPath = pdbPath;
    }
}
