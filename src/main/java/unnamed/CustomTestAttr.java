package unnamed;

/**
 * A node carrying the SMIL system test attributes. A getter gives null or "" when the attribute is
 * absent.
 */
public interface CustomTestAttr {
    String getSystemAudioDesc();

    String getSystemBitrate();

    String getSystemCPU();

    String getSystemCaptions();

    String getSystemComponent();

    String getSystemLanguage();

    String getSystemOperatingSystem();

    String getSystemOverdubOrSubtitle();

    String getSystemRequired();

    String getSystemScreenDepth();

    String getSystemScreenSize();
}
