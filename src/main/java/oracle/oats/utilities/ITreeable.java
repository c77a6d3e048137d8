package oracle.oats.utilities;

/**
 * Tree node contract: a full path joins node names with the separator, and ITreeable_getPath lists
 * names with the lowest level at index 0.
 */
public interface ITreeable
{
    /**
     * Example full path with this separator: "a|b|c".
     */
    public final static String ITREEABLE_DEFAULT_PATH_SEPARATOR = "|";

    /**
     * Returns the full path for this node; assumes the path contribution of this node has NOT already
     * been added.
     * 
     * @return a non-null, non-empty String.
     */
    String ITreeable_getFullPathName();

    /**
     * Returns an array representing the path of this node via the lowest level at [0].
     */
    String[] ITreeable_getPath();

    /**
     * Returns the name of this node; extracted from/added to the full path.
     * 
     * @return a non-null, non-empty String.
     */
    String ITreeable_getNodeName();

    /**
     * Returns a Tree key value for this node; not to be confused with the Tree ID Field, which is typically
     * the database Primary Key.
     * 
     * @return the identity of this Tree node.
     */
    String ITreeable_getNodeKey();

    /**
     * @return the default separator used in ITreeable trees
     */
    String ITreeable_getSeparator();

    /**
     * When two trees are merged, the contents of a child tree (this) will be added under the
     * appropriate parent in the destination tree. If the parent can not be found, a RuntimeException will
     * be thrown.
     * 
     * @param theChild
     * @throws RuntimeException when the parent can not be found in the destination tree.
     */
    void ITreeable_mergeChild(ITreeable theChild) throws RuntimeException;
}
