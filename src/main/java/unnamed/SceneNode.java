/*
 * Base of the scene commands. readElement reads the command bits, picks the subclass and lets it
 * decode the body. writeElement writes the same bits back before calling the subclass's encode.
 * The stored sub-code lets a decoded command rewrite the bits it was read from.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A scene command: a 2-bit command code, a 2-bit sub-code (not for scene replacement), then the
 * command's body.
 */
public abstract class SceneNode {
    private final int command;
    private final int sub;

    public SceneNode(final int command, final int sub) {
        this.command = command;
        this.sub = sub;
    }

    public abstract void encode(BitBuffer buf, DecoderConfig config, Hashtable table) throws DecodeException;

    public abstract void decode(BitBuffer buf, DecoderConfig config, Hashtable table) throws DecodeException;

    /**
     * Commands without a class here (deletions, other insertions and replacements) throw.
     */
    public static SceneNode readElement(final BitBuffer buf, final DecoderConfig config, final Hashtable table) throws DecodeException {
        final int command = buf.readBits(2);
        // Scene replacement (3) has no sub-code, so none is read and sub is 0.
        final int sub = command == 3 ? 0 : buf.readBits(2);
        SceneNode element;
        if (command == 3) {
            element = new SourceElement();
        } else if (command == 0 && sub == 0) {
            element = new CouplingElement();
        } else if (command == 2 && sub == 2) {
            element = new SceneNodeRef();
        } else {
            throw new DecodeException();
        }
        element.decode(buf, config, table);
        return element;
    }

    public void writeElement(final BitBuffer buf, final DecoderConfig config, final Hashtable table) throws DecodeException {
        buf.writeBits(command, 2);
        // Mirrors readElement: the sub-code is written only for commands that read one.
        if (command != 3) {
            buf.writeBits(sub, 2);
        }
        encode(buf, config, table);
    }
}
