// Local stand-in for the weather services: the app's configuration downloads, ui.zip (its pages,
// ui_update_url) and productConfig.json (its map products, product_config_update_url). Both are
// made from the app's own assets: the zip's ui.json is the bundled ui2.json with the pages that
// data/ui_update.json adds for each form factor, as a newer configuration would; productConfig.json
// is the bundled one. Each answer carries an ETag made from its content; a request that names that
// ETag (If-None-Match) gets 304 Not Modified.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ConfigRoutes {
	private ConfigRoutes() {
	}

	static void register() {
		Route.site("config/ui.zip", c -> withETag(c, "application/zip", zip("ui.json", ui())));
		Route.site("config/productConfig.json", c -> withETag(c, "application/json", asset("productConfig.json")));
	}

	/** The bundled ui2.json with the pages of data/ui_update.json added to each form factor's pages. */
	static byte[] ui() throws IOException {
		JsonObject ui = JsonParser.parseString(new String(asset("ui2.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		try (Reader in = new InputStreamReader(Data.open("ui_update.json"), StandardCharsets.UTF_8)) {
			JsonObject update = JsonParser.parseReader(in).getAsJsonObject();
			for (String form : update.keySet())
				ui.getAsJsonObject(form).getAsJsonArray("pages").addAll(update.getAsJsonArray(form));
		}
		return ui.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A file of the app's assets (the server runs from the project's top folder). */
	private static byte[] asset(String name) throws IOException {
		return Files.readAllBytes(Paths.get("assets", name));
	}

	/** A zip of one file, the same bytes for the same content. */
	private static byte[] zip(String name, byte[] content) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			ZipEntry entry = new ZipEntry(name);
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(content);
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	private static Route.Reply withETag(Call c, String type, byte[] body) throws Exception {
		String etag = '"' + new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(body)).toString(16) + '"';
		c.exchange.getResponseHeaders().set("ETag", etag);
		return etag.equals(c.header("If-None-Match")) ? new Route.Reply(304, type, new byte[0]) : new Route.Reply(200, type, body);
	}
}
