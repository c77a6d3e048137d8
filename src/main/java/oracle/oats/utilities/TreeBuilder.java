package oracle.oats.utilities;

import java.text.Collator;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import oracle.oats.i18n.ILocalizer;

import org.apache.log4j.Logger;

/**
 * A utility class that builds a tree from a number of Treeable's.
 * 
 */
public class TreeBuilder
{
   private static Logger g_logger = Logger.getLogger (TreeBuilder.class);
   
   /**
    * Removes redudant nodes from the tree.
    * 
    * <p>
    * Redundant nodes are DefaultMutableTreeNode that has only one child and are not the root node.
    * The Treeable objects of this node and its child are merged together. The child node is then
    * removed.
    * 
    * <p>
    * ITreeable.ITreeable_mergeChild() is called to merge the child's object into the parent's
    * object. If the merge fails, the nodes are left as-is.
    * 
    * <p>
    * The root node of the tree is never removed so that the tree root is never changed.
    * 
    * @param root
    *           The tree to be compressed.
    */
   public static void compressTree (DefaultMutableTreeNode root)
   {
      // Children are compressed before this node is examined, so a chain of single-child nodes
      // collapses from the bottom up. The count taken here stays valid because the recursive calls
      // only rearrange nodes inside each child's own subtree.
      int count = root.getChildCount ();
      if (count == 0)
         return;
      for (int i = 0; i < count; ++i)
      {
         DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt (i);
         compressTree (child);
      }
      // The top-most node is never merged, so the node returned by buildTree stays the root after
      // compression.
      if (root.getRoot () == root)
         return;
      if (count == 1)
      {
         ITreeable rootObj = (ITreeable) root.getUserObject ();
         DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt (0);
         ITreeable childObj = (ITreeable) child.getUserObject ();
         /** Do objects merge. If we can't merge, just leave the tree as-is */
         boolean failedMerge = false;
         try
         {
            // A DefaultTreeable folder simply takes over the child's object; any other object must
            // absorb the child through ITreeable_mergeChild.
            if (rootObj instanceof DefaultTreeable)
               root.setUserObject (childObj); // specialcase: no need to merge as the
                                             // default treeable symbolically means "empty"
            else
               rootObj.ITreeable_mergeChild (childObj);
         }
         catch (RuntimeException e)
         {
            // Any RuntimeException from the merge leaves both nodes and their objects exactly as
            // they were.
            failedMerge = true;
         }
         if (!failedMerge)
         {
            // The grandchildren move up in their existing order: index 0 is taken each time and
            // appended to the end of root.
            root.remove (child);
            while (child.getChildCount () > 0)
            {
               DefaultMutableTreeNode subChild = (DefaultMutableTreeNode) child.getChildAt (0);
               child.remove (subChild);
               root.add (subChild);
            }
         }
      }
   }
   
   /**
    * Retrieves a named child from the root node. The child may be a leaf node instead of a folder
    * node.
    * 
    * @param root
    *           The node to consider.
    * @param name
    *           The string equals (case-sensitive) name to compare as returned by
    *           ITreeable.ITreeable_getNodeName ().
    * @return The named child node of root matching the supplied name, or null if not found.
    * @throws NullPointerException
    *            If name is null.
    */
   public static DefaultMutableTreeNode getNamedChild (DefaultMutableTreeNode root, String name)
   {
      if (name == null)
         throw new NullPointerException ("must be non-null: name");
      int count = root.getChildCount ();
      if (count == 0)
         return null;
      for (int i = 0; i < count; ++i)
      {
         DefaultMutableTreeNode curTreeNode = (DefaultMutableTreeNode) root.getChildAt (i);
         ITreeable curItem = (ITreeable) curTreeNode.getUserObject ();
         // The match is exact and case-sensitive on the raw node name, unlike insertItem, which
         // ignores case and compares localized names. The first matching child wins.
         if (name.equals (curItem.ITreeable_getNodeName ()))
            return curTreeNode;
      }
      return null;
   }
   
