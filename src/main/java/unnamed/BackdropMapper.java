package unnamed;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handler "AugBackdrop" for a backdrop element. For each life-cycle step it inserts a bound
 * Background2D (the backdrop's color, and its image through an object descriptor) into the
 * scene's background group, and deletes it again at the end of the step.
 */
public class BackdropMapper extends AbstractMapper {

  /** The backdrop being mapped. */
  private BackdropElement backdrop = null;

  private static ResourceBundle messages =
      ResourceBundle.getBundle("xmto2xmta.resources.Xmto2XmtaRes", Locale.getDefault());

  /**
   * Maps every resolved step. A step whose begin is not resolved, or a backdrop outside a scene,
   * is reported and the backdrop is left out.
   */
  public void apply() {
    TimingModel model = backdrop.getConverter().getTimeScheduler();
    Vector groups = model.getTimingGroups(backdrop.getKey());
    SceneDescriptionXml scene = null;
    for (TreeNode2 parent = backdrop.getParent(); parent != null && scene == null; parent = parent.getParent()) {
      if (parent instanceof SceneDescriptionXml) {
        scene = (SceneDescriptionXml)parent;
      }
    }
    if (scene == null) {
      reject("c");
      return;
    }
    for (int g = 0; groups != null && g < groups.size(); g++) {
      Vector intervals = ((TimingGroup)groups.get(g)).getIntervals();
      if (intervals.isEmpty()) {
        reject("h");
        return;
      }
      for (int i = 0; i < intervals.size(); i++) {
        ActiveInterval interval = (ActiveInterval)intervals.get(i);
        Vector ids = interval.getElasIds();
        for (int k = 0; k < ids.size(); k++) {
          TimeValue begin = k == 0 ? interval.getObservedBeginTime() : (TimeValue)interval.getRepeatTimes().get(k - 1);
          TimeValue end = k == ids.size() - 1 ? interval.getFillEndTime() : (TimeValue)interval.getRepeatTimes().get(k);
          if (begin.getType() != 1) {
            reject("h");
            return;
          }
          insert((ElasId)ids.get(k), begin, scene);
          if (end.getType() == 1) {
            delete((ElasId)ids.get(k), end);
          }
        }
      }
    }
  }

  /** A par at the step's begin: the object descriptor, the Background2D and its binding. */
  private void insert(ElasId elasId, TimeValue begin, SceneDescriptionXml scene) {
    Document document = backdrop.getDocument();
    Element par = document.createElement("par");
    par.setAttribute("begin", TimeFormat.format(begin.getValue()));
    backdrop.addLeadingNode(par);
    String defName = backdrop.getUniqueId(elasId);
    Element background = document.createElement("Background2D");
    background.setAttribute("DEF", defName);
    backdrop.getNameMap().put(defName, background);
    if (backdrop.getColor() != null) {
      background.setAttribute("backColor", backdrop.getColor());
    }
    if (backdrop.getSrc() != null) {
      par.appendChild(createObjectDescriptor(elasId));
      background.setAttribute("url", "od://" + backdrop.getEndId(elasId));
    }
    Element insert = document.createElement("Insert");
    insert.setAttribute("atNode", scene.getLookupKey2());
    insert.appendChild(background);
    par.appendChild(insert);
    Element bind = document.createElement("Replace");
    bind.setAttribute("atNode", defName);
    bind.setAttribute("atField", "set_bind");
    bind.setAttribute("value", "true");
    par.appendChild(bind);
  }

  /** A par at the step's end deleting the Background2D and its object descriptor. */
  private void delete(ElasId elasId, TimeValue end) {
    Document document = backdrop.getDocument();
    Element par = document.createElement("par");
    par.setAttribute("begin", TimeFormat.format(end.getValue()));
    backdrop.addLeadingNode(par);
    Element delete = document.createElement("Delete");
    delete.setAttribute("atNode", backdrop.getUniqueId(elasId));
    par.appendChild(delete);
    if (backdrop.getSrc() != null) {
      Element remove = document.createElement("ObjectDescriptorRemove");
      remove.setAttribute("objectDescriptorId", backdrop.getEndId(elasId));
      par.appendChild(remove);
    }
  }

  /** The ObjectDescriptorUpdate of the backdrop's image, as the media elements write theirs. */
  private Element createObjectDescriptor(ElasId elasId) {
    Document document = backdrop.getDocument();
    MediaObjectInformation info = new MediaObjectInformation(backdrop.getSrcPath());
    Element od = document.createElement("ObjectDescriptor");
    od.setAttribute("objectDescriptorID", backdrop.getEndId(elasId));
    Element es = document.createElement("ES_Descriptor");
    es.setAttribute("ES_ID", backdrop.getBeginId(elasId));
    Element config = document.createElement("DecoderConfigDescriptor");
    config.setAttribute("bufferSizeDB", "auto");
    config.setAttribute("objectTypeIndication", Integer.toString(info.getObjectTypeIndication()));
    config.setAttribute("streamType", Integer.toString(info.getStreamType()));
    Element specificInfo = document.createElement("DecoderSpecificInfo");
    specificInfo.setAttribute("type", "auto");
    config.appendChild(document.createElement("decSpecificInfo")).appendChild(specificInfo);
    es.appendChild(document.createElement("decConfigDescr")).appendChild(config);
    Element predefined = document.createElement("predefined");
    predefined.setAttribute("value", "2");
    es.appendChild(document.createElement("slConfigDescr"))
        .appendChild(document.createElement("SLConfigDescriptor"))
        .appendChild(predefined);
    Element source = document.createElement("StreamSource");
    source.setAttribute("url", (backdrop.getConverter().getDescription() + backdrop.getSrc()).replace('\\', '/'));
    es.appendChild(source);
    od.appendChild(document.createElement("Descr")).appendChild(document.createElement("esDescr")).appendChild(es);
    Element update = document.createElement("ObjectDescriptorUpdate");
    update.appendChild(document.createElement("OD")).appendChild(od);
    return update;
  }

  /** Reports the backdrop with the message key and leaves it out. */
  private void reject(String key) {
    String id = backdrop.getElementId();
    String element = backdrop.getElement().getNodeName() + (id != null ? " id=\"" + id + "\"" : "");
    log(3, 0, new MessageFormat(messages.getString(key)).format(new Object[] {element}), backdrop.getElement());
    backdrop.dispose();
  }

  /**
   * Initializes the handler with a backdrop node.
   *
   * @throws Exception The node is not a backdrop.
   */
  public void init(XmtoToXmtaConverter converter, XmtoNode node) throws Exception {
    super.init(converter, node);
    if (!(node instanceof BackdropElement)) {
      throw new Exception("");
    }
    backdrop = (BackdropElement)node;
  }
}
