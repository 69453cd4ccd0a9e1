import java.io.DataInputStream;

public final class SpriteFrames {
    public int count;

    private short[] extra2;
    public short[] extra1;
    private byte[] extra2b;
    private short[] extra2s;
    private byte[] extra2a;
    private boolean extra3;
    public SpriteSheet sheet;
    public static int[] palette;
    public static long[] times;
    public byte[] tail;
    public byte[] ids;
    public short[] extra;
    public byte[][] payloads;

    public SpriteFrames() {
    }

    public final void load(DataInputStream in) {
        count = GameEngine.readInt(in);

        GameEngine.readUnsignedShort(in);
        int count2 = GameEngine.readUnsignedShort(in);
        extra2 = new short[count2 << 1];
        extra3 = true;
        int stride = extra3 ? 2 : 4;

        for (int i = 0; i < count2; i++) {
            for (int j = 0; j < stride; j++) {
                extra2[i * stride + j] = GameEngine.readShort(in);
            }
        }

        int extraCount = GameEngine.readUnsignedShort(in);
        extra1 = new short[extraCount << 3];
        extra2b = new byte[extraCount];
        extra2s = new short[extraCount];
        extra2a = new byte[GameEngine.readUnsignedShort(in) << 2];

        short extraIndex = 0;
        for (int i = 0; i < extraCount; i++) {
            byte flags = GameEngine.readSignedByte(in);
            byte len = GameEngine.readSignedByte(in);
            extra2b[i] = len;
            extra2s[i] = extraIndex;

            int outIndex = extraIndex << 2;
            extraIndex += len;

            int totalBytes = len << 2;
            while (--totalBytes >= 0) {
                extra2a[outIndex++] = GameEngine.readByte(in);
            }

            if ((flags & 0x80) != 0) {
                extra1[i << 3] = GameEngine.readByte(in);
                extra1[(i << 3) + 1] = GameEngine.readByte(in);
                extra1[(i << 3) + 2] = GameEngine.readByte(in);
                extra1[(i << 3) + 3] = GameEngine.readByte(in);
            }

            if ((flags & 0x40) != 0) {
                extra1[(i << 3) + 4] = GameEngine.readByte(in);
                extra1[(i << 3) + 5] = GameEngine.readByte(in);
                extra1[(i << 3) + 6] = GameEngine.readByte(in);
                extra1[(i << 3) + 7] = GameEngine.readByte(in);
            }
        }

        int frameCount = GameEngine.readUnsignedShort(in);
        ids = new byte[frameCount];
        payloads = new byte[frameCount][];
        tail = new byte[frameCount];

        for (int i = 0; i < frameCount; i++) {
            byte payloadLen = GameEngine.readSignedByte(in);
            ids[i] = payloadLen;
            payloads[i] = new byte[payloadLen << 1];
            try {
                GameEngine.readFully(in, payloads[i], 0, payloadLen << 1);
                tail[i] = GameEngine.readSignedByte(in);
            } catch (Exception ex) {
            }
        }

        int extraCount2 = GameEngine.readSignedByte(in);
        extraCount2++;
        extra = new short[extraCount2 << 2];
        for (int i = 0; i < extraCount2; i++) {
            int base = i << 2;
            extra[base] = GameEngine.readShort(in);
            extra[base + 1] = GameEngine.readShort(in);
            extra[base + 2] = GameEngine.readShort(in);
            extra[base + 3] = GameEngine.readShort(in);
        }
    }

    public final void draw(final int frameIndex, final int typeIndex, final int x, final int y, final boolean flipX, final boolean flipY) {
        final byte[] data = this.extra2a;
        int start = this.extra2s[typeIndex] << 2;
        int end = start + (this.extra2b[typeIndex] << 2);

        for (int i = start; i < end; i += 4) {
            int flags = (data[i + 1] & 255) >> 6;
            int posX;
            short srcX;
            short posY;
            short width;
            short height;
            int sourceIndex;
            if (this.extra3) {
                sourceIndex = (data[i] & 255) + ((data[i + 1] & 63) << 8) << 1;
                srcX = 0;
                posY = 0;
                width = this.extra2[sourceIndex];
                height = this.extra2[sourceIndex + 1];
            } else {
                sourceIndex = (data[i] & 255) << 2;
                srcX = this.extra2[sourceIndex];
                posY = this.extra2[sourceIndex + 1];
                width = this.extra2[sourceIndex + 2];
                height = this.extra2[sourceIndex + 3];
            }

            int posXOffset;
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

            if ((flags & 2) != 0) {
                posXOffset -= width;
            }

            if ((flags & 1) != 0) {
                posYOffset -= height;
            }

            int clipX = posXOffset;
            int clipY = posYOffset;
            int clipW = posXOffset + width;
            int clipH = posYOffset + height;
            if (clipW > 240) {
                clipW = 240;
            }

            if (clipH > 320) {
                clipH = 320;
            }

            if (clipW > 0 && clipH > 0 && clipW - clipX > 0 && clipH - clipY > 0) {
                GameEngine.screenGraphics.setClip(clipX, clipY, clipW - clipX, clipH - clipY);
                if (this.sheet != null) {
                    this.sheet.selectPalette(frameIndex);
                    if (this.extra3) {
                        this.sheet.drawFrame(GameEngine.screenGraphics, sourceIndex >> 1, posXOffset, posYOffset, flags);
                    } else {
                        this.sheet.drawFrame(GameEngine.screenGraphics, sourceIndex >> 2, posXOffset, posYOffset, flags);
                    }
                } else {
                    try {
                        GameEngine.drawFrame(null, srcX, posY, width, height, flags, posXOffset, posYOffset, 20);
                    } catch (Exception ex) {
                    }
                }

                GameEngine.screenGraphics.setClip(0, 0, 240, 320);
            }
        }
    }
}
