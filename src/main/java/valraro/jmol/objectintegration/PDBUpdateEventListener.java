/*
 * A listener that receives PDBUpdateEvent notifications through a single callback.
 */
package valraro.jmol.objectintegration;

import java.util.EventListener;

public interface PDBUpdateEventListener extends EventListener
{
    public void pdbUpdateEventOccurred(PDBUpdateEvent pue);
}
