/*
 * Reacts to players joining and leaving. On join it updates the player's TAB entry at once and
 * then lets moderator mode react to the newcomer. On quit it passes the player to the
 * moderator-mode manager.
 */
package ru.teldetro.tab.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import ru.teldetro.tab.TeldetroTABPlugin;

public class PlayerListener implements Listener {

    private final TeldetroTABPlugin plugin;

    public PlayerListener(TeldetroTABPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // TAB сразу, не дожидаясь задачи обновления
        plugin.getTabDisplayManager().updatePlayer(event.getPlayer());

        plugin.getModerModeManager().notifyModeratorsOnJoin(event.getPlayer());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getModerModeManager().handlePlayerQuit(event.getPlayer());
    }
}
