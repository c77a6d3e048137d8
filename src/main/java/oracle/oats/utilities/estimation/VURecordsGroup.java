/*
 * Holds one id, an agent id, a script name and an ordered list of MonitoringRecord objects, all
 * filled through setters or addMonitoringRecord. toString turns the whole bean into XML through
 * XmlSerializer.
 */
package oracle.oats.utilities.estimation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.oats.xml.BeanSerialization.XmlSerializer;

public class VURecordsGroup implements Serializable
{
	private static final long serialVersionUID = 1L;

	public VURecordsGroup(){}
	
	private String vuId;

	private String agentId;

	private String scriptName;

	/**
	 * Starts as an empty list so addMonitoringRecord works without a prior setRecordList call;
	 * after setRecordList(null), adding throws NullPointerException.
	 */
	private List<MonitoringRecord> recordList = new ArrayList<MonitoringRecord>();

	public void setVUId(String vuId)
	{
		this.vuId = vuId;
	}
	
	public String getVUId()
	{
		return vuId;
	}

	public String getAgentId()
	{
		return agentId;
	}

	public void setAgentId(String agentId)
	{
		this.agentId = agentId;
	}

	public String getScriptName()
	{
		return scriptName;
	}

	public void setScriptName(String scriptName)
	{
		this.scriptName = scriptName;
	}

	public List<MonitoringRecord> getRecordList()
	{
		return this.recordList;
	}

	public void setRecordList(List<MonitoringRecord> recordList)
	{
		this.recordList = recordList;
	}

	public void addMonitoringRecord(MonitoringRecord record)
	{
		this.recordList.add(record);
	}

	/**
	 * If serialization fails, the stack trace is printed and a message string is returned, so
	 * toString never throws.
	 */
	@Override
	public String toString()
	{
		try
		{
			return XmlSerializer.save(this, null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return "Could not serialize Scenario object into xml: "
					+ ex.getMessage();
		}
	}

}
