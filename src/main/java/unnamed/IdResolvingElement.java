/*
 * Resolves every ElasId to one id: the lookup key of the nearest SceneDescriptionXml ancestor, or
 * an empty string when there is none.
 */
package unnamed;

public class IdResolvingElement extends GroupElement implements ElementMarker {
    public String getUniqueId(final ElasId elaId) {
        for (TreeNode2 parent = this.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SceneDescriptionXml) {
                final SceneDescriptionXml sd = (SceneDescriptionXml)parent;
                return sd.getLookupKey1();
            }
        }
        return "";
    }
}
