package oracle.oats.utilities.estimation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.oats.xml.BeanSerialization.XmlSerializer;

/**
 * Model class which defines the overall estimation session that to be run
 *
 */
public class SessionConfiguration extends EstimationModel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * A list script configuration that defines the capacity under which one unit of a
	 * script can perform
	 */
	private List<ScriptConfiguration> scriptConfigurationList = new ArrayList<ScriptConfiguration>();
	
	/**
	 * The ramp up configuration which defines the behavior of ramp up virtual users 
	 */
	private RampupConfiguration rampupConfiguration = RampupConfiguration.loadDefaultConfig();

	/**
	 * Gets the script configuration list
	 * 
	 * @return the script configuration list
	 */
	public List<ScriptConfiguration> getScriptConfigurationList()
	{
		return scriptConfigurationList;
	}

	/**
	 * Sets the script configuration list
	 * 
	 * @param scriptConfigurationList
	 */
	public void setScriptConfigurationList(
			List<ScriptConfiguration> scriptConfigurationList)
	{
		this.scriptConfigurationList = scriptConfigurationList;
	}

	/**
	 * Gets and removes the script configuration according to its associated scriptName
	 * 
	 * @param scriptName
	 * @return ScriptConfiguration
	 */
	public ScriptConfiguration getScriptConfiguration(String scriptName)
	{
		// An exact name match is tried first. Only if it fails is the first pattern match found
		// inside scriptName used as a second key.
		ScriptConfiguration scriptConfig = null;
		// The setter can make the list null, and a null or empty list gives null.
		if (scriptConfigurationList != null
				&& !scriptConfigurationList.isEmpty())
		{
			scriptConfig = queryScriptConfiguration(scriptName,
					scriptConfigurationList);

			if (scriptConfig == null)
			{
				String newScriptName = null;
				// remove iteration info
				Pattern pattern = Pattern.compile(EstimationConstants.CURVE_BRACELET_PATTERN);
				Matcher matcher = pattern.matcher(scriptName);
				if (matcher.find())
				{
					newScriptName = matcher.group();
				}
				if (newScriptName != null)
				{
					scriptConfig = queryScriptConfiguration(newScriptName,
							scriptConfigurationList);
				}

			}
			if (scriptConfig != null)
			{
				// The found entry is removed from the live list, so each configuration is handed
				// out once. A repeated call with the same name returns null unless a duplicate
				// entry exists. Callers holding the list from getScriptConfigurationList also see
				// the removal.
				scriptConfigurationList.remove(scriptConfig);
				return scriptConfig;
			}
		}
		return null;
	}

	/**
	 * Gets the ramp up configuration
	 * 
	 * @return the ramp up configuration
	 */
	public RampupConfiguration getRampupConfiguration()
	{
		return rampupConfiguration;
	}

	/**
	 * Sets the ramp up configuration
	 * 
	 * @param rampupConfiguration
	 */
	public void setRampupConfiguration(
			RampupConfiguration rampupConfiguration)
	{
		this.rampupConfiguration = rampupConfiguration;
	}

	public void addScriptConfiguration(ScriptConfiguration scriptConfig)
	{
		// If the list was set to null, the configuration is silently dropped.
		if (this.scriptConfigurationList != null)
		{
			this.scriptConfigurationList.add(scriptConfig);
		}
	}

	/**
	 * Find out if there is a script configuration stored in the configuration
	 * list
	 * 
	 * @param scriptName
	 * @param configList
	 * @return ScriptConfiguration
	 */
	private ScriptConfiguration queryScriptConfiguration(String scriptName,
			List<ScriptConfiguration> configList)
	{
		// The first entry with an equal name wins. Every entry needs a non-null scriptName, or the
		// comparison throws NullPointerException.
		for (ScriptConfiguration scriptConfig : configList)
		{
			if ( scriptConfig.getScriptName().equals(scriptName))
			{
				return scriptConfig;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		try
		{
			// A serialization failure is reported in the returned text instead of thrown, so
			// toString does not throw on it.
			return XmlSerializer.save(this, null);
		}
		catch (Exception ex)
		{
			return "Could not serialize session object into xml: " + ex.getMessage();
		}
	}
	
}
