/*
 * Reads and writes a configuration made of a bit-packed header and an optional extension section.
 * The header holds a 5-bit object type, a 4-bit frequency index, an optional explicit 24-bit
 * frequency and a 4-bit channel configuration. readConfig fills the fields from a BitBuffer and
 * chooses the extension. writeConfig emits the same fields in the same order. getByteSize must
 * count exactly the bits writeConfig emits. getChannelCount falls back to the GaSpecificConfig
 * extension when the channel configuration is 0.
 */
package unnamed;

public class AudioSpecificConfig extends ConfigBase {
    public int audioObjectType;
    public int samplingFrequencyIndex;
    /**
     * Taken from SAMPLE_RATES by index, or read as 24 explicit bits when the index is 15.
     */
    public int samplingFrequency;
    public int channelConfiguration;
    /**
     * A GaSpecificConfig for the object types listed in readConfig, otherwise null; when null,
     * nothing is written after the header.
     */
    private ConfigSection extension;
    private static final int[] SAMPLE_RATES;
    
    static {
        // Indexed by the 4-bit frequency index, so it has 16 entries; indexes 12 to 15 map to 0.
        SAMPLE_RATES = new int[] { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 0, 0, 0, 0 };
    }
    
    public AudioSpecificConfig() {
    }
    
    /**
     * The frequency comes from the table, so index 15 gives 0 here; samplingFrequency is public
     * and can be set afterwards.
     */
    public AudioSpecificConfig(final int audioObjectType, final int samplingFrequencyIndex, final int channelConfiguration, final ConfigSection extension) {
        super.buffer = null;
        this.audioObjectType = audioObjectType;
        this.samplingFrequencyIndex = samplingFrequencyIndex;
        this.channelConfiguration = channelConfiguration;
        this.extension = extension;
        this.samplingFrequency = getSampleRate(this.samplingFrequencyIndex);
    }
    
    public AudioSpecificConfig(final BitBuffer bitBuffer) throws ConfigException {
        super(bitBuffer);
    }
    
    public void readConfig(final BitBuffer bb) {
        this.audioObjectType = bb.readBits(5);
        this.samplingFrequencyIndex = bb.readBits(4);
        // Index 15 is an escape meaning that the frequency follows as 24 explicit bits instead of
        // coming from the table.
        if (this.samplingFrequencyIndex == 15) {
            this.samplingFrequency = bb.readBits(24);
        }
        else {
            this.samplingFrequency = getSampleRate(this.samplingFrequencyIndex);
        }
        this.channelConfiguration = bb.readBits(4);
        // Only these six object types carry a GaSpecificConfig, and it is read from the same
        // buffer right after the channel configuration.
        if (this.audioObjectType == 1 || this.audioObjectType == 2 || this.audioObjectType == 3 || this.audioObjectType == 4 || this.audioObjectType == 6 || this.audioObjectType == 7) {
            this.extension = new GaSpecificConfig(bb, this.audioObjectType, this.channelConfiguration, this.samplingFrequency);
        }
        else {
            this.extension = null;
        }
    }
    
    public void read() {
        this.readConfig(super.buffer);
        super.buffer.finish();
    }
    
    public void writeConfig(final BitBuffer bb) {
        bb.writeBits(this.audioObjectType, 5);
        bb.writeBits(this.samplingFrequencyIndex, 4);
        // Mirrors readConfig: the explicit frequency is written only for index 15, so a reader
        // takes the same branch.
        if (this.samplingFrequencyIndex == 15) {
            bb.writeBits(this.samplingFrequency, 24);
        }
        bb.writeBits(this.channelConfiguration, 4);
        if (this.extension != null) {
            this.extension.write(bb);
        }
    }
    
    public void write() {
        this.writeConfig(super.buffer);
    }
    
    public int getAudioObjectType() {
        return this.audioObjectType;
    }
    
    public int getChannelConfiguration() {
        return this.channelConfiguration;
    }
    
    public static int getSampleRate(final int index) {
        // An index outside 0..15 throws ArrayIndexOutOfBoundsException.
        return AudioSpecificConfig.SAMPLE_RATES[index];
    }
    
    public static int getFrequencyIndex(final int sampleRate) {
        // Buckets a rate to the nearest table index, with thresholds between neighbouring table
        // rates. For example, 44100 gives 4 because 37566 <= 44100 < 46009. Any rate below 9391,
        // including 0 or a negative rate, gives 11, and 92017 or more gives 0.
        if (sampleRate < 9391) {
            return 11;
        }
        if (sampleRate < 11502) {
            return 10;
        }
        if (sampleRate < 13856) {
            return 9;
        }
        if (sampleRate < 18783) {
            return 8;
        }
        if (sampleRate < 23004) {
            return 7;
        }
        if (sampleRate < 27713) {
            return 6;
        }
        if (sampleRate < 37566) {
            return 5;
        }
        if (sampleRate < 46009) {
            return 4;
        }
        if (sampleRate < 55426) {
            return 3;
        }
        if (sampleRate < 75132) {
            return 2;
        }
        if (sampleRate < 92017) {
            return 1;
        }
        return 0;
    }
    
    public int getChannelCount() {
        // A positive configuration is returned as is; for 0 the count comes from the program
        // config's section count, and it is 0 when there is no GaSpecificConfig extension.
        if (this.channelConfiguration > 0) {
            return this.channelConfiguration;
        }
        if (!(this.extension instanceof GaSpecificConfig)) {
            return 0;
        }
        return ((GaSpecificConfig)this.extension).getSectionCount();
    }
    
    public int getSamplingFrequency() {
        return this.samplingFrequency;
    }
    
    public ConfigSection getExtension() {
        return this.extension;
    }
    
    public int getByteSize() {
        // 13 bits are 5 + 4 + 4 for the fixed fields. Adding 7 before the shift rounds up.
        // Example: index 4 with a 3-bit extension gives 13 + 3 = 16, then (16 + 7) >> 3 = 2 bytes.
        int bits = 13;
        if (this.samplingFrequencyIndex == 15) {
            bits += 24;
        }
        if (this.extension != null) {
            bits += this.extension.bitLength();
        }
        bits += 7;
        return bits >> 3;
    }
}
