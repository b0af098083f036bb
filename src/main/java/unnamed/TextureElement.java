/*
 * Models a texture element whose attributes fall into two groups: repeatS and repeatT for a
 * texture node, and center, rotation, scale and translation for a texture transform node.
 * Attribute lookups are answered from parallel static tables giving type, arity, map key and
 * default. Set values are stored, with rotation normalised through SingleAngleValue, and
 * filterValue converts values between type codes. Ids for the two nodes come from IdManager and
 * depend on where the element sits. Outside a ContainerElement the id is empty. Directly inside
 * one, or with no TimingElement ancestor, one id is generated. Otherwise an id is made per ElasId
 * found through the converter's timing model. The placement flags are computed once, lazily, by
 * resolveFlags.
 */
package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class TextureElement extends ElementBase implements DefsAware,
		AttributeProvider, TextureMarker {
	
	/**
	 * Only gates the reportError calls made when an id is requested for an element outside a
	 * container.
	 */
	private static boolean debug = false;

	private String repeatS;
	private String repeatT;
	private String center;
	private String scale;
	private String translation;
	private String rotation;

	/**
	 * True only when the direct parent is a ContainerElement; set by resolveFlags.
	 */
	private boolean nestedInAncestor;
	/**
	 * Makes resolveFlags run its parent walk once; tree changes after that are not seen.
	 */
	private boolean flagsResolved;

	/**
	 * Created on first use; each maps an ElasId to the id generated for it, one cache per node
	 * kind.
	 */
	private Hashtable textureIdCache;
	private Hashtable textureTransformIdCache;

	/**
	 * Once set, these are returned by the getters without further checks.
	 */
	private String textureId;
	private String textureTransformId;

	private boolean inDefs;

	/**
	 * Parallel to the four arrays below: index i describes the same attribute in each, so an entry
	 * must move in all of them together.
	 */
	private static final String[] attributeNames = { "repeatS", "repeatT",
	        "center", "rotation", "scale", "translation"};

	private static final int[] attributeArities= {
			1,
			1,
			4,
			13,
			4,
			4
	};

	private static final String[] attributeKeys = {
	        "repeatS", "repeatT", "center", "rotation", "scale", "translation" };

	private static final int[] attributeTypes = { 1, 1,
	        4, 3, 4, 4 };

	private static final String[] attributeDefaults = { "true", "true",
            "0.0 0.0", "0.0", "1.0 1.0", "0.0 0.0"};

    /**
     * Loaded when the class initialises; setAttribute takes the pattern under key g from it for
     * rotation errors.
     */
    static private ResourceBundle resources = ResourceBundle.getBundle(
            "xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

    /**
     * Flags start false and are filled only by the first isInDefs or hasRootAncestor call.
     */
    public TextureElement() {
        super();
        this.flagsResolved = false;
        this.inDefs = false;
        this.nestedInAncestor = false;
    }

    /**
     * Lookups scan the name table linearly. An unknown name gives 0 here, null from
     * getAttributeMapName and 0 from getAttributeMapType.
     */
    public int getAttributeType(String nativeName) {
		for (int i = 0; i < attributeNames.length; i++) {
			if (attributeNames[i].equals(nativeName)) {
				return attributeTypes[i];
			}
		}
		return 0;
	}

    /**
     * attributeKeys matches attributeNames entry for entry, so a known name comes back unchanged.
     */
    public String getAttributeMapName(String nativeName) {
        for (int i = 0; i < attributeNames.length; i++) {
            if (attributeNames[i].equals(nativeName)) {
                return attributeKeys[i];
            }
        }
        return null;
    }

    // Repeat flags belong to the texture node, the other attributes to the
    // texture transform node.
    public String getDefaultString(String nativeName) {
        // Returns a node id, not an attribute default: the texture id for the repeat flags, the
        // transform id for the other four, and an empty string for any other name.
        if (!"repeatS".equals(nativeName) && !"repeatT".equals(nativeName)) {
            if (!"center".equals(nativeName) && !"scale".equals(nativeName)
                    && !"translation".equals(nativeName)
                    && !"rotation".equals(nativeName)) {
                return "";
            }
            return getTextureTransformId();
        }
        return getTextureId();
    }

    /**
     * Same grouping as getDefaultString, but the ids come from the per-instance caches, so the
     * same elasId always maps to the same pair of ids.
     */
    public String getUniqueIdFor(String nativeName, ElasId elasId) {
        if (!"repeatS".equals(nativeName) && !"repeatT".equals(nativeName)) {
            if (!"center".equals(nativeName) && !"scale".equals(nativeName)
                    && !"translation".equals(nativeName)
                    && !"rotation".equals(nativeName)) {
                return "";
            }
            return getTextureTransformIdFor(elasId);
        }
        return getTextureIdFor(elasId);
    }

    /**
     * Reads attributeArities; for example, center gives 4 and rotation gives 13.
     */
    public int getAttributeMapType(String nativeName) {
		for (int i = 0; i < attributeNames.length; i++) {
			if (attributeNames[i].equals(nativeName)) {
				return attributeArities[i];
			}
		}
		return 0;
	}

    public String filterValue(String nativeName, String value,
			int nativeType, int xmtaType) {
		// Null input yields an empty string whatever the types.
		if (value == null) {
            return "";
        }

        // Special case if type is angle(native or xmta)
		if ("rotation".equals(nativeName)) {
			// Only these two type pairs are converted for rotation, and a value that fails to
			// parse gives an empty string. Other pairs fall through to the equality check below.
			if (nativeType == 13 && xmtaType == 3) {
				try {
					// Process single angle
					SingleAngle singleAngle = new SingleAngle(value);
					return new SingleAngleValue(singleAngle).toString();
				}
				catch (Exception e) {
					return "";
				}
			}
			else if (nativeType == 14 &&
					xmtaType == 9) {
				try {
					// Process multi angle
					MultiAngle multiAngle = new MultiAngle(value);
					MultiAngleValues multiAngleVal =
						new MultiAngleValues(multiAngle);

					float[] values = multiAngleVal.getValues();
					StringBuffer sb = new StringBuffer();
					// Joins the values with "; ", so 1.0 and 2.5 become 1.0; 2.5.
					for (int i = 0; i < values.length; i++) {
						if (i != 0) {
							sb.append("; ");
						}
						sb.append(values[i]);
					}
					return sb.toString();
				}
				catch (Exception e) {
					return "";
				}
			}
		}

		// If the nativeType == the xmtaType -> return value
		// Else return ""
		if (nativeType == xmtaType) {
            return value;
        }
		else {
            return "";
        }
	}

	public String getRotation() {
		return rotation;
	}

	/**
	 * Always empty for this element.
	 */
	public String getDefsId() {
        return "";
	}

	/**
	 * Resolution order is: the cached id; an empty string outside a container; a generated id when
	 * directly inside a container or with no TimingElement ancestor; otherwise the id for the
	 * first ElasId of the first interval of the first timing group keyed by that ancestor. Empty
	 * results are not cached, so a later call tries again. A generated id gets _ plus the element
	 * id when that is non-empty, giving X_tex1 for element id tex1.
	 */
	public String getTextureId() {
		if (textureId != null) {
			return textureId;
		}

		if (!isInDefs()) {
            if (debug) {
                reportError(1, 0,
                        "texture.getXmtaTextureId() - is being called on a " +
                        "none defs object",
                        this.getElement());
            }
            return "";
        }

		if (hasRootAncestor()) {
			if (textureId == null) {
				textureId = IdManager.nextId(48);
				String xmtoId = getElementId();
				if (xmtoId != null && !xmtoId.equals("")) {
					textureId = textureId + "_" + xmtoId;
				}
			}
			return textureId;
		}

		TreeNode2 parentNode = getParent();
		while (parentNode != null && !(parentNode instanceof TimingElement)) {
			parentNode = parentNode.getParent();
		}
		if (parentNode == null) {
			if (textureId == null) {
				textureId = IdManager.nextId(48);
				String xmtoId = getElementId();
				if (xmtoId != null && !xmtoId.equals("")) {
					textureId = textureId + "_" + xmtoId;
				}
			}
			return textureId;
		}

		// find associated elas id
		TimingModel timingModel = getConverter().getTimeScheduler();
		if (timingModel == null) {
            return "";
        }
		Vector groups = timingModel.getTimingGroups(((XmtoNode) parentNode)
                .getKey());
		if (groups == null) {
            return "";
        }
		// Only null is checked here; firstElement throws NoSuchElementException on an empty
		// vector.
		Vector intervals = ((TimingGroup) groups.firstElement()).getIntervals();
		if (intervals == null) {
            return "";
        }
		Vector elasIds = ((ActiveInterval) intervals.firstElement()).getElasIds();
		if (elasIds == null) {
            return "";
        }
		// Shares textureIdCache with getTextureIdFor, so this id equals getTextureIdFor for the
		// same ElasId.
		textureId = getTextureIdFor((ElasId) elasIds.firstElement());
		return textureId;
    }

	/**
	 * Each ElasId gets its own id, generated once and then reused. Hashtable rejects a null key
	 * with NullPointerException.
	 */
	public String getTextureIdFor(ElasId elasId) {
		if (textureIdCache == null) {
            textureIdCache = new Hashtable(89);
        }
		String textureId = (String) textureIdCache.get(elasId);
		if (textureId == null) {
			textureId = IdManager.nextId(48);
			String xmtoId = getElementId();
			if (xmtoId != null && !xmtoId.equals("")) {
                textureId = textureId + "_" + xmtoId;
            }
			textureIdCache.put(elasId, textureId);
		}
		return textureId;
	}

	/**
	 * Same resolution as getTextureId, but with IdManager.nextId(47), the transform fields and
	 * textureTransformIdCache.
	 */
	public String getTextureTransformId() {
		if (textureTransformId != null) {
            return textureTransformId;
        }

		if (!isInDefs()) {
            if (debug) {
                reportError(1, 0,
                        "texture.getXmtaTextureTransformId() - is being called" +
                        " on a none defs object",
                        this.getElement());
            }
            return "";
        }

		if (hasRootAncestor()) {
			if (textureTransformId == null) {
				textureTransformId =
					IdManager.nextId(47);
				String xmtoId = getElementId();
				if (xmtoId != null && !xmtoId.equals("")) {
					textureTransformId = textureTransformId + "_" + xmtoId;
				}
			}
			return textureTransformId;
		}

		TreeNode2 parentNode = getParent();
		while (parentNode != null && !(parentNode instanceof TimingElement)) {
			parentNode = parentNode.getParent();
		}
		if (parentNode == null) {
			if (textureTransformId == null) {
				textureTransformId =
					IdManager.nextId(47);
				String xmtoId = getElementId();
				if (xmtoId != null && !xmtoId.equals("")) {
					textureTransformId = textureTransformId + "_" + xmtoId;
				}
			}
			return textureTransformId;
		}

		// find associated elas id
		TimingModel timingModel = getConverter().getTimeScheduler();
		if (timingModel == null) {
            return "";
        }
		Vector groups = timingModel.getTimingGroups(((XmtoNode) parentNode)
                .getKey());
		if (groups == null) {
            return "";
        }
		Vector intervals = ((TimingGroup) groups.firstElement()).getIntervals();
		if (intervals == null) {
            return "";
        }
		Vector elasIds = ((ActiveInterval) intervals.firstElement()).getElasIds();
		if (elasIds == null) {
            return "";
        }
		textureTransformId = getTextureTransformIdFor((ElasId) elasIds.firstElement());
		return textureTransformId;
    }

	/**
	 * Counterpart of getTextureIdFor for the transform node; it keeps its own cache keyed by
	 * ElasId.
	 */
	public String getTextureTransformIdFor(ElasId elasId) {
		if (textureTransformIdCache == null) {
            textureTransformIdCache = new Hashtable(89);
        }
		String textureTransformId = (String) textureTransformIdCache.get(elasId);
		if (textureTransformId == null) {
			textureTransformId =
				IdManager.nextId(47);
			String xmtoID = getElementId();
			if (xmtoID != null && !xmtoID.equals("")) {
                textureTransformId = textureTransformId + "_" + xmtoID;
            }
			textureTransformIdCache.put(elasId, textureTransformId);
		}
		return textureTransformId;
	}

	public String getCenter() {
		return center;
	}

	public String getRepeatS() {
		return repeatS;
	}

    public String getRepeatT() {
        return repeatT;
    }

    public String getScale() {
		return scale;
	}

	public String getTranslation() {
		return translation;
	}

	/**
	 * A stored value wins. An unset known attribute gives its default, so scale gives 1.0 1.0, and
	 * an unknown name gives null. rotation returns the normalised form stored by setAttribute.
	 */
	public String getAttributeValue(String nativeName) {
		if ("repeatS".equals(nativeName) && repeatS != null) {
			return repeatS;
		}
		if ("repeatT".equals(nativeName) && repeatT != null) {
			return repeatT;
		}
		if ("center".equals(nativeName) && center != null) {
			return center;
		}
		if ("scale".equals(nativeName) && scale != null) {
			return scale;
		}
		if ("translation".equals(nativeName) && translation != null) {
			return translation;
		}
		if ("rotation".equals(nativeName) && rotation != null) {
			return rotation;
		}
		for (int i = 0; i < attributeNames.length; i++) {
			if (attributeNames[i].equals(nativeName)) {
				return attributeDefaults[i];
			}
		}
		return null;
	}

	public boolean setAttribute(String nativeName, String value) {
		// The superclass sees every attribute first. Its result is returned only for names this
		// class does not own; owned names always return true.
		boolean result = super.setAttribute(nativeName, value);
		if ("repeatS".equals(nativeName)) {
			repeatS = value;
                        return true;
                }
                
		if ("repeatT".equals(nativeName)) {
			repeatT = value;
                        return true;
                }

                if ("center".equals(nativeName)) {
			center = value;
                        return true;
                }
                
                // A rotation that SingleAngle rejects leaves the previous rotation in place. It
                // reports an error built from pattern g with the element description, the name and
                // the value; a node named T with id t1 is described as T id=t1.
                if ("rotation".equals(nativeName)) {
                    SingleAngle singleAngle = null;
                    try {
                        singleAngle = new SingleAngle(value);
                    }
                    catch (Exception e) {
                        singleAngle = null;
                    }
                    if (singleAngle != null) {
                        rotation =
                            new SingleAngleValue(singleAngle).toString();
                    }
                    else {
                        Format formatter = new MessageFormat(resources.getString("g"));
                        StringBuffer sb = new StringBuffer();
                        sb.append(getElement().getNodeName());
                        String elementId = getElementId();
                        if (elementId != null && !elementId.equals("")) {
                            sb.append(" id=").append(elementId);
                        }
                        reportError(2, 0,
                            formatter.format(new Object[] {sb.toString(),
                            nativeName, value}), getElement(), nativeName);
                    }
                    return true;
                }

		if ("scale".equals(nativeName)) {
			scale = value;
                        return true;
                }

		if ("translation".equals(nativeName)) {
			translation = value;
                        return true;
                }

		return result;
	}

	/**
	 * Walks up from the parent once. A ContainerElement parent sets both flags, a ContainerElement
	 * further up sets only inDefs, and none leaves both false. flagsResolved is set first, so any
	 * later call returns at once.
	 */
	public void resolveFlags() {
		if (flagsResolved) {
            return;
        }

		// resolve static values
		flagsResolved = true;
		inDefs = false;
		nestedInAncestor = false;
		TreeNode2 parent = getParent();

		// check if immediate parent is a container
		if (parent != null && parent instanceof ContainerElement) {
			inDefs = true;
			nestedInAncestor = true;
			return;
		}

		// check if nested in container
		while (parent != null) {
			if (parent instanceof ContainerElement) {
				inDefs = true;
				return;
			}
			parent = parent.getParent();
		}

	}

	/**
	 * True only when the direct parent is a ContainerElement.
	 */
	public boolean hasRootAncestor() {
		if (!flagsResolved) {
            resolveFlags();
        }
		return nestedInAncestor;
	}

	/**
	 * True when any ancestor is a ContainerElement.
	 */
	public boolean isInDefs() {
		if (!flagsResolved) {
            resolveFlags();
        }
		return inDefs;
	}
}
