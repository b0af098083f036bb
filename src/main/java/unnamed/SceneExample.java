package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import norlevan.NorleVan;

/**
 * A caller of the scene object model: codes a small scene with xml2bifs (a group with two
 * Valuators, a WorldInfo and a route), decodes it into objects, builds the runtime nodes through
 * NodeFactory, binds the route, sends a value into the first Valuator and reads the scaled output
 * of the second, then writes the objects back to the same bits.
 * Run: java -cp target/norlevan.jar unnamed.SceneExample
 */
public class SceneExample {
    static final String SCENE = "<bifs><bifsConfig nodeIdBits=\"5\" routeIdBits=\"4\"/><commandFrame time=\"0.0\"><ReplaceScene USENAMES=\"true\">"
        + "<OrderedGroup NodeId=\"1\" children=\"Valuator Valuator WorldInfo\">"
        + "<Valuator NodeId=\"2\" name=\"in\" Factor1=\"2.0\" Offset1=\"1.0\"/><Valuator NodeId=\"3\" Factor1=\"10.0\"/>"
        + "<WorldInfo title=\"example\"/></OrderedGroup><Routes><Route departureNode=\"2\" departureFieldName=\"outSFFloat\""
        + " arrivalNode=\"3\" arrivalFieldName=\"inSFFloat\"/></Routes></ReplaceScene></commandFrame></bifs>";

    /** Runs xml2bifs on the scene and returns the coded bytes. */
    static byte[] encode(String xml) throws Exception {
        File in = File.createTempFile("scene", ".xml");
        File out = File.createTempFile("scene", ".bifs");
        try {
            Files.writeString(in.toPath(), xml);
            if (new NorleVan().run(new String[] {"xml2bifs", in.getPath(), out.getPath()}) > 1) {
                throw new IllegalStateException("xml2bifs failed");
            }
            return Files.readAllBytes(out.toPath());
        } finally {
            in.delete();
            out.delete();
        }
    }

    /** Sends value into the first Valuator's SFFloat input and returns the second one's output. */
    static float run(byte[] coded, float value, byte[] rewritten) throws Exception {
        DecoderConfig config = new DecoderConfig();
        config.nodeIdBits = 5;
        Hashtable table = new Hashtable();
        ElementSequence commands = new ElementSequence(config, table);
        commands.read(new BitBuffer(coded));
        SourceElement scene = (SourceElement)commands.getElements()[0];
        ArrayNode children = (ArrayNode)scene.getNode().getSlot(((ElementGroup)scene.getNode()).getSlotIndex());
        Hashtable nodes = new Hashtable();
        for (int i = 0; i < children.getCount(); i++) {
            TreeNode child = (TreeNode)children.getValue(i);
            TimedNode node = NodeFactory.readNode(child);
            System.out.println(BifsFieldNames.nodeName(child.getSlotMask()) + " -> " + node.getClass().getSimpleName());
            if (child.hasExplicitId()) {
                nodes.put(new Integer(child.getNodeId()), node);
            }
        }
        for (int i = 0; i < scene.getRoutes().size(); i++) {
            int[] route = (int[])scene.getRoutes().elementAt(i);
            ((TimedNode)nodes.get(new Integer(route[0]))).connect(route[1], (TimedNode)nodes.get(new Integer(route[2])), route[3], true, 0);
        }
        I4ae3 first = (I4ae3)nodes.get(new Integer(2));
        first.primaryLevel.setValue(value);
        first.processEvent(1, first.primaryLevel);
        commands.write(new BitBuffer(rewritten), config, table);
        return ((I4ae3)nodes.get(new Integer(3))).secondaryLevel.getValue();
    }

    public static void main(String[] args) throws Exception {
        byte[] coded = encode(SCENE);
        byte[] rewritten = new byte[coded.length];
        float output = run(coded, 3.0f, rewritten);
        System.out.println("sent 3.0, second Valuator outputs " + output);
        System.out.println("written back to the same " + coded.length + " bytes: " + Arrays.equals(coded, rewritten));
    }
}
