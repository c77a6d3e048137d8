/*
 * Stores an id and a saved buffer position: the first makeReference call inserts an _objId_
 * attribute there, and each call appends a _refId_ attribute to the buffer.
 */
package oracle.oats.xml.BeanSerialization;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ReferenceInfo
{
	private int m_id;
	private boolean m_inserted;
	private int m_insertIndex;
	public ReferenceInfo(int id, int insertIndex)
	{
		m_id = id;
		m_insertIndex = insertIndex;
		m_inserted = false;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public void makeReference(StringBuilder buf, Map references)
	{
		if (m_inserted == false) {
			String objId = new StringBuilder(" _objId_=\"").append(m_id).append('"').toString();

			buf.insert(m_insertIndex, objId);

			m_inserted = true;

			// update the insert position of references after this one
			Iterator iter = references.values().iterator();
			// Each map value is a list of Object[] pairs whose second element is a ReferenceInfo;
			// the saved positions of those not yet inserted are shifted.
			while (iter.hasNext()) {
				List objRefList = (List)iter.next();
				Iterator iter2 = objRefList.iterator();
				while (iter2.hasNext()) {
					Object[] pair = (Object[])iter2.next();
					ReferenceInfo ref = (ReferenceInfo)pair[1];
					ref.updateIndex(m_insertIndex, objId.length());
				}
			}
		}

		// append the reference value
		buf.append(' ');
		buf.append("_refId_");
		buf.append('=');
		buf.append('"');
		buf.append(Integer.toString(m_id));
		buf.append('"');
	}

	private void updateIndex(int index, int length)
	{
		if (m_inserted) {
			return;
		}
		// Positions at or before the insert point stay put; inserting 10 characters at 5 moves a
		// position of 8 to 18.
		if (m_insertIndex <= index) {
			return;
		}
		m_insertIndex += length;
	}

}
