/*
 * Loads a sprite definition from a binary stream and draws its frames, each a list of module
 * placements, onto GameEngine.screenGraphics within a 240 by 320 area. load must run before draw;
 * it reads module sizes, per-frame placement ranges and rectangles, animation frame lists and
 * motion records, in that stream order. draw walks a frame's four-byte placements, applies the
 * flip flags and offsets, clips each module, and hands it to the sheet or to GameEngine.drawFrame.
 */
import java.io.DataInputStream;

public final class SpriteFrames {
    public int count;

    /**
     * Two shorts per module, width then height, when modulesAreFrames is set; otherwise four
     * shorts: x, y, width, height.
     */
    private short[] modules;
    /**
     * Eight shorts per frame, holding two optional four-value rectangles that stay zero when the
     * frame's flags omit them.
     */
    public short[] frameRects;
    private byte[] frameModuleCounts;
    private short[] frameModuleStarts;
    /**
     * Four bytes per placement: the low index byte, then a byte with the flip flags and high index
     * bits, then signed x and y offsets.
     */
    private byte[] frameModules;
    private boolean modulesAreFrames;
    public SpriteSheet sheet;
    public static int[] palette;
    public static long[] times;
    public byte[] animMotions;
    public byte[] animLengths;
    public short[] motions;
    public byte[][] animFrames;

    public SpriteFrames() {
    }

    public final void load(DataInputStream in) {
        count = GameEngine.readInt(in);

        // This value is read and discarded.
        GameEngine.readUnsignedShort(in);
        int moduleCount = GameEngine.readUnsignedShort(in);
        // moduleCount << 1 matches the stride of 2 set just below; e.g. 3 modules use 6 shorts.
        modules = new short[moduleCount << 1];
        modulesAreFrames = true;
        int stride = modulesAreFrames ? 2 : 4;

        for (int i = 0; i < moduleCount; i++) {
            for (int j = 0; j < stride; j++) {
                modules[i * stride + j] = GameEngine.readShort(in);
            }
        }

        int frameCount = GameEngine.readUnsignedShort(in);
        frameRects = new short[frameCount << 3];
        frameModuleCounts = new byte[frameCount];
        frameModuleStarts = new short[frameCount];
        // Total placement count across all frames, at 4 bytes each.
        frameModules = new byte[GameEngine.readUnsignedShort(in) << 2];

        short moduleStart = 0;
        for (int i = 0; i < frameCount; i++) {
            byte flags = GameEngine.readSignedByte(in);
            byte len = GameEngine.readSignedByte(in);
            frameModuleCounts[i] = len;
            frameModuleStarts[i] = moduleStart;

            // Each frame's placements follow the previous frame's; e.g. lengths 2 and 3 start
            // frame 1 at placement 2, byte offset 8.
            int outIndex = moduleStart << 2;
            moduleStart += len;

            int totalBytes = len << 2;
            while (--totalBytes >= 0) {
                frameModules[outIndex++] = GameEngine.readByte(in);
            }

            // Bit 0x80 marks the first rectangle as present and bit 0x40 the second; each is read
            // as four single-byte values.
            if ((flags & 0x80) != 0) {
                frameRects[i << 3] = GameEngine.readByte(in);
                frameRects[(i << 3) + 1] = GameEngine.readByte(in);
                frameRects[(i << 3) + 2] = GameEngine.readByte(in);
                frameRects[(i << 3) + 3] = GameEngine.readByte(in);
            }

            if ((flags & 0x40) != 0) {
                frameRects[(i << 3) + 4] = GameEngine.readByte(in);
                frameRects[(i << 3) + 5] = GameEngine.readByte(in);
                frameRects[(i << 3) + 6] = GameEngine.readByte(in);
                frameRects[(i << 3) + 7] = GameEngine.readByte(in);
            }
        }

        int animCount = GameEngine.readUnsignedShort(in);
        animLengths = new byte[animCount];
        animFrames = new byte[animCount][];
        animMotions = new byte[animCount];

        for (int i = 0; i < animCount; i++) {
            // Each animation stores length byte pairs, followed by one motion byte.
            byte length = GameEngine.readSignedByte(in);
            animLengths[i] = length;
            animFrames[i] = new byte[length << 1];
            try {
                GameEngine.readFully(in, animFrames[i], 0, length << 1);
                animMotions[i] = GameEngine.readSignedByte(in);
            } catch (Exception ex) {
            }
        }

        // The stored byte is one less than the number of four-short motion records; e.g. 2 reads 3
        // records.
        int motionCount = GameEngine.readSignedByte(in);
        motionCount++;
        motions = new short[motionCount << 2];
        for (int i = 0; i < motionCount; i++) {
            int base = i << 2;
            motions[base] = GameEngine.readShort(in);
            motions[base + 1] = GameEngine.readShort(in);
            motions[base + 2] = GameEngine.readShort(in);
            motions[base + 3] = GameEngine.readShort(in);
        }
    }

