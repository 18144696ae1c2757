/*
 * Keeps per-player chat violation records in memory, keyed by player UUID, and mirrors them to
 * violations.yml under a violations section with one list of field maps per UUID. loadViolations
 * replaces the in-memory map from the file and saveAll rewrites the whole section from memory, so
 * the two must use the same field keys. addViolation and the clear methods change memory and write
 * straight away only when the configured auto-save interval is zero or below. Otherwise the data
 * reaches disk only through a saveAll call, which shutdown also makes before emptying the map.
 */
package ru.teldetro.tab.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import ru.teldetro.tab.TeldetroTABPlugin;
import ru.teldetro.tab.models.Violation;

/**
 * Manager for storing and managing violations
 */
public class ViolationManager {

    private final TeldetroTABPlugin plugin;
    /**
     * The map is concurrent, but each value is a plain ArrayList that callers of getViolations
     * receive directly, so changes to a returned list change the stored record.
     */
    private final Map<UUID, List<Violation>> violations;
    private final File violationsFile;
    /**
     * Null until loadViolations parses the file; saveAll creates an empty configuration if it is
     * still null, e.g. when creating the file failed.
     */
    private FileConfiguration violationsConfig;

    public ViolationManager(TeldetroTABPlugin plugin) {
        this.plugin = plugin;
        this.violations = new ConcurrentHashMap<>();
        this.violationsFile = new File(plugin.getDataFolder(), "violations.yml");
    }

