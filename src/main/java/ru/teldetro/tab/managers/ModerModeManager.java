/*
 * Tracks which players are in moderator mode, using an in-memory set of their UUIDs. Enabling a
 * player adds them to the set and switches them to spectator with flight and invulnerability. It
 * also shows a title and refreshes their tab entry. Disabling removes them and sets survival.
 * setModerMode and toggleModerMode decide which of the two to run from set membership.
 * broadcastToModerMode sends reports and join notices only to members who are online, and
 * handlePlayerQuit drops a member's entry.
 */
package ru.teldetro.tab.managers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;

import ru.teldetro.tab.TeldetroTABPlugin;
import ru.teldetro.tab.utils.ColorUtils;

public class ModerModeManager {

    private final TeldetroTABPlugin plugin;
    /**
     * The set is the only record of who is in the mode; it is kept by UUID, so a renamed player
     * keeps their state.
     */
    private final Set<UUID> moderModePlayers;

    public ModerModeManager(TeldetroTABPlugin plugin) {
        this.plugin = plugin;
        this.moderModePlayers = new HashSet<>();
    }

    public void enableModerMode(Player player) {
        // There is no membership check here, so calling this twice applies the settings, title and
        // message again; the set simply ignores the duplicate UUID.
        moderModePlayers.add(player.getUniqueId());

        player.setAllowFlight(true);
        player.setFlying(true);
        player.setGameMode(GameMode.SPECTATOR);
        player.setInvulnerable(true);

        Component titleText = ColorUtils.createGradient("Вы в режиме модератора", ColorUtils.GRADIENT_MODERMODE_START, ColorUtils.GRADIENT_MODERMODE_END);
        Component subtitleText = Component.text("Fly, GM3, GodMode - ВКЛ");

        // The timings are 500 ms fade-in, 3000 ms on screen and 500 ms fade-out, about four
        // seconds in all.
        player.showTitle(Title.title(
                titleText,
                subtitleText,
                Title.Times.times(
                        Duration.ofMillis(500),
                        Duration.ofMillis(3000),
                        Duration.ofMillis(500)
                )
        ));

        plugin.getTabDisplayManager().updatePlayer(player);

        player.sendMessage(ColorUtils.formatPluginMessage("&aРежим модератора включен!"));

        if (plugin.getConfigManager().isDebugEnabled()) {
            plugin.getLogger().info(player.getName() + " enabled moderator mode");
        }
    }

    public void disableModerMode(Player player) {
        moderModePlayers.remove(player.getUniqueId());

        player.setAllowFlight(false);
        player.setFlying(false);
        // The game mode the player had before is not stored, so leaving the mode always gives
        // survival.
        player.setGameMode(GameMode.SURVIVAL);
        player.setInvulnerable(false);

        plugin.getTabDisplayManager().updatePlayer(player);

        player.sendMessage(ColorUtils.formatPluginMessage("&cРежим модератора выключен!"));

        if (plugin.getConfigManager().isDebugEnabled()) {
            plugin.getLogger().info(player.getName() + " disabled moderator mode");
        }
    }

    /**
     * This acts only when the requested state differs from the current one, so asking for true
     * twice gives no second title or message.
     */
    public void setModerMode(Player player, boolean enabled) {
        if (enabled) {
            if (!isModerMode(player)) {
                enableModerMode(player);
            }
        } else {
            if (isModerMode(player)) {
                disableModerMode(player);
            }
        }
    }

    public void toggleModerMode(Player player) {
        if (isModerMode(player)) {
            disableModerMode(player);
        } else {
            enableModerMode(player);
        }
    }

    public boolean isModerMode(Player player) {
        return moderModePlayers.contains(player.getUniqueId());
    }

    public void broadcastToModerMode(Component message) {
        // A UUID whose player is not found or not online is skipped but stays in the set until
        // handlePlayerQuit removes it.
        for (UUID uuid : moderModePlayers) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) {
                player.sendMessage(message);
            }
        }
    }

    public void notifyModeratorsOnJoin(Player player) {
        if (!plugin.getConfigManager().isNotifyOnJoin()) {
            return;
        }

        Component message = ColorUtils.formatPluginMessage(
                "&7Игрок &f" + player.getName() + " &7зашёл на сервер"
        );

        broadcastToModerMode(message);
    }

    public int getModerModeCount() {
        return moderModePlayers.size();
    }

    public Set<UUID> getModerModePlayers() {
        // Returns a copy, so changes made by callers do not touch the tracked set.
        return new HashSet<>(moderModePlayers);
    }

    public void handlePlayerQuit(Player player) {
        // Only the membership is removed; flight, game mode and invulnerability are left as they
        // are.
        moderModePlayers.remove(player.getUniqueId());
    }
}
