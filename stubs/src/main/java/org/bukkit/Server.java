// Stand-in for the Paper API, not Paper: only what TeldetroTAB calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(UUID uuid);
    Player getPlayerExact(String name);
    String getBukkitVersion();
    double[] getTPS();
}
