/*
 * Runs the plug-in on a fresh ConsoleServer rooted in a per-test temporary folder. start copies
 * config.yml from the test resources only when it is absent, so a second start in the same test
 * keeps earlier edits. Every printed line goes into one output list that outlives restarts, and
 * run returns only the lines its own call added.
 */
package ru.teldetro.tab;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Runs the plug-in on the stand-in server, as the server loads it, and reads what it prints.
 */
public abstract class PluginTestBase {

    @TempDir
    protected File root;
    protected ConsoleServer server;
    private final List<String> output = new ArrayList<>();

    /** Starts the server; each pair of texts is replaced in config.yml first. */
    protected void start(String... configReplacements) throws Exception {
        File config = data("config.yml");
        if (!config.exists()) {
            config.getParentFile().mkdirs();
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Files.copy(in, config.toPath());
            }
        }
        editConfig(configReplacements);
        server = new ConsoleServer(root, output::add);
        server.load(getClass().getClassLoader());
        server.enablePlugins();
    }

    protected void editConfig(String... replacements) throws IOException {
        String text = read("config.yml");
        // Texts come in pairs, old then new, applied in order to every occurrence; for example
        // ("auto-save: 5", "auto-save: 1") rewrites that setting before the server reads it.
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(data("config.yml").toPath(), text);
    }

    /** Console lines in turn; returns what they printed. */
    protected List<String> run(String... lines) {
        // With 3 lines already printed and 2 new ones, this returns entries 3 and 4; the copy
        // matters because subList is only a view of output, which keeps growing.
        int from = output.size();
        Arrays.stream(lines).forEach(server::run);
        return new ArrayList<>(output.subList(from, output.size()));
    }

    protected File data(String name) {
        return new File(root, "plugins/TeldetroTAB/" + name);
    }

    protected String read(String name) throws IOException {
        return Files.readString(data(name).toPath(), StandardCharsets.UTF_8);
    }

    protected static void assertPrinted(List<String> printed, String... lines) {
        for (String line : lines) {
            // A line counts only if some printed line equals it exactly.
            assertTrue(printed.contains(line), () -> "missing: " + line + "\nin: " + String.join("\n", printed));
        }
    }
}
