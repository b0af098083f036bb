package unnamed;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Node keeping the customTest attribute and the system test attributes. Values that are not
 * accepted are reported as errors.
 */
public class SystemTests extends XmtoNode implements CustomTestRefAttr, CustomTestAttr {

	private String customTest;
	private String systemAudioDesc;
	private String systemBitrate;
	private String systemCPU;
	private String systemCaptions;
	private String systemComponent;
	private String systemLanguage;
	private String systemOperatingSystem;
	private String systemOverdubOrSubtitle;
	private String systemRequired;
	private String systemScreenDepth;
	private String systemScreenSize;
	
	private static ResourceBundle resources6  = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());
	
	/**
	 * Most test values start as the empty string, so their getters return "" when the attribute is
	 * unset. customTest and systemLanguage stay null until set.
	 */
	public SystemTests() {
		systemAudioDesc = "";
		systemBitrate = "";
		systemCaptions = "";
		systemComponent = "";
		systemCPU = "";
		systemOperatingSystem = "";
		systemOverdubOrSubtitle = "";
		systemRequired = "";
		systemScreenDepth = "";
		systemScreenSize =  "";
	}			

	/**
	 * Returns the content of the systemAudioDesc test measure attribute.
	 * <p>
	 * @return String the attribute value for systemAudioDesc
	 */
	public String getSystemAudioDesc() {
			return systemAudioDesc;
	}
	/**
	 * Returns the content of the systemBitrate test measure attribute.
	 * <p>
	 * @return String the attribute value for systemBitrate
	 */
	public String getSystemBitrate()	{
		return systemBitrate;
	}		
	/**
	 * Returns the content of the systemCPU test measure attribute.
	 * <p>
	 * @return String the attribute value for systemCPU
	 */
	public String getSystemCPU() {
		return systemCPU;
	}
		
	/**
	 * Returns the content of the systemCaptions test measure attribute.
	 * <p>
	 * @return String the attribute value for systemCaptions
	 */
	public String getSystemCaptions() {
		return systemCaptions;
	}
	
	/**
	 * Returns the content of the systemComponent test measure attribute.
	 * <p>
	 * @return String the attribute value for systemComponent
	 */
	public String getSystemComponent() {
		return systemComponent;
	}
	/**
	 * Returns the content of the systemLanguage test measure attribute.
	 * <p>
	 * @return String the attribute value for systemLanguage
	 */
	public String getSystemLanguage() {
		return systemLanguage;
	}		

	/**
	 * Returns the content of the systemOperatingSystem test measure attribute.
	 * <p>
	 * @return String the attribute value for systemOperatingSystem
	 */
	public String getSystemOperatingSystem()	{
			return systemOperatingSystem;
	}
			
	/**
	 * Returns the content of the systemOverdubOrSubtitle test measure attribute.
	 * <p>
	 * @return String the attribute value for systemOverdubOrSubtitle
	 */
	public String getSystemOverdubOrSubtitle() {
		return systemOverdubOrSubtitle;
	}
	
	/**
	 * Returns the content of the systemRequired test measure attribute.
	 * <p>
	 * @return String the attribute value for systemRequired
	 */
	public String getSystemRequired() {
		return systemRequired;
	}			
	
	/**
	 * Returns the content of the systemScreenDepth test measure attribute.
	 * <p>
	 * @return String the attribute value for systemScreenDepth
	 */
	public String getSystemScreenDepth() {
		return systemScreenDepth;
	}
					
	
	/**
	 * Returns the content of the systemScreenSize test measure attribute.
	 * <p>
	 * @return String the attribute value for systemScreenSize
	 */
	public String getSystemScreenSize()	{
		return systemScreenSize;
	}
	/**
	 * Returns the content of the customTest attribute.
	 * <p>
	 * @return String the customTest local attribute value.
	 */
	public String getCustomTest()	{
		return customTest;
	}
	
	/**
	 * Notify the node of an attribute on the element. The node keeps the
	 * values of the attributes it handles; an empty value is reported as an error.
	 * <p>
	 * @return boolean  true for the attributes handled here, otherwise
	 * the result of the superclass.
	 */
	public boolean setAttribute(String attrName, String attrValue) {
		// The superclass is always notified first. Every name handled here returns true, whether
		// or not its value was accepted.
		boolean result = super.setAttribute(attrName, attrValue);
		if ("customTest".equals(attrName)) {
			// A null or empty value is reported and not stored, so the previous value stays. That
			// is the empty string from the constructor, or null for customTest. The message
			// arguments are the element description, the attribute name and an empty value.
			if (attrValue == null || attrValue.equals("")) {
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				// The element description is the node name, plus id="..." when the id is
				// non-empty. For example, a text element with id t1 gives: text id="t1".
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);
			} else
				customTest = attrValue;

			
			return true;
		}
		if ("systemAudioDesc".equals(attrName)) {
			if ((attrValue == null || attrValue.equals(""))){
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			} else
				systemAudioDesc = attrValue;
			
			return true;
		}
		if ("systemBitrate".equals(attrName)) {
			if ((attrValue == null || attrValue.equals(""))){
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			} else
				systemBitrate = attrValue;
			
			return true;
		}
		if ("systemCaptions".equals(attrName)) {
			if ((attrValue == null || attrValue.equals(""))){
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			} else
				systemCaptions = attrValue;
			
			return true;
		}
		if ("systemComponent".equals(attrName)){
			if ((attrValue == null || attrValue.equals(""))	){
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			}
			else
				systemComponent = attrValue;
			
			return true;
		}
		if ("systemCPU".equals(attrName)) {
			if ((attrValue == null || attrValue.equals("")))	{
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			}
			else
				systemCPU = attrValue;
			
			return true;
		}
		if ("systemLanguage".equals(attrName)) {
			// For systemLanguage only null is rejected, so an empty string is stored and returned.
			if (attrValue == null)
			{
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			}
			else
				systemLanguage = attrValue;
			
			return true;
		}
		if ("systemOperatingSystem".equals(attrName)) {
			if ((attrValue == null || attrValue.equals("")))	{
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			}	else
				systemOperatingSystem = attrValue;
			
			return true;
		}
		if ("systemOverdubOrSubtitle".equals(attrName)) {
			if ((attrValue == null || attrValue.equals(""))){
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			} else
				systemOverdubOrSubtitle = attrValue;
			
			return true;
		}
		if ("systemRequired".equals(attrName)) {
			if ((attrValue == null || attrValue.equals("")))
			{
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			} else
				systemRequired = attrValue;
			
			return true;
		}
		if ("systemScreenDepth".equals(attrName)){
			if ((attrValue == null || attrValue.equals("")))	{
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			}	else
				systemScreenDepth = attrValue;
			
			return true;
		}
		if ("systemScreenSize".equals(attrName)) {
			if ((attrValue == null || attrValue.equals(""))){
				MessageFormat format = new MessageFormat(resources6.getString("g"));
				
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), attrName, ""}), getElement(), 
						attrName);

			} else 
				systemScreenSize = attrValue;
			
			return true;
		}
		// Names not handled here return the superclass result.
		return result;
	}

	
}