    /**
     * Load violations from file
     */
    @SuppressWarnings("unchecked")
    public void loadViolations() {
        // A missing file is created empty so the load below has something to parse; if creation
        // fails the method returns before clearing, leaving the previous in-memory data and
        // configuration in place.
        if (!violationsFile.exists()) {
            try {
                violationsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create violations.yml: " + e.getMessage());
                return;
            }
        }

        violationsConfig = YamlConfiguration.loadConfiguration(violationsFile);
        // Clearing after parsing means a reload drops any violations added since the last save.
        violations.clear();

        // Load violations section
        ConfigurationSection violationsSection =
            violationsConfig.getConfigurationSection("violations");

        if (violationsSection != null) {
            int totalViolations = 0;
            for (String uuidString : violationsSection.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    List<Violation> playerViolations = new ArrayList<>();

                    List<?> violationList = violationsSection.getList(uuidString);
                    if (violationList != null) {
                        for (Object obj : violationList) {
                            // Entries that are not maps are skipped silently; a map missing
                            // timestamp or a coordinate throws on the Number cast and is logged
                            // and skipped, while missing text fields just load as null.
                            if (obj instanceof Map<?, ?>) {
                                Map<String, Object> map = (Map<String, Object>) obj;
                                try {
                                    String playerName = (String) map.get("player-name");
                                    String word = (String) map.get("word");
                                    String message = (String) map.get("message");
                                    long timestamp = ((Number) map.get("timestamp")).longValue();
                                    String world = (String) map.get("world");
                                    int x = ((Number) map.get("x")).intValue();
                                    int y = ((Number) map.get("y")).intValue();
                                    int z = ((Number) map.get("z")).intValue();

                                    Violation violation = new Violation(uuid, playerName, word, message,
                                        timestamp, world, x, y, z);
                                    playerViolations.add(violation);
                                    totalViolations++;
                                } catch (Exception e) {
                                    plugin.getLogger().warning("Failed to load violation: " + e.getMessage());
                                }
                            }
                        }
                    }

                    // The UUID is kept even when none of its entries loaded, giving that player an
                    // empty list.
                    violations.put(uuid, playerViolations);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in violations.yml: " + uuidString);
                }
            }

            plugin.getLogger().info("Loaded " + totalViolations + " violations for " + violations.size() + " players");
        }
    }

    /**
     * Save all violations to file
     */
    public void saveAll() {
        if (violationsConfig == null) {
            violationsConfig = new YamlConfiguration();
        }

        // Removing the section first makes players cleared from memory disappear from the file
        // too, since only current keys are written back below.
        violationsConfig.set("violations", null);

        for (Map.Entry<UUID, List<Violation>> entry : violations.entrySet()) {
            String path = "violations." + entry.getKey().toString();
            List<Map<String, Object>> violationMaps = new ArrayList<>();

            for (Violation violation : entry.getValue()) {
                // LinkedHashMap keeps the keys in this order in the YAML; the names must match
                // those read in loadViolations.
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("player-name", violation.getPlayerName());
                map.put("word", violation.getWord());
                map.put("message", violation.getMessage());
                map.put("timestamp", violation.getTimestamp());
                map.put("world", violation.getWorld());
                map.put("x", violation.getX());
                map.put("y", violation.getY());
                map.put("z", violation.getZ());
                violationMaps.add(map);
            }

            violationsConfig.set(path, violationMaps);
        }

        try {
            violationsConfig.save(violationsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save violations.yml: " + e.getMessage());
        }
    }

    /**
     * Add a violation
     */
    public void addViolation(Player player, String word, String message) {
        Violation violation = new Violation(
            player.getUniqueId(),
            player.getName(),
            word,
            message,
            player.getWorld().getName(),
            player.getLocation().getBlockX(),
            player.getLocation().getBlockY(),
            player.getLocation().getBlockZ()
        );

        // Get-or-create of the player's list; later calls append to the same list.
        List<Violation> playerViolations = violations.get(player.getUniqueId());
        if (playerViolations == null) {
            playerViolations = new ArrayList<>();
            violations.put(player.getUniqueId(), playerViolations);
        }

        playerViolations.add(violation);

        // Log to console if enabled
        if (plugin.getConfigManager().isLogToConsole()) {
            plugin.getLogger().warning(String.format(
                "Violation: %s said '%s' in message: %s at %s",
                player.getName(), word, message, violation.getLocationString()
            ));
        }

        // Save if auto-save is disabled (instant save)
        if (plugin.getConfigManager().getAutoSaveInterval() <= 0) {
            saveAll();
        }
    }

    /**
     * Get violations for a player
     */
    public List<Violation> getViolations(Player player) {
        List<Violation> playerViolations = violations.get(player.getUniqueId());
        // The fallback empty list is not stored, so adding to it records nothing.
        return playerViolations != null ? playerViolations : new ArrayList<>();
    }

    /**
     * Get violations for a player by UUID
     */
    public List<Violation> getViolations(UUID uuid) {
        List<Violation> playerViolations = violations.get(uuid);
        return playerViolations != null ? playerViolations : new ArrayList<>();
    }

    /**
     * Get all violations
     */
    public Map<UUID, List<Violation>> getAllViolations() {
        // Copies the map only; each list inside is still the live stored list.
        return new HashMap<>(violations);
    }

    /**
     * Get total violation count
     */
    public int getTotalViolations() {
        int total = 0;
        for (List<Violation> list : violations.values()) {
            total += list.size();
        }
        return total;
    }

    /**
     * Clear violations for a player
     */
    public void clearViolations(Player player) {
        violations.remove(player.getUniqueId());

        // Save if auto-save is disabled
        if (plugin.getConfigManager().getAutoSaveInterval() <= 0) {
            saveAll();
        }
    }

    /**
     * Clear all violations
     */
    public void clearAllViolations() {
        violations.clear();

        // Save if auto-save is disabled
        if (plugin.getConfigManager().getAutoSaveInterval() <= 0) {
            saveAll();
        }
    }
    
    /**
     * Get top violators sorted by violation count
     */
    public List<Map.Entry<UUID, List<Violation>>> getTopViolators(int limit) {
        List<Map.Entry<UUID, List<Violation>>> sortedList = new ArrayList<>(violations.entrySet());
        // Sorts by list size descending (e2 compared before e1); the sort is stable, so ties keep
        // the map's iteration order, which has no fixed order. Example: sizes A=3, B=5, C=1 with
        // limit 2 give B then A.
        Collections.sort(sortedList, new Comparator<Map.Entry<UUID, List<Violation>>>() {
            @Override
            public int compare(Map.Entry<UUID, List<Violation>> e1, Map.Entry<UUID, List<Violation>> e2) {
                return Integer.compare(e2.getValue().size(), e1.getValue().size());
            }
        });
        List<Map.Entry<UUID, List<Violation>>> result = new ArrayList<>();
        // A limit of zero or below returns an empty list; a limit above the player count returns
        // everyone.
        for (int i = 0; i < limit && i < sortedList.size(); i++) {
            result.add(sortedList.get(i));
        }
        return result;
    }

    /**
     * Reload violations from file
     */
    public void reload() {
        // Discards unsaved in-memory violations, as loadViolations clears the map after reading
        // the file.
        loadViolations();
    }

    /**
     * Shutdown and save
     */
    public void shutdown() {
        // Saving before clearing matters: reversed, the file would be rewritten with an empty
        // section.
        saveAll();
        violations.clear();
    }
}
