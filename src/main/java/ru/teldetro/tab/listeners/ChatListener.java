/*
 * Checks each chat message for a forbidden word and rewrites how the message is shown. At HIGHEST
 * priority it turns the message into plain text and asks the config manager whether it holds a
 * forbidden word. If it does, the message is cancelled, recorded as a violation, reported to
 * players in moderator mode, optionally logged, and answered with a warning to the sender. After
 * that, it builds a "rank name: message" line and installs it as the renderer for the event.
 */
package ru.teldetro.tab.listeners;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

import ru.teldetro.tab.TeldetroTABPlugin;
import ru.teldetro.tab.utils.ColorUtils;

public class ChatListener implements Listener {

    private final TeldetroTABPlugin plugin;
    /**
     * Reused for every message; it keeps only the text and drops colours and styles.
     */
    private final PlainTextComponentSerializer plainSerializer;

    public ChatListener(TeldetroTABPlugin plugin) {
        this.plugin = plugin;
        this.plainSerializer = PlainTextComponentSerializer.plainText();
    }

    /**
     * HIGHEST runs after lower-priority handlers, so a cancellation made by them is already
     * visible to the check below.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncChat(AsyncChatEvent event) {
        if (event.isCancelled()) {
            return;
        }

        Player player = event.getPlayer();
        // This colourless string is what gets checked for forbidden words, logged, reported and
        // re-rendered, so any formatting the player added is lost.
        String plainMessage = plainSerializer.serialize(event.message());

        // Check for inappropriate language
        if (plugin.getConfigManager().containsMatWord(plainMessage)) {
            // Detection does not return early, so formatChatMessage is still called after the
            // event has been cancelled here.
            handleMatViolation(event, player, plainMessage);
        }

        // Format chat message with rank
        formatChatMessage(event, player, plainMessage);
    }

    private void handleMatViolation(AsyncChatEvent event, Player player, String message) {
        // The config manager locates the specific matching word; the caller only gets here after
        // containsMatWord matched the same text.
        String matWord = plugin.getConfigManager().findMatWord(message);

        // Record violation
        plugin.getViolationManager().addViolation(player, matWord, message);

        // Cancel the message
        event.setCancelled(true);

        // Notify moderators
        sendViolationToModerators(player, matWord, message);

        // Log violation
        if (plugin.getConfigManager().isLogToConsole()) {
            // Logging depends on a config flag and happens after the moderators have been told, so
            // turning logging off does not affect the in-game report.
            plugin.getLogger().warning(
                    String.format("BadWord: %s said '%s' in message: %s",
                            player.getName(), matWord, message)
            );
        }

        // Send warning to player
        sendWarningToPlayer(player);
    }

    /**
     * Builds a one-line report: prefix, rank, name, the word in a gradient, then a shortened copy
     * of the message.
     */
    private void sendViolationToModerators(Player violator, String badWord, String fullMessage) {
        TextComponent.Builder violationMessage = Component.text();

        // [Запретное слово!!!]
        violationMessage.append(ColorUtils.getBadWordPrefix());
        violationMessage.append(Component.text(" "));

        // [rank] игрок
        violationMessage.append(plugin.getRankManager().getRankComponent(violator));
        violationMessage.append(Component.text(" "));
        violationMessage.append(ColorUtils.toComponent("&r" + violator.getName()));
        violationMessage.append(ColorUtils.toComponent(" &8- "));

        // Если поймали мат то красится в розовый/малиновый
        violationMessage.append(ColorUtils.createGradient(
                "\"" + badWord + "\"",
                ColorUtils.GRADIENT_BADWORD_START,
                ColorUtils.GRADIENT_BADWORD_END
        ));
        violationMessage.append(ColorUtils.toComponent(" &8| &7"));

        // А мессадж красится серым хех
        String shortMessage = fullMessage.length() > 30
                ? fullMessage.substring(0, 30) + "..."
                : fullMessage;
        // Messages longer than 30 characters are cut: a 45-character message shows its first 30
        // characters plus "...", while one of exactly 30 is shown whole.
        violationMessage.append(ColorUtils.toComponent("&7\"" + shortMessage + "\""));

        // Только для мод.режима
        plugin.getModerModeManager().broadcastToModerMode(violationMessage.build());
    }

    /**
     * Only the violator receives this; the text is fixed and does not name the word.
     */
    private void sendWarningToPlayer(Player player) {
        TextComponent.Builder warningMessage = Component.text();

        // [Teldetro BadWord]
        warningMessage.append(ColorUtils.getTeldetroBadWordPrefix());
        warningMessage.append(Component.text(" "));

        // Лично юзеру
        warningMessage.append(
                ColorUtils.toComponent("&rВы использовали запретное слово, не надо так делать!")
        );

        player.sendMessage(warningMessage.build());
    }

    /**
     * Adds the message with Component.text, so it is plain text rather than colour codes. The
     * renderer lambda ignores the display name and message it is given and builds the same
     * component for every viewer.
     */
    private void formatChatMessage(AsyncChatEvent event, Player player, String message) {
        TextComponent.Builder formattedMessage = Component.text();

        // Rank prefix + player name
        formattedMessage.append(plugin.getRankManager().getRankComponent(player));
        formattedMessage.append(Component.text(" "));
        formattedMessage.append(ColorUtils.toComponent("&r" + player.getName()));
        formattedMessage.append(Component.text(": "));

        // Сообщение без цвета
        formattedMessage.append(Component.text(message));

        // Same rendered line for every viewer
        event.renderer((source, sourceDisplayName, msg, viewer) -> formattedMessage.build());
    }
}
