package app.codec;

/**
 * The voice codec as the audio side uses it: PCM frames in, self-describing voice blobs out, and
 * back. A blob carries its frame count and the quality it was encoded with, so a receiver can
 * switch to the sender's quality, and a hole in the stream can be filled with a blob that plays
 * as concealment.
 */
public interface AudioEngine {

    /** Prepares the decoder side. */
    void init();

    /** Debug output mask, from the configuration's feature keys. */
    void setDebugFilter(int filter);

    /** Selects the quality (10, 5, 2 wideband, 11 narrowband) for encoding and decoding. */
    void setQuality(int quality);

    /** Frames per blob at the current quality. */
    int getNumFrames();

    /** Frames per blob at the given quality. */
    int getNumFramesForQuality(int quality);

    /** PCM samples (16-bit mono) that make one blob at the current quality. */
    int getPcmLen();

    void initEncoder();

    void cleanupEncoder();

    /** Encodes numFrames frames of pcm into one blob. */
    byte[] encode(int numFrames, short[] pcm);

    /** Decodes a blob of len bytes; returns the PCM, empty when nothing could be decoded. */
    short[] decode(byte[] blob, int len);

    boolean isBlobValid(byte[] blob, int len);

    int getFrameCount(byte[] blob, int len);

    int getQualityForBlob(byte[] blob, int len);

    /** Writes a blob of the given frame count that decodes as concealment; returns its length. */
    int fillHole(byte[] blob, int frames);
}
