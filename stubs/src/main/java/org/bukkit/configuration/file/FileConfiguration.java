// Stand-in for the Paper API, not Paper: only what TeldetroTAB calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

    public abstract String saveToString();

    public void save(File file) throws IOException {
        // Bukkit creates missing parent folders first; this does not.
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
