/*
 * Maps a layout element by copying its pixel-metric setting onto the command stream of the
 * enclosing scene-description root. init must run first: it accepts only a ChoiceElement and keeps
 * it in layoutTree, which apply then reads. apply hands off to applyPixelMetric, which climbs the
 * parent chain to find the root. When no such ancestor exists, it logs an error that locates the
 * element and disposes the layout tree.
 */
package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class LayoutMapping extends AbstractMapping
{
		/**
		 * Static and false, so every debug log branch in this class is skipped unless the value is
		 * changed in code.
		 */
		private static boolean debugEnabled = false;
		/**
		 * Set only by a successful init; applyPixelMetric dereferences it, so apply must not run
		 * before init.
		 */
		private ChoiceElement layoutTree = null;

		public void apply()
		{
				if ( debugEnabled )
				{
						log(1,0,new StringBuffer().append("StrXMTO.doMapping() - entered convertElement=").append(getNode()).toString());
				}

				int ndx = 1;
				boolean success = applyPixelMetric();

				if (debugEnabled)
				{
            log(1,0,new StringBuffer().append("StrXMTO.doMapping() - exiting success=").append(success).toString());
				}
		}

		public boolean applyPixelMetric()
		{
				// come up the Layout tree to get to the XMTO element
				SceneDescriptionXml xmtoTreeElem = null;
        // Starts at the parent, not at layoutTree itself, and climbs to the root without breaking,
        // so when several ancestors are SceneDescriptionXml the topmost one is the one kept.
        TreeNode2 searchNode = layoutTree.getParent();

        while (searchNode != null)
				{
            if ( searchNode instanceof SceneDescriptionXml)
                xmtoTreeElem = (SceneDescriptionXml)searchNode;

            searchNode = searchNode.getParent();
				}

        if ( xmtoTreeElem == null)
        {
            // The pattern is read from the bundle under key "c", and its argument 0 is the locator
            // built below; for example, a node named layout with id L1 gives layout id="L1".
            Format form = new MessageFormat(messages.getString("c"));
            StringBuffer objectLocator = new StringBuffer();

            objectLocator.append( getNode().getElement().getNodeName() );

            // get the id
            String elementId = getNode().getElementId();

            // A null or empty id leaves the locator as the bare node name.
            if ( ( elementId != null ) && ( !( elementId.equals("") ) ) )
					  {
							  objectLocator.append(" ");
							  objectLocator.append("id");
							  objectLocator.append("=\"");
							  objectLocator.append(elementId);
							  objectLocator.append("\"");
					  }

            // Logged at level 3 with the DOM element attached.
            log(3,0,form.format(new Object[]{objectLocator}),getNode().getElement());

            // Only this failure path disposes the layout tree; the success path leaves it intact.
            layoutTree.dispose();

            return false;
				}
       		boolean pixelMetric = layoutTree.isPixelMetric();

				// The boolean is stored as the string "true" or "false".
				xmtoTreeElem.getCommandStream().setAttribute("pixelMetric", (pixelMetric)?"true":"false");

				return true;
		}

		public void init(XmtoToXmtaConverter converter, XmtoNode node)
				throws Exception
		{
			super.init(converter, node);

			// Any other node type is rejected with an exception after the superclass init has run,
			// so layoutTree stays null.
			if (!(node instanceof ChoiceElement))
			{
					if ( debugEnabled )
					  log(1,0,new StringBuffer().append("StrLayout.init() - element=").append(node).append(" is not an instance of layout").toString());
					throw new Exception("");
			}
			layoutTree = (ChoiceElement)node;

			if ( debugEnabled )
        log(1,0,new StringBuffer().append("StrLayout.init() - treeLayout_  =").append(layoutTree).toString());
		}

		public String toString()
		{
				return new StringBuffer().append("<layout>").append(super.toString()).append("</layout>").toString();
		}


	/**
	 * Loaded once, when the class initialises, using the default locale in effect at that moment.
	 */
	private static ResourceBundle messages = ResourceBundle.getBundle( "xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault() );

}