   /**
    * Builds a tree from a flat list of ITreeable objects.
    * 
    * @param separator
    *           The separator used between path elements of the created folder nodes.
    * @return The root node of the tree, or null if flatlist is null.
    */
   public static DefaultMutableTreeNode buildTree (ITreeable []flatlist, String separator, ILocalizer localizer)
   {
      if (flatlist == null)
         return null;
      // The root holds a DefaultTreeable with no path and no name; addItem skips this top-most
      // object when it builds folder paths.
      DefaultTreeable rootItem = new DefaultTreeable (null, null, separator);
      DefaultMutableTreeNode root = new DefaultMutableTreeNode (rootItem, true);
      for (int i = 0; i < flatlist.length; ++i)
         insertItem (root, flatlist[i], separator, localizer);
      return root;
   }
   
   /**
    * Builds a tree from a flat list of ITreeable objects, using the default separator "|".
    * 
    * @param localizer
    *           If non-null, called to convert the path elements and node names to displayable
    *           names.
    */
   public static DefaultMutableTreeNode buildTree (ITreeable []flatlist, ILocalizer localizer)
   {
      return buildTree (flatlist, "|", localizer);
   }
   
   /**
    * Gets a localized path.
    */
   private static String []localizePath (String []path, ILocalizer localizer)
   {
      // With no localizer the same array is returned, not a copy.
      if (localizer == null)
         return path;
      String []result = new String [path.length];
      for (int i = 0; i < path.length; ++i)
      {
         // A path element without a message is kept unchanged.
         if (localizer.hasMessage (path[i]))
            result[i] = localizer.getMessage (path[i]);
         else
            result[i] = path[i];
      }
      return result;
   }
   
   /**
    * Gets a localized name.
    */
   private static String localizeString (String name, ILocalizer localizer)
   {
      if (localizer == null)
         return name;
      if (localizer.hasMessage (name))
         return localizer.getMessage (name);
      return name;
   }
   
   /**
    * Inserts the item into the tree under the given root, following the item's path.
    */
   public static void insertItem (DefaultMutableTreeNode root, ITreeable item, String separator, ILocalizer localizer)
   {
      // The last element of the item's path is the item's own node. An item whose path has no
      // elements is never inserted.
      String []pathPieces = localizePath (item.ITreeable_getPath (), localizer);
      DefaultMutableTreeNode curTreeNode = null, curRootNode = root;
      int indexOfIds = 0;
      // identify the folder in which to add the item
      while (indexOfIds < pathPieces.length)
      {
         String curPiece = pathPieces [indexOfIds];
         curTreeNode = null;
         int i = 0;
         for (i = 0; i < curRootNode.getChildCount (); ++i)
         {
            curTreeNode = (DefaultMutableTreeNode) curRootNode.getChildAt (i);
            ITreeable curItem = (ITreeable) curTreeNode.getUserObject ();
            String curId = localizeString (curItem.ITreeable_getNodeName (), localizer);
            // Existing nodes are matched case-insensitively on their localized names, so "A" and
            // "a" end up in the same folder.
            if (curPiece.equalsIgnoreCase (curId))
            {
               curRootNode = curTreeNode;
               break;
            }
            // This is reset so that a null value after the loop means no sibling matched.
            curTreeNode = null;
         }
         if (curTreeNode == null)
         {
            // there is no part of the path yet, add the item
            addItem (curRootNode, item, pathPieces, indexOfIds, separator, localizer);
            break; // for outer while loop
         }
         else
         {
            // The whole path already exists. A folder placeholder created for an earlier, deeper
            // item takes this item and keeps its children. A node that already holds a real item
            // keeps that item, and this one is only logged.
            if (indexOfIds == pathPieces.length - 1)
            {
               if (curTreeNode.getUserObject () instanceof DefaultTreeable)
                  curTreeNode.setUserObject (item);
               else
               {
                  // this could happen if there are dual objects by the same full path name.
                  // this is non-fatal to us but just be noted, clients should note that
                  // in tree-building the full paths must be unique lest the objects could
                  // be lost in builing the tree.
                  g_logger.warn ("Duplicated tree node " + item);
               }
            }
         }
         ++indexOfIds;
      }// end outer while loop
   }
   
