/*
 * Seeds an in-memory MongoDB from data/mongo, writes the Redis keys, then starts the node and
 * exchange HTTP servers. loadMongo must run before the height keys are set, because
 * processedHeight comes from its block rows.
 */
package stubs;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.bson.Document;

/**
 * Stand-in world for the explorer, all on this machine. It starts a MongoDB (the real
 * mongo-java-server, memory backend) holding the sample data that the chain syncer would leave,
 * writes the Redis keys that syncer keeps (contracts and heights), and starts the stand-ins for the
 * chain node RPC ({@link NodeStub}) and the exchange price API ({@link ExchangeStub}).
 * The sample times are moved so that the newest block is ten minutes old.
 */
public class StubHosts {

    static final int MONGO_PORT = 27017;
    static final int REDIS_PORT = 6379;
    static final int NODE_PORT = 26657;
    static final int EXCHANGE_PORT = 18080;

    private static final Pattern NODE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{9}Z");
    private static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final DateTimeFormatter NODE_TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'").withZone(ZoneOffset.UTC);

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "data");
        Document node = Document.parse(read(data.resolve("node.json")));

        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind("127.0.0.1", MONGO_PORT);
        List<Document> contracts = new ArrayList<>();
        long processedHeight = loadMongo(data.resolve("mongo"), contracts);

        // Redis is not started here, so a server must already listen on REDIS_PORT. FLUSHDB
        // empties its selected database before the keys are written.
        redis("FLUSHDB");
        for (Document contract : contracts) {
            contract.remove("_id");
            redis("SET", "tbcbscan:contracts:" + contract.getString("address"), contract.toJson());
            redis("SET", "tbcbscan:contracts:" + contract.getString("name"), contract.toJson());
        }
        redis("SET", "valrirex:block:lastHeight:", String.valueOf(node.get("height")));
        redis("SET", "valrirex:block:height:", String.valueOf(processedHeight));

        new NodeStub(node).start(NODE_PORT);
        new ExchangeStub(Document.parse(read(data.resolve("exchange.json")))).start(EXCHANGE_PORT);
        System.out.println("ready");
    }

    /**
     * Loads every data file into the collection of its name and returns the highest block height.
     */
    private static long loadMongo(Path dir, List<Document> contracts) throws IOException {
        Map<String, List<Document>> collections = new TreeMap<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString().replace(".json", "");
                collections.put(name, Document.parse("{\"rows\":" + read(file) + "}").getList("rows", Document.class));
            }
        }
        long newest = 0;
        long height = 0;
        for (Document block : collections.get("block_info")) {
            newest = Math.max(newest, block.getDate("createTime").getTime());
            height = Math.max(height, ((Number) block.get("height")).longValue());
        }
        long shift = System.currentTimeMillis() - 10 * 60 * 1000 - newest;
        try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + MONGO_PORT)) {
            MongoDatabase database = client.getDatabase("valrirex");
            for (Map.Entry<String, List<Document>> entry : collections.entrySet()) {
                List<Document> rows = new ArrayList<>();
                for (Document row : entry.getValue()) {
                    rows.add((Document) shift(row, shift));
                }
                database.getCollection(entry.getKey()).insertMany(rows);
            }
        }
        contracts.addAll(collections.get("contract"));
        return height;
    }

    /**
     * Moves dates, node times and days by the same amount, leaving every other value as it is.
     */
    private static Object shift(Object value, long shift) {
        if (value instanceof Document) {
            Document document = (Document) value;
            for (Map.Entry<String, Object> entry : document.entrySet()) {
                entry.setValue(shift(entry.getValue(), shift));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, shift(list.get(i), shift));
            }
        } else if (value instanceof Date) {
            return new Date(((Date) value).getTime() + shift);
        } else if (value instanceof String && NODE_TIME.matcher((String) value).matches()) {
            return NODE_TIME_FORMAT.format(Instant.parse((String) value).plusMillis(shift));
        } else if (value instanceof String && DAY.matcher((String) value).matches()) {
            return LocalDate.parse((String) value).plusDays(Math.round(shift / 86400000.0)).toString();
        }
        return value;
    }

    /**
     * Sends one command to Redis in its wire protocol and reads the one-line reply.
     */
    private static void redis(String... args) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", REDIS_PORT)) {
            StringBuilder command = new StringBuilder("*").append(args.length).append("\r\n");
            for (String arg : args) {
                command.append('$').append(arg.getBytes(StandardCharsets.UTF_8).length).append("\r\n").append(arg).append("\r\n");
            }
            OutputStream os = socket.getOutputStream();
            os.write(command.toString().getBytes(StandardCharsets.UTF_8));
            os.flush();
            // Only the first reply line is read, which covers the single-line +OK replies of SET
            // and FLUSHDB. A line starting with '-' is a Redis error.
            String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (reply == null || reply.startsWith("-")) {
                throw new IOException("redis " + args[0] + ": " + reply);
            }
        }
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
