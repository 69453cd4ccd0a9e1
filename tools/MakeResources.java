import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder resources: the real geometry with blank art (each frame one flat box),
 * blank pictures and silent sounds. Run from the project root: java tools/MakeResources.java
 */
public class MakeResources {
	// ARGB 4444: transparent, black, white, red, green, blue, yellow, grey, orange, purple, cyan,
	// dark green, brown, pink, light grey, dark blue
	static final int[] PALETTE = { 0x0000, 0xF000, 0xFFFF, 0xFF00, 0xF0F0, 0xF00F, 0xFFF0, 0xF888, 0xFF80, 0xF80F,
			0xF0FF, 0xF080, 0xF840, 0xFF8C, 0xFCCC, 0xF008 };
	static final String DIR = "src/main/resources/";

	public static void main(String[] args) throws IOException {
		int[][] i0 = new int[18][];
		for (int i = 0; i < 16; i++) {
			// digits, + - = *, then the answer boxes { (two digits) and [ (one digit)
			i0[i] = new int[] { i == 14 ? 28 : 14, 20, i < 10 ? 1 : i < 14 ? 7 : 14 };
		}
		i0[16] = new int[] { 8, 14, 3 };
		i0[17] = new int[] { 196, 6, 7 };
		int[][] i1 = new int[20][];
		i1[0] = new int[] { 80, 80, 14 };
		for (int i = 1; i < 20; i++) {
			i1[i] = i < 4 ? new int[] { 1, 1, 0 } : new int[] { 48, 48, 3 + (i - 4) / 4 };
		}
		int[][] i2 = { { 6, 28, 1 }, { 6, 28, 1 } };
		int[][] i3 = { { 30, 40, 3 }, { 30, 40, 4 }, { 30, 40, 5 }, { 30, 40, 6 }, { 14, 18, 8 }, { 14, 18, 10 },
				{ 34, 6, 1 } };
		int[][] i4 = new int[20][];
		int[] colours = { 4, 5, 3, 6 };
		int[][] shapes = { { 40, 40 }, { 40, 24 }, { 24, 40 }, { 24, 24 } };
		for (int i = 0; i < 20; i++) {
			int[] s = shapes[i % 4];
			i4[i] = i < 16 ? new int[] { s[0], s[1], colours[i / 4] } : new int[] { s[0] * 2 / 5, s[1] * 2 / 5, 7 };
		}
		int[][] i5 = new int[17][];
		i5[0] = new int[] { 100, 100, 14 };
		for (int i = 1; i < 17; i++) {
			i5[i] = new int[] { 60, 60, 1 + (i - 1) % 15 };
		}
		int[][] i6 = { { 46, 46, 7 }, { 46, 46, 6 }, { 14, 14, 3 } };
		int[][] i9 = { { 20, 20, 4 }, { 20, 20, 3 }, { 60, 60, 4 }, { 60, 60, 3 } };
		int[][][] sheets = { i0, i1, i2, i3, i4, i5, i6, null, null, i9 };
		for (int i = 0; i < sheets.length; i++) {
			if (sheets[i] != null) {
				sheet("i" + i, sheets[i]);
			}
		}

		// a frame: box (left, top, right, bottom; all 0 for none), then parts (image, dx, dy)
		sprites("s1", i1, new int[][] { part(i1, 0, false) }, new int[0][]);
		int[][] f3 = new int[8][];
		f3[0] = new int[4];
		for (int i = 0; i < 6; i++) {
			f3[1 + i] = part(i3, i, true);
		}
		f3[7] = new int[] { 0, 0, 0, 0, 6, -17, -28 };
		int[][] a3 = new int[23][];
		for (int i = 0; i < 23; i++) {
			// 4/6/8/10 grandpas and 5/7/9/11 their short reaction; 12-16 and 17-21 the two figures; 22 the cursor
			a3[i] = i < 4 ? new int[] { 0, 0 } : i < 12 ? new int[] { 1 + (i - 4) / 2, i % 2 * 3 }
					: i < 22 ? new int[] { i < 17 ? 5 : 6, 0 } : new int[] { 7, 0 };
		}
		sprites("s3", i3, f3, a3);
		int[][] f5 = new int[17][];
		for (int i = 0; i < 17; i++) {
			f5[i] = part(i5, i, false);
		}
		sprites("s5", i5, f5, new int[0][]);
		int[][] f6 = new int[27][];
		for (int i = 0; i < 27; i++) {
			int k = i % 9;
			int inset = i < 18 ? 0 : 16;
			f6[i] = new int[] { 0, 0, 0, 0, i / 9, -75 + k % 3 * 50 + inset, -75 + k / 3 * 50 + inset };
		}
		sprites("s6", i6, f6, new int[0][]);
		int[] blink = { 0, 1, 2, 2, 2, 3, 3 };
		int[][] f9 = new int[8][];
		for (int i = 0; i < 7; i++) {
			f9[i] = part(i9, blink[i], false);
		}
		f9[7] = new int[4];
		sprites("s9", i9, f9, new int[0][]);
		int[][] a11 = new int[9][];
		for (int i = 0; i < 9; i++) {
			a11[i] = new int[] { 0, 0 };
		}
		sprites("s11", new int[0][], new int[][] { new int[4] }, a11);

		png(DIR + "softkey.png", 240, 20, 0xCCCCCC);
		png(DIR + "findCat.png", 40, 40, 0xFFCC00);
		png("stubs/www/game1.png", 40, 40, 0x3366CC);
		png("stubs/www/game2.png", 40, 40, 0xCC3333);
		// a MIDI file of one track holding only its end
		byte[] midi = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF,
				0x2F, 0 };
		write(DIR + "right.mid", midi);
		write(DIR + "wrong.mid", midi);
	}

	// image k of the sheet centred on the actor, with the image's box when box is true
	static int[] part(int[][] sheet, int k, boolean box) {
		int x = -sheet[k][0] / 2;
		int y = -sheet[k][1] / 2;
		return box ? new int[] { x, y, x + sheet[k][0], y + sheet[k][1], k, x, y } : new int[] { 0, 0, 0, 0, k, x, y };
	}

	// SpriteSheet.loadResource: run-length frames (4-bit runs, 4-bit colours), a size table and 16-bit lengths
	static void sheet(String name, int[][] frames) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		int[] lengths = new int[frames.length];
		for (int i = 0; i < frames.length; i++) {
			for (int n = frames[i][0] * frames[i][1]; n > 0; n -= 16) {
				pixels.write((Math.min(16, n) - 1) << 4 | frames[i][2]);
				lengths[i]++;
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x80000 | 0x200000);
		out.writeByte(4);
		out.writeInt(pixels.size());
		out.writeByte(1);
		out.writeByte(PALETTE.length);
		for (int c : PALETTE) {
			out.writeShort(c);
		}
		pixels.writeTo(out);
		out.writeShort(frames.length);
		for (int[] f : frames) {
			out.writeByte(f[0]);
			out.writeByte(f[1]);
		}
		for (int len : lengths) {
			out.writeShort(len);
		}
		write(DIR + name + ".bin", bytes.toByteArray());
	}

	// SpriteFrames.load: image sizes, frames (parts and box), animations (frame << 5 | duration), one still motion
	static void sprites(String name, int[][] sheet, int[][] frames, int[][] anims) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int parts = 0;
		for (int[] f : frames) {
			parts += (f.length - 4) / 3;
		}
		out.writeInt(frames.length);
		out.writeShort(0);
		out.writeShort(sheet.length);
		for (int[] s : sheet) {
			out.writeShort(s[0]);
			out.writeShort(s[1]);
		}
		out.writeShort(frames.length);
		out.writeShort(parts);
		for (int[] f : frames) {
			boolean box = f[0] != f[2];
			out.writeByte(box ? 0x80 : 0);
			out.writeByte((f.length - 4) / 3);
			for (int p = 4; p < f.length; p += 3) {
				out.writeByte(f[p] & 0xFF);
				out.writeByte(f[p] >> 8 & 63);
				out.writeByte(f[p + 1]);
				out.writeByte(f[p + 2]);
			}
			if (box) {
				for (int j = 0; j < 4; j++) {
					out.writeByte(f[j]);
				}
			}
		}
		out.writeShort(anims.length);
		for (int[] a : anims) {
			out.writeByte(a.length / 2);
			for (int j = 0; j < a.length; j += 2) {
				out.writeShort(a[j] << 5 | a[j + 1]);
			}
			out.writeByte(0);
		}
		out.writeByte(0);
		out.write(new byte[8]);
		write(DIR + name + ".bin", bytes.toByteArray());
	}

	static void png(String path, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(img, "png", new File(path));
	}

	static void write(String path, byte[] data) throws IOException {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
	}
}
