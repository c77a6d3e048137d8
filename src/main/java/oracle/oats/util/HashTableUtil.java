package oracle.oats.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
* Map helpers
*/
public final class HashTableUtil 
{

	/**
    * Copies all entries of newEntries into hTable.
    * <P>
    * @param hTable  	map to add to; a new map is created if it is null.
    * @param newEntries		map whose entries are added.
    * <P>
    * @return hTable with the entries added, or a new map if hTable was null.
    */
    public static Map addHashtable (Map hTable, Map newEntries)
    {
        
        
        if ( newEntries == null || newEntries.isEmpty() )
        {
            return hTable;                                  // No entries
        }
        
        if ( hTable == null )
        {
            hTable = new HashMap(newEntries.size());        // Initial Capacity
        }
        
        
        for (Iterator i = newEntries.entrySet().iterator(); i.hasNext(); ) 
        {   
            Map.Entry entry = (Map.Entry) i.next();
             hTable.put(entry.getKey(), entry.getValue());            
             
        }
          
        return hTable;
    }
}
