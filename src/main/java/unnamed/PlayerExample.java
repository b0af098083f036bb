package unnamed;

/**
 * The host's part for the three parts of the scene runtime: a scene driven through SceneManager,
 * an object descriptor written and read back, and a temporal layout solved for a total time.
 * Run: java -cp target/norlevan.jar unnamed.PlayerExample [total seconds]
 */
public class PlayerExample implements SceneHost {
    private final TimedNode root;
    private final SceneListener listener;

    PlayerExample(TimedNode root, SceneListener listener) {
        this.root = root;
        this.listener = listener;
    }

    public boolean isSizeFixed() {
        return true;
    }

    public void resize(int width, int height) {
    }

    public void dispatch(EventHandler handler, int mask, int setupFlags, int action, long timeMillis) {
        root.propagate(handler, mask, setupFlags, action, null, null, true, listener, timeMillis, null, null);
    }

    /**
     * A Valuator and a Background2D, with the Valuator's boolean output routed to set_bind when
     * routed is set. A true value sent into the Valuator binds the background, which SceneManager
     * turns into one more rendered frame. Returns the number of frames the canvas rendered.
     */
    static int runScene(boolean routed) throws DecodeException {
        ContainerNode background = new ContainerNode();
        I4ae3 valuator = new I4ae3();
        valuator.coeffOne.setValue(1.0f);
        if (routed) {
            valuator.connect(0, background, 0, true, 0);
        }
        RefItem scene = new RefItem(null, -1, -1, -1, null);
        scene.setTarget(background);
        SceneManager manager = new SceneManager();
        PlayerExample host = new PlayerExample(background, manager);
        manager.setHost(host);
        manager.insertElement(scene);
        host.dispatch(manager, 0, 4, 0, 0L);
        manager.update(true);
        valuator.primaryFlag.setValue(true);
        valuator.processEvent(1, valuator.primaryFlag);
        manager.update(false);
        return ((SceneCanvas)manager.getCanvas()).renderCount;
    }

    /**
     * Two blocks in sequence, each with an optimal duration and stretch bounds, under a total
     * time. Returns the laid-out lengths, or null when the durations cannot meet the total.
     */
    static double[] solveLayout(double total) {
        ConstraintSolver solver = new ConstraintSolver();
        Edge[] edges = new Edge[3];
        // A group that pins its members marks the layout dirty: the bounds are solved again before
        // the blocks that start there are laid out.
        LayoutContext context = new LayoutContext() {
            public void markDirty() {
                solver.load(edges);
                solver.runBellmanFord();
                solver.updateEdges();
            }
        };
        Block first = new Block(context, temporal(4.0, 0.5f, 1.5f));
        Block second = new Block(context, temporal(3.0, 1.0f / 3.0f, 5.0f / 3.0f));
        BlockGroup start = new BlockGroup(0, context);
        BlockGroup middle = new BlockGroup(1, context);
        BlockGroup end = new BlockGroup(2, context);
        start.addDependent(first);
        middle.addMember(first);
        middle.addDependent(second);
        end.addMember(second);
        Edge span = new Edge();
        span.startIndex = 0;
        span.endIndex = 2;
        span.setMinValue(total);
        span.setMaxValue(total);
        edges[0] = first;
        edges[1] = second;
        edges[2] = span;
        solver.load(edges);
        if (!solver.runBellmanFord()) {
            return null;
        }
        solver.updateEdges();
        start.update(0.0);
        middle.update(first.getOffset() + first.getPosition());
        return new double[] {first.getMinValue(), first.getMaxValue(), first.getPosition(),
            second.getMinValue(), second.getMaxValue(), second.getPosition()};
    }

    private static I4dk temporal(double optimal, float low, float high) {
        I4dk node = new I4dk();
        node.scale.setValue(optimal);
        node.bounds.setValue(new float[] {low, high});
        return node;
    }

    /**
     * An object descriptor holding one ES descriptor (a decoder config and a predefined SL config,
     * read from their coded bytes) is written and read back. Returns the read descriptor id, ES
     * id and decoder config tag, and whether a second write gives the same bytes.
     */
    static Object[] roundTripDescriptor(int odId, int esId) throws BoxException {
        BitBuffer parts = new BitBuffer(new byte[] {4, 13, 0x40, 0x15, 0, 0x18, 0, 0, 1, (byte)0xF4, 0, 0, 1, (byte)0xF4, 0, 6, 1, 2});
        ListSection od = new ListSection(odId, new Section(esId, new Header(parts), new Descriptor(parts)));
        byte[] coded = new byte[od.totalSize()];
        od.write(new BitBuffer(coded));
        ListSection read = new ListSection(new BitBuffer(coded));
        byte[] again = new byte[read.totalSize()];
        read.write(new BitBuffer(again));
        return new Object[] {read.getCount(), read.getSection(0).getTrackId(), read.getSection(0).getHeaderType(),
            java.util.Arrays.equals(coded, again)};
    }

    public static void main(String[] args) throws Exception {
        System.out.println("scene: frames rendered " + runScene(true) + " with the route, " + runScene(false) + " without");
        Object[] od = roundTripDescriptor(5, 101);
        System.out.println("object descriptor " + od[0] + " with ES " + od[1] + " (decoder config tag " + od[2] + "), same bytes again: " + od[3]);
        double total = args.length > 0 ? Double.parseDouble(args[0]) : 10.0;
        double[] layout = solveLayout(total);
        if (layout == null) {
            System.out.println("layout: the durations cannot meet a total of " + total);
        } else {
            System.out.println("layout for " + total + ": first " + layout[0] + ".." + layout[1] + " laid out " + layout[2]
                + ", second " + layout[3] + ".." + layout[4] + " laid out " + layout[5]);
        }
    }
}
