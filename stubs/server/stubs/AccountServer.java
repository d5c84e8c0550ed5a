/*
 * Stand-in for the account's activation and survey server, which can't be had here. It serves
 * one account read from a data file (stubs/account.json) on this machine and computes every reply
 * from that file and the request, as ../shared/SERVER.md describes the calls the app makes.
 * Start it with: mvn test-compile exec:java@server
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AccountServer {

	public static final int DEFAULT_PORT = 18080;
	static final int DEVICE_DEACTIVATED = 1012;
	static final int CODE_IN_USE = 2006;
	static final int UNKNOWN_CODE = 2001;

	private final JsonObject account;
	private final HttpServer server;
	/** Activation code to the GUID of the device that holds it. */
	private final Map<String, String> codesInUse = new ConcurrentHashMap<>();
	private final List<JsonObject> collected = Collections.synchronizedList(new ArrayList<>());
	private final List<JsonObject> pages = Collections.synchronizedList(new ArrayList<>());
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	public AccountServer(int port, File data) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(data.toPath()), StandardCharsets.UTF_8)) {
			account = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = new File(args.length > 1 ? args[1] : "stubs/account.json");
		new AccountServer(port, data).start();
		System.out.println("Account server on http://localhost:" + port + " serving " + data);
	}

	public AccountServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The survey responses that reached collect, one object per collect call. */
	public List<JsonObject> collected() {
		synchronized (collected) {
			return new ArrayList<>(collected);
		}
	}

	/** The paths of the calls made so far, in order. */
	public List<String> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	/** The manager messages that reached page. */
	public List<JsonObject> pages() {
		synchronized (pages) {
			return new ArrayList<>(pages);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/images/")) {
				send(exchange, "image/png", placeholderImage());
				return;
			}
			JsonObject body = JsonParser.parseString(
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			System.out.println("<- " + path + " " + body);
			calls.add(path);
			JsonObject reply = reply(path, body);
			System.out.println("-> " + reply);
			send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		}
	}

	private JsonObject reply(String path, JsonObject body) {
		JsonObject request = body.has("requestObject") && body.get("requestObject").isJsonObject()
				? body.getAsJsonObject("requestObject") : new JsonObject();
		if (path.equals("/api/product/activate")) {
			return activate(request);
		}
		if (path.equals("/api/product/deactivate")) {
			return deactivate(request);
		}
		JsonObject device = signedDevice(body);
		if (device == null) {
			return error(DEVICE_DEACTIVATED, "Device has been deactivated");
		}
		JsonObject space = space(device.get("spaceGuid").getAsString());
		if (path.startsWith("/api/v3/spaces/") && path.endsWith("/surveys")) {
			String spaceGuid = path.substring("/api/v3/spaces/".length(), path.length() - "/surveys".length());
			if (!spaceGuid.equals(space.get("guid").getAsString())) {
				return error(UNKNOWN_CODE, "Unknown space");
			}
			return success(surveys(space, device));
		}
		if (path.equals("/api/pageManager/getList")) {
			JsonObject list = new JsonObject();
			list.add("pageManagerList", space.has("pagers") ? space.get("pagers") : new JsonArray());
			return success(list);
		}
		if (path.equals("/api/pageManager/page")) {
			request.addProperty("deviceName", device.get("name").getAsString());
			pages.add(request);
			System.out.println("PAGE to the managers of " + space.get("name").getAsString() + ": " + request.get("msgText"));
			return success(null);
		}
		if (path.equals("/api/v1/surveyresponse/collect")) {
			collected.add(request);
			System.out.println("COLLECTED " + request.getAsJsonArray("responses").size() + " responses from "
					+ device.get("name").getAsString());
			return success(null);
		}
		return error(404, "Unknown call " + path);
	}

	private JsonObject activate(JsonObject request) {
		String code = string(request, "activationCode");
		JsonObject device = deviceByCode(code);
		if (device == null) {
			return error(UNKNOWN_CODE, "Invalid activation code");
		}
		if (codesInUse.containsKey(code)) {
			return error(CODE_IN_USE, "Device code already in use.");
		}
		String deviceGuid = string(request, "deviceGuid");
		codesInUse.put(code, deviceGuid == null ? "" : deviceGuid);
		JsonObject space = space(device.get("spaceGuid").getAsString());
		JsonObject spaceReply = space.deepCopy();
		spaceReply.remove("surveys");
		spaceReply.remove("pagers");
		JsonObject result = new JsonObject();
		result.add("publicKey", device.get("publicKey"));
		result.add("privateKey", device.get("privateKey"));
		result.addProperty("deviceGuid", deviceGuid);
		result.addProperty("status", "ACTIVE");
		result.add("spaceGuid", device.get("spaceGuid"));
		result.add("accountname", account.get("accountname"));
		result.add("name", device.get("name"));
		result.add("space", spaceReply);
		return success(result);
	}

	private JsonObject deactivate(JsonObject request) {
		String code = string(request, "activationCode");
		if (deviceByCode(code) == null) {
			return error(UNKNOWN_CODE, "Invalid activation code");
		}
		codesInUse.remove(code);
		return success(null);
	}

	/**
	 * The device whose public key the call carries, when its code is in use and the token is
	 * Base64 of HmacMD5 over the nonce, keyed with the device's private key; else null.
	 */
	private JsonObject signedDevice(JsonObject body) {
		String publicKey = string(body, "publicKey");
		String nonce = string(body, "nonce");
		String token = string(body, "authToken");
		for (JsonElement element : account.getAsJsonArray("devices")) {
			JsonObject device = element.getAsJsonObject();
			if (device.get("publicKey").getAsString().equals(publicKey)) {
				boolean active = codesInUse.containsKey(device.get("activationCode").getAsString());
				return active && nonce != null && sign(device.get("privateKey").getAsString(), nonce).equals(token)
						? device : null;
			}
		}
		return null;
	}

	static String sign(String privateKey, String nonce) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(privateKey.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			return Base64.getEncoder().encodeToString(mac.doFinal(nonce.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The space's surveys with the device and space names filled in and image URLs made absolute. */
	private JsonArray surveys(JsonObject space, JsonObject device) {
		JsonArray surveys = space.has("surveys") ? space.getAsJsonArray("surveys").deepCopy() : new JsonArray();
		for (JsonElement element : surveys) {
			JsonObject survey = element.getAsJsonObject();
			survey.add("deviceName", device.get("name"));
			survey.add("spaceName", space.get("name"));
			absoluteImage(survey);
			for (JsonElement question : survey.getAsJsonArray("questions")) {
				absoluteImage(question.getAsJsonObject());
			}
		}
		return surveys;
	}

	private void absoluteImage(JsonObject owner) {
		if (owner.has("surveyImage") && owner.get("surveyImage").isJsonObject()) {
			JsonObject image = owner.getAsJsonObject("surveyImage");
			image.addProperty("imageURL", "http://localhost:" + server.getAddress().getPort() + "/"
					+ image.get("imageURL").getAsString());
		}
	}

	private JsonObject deviceByCode(String code) {
		for (JsonElement element : account.getAsJsonArray("devices")) {
			if (element.getAsJsonObject().get("activationCode").getAsString().equals(code)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject space(String guid) {
		for (JsonElement element : account.getAsJsonArray("spaces")) {
			if (element.getAsJsonObject().get("guid").getAsString().equals(guid)) {
				return element.getAsJsonObject();
			}
		}
		throw new IllegalStateException("No space " + guid + " in the data file");
	}

	private static String string(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
	}

	private static JsonObject success(JsonElement returnObject) {
		JsonObject reply = new JsonObject();
		reply.addProperty("responseType", "SUCCESS");
		if (returnObject != null) {
			reply.add("returnObject", returnObject);
		}
		return reply;
	}

	private static JsonObject error(int code, String text) {
		JsonObject detail = new JsonObject();
		detail.addProperty("code", code);
		detail.addProperty("errorText", text);
		JsonObject reply = new JsonObject();
		reply.addProperty("responseType", "ERROR");
		reply.add("errorDetail", detail);
		return reply;
	}

	private static byte[] placeholderImage() throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0x1565C0));
		graphics.fillRect(0, 0, 64, 64);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
