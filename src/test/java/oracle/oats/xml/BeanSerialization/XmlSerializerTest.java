/*
 * Round-trips a bean through XmlSerializer. save turns a SampleBean into XML, writeToFile stores
 * it in a temporary directory, and loadFromFile rebuilds it. Each property is then compared with
 * the original, including a list of mixed types, an ordered map and a char array.
 */
package oracle.oats.xml.BeanSerialization;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlSerializerTest {

	@Test
	void savesAndLoadsABeanWithAListAndAMap(@TempDir File dir) throws Exception {
		SampleBean bean = new SampleBean();
		// The name holds "<", ">", "&" and quotes, which must survive the XML unchanged.
		bean.setName("a <b> & \"c\"");
		bean.setCount(7);
		bean.getItems().add(Boolean.TRUE);
		bean.getItems().add("text");
		bean.getItems().add(Integer.valueOf(42));
		// The list mixes a Boolean, a String, an Integer and an enum constant, and list equality
		// needs each to return with the same type and value.
		bean.getItems().add(TimeUnit.SECONDS);
		// The chars include a comma and XML markup characters, and each must come back in its
		// place.
		bean.setLetters(new char[] { 'a', ',', '<', '"', '&' });
		bean.getFlags().put("on", Boolean.TRUE);
		bean.getFlags().put("off", Boolean.FALSE);
		// Long 5 must reload as a Long, because a map holding Integer 5 instead would not be
		// equal.
		bean.getFlags().put("size", Long.valueOf(5));

		String file = new File(dir, "bean.xml").getPath();
		XmlSerializer.writeToFile(XmlSerializer.save(bean, null), file);
		SampleBean loaded = (SampleBean) XmlSerializer.loadFromFile(file);

		assertEquals(bean.getName(), loaded.getName());
		assertEquals(7, loaded.getCount());
		assertEquals(bean.getItems(), loaded.getItems());
		assertEquals(bean.getFlags(), loaded.getFlags());
		assertArrayEquals(bean.getLetters(), loaded.getLetters());
	}
}

/**
 * A bean with a public no-argument constructor and a getter and setter per property, whose list
 * and map start empty so the test can fill them through the getters.
 */
class SampleBean {
	private String m_name;
	private int m_count;
	private List<Object> m_items = new ArrayList<Object>();
	private Map<String, Object> m_flags = new LinkedHashMap<String, Object>();
	private char[] m_letters;

	public SampleBean() {
	}

	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }
	public int getCount() { return m_count; }
	public void setCount(int count) { m_count = count; }
	public List<Object> getItems() { return m_items; }
	public void setItems(List<Object> items) { m_items = items; }
	public Map<String, Object> getFlags() { return m_flags; }
	public void setFlags(Map<String, Object> flags) { m_flags = flags; }
	public char[] getLetters() { return m_letters; }
	public void setLetters(char[] letters) { m_letters = letters; }
}
