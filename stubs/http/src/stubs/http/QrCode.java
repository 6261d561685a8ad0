package stubs.http;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stands for the QR code images of the report QR host (qrcode.example): a small QR code encoder written
 * from the QR code standard (ISO/IEC 18004) for what the stand-in needs: text of up to 106 bytes in byte
 * mode, error correction level L, versions 1 to 5 (one Reed-Solomon block each), the mask with the lowest
 * penalty, drawn as a PNG with a 4-module quiet zone.
 */
final class QrCode {
    /** Data and error correction codewords of versions 1..5 at level L. */
    private static final int[] DATA = {0, 19, 34, 55, 80, 108};
    private static final int[] EC = {0, 7, 10, 15, 20, 26};

    private final int size;
    private final boolean[][] dark;
    private final boolean[][] function;

    private QrCode(int version) {
        size = 17 + 4 * version;
        dark = new boolean[size][size];
        function = new boolean[size][size];
    }

    /** The PNG of the QR code of text, scale pixels per module. */
    static byte[] png(String text, int scale) throws IOException {
        QrCode qr = encode(text.getBytes(StandardCharsets.UTF_8));
        int border = 4;
        int px = (qr.size + 2 * border) * scale;
        BufferedImage image = new BufferedImage(px, px, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < px; y++) {
            for (int x = 0; x < px; x++) {
                int mx = x / scale - border;
                int my = y / scale - border;
                boolean d = mx >= 0 && my >= 0 && mx < qr.size && my < qr.size && qr.dark[my][mx];
                image.setRGB(x, y, d ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static QrCode encode(byte[] text) {
        int version = 1;
        while (version <= 5 && (DATA[version] * 8 - 12) / 8 < text.length) {
            version++;
        }
        if (version > 5) {
            throw new IllegalArgumentException("text too long for the QR code: " + text.length + " bytes");
        }
        // bit stream: mode 0100 (byte), 8-bit count, data, terminator, pad to bytes, pad codewords
        int capacity = DATA[version];
        byte[] data = new byte[capacity];
        int[] bit = {0};
        put(data, bit, 0b0100, 4);
        put(data, bit, text.length, 8);
        for (byte b : text) {
            put(data, bit, b & 0xFF, 8);
        }
        put(data, bit, 0, Math.min(4, capacity * 8 - bit[0]));
        bit[0] = (bit[0] + 7) / 8 * 8;
        for (int i = bit[0] / 8, pad = 0xEC; i < capacity; i++, pad ^= 0xEC ^ 0x11) {
            data[i] = (byte) pad;
        }
        byte[] ec = reedSolomon(data, EC[version]);
        byte[] all = new byte[capacity + ec.length];
        System.arraycopy(data, 0, all, 0, capacity);
        System.arraycopy(ec, 0, all, capacity, ec.length);

        QrCode qr = new QrCode(version);
        qr.drawFunctionPatterns(version);
        qr.placeCodewords(all);
        int best = 0;
        int bestPenalty = Integer.MAX_VALUE;
        for (int mask = 0; mask < 8; mask++) {
            qr.applyMask(mask);
            qr.drawFormat(mask);
            int penalty = qr.penalty();
            if (penalty < bestPenalty) {
                best = mask;
                bestPenalty = penalty;
            }
            qr.applyMask(mask); // undo (XOR)
        }
        qr.applyMask(best);
        qr.drawFormat(best);
        return qr;
    }

    private static void put(byte[] out, int[] bit, int value, int count) {
        for (int i = count - 1; i >= 0; i--, bit[0]++) {
            if (((value >>> i) & 1) != 0) {
                out[bit[0] >>> 3] |= (byte) (0x80 >>> (bit[0] & 7));
            }
        }
    }

    // ---- Reed-Solomon over GF(256), polynomial x^8 + x^4 + x^3 + x^2 + 1 ----

    private static int multiply(int a, int b) {
        int r = 0;
        for (int i = 7; i >= 0; i--) {
            r = (r << 1) ^ ((r >>> 7) * 0x11D);
            r ^= ((b >>> i) & 1) * a;
        }
        return r & 0xFF;
    }

    /** The n error correction codewords: the remainder of data(x) * x^n divided by prod (x - 2^i), i &lt; n. */
    private static byte[] reedSolomon(byte[] data, int n) {
        int[] generator = new int[n]; // coefficients below the leading 1, highest power first
        generator[n - 1] = 1;
        int root = 1;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                generator[j] = multiply(generator[j], root);
                if (j + 1 < n) {
                    generator[j] ^= generator[j + 1];
                }
            }
            root = multiply(root, 2);
        }
        int[] rest = new int[n];
        for (byte b : data) {
            int factor = (b & 0xFF) ^ rest[0];
            System.arraycopy(rest, 1, rest, 0, n - 1);
            rest[n - 1] = 0;
            for (int j = 0; j < n; j++) {
                rest[j] ^= multiply(generator[j], factor);
            }
        }
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) rest[i];
        }
        return out;
    }

