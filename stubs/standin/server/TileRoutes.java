// Local stand-in for the weather services: the map products of the SDK's map layers and ground
// overlays (the tile, merged-tile and WMS endpoints). Images are made here: a plain
// tile or frame in one colour that the product and the time decide (TileRoutes.color).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class TileRoutes {
	private TileRoutes() {
	}

	static void register() {
		// tms/1.0.0/{product}+{style}+{time}/{z}/{x}/{y}.png[?valid_time=]
		Route.get("tms/1.0.0/*/*/*/*", c -> {
			String[] layer = c.part(0).split("[+ ]", 3);
			return png(256, 256, color(layer[0], layer[2] + c.str("valid_time", "")));
		});
		// merged_sybemex/{z}/{x}/{y}.png: the merged map of the maps host, one colour per zoom level
		Route.get("merged_sybemex/*/*/*", c -> png(256, 256, color("merged_sybemex", c.part(0))));
		// wms/{product}/{style}/{time}.png?bbox=w,s,e,n&width=&height=[&valid_time=]
		Route.get("wms/*/*/*", c -> wms(c, c.part(0), c.part(2)));
		// url-tiles/{product}/{time}.png?bbox=&width=&height=: the same frames, unsigned, for URL layers
		Route.open("GET", "url-tiles/*/*", c -> wms(c, c.part(0), c.part(1)));
	}

	/**
	 * The colour of a product's image at a time (the instance time followed by any valid time):
	 * opaque, each channel 64..191 from a hash of the two.
	 */
	public static int color(String product, String time) {
		int h = (product + "|" + time).hashCode();
		return 0xFF000000 | (64 + (h & 0x7F)) << 16 | (64 + (h >> 8 & 0x7F)) << 8 | (64 + (h >> 16 & 0x7F));
	}

	/** A frame of width by height pixels; the box must be west,south,east,north. */
	private static Route.Reply wms(Call c, String product, String file) {
		String[] box = c.str("bbox", "").split(",");
		int width = (int) c.num("width"), height = (int) c.num("height");
		if (box.length != 4 || width <= 0 || height <= 0 || width > 4096 || height > 4096)
			throw new Route.Fail(400, 400001, "Bad bbox, width or height");
		return png(width, height, color(product, file.replaceAll("\\.png$", "") + c.str("valid_time", "")));
	}

	/** A PNG of one opaque colour (0xAARRGGBB). */
	static Route.Reply png(int width, int height, int argb) {
		try {
			byte[] row = new byte[1 + width * 4];
			for (int x = 0; x < width; x++) {
				row[1 + x * 4] = (byte) (argb >> 16);
				row[2 + x * 4] = (byte) (argb >> 8);
				row[3 + x * 4] = (byte) argb;
				row[4 + x * 4] = (byte) (argb >>> 24);
			}
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < height; y++)
					z.write(row);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 6, 0, 0, 0 }).array());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return new Route.Reply(200, "image/png", out.toByteArray());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(name);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
