/*
 * Reads and writes the extension section used for the general object types. In order, it holds a
 * core-coder dependency bit, a delay-present bit with an optional 14-bit delay, an extension flag,
 * and then a program config only when the channel mode is 0. bitLength must count exactly what
 * write emits. The counts exposed here are all delegated to the program config.
 */
package unnamed;

public class GaSpecificConfig implements ConfigSection {
    private boolean dependsOnCoreCoder;
    private boolean hasCoreCoderDelay;
    private int coreCoderDelay;
    private boolean extensionFlag;
    public ProgramConfig programConfig;
    /**
     * The channel configuration from the parent header; 0 means that the program config is present
     * in the stream.
     */
    private int channelMode;
    
    public GaSpecificConfig() {
        this.programConfig = new ProgramConfig();
        this.channelMode = 0;
        this.dependsOnCoreCoder = false;
        this.hasCoreCoderDelay = false;
    }
    
    public GaSpecificConfig(final int channelMode) {
        this.programConfig = new ProgramConfig();
        this.channelMode = channelMode;
        this.dependsOnCoreCoder = false;
        this.hasCoreCoderDelay = false;
    }
    
    public GaSpecificConfig(final BitBuffer bb, final int audioObjectType, final int channelMode, final int samplingFrequency) {
        this.programConfig = new ProgramConfig();
        this.channelMode = channelMode;
        // The frequency index and object type are set on the program config before read, so they
        // are in place when the program config is read; an explicit frequency is first mapped to
        // its nearest table index.
        this.programConfig.setFrequencyIndex(AudioSpecificConfig.getFrequencyIndex(samplingFrequency));
        this.programConfig.setAudioObjectType(audioObjectType);
        this.read(bb);
    }
    
    public void read(final BitBuffer bb) {
        this.dependsOnCoreCoder = bb.readBit();
        this.hasCoreCoderDelay = bb.readBit();
        if (this.hasCoreCoderDelay) {
            this.coreCoderDelay = bb.readBits(14);
        }
        this.extensionFlag = bb.readBit();
        // The program config is read only for channel mode 0, so in other modes it keeps only the
        // values set in the constructor.
        if (this.channelMode == 0) {
            this.programConfig.read(bb);
        }
    }
    
    public void write(final BitBuffer bb) {
        bb.writeBit(this.dependsOnCoreCoder);
        bb.writeBit(this.hasCoreCoderDelay);
        if (this.hasCoreCoderDelay) {
            bb.writeBits(this.coreCoderDelay, 14);
        }
        bb.writeBit(this.extensionFlag);
        if (this.channelMode == 0) {
            this.programConfig.write(bb);
        }
    }
    
    public int bitLength() {
        // 3 is the three single flag bits. Example: with a delay and channel mode 2, the result is
        // 3 + 14 = 17 bits.
        int bits = 3;
        if (this.hasCoreCoderDelay) {
            bits += 14;
        }
        if (this.channelMode == 0) {
            bits += this.programConfig.bitLength();
        }
        return bits;
    }
    
    /**
     * Used by AudioSpecificConfig.getChannelCount when the channel configuration is 0.
     */
    public int getSectionCount() {
        return this.programConfig.getSectionCount();
    }
    
    public int getFrameCount() {
        return this.programConfig.getFrameCount();
    }
    
    public int getHeaderCount() {
        return this.programConfig.getHeaderCount();
    }
    
    /**
     * Replaces the program config that write and bitLength use; it is only written when the
     * channel mode is 0.
     */
    public void setProgramConfig(final ProgramConfig programConfig) {
        this.programConfig = programConfig;
    }
}