    // ---- modules ----

    private void set(int x, int y, boolean d) {
        dark[y][x] = d;
        function[y][x] = true;
    }

    private void drawFunctionPatterns(int version) {
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        finder(3, 3);
        finder(size - 4, 3);
        finder(3, size - 4);
        if (version >= 2) {
            int c = size - 7;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    set(c + dx, c + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }
        drawFormat(0); // reserves the format areas and the dark module
    }

    /** A finder pattern centred at (cx, cy) with its light separator. */
    private void finder(int cx, int cy) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int x = cx + dx;
                int y = cy + dy;
                if (x >= 0 && y >= 0 && x < size && y < size) {
                    int d = Math.max(Math.abs(dx), Math.abs(dy));
                    set(x, y, d != 2 && d != 4);
                }
            }
        }
    }

    /** The 15 format bits (level L, mask) in both copies, and the dark module. */
    private void drawFormat(int mask) {
        int data = (0b01 << 3) | mask;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = ((data << 10) | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(8, i, bit(bits, i));
        }
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(8, size - 15 + i, bit(bits, i));
        }
        set(8, size - 8, true);
    }

    private static boolean bit(int value, int i) {
        return ((value >>> i) & 1) != 0;
    }

    /** Fills the non-function modules in the zigzag order, two columns at a time from the bottom right. */
    private void placeCodewords(byte[] codewords) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!function[y][x] && i < codewords.length * 8) {
                        dark[y][x] = bit(codewords[i >>> 3] & 0xFF, 7 - (i & 7));
                        i++;
                    }
                }
            }
        }
    }

    private void applyMask(int mask) {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean invert;
                switch (mask) {
                    case 0: invert = (x + y) % 2 == 0; break;
                    case 1: invert = y % 2 == 0; break;
                    case 2: invert = x % 3 == 0; break;
                    case 3: invert = (x + y) % 3 == 0; break;
                    case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                    case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                    case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                    default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                }
                if (!function[y][x] && invert) {
                    dark[y][x] = !dark[y][x];
                }
            }
        }
    }

    /** The standard's penalty: long runs, 2x2 blocks, finder-like patterns and the dark/light balance. */
    private int penalty() {
        int result = 0;
        int darkCount = 0;
        for (int a = 0; a < size; a++) {
            for (int horizontal = 0; horizontal < 2; horizontal++) {
                int run = 0;
                boolean last = false;
                int pattern = 0;
                for (int b = 0; b < size; b++) {
                    boolean d = horizontal == 1 ? dark[a][b] : dark[b][a];
                    if (b > 0 && d == last) {
                        run++;
                        if (run == 5) {
                            result += 3;
                        } else if (run > 5) {
                            result++;
                        }
                    } else {
                        run = 1;
                        last = d;
                    }
                    pattern = ((pattern << 1) | (d ? 1 : 0)) & 0x7FF;
                    if (b >= 10 && (pattern == 0b10111010000 || pattern == 0b00001011101)) {
                        result += 40;
                    }
                }
            }
            for (int b = 0; b < size; b++) {
                if (dark[a][b]) {
                    darkCount++;
                }
                if (a + 1 < size && b + 1 < size && dark[a][b] == dark[a][b + 1] && dark[a][b] == dark[a + 1][b]
                        && dark[a][b] == dark[a + 1][b + 1]) {
                    result += 3;
                }
            }
        }
        int percent = darkCount * 100 / (size * size);
        return result + Math.abs(percent - 50) / 5 * 10;
    }
}
