/*
 * Keeps custom and predefined player ranks in memory keyed by UUID and stores them in ranks.yml
 * under `ranks.<uuid>`. `loadRanks` rebuilds the map from the file, and `saveAll` rewrites the
 * whole section from the map. Methods that change ranks update the map, refresh the player's tab
 * entry through the tab display manager and, when the configured auto-save interval is zero or
 * less, save at once. `getRankComponent` turns a stored rank into a display component, and
 * moderator mode overrides any stored rank.
 */
package ru.teldetro.tab.managers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import ru.teldetro.tab.TeldetroTABPlugin;
import ru.teldetro.tab.models.Rank;
import ru.teldetro.tab.utils.ColorUtils;

public class RankManager {

    private final TeldetroTABPlugin plugin;
    /**
     * Concurrent map, so it can be read and changed from more than one thread. Players without an
     * entry are treated as the default "player" rank.
     */
    private final Map<UUID, Rank> ranks;
    private final File ranksFile;
    private FileConfiguration ranksConfig;

    public RankManager(TeldetroTABPlugin plugin) {
        this.plugin = plugin;
        this.ranks = new ConcurrentHashMap<>();
        this.ranksFile = new File(plugin.getDataFolder(), "ranks.yml");
    }

    /**
     * If the file is missing and cannot be created, returns early and leaves the existing map and
     * config untouched. Otherwise the map is cleared and rebuilt, so ranks that are no longer in
     * the file disappear from memory.
     */
    public void loadRanks() {
        if (!ranksFile.exists()) {
            try {
                ranksFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Failed to create ranks.yml: " + e.getMessage());
                return;
            }
        }

        this.ranksConfig = YamlConfiguration.loadConfiguration(ranksFile);
        ranks.clear();

        ConfigurationSection ranksSection = ranksConfig.getConfigurationSection("ranks");
        if (ranksSection != null) {
            for (String uuidString : ranksSection.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidString);
                    ConfigurationSection rankSection = ranksSection.getConfigurationSection(uuidString);

                    if (rankSection != null) {
                        String playerName = rankSection.getString("player-name", "Unknown");
                        String rankType = rankSection.getString("rank-type", "player");
                        String color = rankSection.getString("color", "");
                        String text = rankSection.getString("text", "");
                        // An entry with no `set-time` gets the time of this load, not the time the
                        // rank was set.
                        long setTime = rankSection.getLong("set-time", System.currentTimeMillis());
                        String setBy = rankSection.getString("set-by", "CONSOLE");

                        Rank rank = new Rank(uuid, playerName, rankType, color, text, setTime, setBy);
                        ranks.put(uuid, rank);
                    }
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in ranks.yml: " + uuidString);
                }
            }
        }

        plugin.getLogger().info("Loaded " + ranks.size() + " ranks");
    }

    /**
     * Rewrites the file from the map. If loading never succeeded, it starts from an empty config,
     * so only the in-memory ranks are written.
     */
    public void saveAll() {
        if (ranksConfig == null) {
            ranksConfig = new YamlConfiguration();
        }

        // Clear old data
        ranksConfig.set("ranks", null);

        for (Map.Entry<UUID, Rank> entry : ranks.entrySet()) {
            String path = "ranks." + entry.getKey().toString();
            Rank rank = entry.getValue();

            ranksConfig.set(path + ".player-name", rank.getPlayerName());
            ranksConfig.set(path + ".rank-type", rank.getRankType());
            ranksConfig.set(path + ".color", rank.getColor());
            ranksConfig.set(path + ".text", rank.getText());
            ranksConfig.set(path + ".set-time", rank.getSetTime());
            ranksConfig.set(path + ".set-by", rank.getSetBy());
        }

        try {
            ranksConfig.save(ranksFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save ranks.yml: " + e.getMessage());
        }
    }

    /**
     * Stores only the rank type, with empty colour and text; `getRankComponent` resolves the look
     * from the type.
     */
    public void setPredefinedRank(Player player, String rankType, String setBy) {
        Rank rank = new Rank(
                player.getUniqueId(),
                player.getName(),
                rankType,
                "",
                "",
                System.currentTimeMillis(),
                setBy
        );
        ranks.put(player.getUniqueId(), rank);
        plugin.getTabDisplayManager().updatePlayer(player);

        // A value of zero or less means save right away. With a positive value the change exists
        // only in memory until `saveAll` runs, for example from `shutdown`.
        if (plugin.getConfigManager().getAutoSaveInterval() <= 0) {
            saveAll();
        }
    }

    public void setCustomRank(Player player, String color, String text, String setBy) {
        Rank rank = new Rank(
                player.getUniqueId(),
                player.getName(),
                "custom",
                color,
                text,
                System.currentTimeMillis(),
                setBy
        );
        ranks.put(player.getUniqueId(), rank);
        plugin.getTabDisplayManager().updatePlayer(player);

        if (plugin.getConfigManager().getAutoSaveInterval() <= 0) {
            saveAll();
        }
    }

    /**
     * Changes only the map, without a tab refresh, so it works for players who are not online.
     */
    public void setRankOffline(UUID uuid, String playerName, String rankType, String color, String text, String setBy) {
        Rank rank = new Rank(
                uuid,
                playerName,
                rankType,
                color,
                text,
                System.currentTimeMillis(),
                setBy
        );
        ranks.put(uuid, rank);

        if (plugin.getConfigManager().getAutoSaveInterval() <= 0) {
            saveAll();
        }
    }

    public Rank getRank(Player player) {
        return getRank(player.getUniqueId(), player.getName());
    }

    /**
     * A player with no entry gets a new default rank object that is not stored, so `hasRank` stays
     * false. A stored rank whose name has changed is updated in place and written to the file on
     * the next save.
     */
    public Rank getRank(UUID uuid, String playerName) {
        Rank rank = ranks.get(uuid);
        if (rank == null) {
            // Return default rank if not found
            rank = new Rank(uuid, playerName, "player", "", "", System.currentTimeMillis(), "SYSTEM");
        } else if (!rank.getPlayerName().equals(playerName)) {
            // Update player name if changed
            rank.setPlayerName(playerName);
        }
        return rank;
    }

    /**
     * Order matters: the moderator-mode check comes before the rank type, so a player in that mode
     * shows the moderator-mode prefix whatever rank they have.
     */
    public Component getRankComponent(Player player) {
        Rank rank = getRank(player);

        // Check if in moderator mode first
        if (plugin.getModerModeManager().isModerMode(player)) {
            return ColorUtils.getModerModeRank();
        }

        // Lowercased, so "Owner" in the file matches "owner". Unknown types fall back to the
        // player prefix.
        switch (rank.getRankType().toLowerCase()) {
            case "owner":
                return ColorUtils.getOwnerRank();
            case "moder":
                return ColorUtils.getModerRank();
            case "player":
                return ColorUtils.getPlayerRank();
            case "custom":
                if (rank.getColor() != null && !rank.getColor().isEmpty()) {
                    // For example, colour "&c" and text "VIP" give "&c[VIP]". A custom rank with
                    // an empty colour shows as the player prefix.
                    return ColorUtils.toComponent(rank.getColor() + "[" + rank.getText() + "]");
                }
                return ColorUtils.getPlayerRank();
            default:
                return ColorUtils.getPlayerRank();
        }
    }

    /**
     * Removing the entry puts the player back on the default rank that `getRank` builds.
     */
    public void resetRank(Player player) {
        ranks.remove(player.getUniqueId());
        plugin.getTabDisplayManager().updatePlayer(player);

        if (plugin.getConfigManager().getAutoSaveInterval() <= 0) {
            saveAll();
        }
    }

    public boolean hasRank(Player player) {
        return ranks.containsKey(player.getUniqueId());
    }

    /**
     * Reloads from the file and then redraws every player, so the tab list matches the newly
     * loaded ranks.
     */
    public void reload() {
        loadRanks();
        plugin.getTabDisplayManager().updateAllPlayers();
    }

    /**
     * Saves before clearing, so in-memory changes not yet written are not lost.
     */
    public void shutdown() {
        saveAll();
        ranks.clear();
    }

    /**
     * The map is a copy, but the `Rank` objects in it are the same ones this manager holds.
     */
    public Map<UUID, Rank> getAllRanks() {
        return new HashMap<>(ranks);
    }
}
