package unnamed;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Animation node that keeps attributeName and attributeType and checks them against the target's
 * attribute provider.
 */
public class AnimateElement2 extends BaseAnimate {
	
	private String attributeName;
	private String attributeType;
    private static ResourceBundle setResources = ResourceBundle.getBundle("xmto2xmta.resources.SetRes", Locale.getDefault());
	private static ResourceBundle resources = ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());
	

	/**
	 * Gets the attributeName attribute value as specified.
	 */
	public String getAttributeName() {
		return attributeName;
	}
	

	/**
	 * Notify the node of an attribute on the element. The node keeps the
	 * values of the attributes it handles.
	 * 
	 * @return boolean  true for the attributes handled here, otherwise
	 * the result of the superclass.
	 */
	public boolean setAttribute(String attrName, String attrValue) {
		// The superclass is notified first; its result is returned only for other attribute names.
		boolean result = super.setAttribute(attrName, attrValue);

		if ("attributeName".equals(attrName)) {
			attributeName = attrValue;
			return true;
		}
		
		if ("attributeType".equals(attrName)) {
			attributeType = attrValue;
			return true;
		}
		return result;
	}
	
	/**
	 * Validate the attributes for the node. Errors are reported and the
	 * node is disposed when the attributes are not valid.
	 * 
	 * @return boolean  true if attributes are valid for the node.
	 */
	public boolean validate() {
		// Stops at the first failing check. Each failure reports an error, disposes the node and
		// returns false.
		boolean result = super.validate(); 
	
		if (!result)
			return result;
			
		// A missing target is checked first, so it is the error reported even when attributeName
		// is also absent. Both of these messages come from the SetRes bundle.
		if (getTargetNode() == null) {
			// get correct warning message
			MessageFormat format = new MessageFormat(setResources.getString("b"));
			StringBuffer argument = new StringBuffer();
			argument.append(getElement().getNodeName());
			String elementId = getElementId();
			if (elementId != null && !elementId.equals(""))
				argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
			reportError(3, 0,
					format.format(new Object[] {argument.toString(), "attributeName"}), getElement(), "attributeName");
			dispose();
			return false;
		}
		if (attributeName == null) {
			// get correct warning message
			MessageFormat format = new MessageFormat(setResources.getString("c"));
			StringBuffer argument = new StringBuffer();
			argument.append(getElement().getNodeName());
			String elementId = getElementId();
			if (elementId != null && !elementId.equals(""))
				argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
			reportError(3, 0,
					format.format(new Object[] {argument.toString(), "attributeName"}), getElement(), "attributeName");
			dispose();
			return false;
		}
		
		// 1. check the attribute name
		int type = getAttributeProvider().getAttributeType(attributeName);
		switch (type) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				// 2. check the attribute type if there is one
				if (attributeType != null && !attributeType.equals("auto") 
						&& !attributeType.equals("XML")) {
					MessageFormat format = new MessageFormat(resources.getString("g"));
					StringBuffer argument = new StringBuffer();
					argument.append(getElement().getNodeName());
					String elementId = getElementId();
					if (elementId != null && !elementId.equals(""))
						argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
					reportError(3, 0,
							format.format(new Object[] {argument, "attributeType", 
									attributeType}), getElement());
					dispose();
					result = false;
				}
				break;
			default:	
				// get correct warning message
				MessageFormat format = new MessageFormat(resources.getString("g"));
				StringBuffer argument = new StringBuffer();
				argument.append(getElement().getNodeName());
				String elementId = getElementId();
				if (elementId != null && !elementId.equals(""))
					argument.append(" ").append("id").append("=").append("\"").append(elementId).append("\"");
				reportError(3, 0,
						format.format(new Object[] {argument.toString(), "attributeName", attributeName}), getElement(), "attributeName");
				dispose();
				result = false;
		}
		
		return result;
	}
}
