/*
 * Keeps every online player's tab list refreshed on a repeating scheduler task. startUpdateTask
 * schedules updateAllPlayers, which calls updatePlayer for each online player. Each update builds
 * a gradient header with the player's ping and the server TPS, a fixed gradient footer, and a list
 * name made of the rank component followed by the plain name. The single scheduled task is held in
 * updateTask, so startUpdateTask and shutdown must both cancel it to avoid a second timer running
 * alongside the first.
 */
package ru.teldetro.tab.managers;

import java.text.DecimalFormat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import ru.teldetro.tab.TeldetroTABPlugin;
import ru.teldetro.tab.utils.ColorUtils;

/**
 * Manager for TAB header and footer display
 */
public class TabDisplayManager {

    private final TeldetroTABPlugin plugin;
    private BukkitTask updateTask;
    /**
     * The pattern keeps at least one integer digit and exactly two decimals, so 19.987 becomes
     * "19.99" and 0.5 becomes "0.50".
     */
    private final DecimalFormat tpsFormat = new DecimalFormat("#0.00");

    public TabDisplayManager(TeldetroTABPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Start the TAB update task
     */
    public void startUpdateTask() {
        // Cancelling any earlier task first means calling this again replaces the timer instead of
        // adding a second one that would refresh every player twice per period.
        if (updateTask != null) {
            updateTask.cancel();
        }

        int interval = plugin.getConfigManager().getUpdateInterval();

        // The first run is immediate (0 tick delay), then it repeats every interval ticks on the
        // main server thread; an interval of 20 refreshes about once per second at full TPS.
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                updateAllPlayers();
            }
        }, 0L, interval);

        plugin.getLogger().info("TAB update task started with interval: " + interval + " ticks");
    }

    /**
     * Update TAB for all online players
     */
    public void updateAllPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            updatePlayer(player);
        }
    }

    /**
     * Update TAB for a single player
     */
    public void updatePlayer(Player player) {
        // Guards direct callers holding a player who has since left; the loop in updateAllPlayers
        // only passes online players.
        if (!player.isOnline()) {
            return;
        }

        try {
            Component header = buildHeader(player);
            Component footer = buildFooter();

            // Send header and footer
            player.sendPlayerListHeaderAndFooter(header, footer);

            // Update player list name with rank prefix
            Component playerListName = buildPlayerListName(player);
            player.playerListName(playerListName);

        } catch (Exception e) {
            // Any failure is logged and swallowed so one bad player does not abort the loop in
            // updateAllPlayers for the rest.
            plugin.getLogger().warning("Failed to update TAB for " + player.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Build header component
     */
    private Component buildHeader(Player player) {
        TextComponent.Builder builder = Component.text();

        // Title
        builder.append(ColorUtils.createGradient("Teldetro Network", ColorUtils.GRADIENT_PLAYER_START, ColorUtils.GRADIENT_PLAYER_END));
        builder.append(Component.newline());
        builder.append(Component.newline());

        // Ping and TPS
        int ping = player.getPing();
        String tps = getFormattedTPS();

        builder.append(Component.text("Ping = "));
        builder.append(ColorUtils.createGradient(String.valueOf(ping), ColorUtils.GRADIENT_PLAYER_START, ColorUtils.GRADIENT_PLAYER_END));
        builder.append(Component.text(" | TPS = "));
        builder.append(ColorUtils.createGradient(tps, ColorUtils.GRADIENT_PLAYER_START, ColorUtils.GRADIENT_PLAYER_END));

        return builder.build();
    }

    /**
     * Build footer component
     */
    private Component buildFooter() {
        TextComponent.Builder builder = Component.text();

        builder.append(Component.newline());
        builder.append(ColorUtils.createGradient("play.network.example (РФ)", ColorUtils.GRADIENT_PLAYER_START, ColorUtils.GRADIENT_PLAYER_END));

        return builder.build();
    }

    /**
     * Build player list name with rank prefix
     */
    private Component buildPlayerListName(Player player) {
        TextComponent.Builder builder = Component.text();

        // Add rank prefix
        builder.append(plugin.getRankManager().getRankComponent(player));
        builder.append(Component.text(" "));

        // Add player name (without color - just &r)
        builder.append(ColorUtils.toComponent("&r" + player.getName()));

        return builder.build();
    }

    /**
     * Get formatted TPS string
     */
    private String getFormattedTPS() {
        try {
            // Get the current TPS
            double[] tps = Bukkit.getTPS();
            // Index 0 is the first of the averages Bukkit.getTPS returns; if the call throws, the
            // header shows a steady 20.00 instead.
            return tpsFormat.format(tps[0]);
        } catch (Exception e) {
            return "20.00";
        }
    }

    /**
     * Stop the update task
     */
    public void shutdown() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }
}
