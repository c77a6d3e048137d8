package oracle.oats.utilities;

/**
 * A plain tree node made of a path and a node name. The node made with a null path and
 * a null name is the empty folder node.
 */
public class DefaultTreeable implements ITreeable
{
    private final String m_path;
    private final String m_nodeName;
    private final String m_separator;

    /**
     * @param path the path of the folder holding this node, its elements joined by the separator
     * @param nodeName the name of this node, the last element of its path
     * @param separator the separator of the path elements
     */
    public DefaultTreeable(String path, String nodeName, String separator)
    {
        m_path = path;
        m_nodeName = nodeName;
        m_separator = separator;
    }

    public DefaultTreeable(String path, String nodeName)
    {
        this(path, nodeName, ITREEABLE_DEFAULT_PATH_SEPARATOR);
    }

    public String ITreeable_getFullPathName()
    {
        return TreeBuilder.buildFullPath(ITreeable_getPath(), m_separator);
    }

    public String[] ITreeable_getPath()
    {
        String[] folders = m_path == null ? new String[0] : TreeBuilder.splitFullPath(m_path, m_separator);
        if (m_nodeName == null)
            return folders;
        String[] path = new String[folders.length + 1];
        System.arraycopy(folders, 0, path, 0, folders.length);
        path[folders.length] = m_nodeName;
        return path;
    }

    public String ITreeable_getNodeName()
    {
        return m_nodeName;
    }

    public String ITreeable_getNodeKey()
    {
        return ITreeable_getFullPathName();
    }

    public String ITreeable_getSeparator()
    {
        return m_separator;
    }

    /**
     * A default node holds nothing to merge with.
     * 
     * @throws UnsupportedOperationException always, so that the tree is left as it is
     */
    public void ITreeable_mergeChild(ITreeable theChild) throws RuntimeException
    {
        throw new UnsupportedOperationException("DefaultTreeable cannot merge " + theChild);
    }

    @Override
    public String toString()
    {
        return ITreeable_getFullPathName();
    }
}
