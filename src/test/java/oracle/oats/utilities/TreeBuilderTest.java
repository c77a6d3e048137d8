/*
 * Builds a Swing tree from ITreeable items whose paths are split on a separator, then compresses
 * single-child chains. Each result is checked by a preorder dump of every node's level and full
 * path.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class TreeBuilderTest {

	/**
	 * Flattens the tree in preorder into "level:fullPath" strings, so the whole shape can be
	 * checked with one list comparison.
	 */
	private static List<String> dump(DefaultMutableTreeNode root) {
		List<String> out = new ArrayList<String>();
		for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			ITreeable t = (ITreeable) n.getUserObject();
			out.add(n.getLevel() + ":" + t.ITreeable_getFullPathName());
		}
		return out;
	}

	@Test
	void buildsAndCompressesATree() {
		// The second item splits on "!", yet it lands under the same a|b node as the first and
		// sorts before it. The item with the empty path hangs directly under the root.
		ITreeable[] items = { new DefaultTreeable("a|b", "d"), new DefaultTreeable("a!b", "c", "!"),
				new DefaultTreeable("a|x|y", "z"), new DefaultTreeable("", "top") };
		DefaultMutableTreeNode root = TreeBuilder.buildTree(items, null);
		assertTrue(root.getUserObject() instanceof DefaultTreeable);
		assertEquals(List.of("0:", "1:a", "2:a|b", "3:a!b!c", "3:a|b|d", "2:a|x", "3:a|x|y", "4:a|x|y|z", "1:top"), dump(root));

		// The chain a|x → a|x|y → z collapses into one level-2 node named by the leaf's path,
		// while a|b keeps both of its children.
		TreeBuilder.compressTree(root);
		assertEquals(List.of("0:", "1:a", "2:a|b", "3:a!b!c", "3:a|b|d", "2:a|x|y|z", "1:top"), dump(root));

		// a leaf that later gets children of its own
		root = TreeBuilder.buildTree(new ITreeable[] { new DefaultTreeable("Zeta", "Leaf"),
				new DefaultTreeable("Zeta|Leaf|deep", "er") }, null);
		// The Zeta|Leaf node made for the first item is reused as the parent of deep instead of
		// being duplicated.
		assertEquals(List.of("0:", "1:Zeta", "2:Zeta|Leaf", "3:Zeta|Leaf|deep", "4:Zeta|Leaf|deep|er"), dump(root));
	}
}
