package com.studio.callrecorder.module_edit.audio.file;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * An AMR-NB recording (storage format: "#!AMR\n", then frames of one header byte and the coded
 * bits) read into its frames. Each frame lasts 20 ms (160 samples at 8000 Hz). Its gain comes from
 * its own coded data: the fixed-codebook gain indexes of a speech frame give the excitation energy
 * of each subframe through the codec's energy prediction, and a SID frame gives its coded energy.
 * Frame ranges are written back out as .amr files.
 */
public class AudioCutter {

    public interface ProgressListener {
        /**
         * Returns false to stop reading.
         */
        boolean reportProgress(double fractionComplete);
    }

    private static final byte[] MAGIC = {'#', '!', 'A', 'M', 'R', '\n'};
    private static final int SAMPLE_RATE = 8000;
    private static final int SAMPLES_PER_FRAME = 160;

    /**
     * Bytes after the header byte, by frame type: the eight speech modes 4.75 to 12.2 kbit/s, the
     * SID frames, reserved types and NO_DATA.
     */
    private static final int[] FRAME_BYTES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 5, 5, 5, 0, 0, 0, 0};

    /**
     * Mean energy (dB) the gain prediction adds, by mode.
     */
    private static final double[] MEAN_ENERGY_DB = {33, 33, 33, 28.75, 30, 36, 33, 36};

    /**
     * Bits of a gain index, by mode. In 4.75 one index serves two subframes.
     */
    private static final int[] GAIN_INDEX_BITS = {8, 6, 6, 7, 7, 5, 7, 5};

    /**
     * Where the bits of each fixed-codebook gain index lie in the frame's class-ordered payload,
     * most significant first, by mode (3GPP TS 26.101 bit order).
     */
    private static final int[][] GAIN_BITS = {
        {49, 48, 47, 46, 31, 30, 29, 28, 43, 42, 41, 40, 35, 34, 33, 32},
        {55, 45, 36, 26, 25, 24, 56, 46, 37, 29, 28, 27, 57, 47, 38, 32, 31, 30, 58, 48, 39, 35, 34, 33},
        {76, 55, 51, 47, 37, 29, 77, 56, 52, 48, 38, 30, 78, 57, 53, 49, 39, 31, 79, 58, 54, 50, 40, 32},
        {35, 85, 66, 41, 45, 55, 74, 36, 84, 67, 42, 46, 56, 75, 37, 83, 68, 43, 47, 57, 76, 38, 82, 69, 44, 48, 58, 77},
        {27, 31, 78, 35, 39, 57, 68, 28, 32, 79, 36, 40, 58, 69, 29, 33, 80, 37, 41, 59, 70, 30, 34, 81, 38, 42, 60, 71},
        {23, 27, 31, 59, 83, 24, 28, 32, 60, 84, 25, 29, 33, 61, 85, 26, 30, 34, 62, 86},
        {33, 53, 83, 34, 35, 82, 84, 36, 54, 86, 37, 38, 85, 87, 39, 55, 89, 40, 41, 88, 90, 42, 56, 92, 43, 44, 91, 93},
        {59, 63, 67, 92, 104, 60, 64, 68, 93, 105, 61, 65, 69, 94, 106, 62, 66, 70, 95, 107}
    };

    /**
     * Quantized prediction errors of the gain tables, 20*log10(gain factor) in Q10: the scalar code
     * gain table (7.95, 12.2), the 7-bit (6.7, 7.4, 10.2) and 6-bit (5.15, 5.9) gain vectors, and
     * the 4.75 vectors, two subframes an index.
     */
    private static final int[] QUA_ENER_CODE = {
        -22731, -20428, -18088, -15739, -14113, -12867, -11629, -10387, -9139, -7906, -6656, -5416, -4173, -2931, -1688, -445,
        801, 2044, 3285, 4530, 5772, 7016, 8259, 9501, 10745, 11988, 13231, 14474, 16096, 18429, 20763, 23097
    };
    private static final int[] QUA_ENER_HIGH = {
        -16214, -7135, -12086, -9629, -9394, -6442, -5056, -1885, -2838, -4681, -2490, 434, 836, 2484, 5030, 7002,
        -13647, -8900, -5800, -6335, -5327, -3537, -2724, -751, -1177, -260, 645, 1928, 3426, 4926, 5885, 9172,
        -9831, -8380, -6220, -4700, -4099, -3595, -2144, -1669, -454, 891, 1781, 2993, 3782, 5534, 6728, 9921,
        -12753, -7539, -5024, -4872, -2580, -3192, -1848, -904, 663, 902, 2132, 3837, 5420, 6312, 8604, 12853,
        -7921, -6179, -4610, -2802, -2482, -1006, -713, 374, 1523, 2552, 3551, 4084, 5639, 7304, 9221, 11667,
        -8700, -5007, -4352, -2197, -1247, -300, 298, 1454, 2542, 3518, 4623, 5602, 7413, 7706, 11102, 16067,
        -6517, -3283, -3248, -1825, -294, 992, 1030, 2537, 3945, 4944, 5343, 6622, 8303, 9423, 11360, 14483,
        -6013, -2257, -1589, -151, 326, 1890, 2461, 3676, 4784, 5816, 7283, 7284, 9089, 11234, 13108, 18494
    };
    private static final int[] QUA_ENER_LOW = {
        17333, -3431, 4235, 5276, 8325, -10422, 683, -8609, 10148, -4398, 1472, -4398, 5802, -6907, -2327, -7303,
        14189, -2678, 3181, -180, 6972, -9599, 0, -16305, 10884, -2444, 1165, -3697, 4180, -13468, -3833, -16305,
        15543, -4546, 1913, 0, 6556, -15255, 347, -5993, 9771, -9090, 1086, -9341, 4772, -15255, -5321, -10714,
        12827, -5002, 3118, -938, 6598, -14774, -646, -16879, 7251, -7508, -1343, -6529, 2668, -15255, -2212, -14774
    };
    private static final int[] QUA_ENER_475 = {
        -30825, -30028, -11415, -1651, -17651, -16414, -7323, 2267, -21289, -19823, -3913, -4413, -14559, -16037, 6339, -7842,
        -20089, -19604, -52, -10429, -13468, -12497, -2000, 1518, -6283, -14145, 1580, -7801, -8339, -4976, -8712, 7882,
        -20321, -20385, -8535, -1295, -16441, -16580, -9696, 3577, -15714, -16981, -8484, 1136, -7780, -10707, 5136, 2963,
        -11229, -6642, 3573, -7293, -7303, -8473, -1208, 3740, -11454, -7645, 1151, -1866, -8637, -2725, 8342, 4385,
        -15932, -10167, -361, -3664, -15663, -14504, 2143, 2387, -18005, -16707, -904, -4725, -15513, -15088, 9173, -5305,
        -18778, -18306, -590, -2661, -12849, -6926, 2473, 1527, -6470, -10700, 633, -1754, -3154, -9145, -7937, 11408,
        -17085, -17891, -1300, -4889, -16764, -16116, -1333, 7745, -16807, -17234, -2731, 155, -8300, -10714, 7292, 1731,
        -10824, -11244, 2652, -3893, -6226, -5372, 1938, 4457, -9466, -4953, 3358, -3074, -5176, -4296, 8162, 9041,
        -22215, -20758, -2986, -3806, -16679, -16291, -4626, 5221, -14209, -13852, -4420, -1270, -12073, -9212, 5842, -1480,
        -17956, -15932, 138, -8119, -11244, -4180, -825, 2225, -6358, -7604, 2220, -7927, -7518, -2110, 3447, 7950,
        -19803, -19487, -5360, 259, -14515, -14252, -6010, 4181, -12577, -12676, -4384, 1784, -6135, -8071, 4666, 3079,
        -14220, -7895, 3060, -8620, -3930, -9181, 1286, 3817, -6974, -5191, 976, -553, -5091, -2074, 13071, -3502,
        -9504, -13719, -1280, 244, -15971, -14740, 1981, 5588, -14593, -11054, -2308, -2655, -13678, -13966, 11370, -6739,
        -13158, -11799, -26, 902, -14092, -11848, 3345, 990, -4132, -11175, -114, -3951, -3595, -5585, -2124, 13870,
        -13187, -8261, -2501, 385, -14166, -14415, -5176, 6192, -7906, -7147, -3320, 2337, -4615, -10031, 6126, 6552,
        -6143, -10092, 4496, -6665, -1272, -7423, 4242, 5681, -4212, -3890, 5367, -5336, -3120, -1847, 14176, 6303,
        -16793, -17340, -5176, -1084, -15076, -14198, -3195, 3258, -17698, -17635, -2746, -945, -14548, -15365, 6749, -2614,
        -14774, -14166, 1904, -4524, -6998, -10471, 929, 866, -2820, -10493, 1123, -4019, -4784, -4261, -2922, 9605,
        -15919, -15438, -10387, 223, -15958, -17204, -6283, 6738, -13658, -13488, -5618, 280, -10221, -6248, 5359, 978,
        -6318, -7293, 4219, -1155, -8300, -7780, -1514, 4297, -12479, -5917, 1839, 368, -9991, -1368, 11021, 4579,
        -15255, -13872, -3133, -1298, -10621, -13518, 1088, 3057, -17249, -17264, -773, -2339, -15006, -15053, 8897, -5496,
        -16938, -15998, 108, -1849, -7980, -5052, 2639, 2591, -3108, -9898, 2334, -323, -799, -9329, -57, 11949,
        -7827, -13638, 968, -1906, -14361, -13409, 393, 6354, -11799, -13831, -698, 1024, -8735, -5488, 7665, 862,
        -11816, -5581, 3496, 761, -8201, -2588, 2045, 4850, -4240, -5222, 3706, -1636, -1754, -6443, 10181, 11953,
        -12365, -13618, 434, -1008, -11321, -9224, -5420, 4302, -10883, -14537, -1633, -489, -5904, -5770, 6832, -4046,
        -10642, -14382, 657, -6096, -3245, -5305, 809, 2439, -3502, -5862, 2584, -3428, -3641, -482, 1472, 9713,
        -12577, -12649, -2533, 2410, -7996, -11046, -4881, 4769, -8575, -11470, -8747, 2427, -6092, -5712, 6222, 3855,
        -8911, -4132, 4522, -3108, -1704, -7161, 1293, 5132, -3444, -1866, 1869, 1265, -4855, 608, 16616, -2570,
        -8552, -11939, 1621, -1308, -13698, -13976, 627, 5652, -12374, -12867, -312, -1578, -12703, -12876, 10195, 223,
        -10772, -14372, 2009, 1590, -7323, -296, 3655, 3290, -1604, -6506, 2083, -2752, -695, -4878, -3566, 16559,
        -10297, -12461, -1094, 2641, -14559, -13370, -2576, 8180, -3930, -10429, -1733, 2174, -7937, -2274, 8585, 4567,
        -5141, -4618, 4655, -1706, -1930, -4666, 4397, 7838, -4025, -2364, 5688, -482, -948, -1709, 13821, 15395
    };

    private static final int[][] QUA_ENER = {
        QUA_ENER_475, QUA_ENER_LOW, QUA_ENER_LOW, QUA_ENER_HIGH, QUA_ENER_HIGH, QUA_ENER_CODE, QUA_ENER_HIGH, QUA_ENER_CODE
    };

    private byte[] data;
    private int numFrames;
    /**
     * Byte offset of each frame in the file, and the file length after the last one.
     */
    private int[] frameOffsets;
    private int[] frameGains;
    /**
     * The last four quantized prediction errors (dB), newest first.
     */
    private final double[] pastErrors = {-14, -14, -14, -14};

    /**
     * Returns null for a file that is not .amr.
     */
    public static AudioCutter create(String path, ProgressListener progressListener) throws IOException {
        if (!path.toLowerCase(Locale.US).endsWith(".amr")) {
            return null;
        }
        AudioCutter cutter = new AudioCutter();
        cutter.read(new File(path), progressListener);
        return cutter;
    }

    private void read(File file, ProgressListener progressListener) throws IOException {
        data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            new DataInputStream(in).readFully(data);
        } finally {
            in.close();
        }
        if (data.length < MAGIC.length || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)) {
            throw new IOException("Not an AMR-NB file: " + file);
        }
        frameOffsets = new int[data.length / 32 + 2];
        frameGains = new int[data.length / 32 + 1];
        int pos = MAGIC.length;
        while (pos < data.length) {
            int type = (data[pos] >> 3) & 0x0F;
            if (pos + 1 + FRAME_BYTES[type] > data.length) {
                break;
            }
            if (numFrames == frameGains.length) {
                frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2 + 1);
                frameGains = Arrays.copyOf(frameGains, numFrames * 2);
            }
            frameOffsets[numFrames] = pos;
            frameGains[numFrames] = type < 8 ? speechGain(pos, type) : type == 8 ? sidGain(pos) : 0;
            numFrames++;
            pos += 1 + FRAME_BYTES[type];
            if (numFrames % 100 == 0 && !progressListener.reportProgress((double) pos / data.length)) {
                break;
            }
        }
        frameOffsets[numFrames] = pos;
        frameOffsets = Arrays.copyOf(frameOffsets, numFrames + 1);
        frameGains = Arrays.copyOf(frameGains, numFrames);
    }

    private int bit(int pos, int index) {
        return (data[pos + 1 + (index >> 3)] >> (7 - (index & 7))) & 1;
    }

    /**
     * The mean excitation amplitude of the frame's subframes. The energy of a subframe (dB) is the
     * mean energy, plus the errors of the last four subframes weighted 0.68, 0.58, 0.34, 0.19,
     * plus its own quantized error.
     */
    private int speechGain(int pos, int mode) {
        int[] bits = GAIN_BITS[mode];
        int width = GAIN_INDEX_BITS[mode];
        int perIndex = mode == 0 ? 2 : 1;
        double sum = 0;
        for (int i = 0; i < bits.length; i += width) {
            int index = 0;
            for (int b = 0; b < width; b++) {
                index = (index << 1) | bit(pos, bits[i + b]);
            }
            for (int s = 0; s < perIndex; s++) {
                double error = QUA_ENER[mode][index * perIndex + s] / 1024.0;
                double energy = MEAN_ENERGY_DB[mode] + 0.68 * pastErrors[0] + 0.58 * pastErrors[1]
                        + 0.34 * pastErrors[2] + 0.19 * pastErrors[3] + error;
                System.arraycopy(pastErrors, 0, pastErrors, 1, 3);
                pastErrors[0] = error;
                sum += Math.pow(10, energy / 20);
            }
        }
        return (int) Math.round(sum / 4);
    }

    /**
     * A SID update codes the log2 energy of the background noise in bits 29-34 (index 0 is
     * silence) and restarts the gain prediction from it. A first SID (bit 35 clear) carries none.
     */
    private int sidGain(int pos) {
        if (bit(pos, 35) == 0) {
            return 0;
        }
        int index = 0;
        for (int b = 29; b < 35; b++) {
            index = (index << 1) | bit(pos, b);
        }
        double logEnergy = index == 0 ? -16 : index / 4.0 - 2.5;
        Arrays.fill(pastErrors, Math.max(-14.1, Math.min(0, logEnergy - 8.79)));
        return (int) Math.round(Math.pow(2, logEnergy / 2));
    }

    public String getFiletype() {
        return "AMR";
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getAvgBitrateKbps() {
        if (numFrames == 0) {
            return 0;
        }
        double seconds = (double) numFrames * SAMPLES_PER_FRAME / SAMPLE_RATE;
        return (int) Math.round((frameOffsets[numFrames] - frameOffsets[0]) * 8 / seconds / 1000);
    }

    /**
     * The byte offset of the frame in the file (numFrames gives the end), or -1 outside the file.
     */
    public int getSeekableFrameOffset(int frame) {
        if (frame < 0 || frame > numFrames) {
            return -1;
        }
        return frameOffsets[frame];
    }

    public void writeSegment(File outputFile, int startFrame, int frameCount) throws IOException {
        writeJoinedSegments(outputFile, startFrame, frameCount, 0, 0);
    }

    /**
     * Writes the first range of frames and then the second one after it.
     */
    public void writeJoinedSegments(File outputFile, int firstStartFrame, int firstFrameCount, int secondStartFrame, int secondFrameCount) throws IOException {
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            out.write(MAGIC);
            writeFrames(out, firstStartFrame, firstFrameCount);
            writeFrames(out, secondStartFrame, secondFrameCount);
        } finally {
            out.close();
        }
    }

    public void writeMergedSegments(File outputFile, int firstStartFrame, int firstFrameCount, int secondStartFrame, int secondFrameCount) throws IOException {
        writeJoinedSegments(outputFile, firstStartFrame, firstFrameCount, secondStartFrame, secondFrameCount);
    }

    private void writeFrames(FileOutputStream out, int startFrame, int count) throws IOException {
        int first = Math.max(0, Math.min(startFrame, numFrames));
        int last = Math.max(first, Math.min(startFrame + count, numFrames));
        out.write(data, frameOffsets[first], frameOffsets[last] - frameOffsets[first]);
    }
}