    public final void draw(final int paletteIndex, final int frame, final int x, final int y, final boolean flipX, final boolean flipY) {
        final byte[] data = this.frameModules;
        int start = this.frameModuleStarts[frame] << 2;
        int end = start + (this.frameModuleCounts[frame] << 2);

        for (int i = start; i < end; i += 4) {
            // The top two bits of the second byte are flip flags: 2 for horizontal, 1 for
            // vertical.
            int flags = (data[i + 1] & 255) >> 6;
            int posX;
            short srcX;
            short srcY;
            short width;
            short height;
            int sourceIndex;
            if (this.modulesAreFrames) {
                // In frame mode the index is 14 bits, the low byte plus the low 6 bits of the next
                // byte, doubled for the 2-short stride; e.g. bytes 0x05 and 0x01 give index 261
                // and offset 522.
                sourceIndex = (data[i] & 255) + ((data[i + 1] & 63) << 8) << 1;
                srcX = 0;
                srcY = 0;
                width = this.modules[sourceIndex];
                height = this.modules[sourceIndex + 1];
            } else {
                // Otherwise only the first byte indexes a four-short module.
                sourceIndex = (data[i] & 255) << 2;
                srcX = this.modules[sourceIndex];
                srcY = this.modules[sourceIndex + 1];
                width = this.modules[sourceIndex + 2];
                height = this.modules[sourceIndex + 3];
            }

            int posXOffset;
            // Flipping the whole frame mirrors the offset and toggles the module's own flip bit,
            // so a module that is already flipped is drawn unflipped.
            if (flipX) {
                posXOffset = x - data[i + 2];
                flags ^= 2;
            } else {
                posXOffset = x + data[i + 2];
            }

            int posYOffset;
            if (flipY) {
                posYOffset = y - data[i + 3];
                flags ^= 1;
            } else {
                posYOffset = y + data[i + 3];
            }

            // A flipped module is anchored at its far edge, so it moves back by its size; e.g.
            // flipX at x 100 with offset 10 and width 20 draws from 70.
            if ((flags & 2) != 0) {
                posXOffset -= width;
            }

            if ((flags & 1) != 0) {
                posYOffset -= height;
            }

            int clipX = posXOffset;
            int clipY = posYOffset;
            int clipRight = posXOffset + width;
            int clipBottom = posYOffset + height;
            // Right and bottom edges are clamped to the 240 by 320 screen; the test below skips
            // modules with no visible width or height.
            if (clipRight > 240) {
                clipRight = 240;
            }

            if (clipBottom > 320) {
                clipBottom = 320;
            }

            if (clipRight > 0 && clipBottom > 0 && clipRight - clipX > 0 && clipBottom - clipY > 0) {
                GameEngine.screenGraphics.setClip(clipX, clipY, clipRight - clipX, clipBottom - clipY);
                if (this.sheet != null) {
                    // The palette is selected before each module; shifting the index back by the
                    // stride gives the module number.
                    this.sheet.selectPalette(paletteIndex);
                    if (this.modulesAreFrames) {
                        this.sheet.drawFrame(GameEngine.screenGraphics, sourceIndex >> 1, posXOffset, posYOffset, flags);
                    } else {
                        this.sheet.drawFrame(GameEngine.screenGraphics, sourceIndex >> 2, posXOffset, posYOffset, flags);
                    }
                } else {
                    try {
                        // Without a sheet, the module's source rectangle goes to
                        // GameEngine.drawFrame; the 20 passed equals Graphics.TOP | Graphics.LEFT.
                        GameEngine.drawFrame(null, srcX, srcY, width, height, flags, posXOffset, posYOffset, 20);
                    } catch (Exception ex) {
                    }
                }

                // The clip is reset to the full screen after each module so that later drawing is
                // not confined to it.
                GameEngine.screenGraphics.setClip(0, 0, 240, 320);
            }
        }
    }
}