   /**
    * Adds the given leaf node. This adds the path to the node if necessary, then adds the leaf at
    * the designated path.
    */
   private static DefaultMutableTreeNode addItem (DefaultMutableTreeNode root, ITreeable item, String []ids, int start,
         String separator, ILocalizer localizer)
   {
      DefaultMutableTreeNode curRootNode = root;
      Collator collator;
      // SECONDARY strength ignores case but still separates accented letters. Canonical
      // decomposition makes precomposed and decomposed accents compare equal.
      if (localizer == null)
         collator = Collator.getInstance ();
      else
         collator = Collator.getInstance (localizer.getLocale ());
      collator.setStrength (Collator.SECONDARY);
      collator.setDecomposition (Collator.CANONICAL_DECOMPOSITION);
      // This node may be a leaf created for an item whose path is a prefix of this one. Without
      // this call, insert would throw IllegalStateException.
      curRootNode.setAllowsChildren (true);
      for (int i = start; i < ids.length - 1; ++i)
      {
         String []itemPath = null;
         // calculate full path name
         Object []rootPath = curRootNode.getUserObjectPath ();
         int j;
         {
            // getUserObjectPath starts with the top-most root's object, which is skipped. Example:
            // under root, a, b, the new folder c gets the path "a|b" when the separator is "|".
            itemPath = new String [rootPath.length - 1]; // exclude the top-most root
            for (j = 0; j < itemPath.length; ++j)
               itemPath[j] = localizeString (((ITreeable) rootPath[j + 1]).ITreeable_getNodeName (), localizer);
         }
         String path = buildFullPath (itemPath, separator);
         ITreeable curItem = new DefaultTreeable (path, ids[i], separator);
         String itemLoc = localizeString (curItem.ITreeable_getNodeName (), localizer);
         DefaultMutableTreeNode curTreeNode = new DefaultMutableTreeNode (curItem, true);
         // insert the folder node in collation order among its siblings
         boolean bAdded = false;
         int iLen = curRootNode.getChildCount ();
         // The new node goes before the first sibling that collates after it. Equal names go after
         // the existing ones, and if no sibling collates after it, the node is appended.
         for (j = 0; j < iLen && !bAdded; ++j)
         {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) curRootNode.getChildAt (j);
            ITreeable obj = (ITreeable) child.getUserObject ();
            String objLoc = localizeString (obj.ITreeable_getNodeName (), localizer);
            if (collator.compare (objLoc, itemLoc) > 0)
            {
               curRootNode.insert (curTreeNode, j);
               bAdded = true;
            }
         }
         if (!bAdded)
            curRootNode.add (curTreeNode);
         curRootNode = curTreeNode;
      }
      // all intermediate nodes along the path has been created, now it's time to append the node
      // itself
      {
         boolean bAdded = false;
         int iLen = curRootNode.getChildCount ();
         DefaultMutableTreeNode curTreeNode = new DefaultMutableTreeNode (item, false);
         String itemLoc = localizeString (item.ITreeable_getNodeName (), localizer);
         for (int j = 0; j < iLen && !bAdded; ++j)
         {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) curRootNode.getChildAt (j);
            ITreeable obj = (ITreeable) child.getUserObject ();
            String objLoc = localizeString (obj.ITreeable_getNodeName (), localizer);
            if (collator.compare (objLoc, itemLoc) > 0)
            {
               curRootNode.insert (curTreeNode, j);
               bAdded = true;
            }
         }
         if (!bAdded)
            curRootNode.add (curTreeNode);
         return curTreeNode;
      }
   }
   
   /**
    * Splits a full path name into its elements.
    * 
    * @param id
    *           The full path to split, using the given separator to separate elements.
    * @return The elements of this path.
    * @see #splitFullPath(String)
    */
   public static String []splitFullPath (String id, String separator)
   {
      // Every character of separator is a delimiter, and empty elements are dropped. For example,
      // "|a||b|" gives ["a", "b"], and "" gives an empty array.
      StringTokenizer tokens = new StringTokenizer (id, separator);
      String []ids = new String [tokens.countTokens ()];
      for (int i = 0; i < ids.length; ++i)
      {
         ids[i] = tokens.nextToken ();
      }
      return ids;
   }
   
   /**
    * Splits a full path name into its elements. Uses the standard separator "|", as in
    * ITreeable.ITreeable_getPath ().
    * 
    * @see #splitFullPath(String, String)
    */
   public static String []splitFullPath (String id)
   {
      return splitFullPath (id, "|");
   }
   
   /**
    * Build a full path name from elements.
    * 
    * @param splitPath
    *           The given path elements.
    * @param separator
    *           The separator to use between two adjacent elements.
    * @return The full path name that contains all elements in order.
    * @throws NullPointerException
    *            If splitPath is null.
    * @see #buildFullPath(String[])
    */
   public static String buildFullPath (String []splitPath, String separator)
   {
      StringBuilder sb = new StringBuilder ();
      // An empty array gives "". The output splits back into the same elements only if no element
      // is empty or contains a separator character.
      for (int i = 0; i < splitPath.length; ++i)
      {
         if (i != 0)
            sb.append (separator);
         sb.append (splitPath [i]);
      }
      return sb.toString ();
   }
   
   /**
    * Build a full path name from elements.
    * 
    * @param splitPath
    *           The given path elements.
    * @return The full path name that contains all elements in order, with element
    *         separator "|".
    * @throws NullPointerException
    *            If splitPath is null.
    * @see #buildFullPath(String[], String)
    */
   public static String buildFullPath (String []splitPath)
   {
      return buildFullPath (splitPath, "|");
   }
   
   /**
    * Test routine.
    */
   public static void main (String []args)
   {
      DefaultTreeable []testcases = new DefaultTreeable [5];
      testcases[0] = new DefaultTreeable ("a.b", "c", ".");
      testcases[1] = new DefaultTreeable ("a!o", "d", "!");
      testcases[2] = new DefaultTreeable ("a!b", "c", "!");
      testcases[3] = new DefaultTreeable ("a|b", "d");
      testcases[4] = new DefaultTreeable ("d+b", "d", "+");
      DefaultMutableTreeNode root = buildTree (testcases, "|", null);
      System.out.println ("*** NORMAL TREE ***");
      dumpTree (root);
      compressTree (root);
      System.out.println ("*** COMPRESSED TREE ***");
      dumpTree (root);
   }
   
   /**
    * Dumps content of a tree to screen.
    */
   public static void dumpTree (DefaultMutableTreeNode root)
   {
      // The enumeration is postorder, so each node's children print before the node itself.
      for (Enumeration children = root.depthFirstEnumeration (); children.hasMoreElements (); )
      {
         DefaultMutableTreeNode curTreeNode = (DefaultMutableTreeNode) children.nextElement ();
         ITreeable curItem = (ITreeable) curTreeNode.getUserObject ();
         TreeNode []path = curTreeNode.getPath ();
         System.out.print ("Path element names: ");
         for (int i = 0; i < path.length; ++i)
         {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) path [i];
            if (i != 0)
               System.out.print (" ^ ");
            System.out.print (((ITreeable) n.getUserObject ()).ITreeable_getNodeName ());
         }
         System.out.println ();
         System.out.println ("Path leaf: " + curItem.getClass ().getName () + " " + curItem.ITreeable_getFullPathName () + " " + curItem.toString ());
      }
   }
}
