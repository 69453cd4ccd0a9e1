import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    
    private int tileWidth;
    private int tileHeight;
    private int frameCount;

    private int[] defaultBuffer = new int[2048];
    private int[] pixels;
    
    private byte[] indexData;
    private int[] frameOffsets;
    private int[][] palettes;
    private int currentPalette = -1;
    
    private Image[] frameImages;
    private int[] cacheKeys;
    private int cacheCursor;
    private int cacheSize;
    
    private int flags;
    private int indexShift;
    private int indexMask;
    
    byte[] sizes;

    private int frameWidth;
    private int frameHeight;

    public final void loadResource(String path) {
        try {
            DataInputStream s = new DataInputStream(getClass().getResourceAsStream(path));
            this.readFrom(s);
            s.close();
        }catch (Exception ex) {ex.printStackTrace();}
        System.gc();
    }
    
    private void readFrom(DataInputStream d) {
        try {
            this.flags = GameEngine.readInt(d);
            try {
                if ((this.flags & 0x400) != 0) {
                    this.tileWidth = GameEngine.readByte(d) & 0xFF;
                    this.tileHeight = GameEngine.readByte(d) & 0xFF;
                    this.frameCount = GameEngine.readShort(d);
                } else {
                    this.indexShift = GameEngine.readByte(d) & 0xFF;
                    this.indexMask = 255 >> 8 - this.indexShift;
                }
                int indexSize = GameEngine.readInt(d);
                this.palettes = new int[GameEngine.readByte(d) & 0xFF][];
                int paletteSize = GameEngine.readByte(d) & 0xFF;
                for (int i = 0; i < this.palettes.length; i++) {
                    this.palettes[i] = new int[paletteSize];
                    for (int j = 0; j < paletteSize; j++) {
                        // expand 4-bit ARGB channels to 8 bits each
                        int color = GameEngine.readShort(d);
                        this.palettes[i][j] = 0xFF000000 & ((color & 0xF000) >>> 12) * 0x11000000 |
                                0xFF0000 & ((color & 0xF00) >>> 8) * 0x110000 |
                                0xFF00 & ((color & 0xF0) >>> 4) * 0x1100 |
                                0xFF & (color & 0xF) * 0x11;
                    }
                }
                this.indexData = new byte[indexSize];
                GameEngine.readBytes(d, indexData, 0, indexSize);
            }catch (Exception ex) {};
            System.gc();
            if ((this.flags & 0x80000) != 0) {
                this.frameCount = GameEngine.readShort(d);
                this.sizes = new byte[this.frameCount << 1];
                GameEngine.readBytes(d, sizes, 0, sizes.length);
            }
            this.frameOffsets = new int[this.frameCount];
            for (int i = 0, off = 0; i < this.frameCount; i++) {
                this.frameOffsets[i] = off;
                if ((this.flags & 0x400) != 0) {
                    off += this.tileWidth * this.tileHeight;
                } else if ((this.flags & 0x200000) == 0) {
                    off += GameEngine.readByte(d) & 0xFF;
                } else {
                    off += GameEngine.readUnsignedShort(d);
                }
            }
            this.currentPalette = 0;
        }catch (Exception ex) {};
        System.gc();
    }

    private void loadFrameSize(int i) {
        if ((flags & 0x400) != 0) {
            frameWidth = tileWidth;
            frameHeight = tileHeight;
        } else {
            i <<= 1;
            frameWidth = sizes[i] & 0xff;
            frameHeight = sizes[i + 1] & 0xff;
        }
    }
    
    public final void releaseData() {
        indexData = null;
        frameOffsets = null;
        palettes = null;
    }
    
    private void decodeFrame(int i, int size) {
        if (size > defaultBuffer.length) {
            pixels = new int[size];
        } else pixels = defaultBuffer;
        int[] palette = palettes[currentPalette];
        int pos, off;
        pos = 0;
        off = frameOffsets[i];
        try
        {
            if ((flags & 0x400) != 0) {
                pos--;
                off--;
                for (; ++pos < size;) {
                    pixels[pos] = palette[0xff & indexData[++off]];
                }
                return;
            }
            // run-length encoded: high bits hold the run length, low bits the palette index
            do {
                if (pos >= size) {
                    return;
                }
                for (int idx = ((0xff & indexData[off]) >> this.indexShift) + 1, val = palette[indexData[off++] & indexMask]; --idx >= 0;) {
                    pixels[pos++] = val;
                }
            } while (true);
        } catch (Exception ex) {}
    }
    
    public final boolean selectPalette(int i) {
        currentPalette = i;
        return true;
    }
    
    public final void buildFrameImages(int i, int j) {
        try {
            if (frameImages == null) {
                frameImages = new Image[frameCount * palettes.length];
                cacheKeys = new int[cacheSize = frameCount];
                currentPalette = 0;
                for (int k = 0; k < frameCount; k++) {
                    cacheKeys[k] = -1;
                    loadFrameSize(k);
                    if (this.frameWidth <= 0 || this.frameHeight <= 0) {
                        continue;
                    }
                    decodeFrame(k, this.frameWidth * this.frameHeight);
                    frameImages[k] = Image.createRGBImage(pixels, this.frameWidth, this.frameHeight, true);
                }
            }
        } catch (Exception ex) {}
    }
    
    public final void drawFrame(Graphics g, int i, int x, int y, int trans) {
        if (i >= frameCount || currentPalette < 0) {
            return;
        }
        loadFrameSize(i);
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        int j = i + frameCount * currentPalette;
        if (frameImages[j] == null) {
            if (cacheKeys[cacheCursor] >= 0) {
                frameImages[cacheKeys[cacheCursor] >> 16] = null;
            }
            cacheKeys[cacheCursor] = j << 16;
            cacheKeys[cacheCursor] += 256;
            cacheCursor = (cacheCursor + 1) % cacheSize;
            decodeFrame(j % frameCount, this.frameWidth * this.frameHeight);
            frameImages[j] = Image.createRGBImage(pixels, this.frameWidth, this.frameHeight, true);
        }
        GameEngine.graphics.setClip(x, y, 240, 320);
        g.drawRegion(frameImages[j], 0, 0, frameWidth, frameHeight, trans, x, y, 20);
        g.setClip(0, 0, 240, 320);
        pixels = null;
    }
}
