package stubs.robot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's data, held in memory as the JSON tree read from the data file (stubs/robot/data.json) and
 * changed by the RPC methods; never written back. Top-level keys: "http" (HTTP stand-in settings),
 * "robots", "companies", "users", "lists"; any other key is a list or section that later methods add
 * (array(name) / section(name) create it when the file has none). Callers hold the store's lock
 * (synchronized (store)) while they read or change it; the robot does so around every method.
 */
public final class Store {
    public static final ObjectMapper MAPPER = new ObjectMapper();

    private final ObjectNode root;
    private final Map<String, Integer> issued = new HashMap<>();

    public Store(ObjectNode root) {
        this.root = root;
    }

    /** Reads the data file, then merges in the top-level keys of each data-*.json beside it (one per screen group). */
    public static Store load(Path file) throws IOException {
        ObjectNode root = (ObjectNode) MAPPER.readTree(file.toFile());
        try (DirectoryStream<Path> parts = Files.newDirectoryStream(file.toAbsolutePath().getParent(), "data-*.json")) {
            for (Path part : parts) {
                root.setAll((ObjectNode) MAPPER.readTree(part.toFile()));
            }
        }
        return new Store(root);
    }

    public ObjectNode root() {
        return root;
    }

    /** The top-level array of that name, created empty when absent. */
    public ArrayNode array(String name) {
        return root.withArray(name);
    }

    /** The top-level object of that name, created empty when absent. */
    public ObjectNode section(String name) {
        return root.with(name);
    }

    /** Every object of the array whose field equals value (numbers and numeric strings compare as ints). */
    public List<ObjectNode> findAll(String array, String field, int value) {
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode node : array(array)) {
            if (node.path(field).asInt(Integer.MIN_VALUE) == value) {
                found.add((ObjectNode) node);
            }
        }
        return found;
    }

    /** The first object of the array whose field equals value, or null. */
    public ObjectNode find(String array, String field, int value) {
        List<ObjectNode> found = findAll(array, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** One more than the largest value of field the array has held (1 for an empty array): ids of removed rows are not reused. */
    public int nextId(String array, String field) {
        int max = issued.getOrDefault(array + "." + field, 0);
        for (JsonNode node : array(array)) {
            max = Math.max(max, node.path(field).asInt(0));
        }
        issued.put(array + "." + field, max + 1);
        return max + 1;
    }

    /** The user with that account name (XMPP localparts are lower case, so the match ignores case). */
    public ObjectNode user(String username) {
        for (JsonNode node : array("users")) {
            if (node.path("username").asText().equalsIgnoreCase(username)) {
                return (ObjectNode) node;
            }
        }
        return null;
    }

    public ObjectNode company(int companyid) {
        return find("companies", "companyid", companyid);
    }
}
