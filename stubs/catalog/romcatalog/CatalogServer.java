/*
 * Stand-in for the app's catalog server (the API at http://romcatalog.example/api/ and the gateway
 * of R.string.gateway_url), which can't be had here. It serves the catalog of stubs/catalog/catalog.json
 * on 127.0.0.1 port 80; the JVM resolves romcatalog.example to it through stubs/hosts. Each ROM's
 * archive is a real 7z that Debian's 7za makes from the entries the data file names.
 *
 * POST api/search {term, category}: the ROMs whose name holds the term, most downloads first.
 * POST api/download/getcategoryinfo {category}: the category's texts and its ROMs.
 * POST gateway {id, key}: the ROM with the link of its archive, counting one download more.
 * GET archive/ID: the ROM's archive.
 */
package romcatalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CatalogServer {
    private static final String[] ROM_FIELDS = {"id", "key", "name", "tags", "filename", "downloads"};
    private static HttpServer sServer;

    private final JSONObject mCategories;
    private final List<JSONObject> mRoms = new ArrayList<>();
    private final File mArchiveDir;

    /** Starts the server once for this JVM. */
    public static synchronized void start() throws Exception {
        if (sServer == null) {
            CatalogServer catalog = new CatalogServer(new File("stubs/catalog/catalog.json"));
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            sServer.createContext("/", catalog::handle);
            sServer.start();
        }
    }

    /** The bytes of an archive entry: a fixed pseudo-random run, seeded by the ROM and the entry. */
    public static byte[] entryContent(String romName, String entry) {
        Random random = new Random((romName + "/" + entry).hashCode());
        byte[] content = new byte[8192 + random.nextInt(32768)];
        random.nextBytes(content);
        return content;
    }

    private CatalogServer(File dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        mCategories = data.getJSONObject("categories");
        mArchiveDir = Files.createTempDirectory("romcatalog").toFile();
        JSONArray roms = data.getJSONArray("roms");
        for (int i = 0; i < roms.length(); i++) {
            JSONObject rom = roms.getJSONObject(i);
            mRoms.add(rom);
            makeArchive(rom);
        }
    }

    private File archive(JSONObject rom) throws JSONException {
        return new File(mArchiveDir, rom.getInt("id") + ".7z");
    }

    private void makeArchive(JSONObject rom) throws Exception {
        File entryDir = new File(mArchiveDir, String.valueOf(rom.getInt("id")));
        entryDir.mkdirs();
        List<String> command = new ArrayList<>(List.of("7za", "a", archive(rom).getPath()));
        JSONArray entries = rom.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            String entry = entries.getString(i);
            Files.write(new File(entryDir, entry).toPath(), entryContent(rom.getString("name"), entry));
            command.add(entry);
        }
        Process process = new ProcessBuilder(command).directory(entryDir).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IOException("7za could not make " + archive(rom));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        try {
            synchronized (this) {
                if (path.startsWith("/archive/")) {
                    body = Files.readAllBytes(archive(find(path.substring("/archive/".length()))).toPath());
                } else {
                    String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JSONObject params = new JSONObject(request).getJSONObject("params");
                    body = answer(path, params).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (CatalogError | JSONException e) {
            status = e instanceof CatalogError ? ((CatalogError) e).status : 400;
            body = ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, JSONObject params) throws JSONException, CatalogError {
        switch (path) {
            case "/api/search": {
                String term = params.getString("term").toLowerCase(Locale.ROOT);
                String category = params.getString("category");
                JSONArray found = new JSONArray();
                for (JSONObject rom : byDownloads()) {
                    if (rom.getString("name").toLowerCase(Locale.ROOT).contains(term)
                            && (category.equals("false") || rom.getString("tags").equals(category))) {
                        found.put(publicRom(rom));
                    }
                }
                return found.toString();
            }
            case "/api/download/getcategoryinfo": {
                String category = params.getString("category");
                JSONObject texts = mCategories.optJSONObject(category);
                if (texts == null) {
                    throw new CatalogError(404, "No category " + category);
                }
                JSONObject info = new JSONObject(texts, new String[] {"description", "emulator", "info"});
                JSONArray roms = new JSONArray();
                for (JSONObject rom : byDownloads()) {
                    if (rom.getString("tags").equals(category)) {
                        roms.put(publicRom(rom));
                    }
                }
                return info.put("roms", roms).toString();
            }
            case "/gateway": {
                JSONObject rom = find(params.getString("id"));
                if (!rom.getString("key").equals(params.getString("key"))) {
                    throw new CatalogError(403, "Wrong key for ROM " + rom.getInt("id"));
                }
                rom.put("downloads", rom.getInt("downloads") + 1);
                return publicRom(rom).put("link", "http://romcatalog.example/archive/" + rom.getInt("id")).toString();
            }
            default:
                throw new CatalogError(404, "No such call " + path);
        }
    }

    private JSONObject find(String id) throws JSONException, CatalogError {
        for (JSONObject rom : mRoms) {
            if (String.valueOf(rom.getInt("id")).equals(id)) {
                return rom;
            }
        }
        throw new CatalogError(404, "No ROM " + id);
    }

    private List<JSONObject> byDownloads() {
        List<JSONObject> roms = new ArrayList<>(mRoms);
        roms.sort((a, b) -> b.optInt("downloads") - a.optInt("downloads"));
        return roms;
    }

    private JSONObject publicRom(JSONObject rom) throws JSONException {
        long size = archive(rom).length();
        return new JSONObject(rom, ROM_FIELDS)
                .put("filesizeRaw", String.valueOf(size))
                .put("filesize", niceSize(size));
    }

    private static String niceSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    private static final class CatalogError extends Exception {
        final int status;

        CatalogError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
