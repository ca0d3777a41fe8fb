/*
 * Stand-in for the online map server that zalnenix.ZalneNixProvider reads (the search page of
 * www.mapy.cz and the tiles of mapserver.mapy.cz), which can't be had here. The emulator reaches it
 * as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the URLs in the code stay
 * as written. Its answers are worked out from each request in a projection of its own: east and
 * north grow linearly with longitude and latitude, UNITS_PER_DEGREE local units a degree.
 *
 *   /?st=search&fr=loc:<lat>N%20<lon>E  a page holding config.mapCenter.x/y, the point's east/north
 *   /base/<zoom>_<east hex>_<north hex>  a 256 x 256 PNG tile of the square whose south-west corner
 *                                        that is, getTileStep(zoom) local units a side
 *
 * Run: java mapserver.MapServer [port]  (0 or nothing: a free port; it prints the one it took)
 */
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MapServer implements HttpHandler {
	public static final double UNITS_PER_DEGREE = (1 << 28) / 360.0;
	private static final int TILE_SIZE = 256;
	private static final Pattern SEARCH = Pattern.compile("loc:(-?[0-9.]+)([NS])(?:%20| )(-?[0-9.]+)([EW])");
	private static final Pattern TILE = Pattern.compile("/base/([0-9]+)_([0-9a-f]+)_([0-9a-f]+)");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("MapServer listening on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1 and the given port, 0 for a free one */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new MapServer());
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		Matcher search = SEARCH.matcher(query == null ? "" : query);
		Matcher tile = TILE.matcher(exchange.getRequestURI().getPath());
		if (search.find()) {
			double latitude = Double.parseDouble(search.group(1)) * (search.group(2).equals("S") ? -1 : 1);
			double longitude = Double.parseDouble(search.group(3)) * (search.group(4).equals("W") ? -1 : 1);
			String page = "<html><head><script>\nconfig.mapCenter.x = " + Math.round((longitude + 180) * UNITS_PER_DEGREE)
					+ ";\nconfig.mapCenter.y = " + Math.round((latitude + 90) * UNITS_PER_DEGREE)
					+ ";\n</script></head><body>" + latitude + " " + longitude + "</body></html>\n";
			reply(exchange, 200, "text/html", page.getBytes("UTF-8"));
		} else if (tile.matches()) {
			reply(exchange, 200, "image/png", drawTile(Integer.parseInt(tile.group(1)),
					Long.parseLong(tile.group(2), 16), Long.parseLong(tile.group(3), 16)));
		} else {
			reply(exchange, 404, "text/plain", "not found\n".getBytes("UTF-8"));
		}
	}

	/** A plain tile: a colour of its place, its border, name and south-west corner */
	private byte[] drawTile(int zoom, long east, long north) throws IOException {
		long step = 4194304L >> (zoom - 6);
		BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		boolean odd = ((east / step) + (north / step)) % 2 != 0;
		g.setColor(odd ? new Color(0xdde8f4) : new Color(0xf4eedd));
		g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(0, 0, TILE_SIZE - 1, TILE_SIZE - 1);
		g.drawString(zoom + "_" + Long.toHexString(east) + "_" + Long.toHexString(north), 6, 16);
		g.drawString("SW " + (north / UNITS_PER_DEGREE - 90) + " " + (east / UNITS_PER_DEGREE - 180), 6, TILE_SIZE - 8);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
