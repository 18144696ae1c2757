// Stand-in for the Paper API, not Paper: only what TeldetroTAB calls.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();
    World getWorld();
    Location getLocation();
    boolean isOnline();
    int getPing();
    void setAllowFlight(boolean flight);
    void setFlying(boolean value);
    void setGameMode(GameMode mode);
    void setInvulnerable(boolean flag);
    void playerListName(Component name);
}
