package unnamed;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextureConverter2 extends MediaChildConverter {

	/**
	 * Only the exit message in the rejected media-kind case depends on this flag.
	 */
	private static boolean verbose = false;
	/**
	 * Supplies the "a" pattern for the unsupported media-kind warning.
	 */
	private static ResourceBundle messages2 = ResourceBundle.getBundle
		("xmto2xmta.resources.XchTextureRes", Locale.getDefault());

	private void  writeImageTexture
		(TextureElement texture,
		 ElasId   elasId,
		 Element      imageNode) {

		if (imageNode == null) return;
		Document document = texture.getDocument();
		Hashtable   div      = texture.getNameMap();

		// Their results are ignored, and both run before the media kind is checked. So descriptor
		// updates are written even when the kind is later rejected.
		writeInsertMapping(texture, elasId);
		writeDeleteMapping(texture, elasId);

		// Determine type of XMT-A node to create
		Element	textureNode = null;
		int mediaType = getDecoderInfo(texture).getMediaKind();
		switch (mediaType) {
		// Kind 1 maps to MovieTexture and kind 3 to ImageTexture; any other kind goes to the
		// default branch.
		case 1:
			textureNode = document.createElement("MovieTexture");
			break;
		case 3:
			textureNode = document.createElement("ImageTexture");
			break;
		default:
			MessageFormat formatter =
				new MessageFormat(messages2.getString("a"));
			StringBuffer nodeString = new StringBuffer();
			nodeString.append(texture.getElement().getNodeName());
			String id = texture.getElementId();
			if ((id != null) && (! id.equals(""))) {
				nodeString.append(" ")
					.append("id")
					.append("=\"")
					.append(id)
					.append("\"");
			}
			// The second argument is src="..." holding the element's source URL.
			StringBuffer srcString = new StringBuffer();
			srcString.append("src")
				.append("=\"")
				.append(texture.getSourceUrl())
				.append("\"");
			Object[] warnArgs = {
				nodeString, srcString
			};
			texture.reportError(2,
			                    0,
			                    formatter.format(warnArgs),
			                    texture.getElement());
			// No texture node is produced, but fillInTexture still calls writeTextureTransform
			// afterwards.
			texture.dispose();
			if (verbose) {
				texture.reportError(1,
				                    0,
				                    "XchTexture.createTexture() - exiting");
			}
			return;
		} // end switch

		// Determine DEF name for XMT-A node
		String defName = texture.getTextureIdFor(elasId);

		// Determine url for XMT-A node
		String urlString = texture.getObjectDescriptorId(elasId);

		// Set XMT-A node attributes
		textureNode.setAttribute("url",
			             (new StringBuffer("od://")
			              .append(urlString)
			              .toString()));
		textureNode.setAttribute("DEF", defName);

		// Set up lookup map entry
		div.put(defName, textureNode);

		// Add texture node as child of image node
		imageNode.appendChild(textureNode);


		// On a new element getAttribute returns an empty string, so an empty repeat value is not
		// written, while any other non-null value is. The same holds for repeatT.
		String value = texture.getRepeatS();
		if (value != null) {
			String currValue = textureNode.getAttribute
				("repeatS");
			if ((currValue == null) ||
			     (! currValue.equals(value))
			    ) {
				textureNode.setAttribute(
					"repeatS", value);
			}
		}

		value = texture.getRepeatT();
		if (value != null) {
			String currValue = textureNode.getAttribute
				("repeatT");
			if ((currValue == null) ||
			     (! currValue.equals(value))
			    ) {
				textureNode.setAttribute(
					"repeatT", value);
			}
		}

	}
	
	private void  writeTextureTransform
		(TextureElement texture,
		 ElasId   elasId,
		 Element      transformNode) {

		// A null transform element skips the transform entirely; the DEF name is not even
		// computed.
		if (transformNode == null) return;
		Document document = texture.getDocument();
		Hashtable   div      = texture.getNameMap();

		// Determine DEF name for XMT-A node
		String defName = texture.getTextureTransformIdFor(elasId);

		Element transformerNode = document.createElement("TextureTransform");
		transformerNode.setAttribute("DEF", defName);

		// Set up lookup map entry
		div.put(defName, transformerNode);

		// Add Texture Transform node as child of transform node
		transformNode.appendChild(transformerNode);

		// These four properties follow the same rule as repeatS: only non-null values that differ
		// from the current attribute are written.
		String value = texture.getCenter();
		if (value != null) {
			String currValue = transformerNode.getAttribute
				("center");
			if ((currValue == null) ||
			     (! currValue.equals(value))
			    ) {
				transformerNode.setAttribute
					("center", value);
			}
		}

		value = texture.getRotation();
		if (value != null) {
			String currValue = transformerNode.getAttribute
				("rotation");
			if ((currValue == null) ||
			     (! currValue.equals(value))
			    ) {
				transformerNode.setAttribute
					("rotation", value);
			}
		}

		value = texture.getScale();
		if (value != null) {
			String currValue = transformerNode.getAttribute
				("scale");
			if ((currValue == null) ||
			     (! currValue.equals(value))
			    ) {
				transformerNode.setAttribute
					("scale", value);
			}
		}

		value = texture.getTranslation();
		if (value != null) {
			String currValue = transformerNode.getAttribute
				("translation");
			if ((currValue == null) ||
			     (! currValue.equals(value))
			    ) {
				transformerNode.setAttribute
					("translation", value);
			}
		}

	}
	
	public void   fillInTexture
		(XmtoNode        container,
	         ElasId elementId,
	         Element    imageNode,
	         Element    transformNode) {

		// Any other container type is ignored. The image step runs before the transform step, and
		// each step checks its own element for null.
		if (! (container instanceof TextureElement)) return;
		TextureElement texture = (TextureElement) container;

		writeImageTexture(texture, elementId, imageNode);
		writeTextureTransform(texture, elementId, transformNode);
	}

	/**
	 * Wraps the superclass text in MedTexture tags.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("<MedTexture>");
		result.append(super.toString()).append("</MedTexture>");
		return result.toString();
	}

}
