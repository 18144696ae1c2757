/*
 * Builds Adventure text components for the plugin's chat and tab output. createGradient is the
 * core: it colors each character of a string separately, interpolating linearly between two
 * six-digit hex colors. The fixed prefix and rank getters are calls to it with set labels and the
 * color pairs defined below. The remaining helpers wrap legacy & code handling: toComponent parses
 * & codes into a component, colorize converts them to section-sign codes in a plain string, and
 * the format methods join a gradient label, a space and a parsed message.
 */
package ru.teldetro.tab.utils;

import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;

/**
 * Utility class for color formatting with gradient support
 */
public final class ColorUtils {

    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");
    /**
     * Parses & followed by a code character, such as &a or &r, into Adventure styling; used by
     * toComponent and so by every format method.
     */
    private static final LegacyComponentSerializer SERIALIZER =
        LegacyComponentSerializer.legacyAmpersand();

    // Predefined gradients for plugin messages
    public static final String GRADIENT_TELDETRO_TAB_START = "5CCBFB";
    /**
     * Each color here is six hex digits with no leading '#', read by createGradient as red, green
     * and blue pairs; a shorter or non-hex string makes it throw.
     */
    public static final String GRADIENT_TELDETRO_TAB_END = "353D82";

    public static final String GRADIENT_STARTUP_START = "1B9DFB";
    public static final String GRADIENT_STARTUP_END = "B2FFF6";

    public static final String GRADIENT_BADWORD_START = "B01531";
    public static final String GRADIENT_BADWORD_END = "8C0D59";

    public static final String GRADIENT_OWNER_START = "36B076";
    public static final String GRADIENT_OWNER_END = "4A758C";

    public static final String GRADIENT_MODER_START = "B00C33";
    public static final String GRADIENT_MODER_END = "8C3474";

    public static final String GRADIENT_PLAYER_START = "8E9F92";
    public static final String GRADIENT_PLAYER_END = "79798C";

    public static final String GRADIENT_MODERMODE_START = "1E619F";
    public static final String GRADIENT_MODERMODE_END = "63508C";

    public static final String GRADIENT_MODERMODE_RANK_START = "8E9F92";
    public static final String GRADIENT_MODERMODE_RANK_END = "79798C";

    private ColorUtils() {
        // Private constructor
    }

    /**
     * Create a gradient component from start to end color
     */
    public static Component createGradient(String text, String hexStart, String hexEnd) {
        // Null or empty text returns an empty component before the colors are parsed, so bad hex
        // strings go unnoticed in that case.
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }

        TextComponent.Builder builder = Component.text();
        int length = text.length();

        // Parse hex colors
        int r1 = Integer.parseInt(hexStart.substring(0, 2), 16);
        int g1 = Integer.parseInt(hexStart.substring(2, 4), 16);
        int b1 = Integer.parseInt(hexStart.substring(4, 6), 16);

        int r2 = Integer.parseInt(hexEnd.substring(0, 2), 16);
        int g2 = Integer.parseInt(hexEnd.substring(2, 4), 16);
        int b2 = Integer.parseInt(hexEnd.substring(4, 6), 16);

        for (int i = 0; i < length; i++) {
            // The ratio runs from 0 at the first character to 1 at the last; a single character
            // gets 0 and so the start color, and the length check avoids dividing by zero.
            float ratio = length > 1 ? (float) i / (length - 1) : 0;

            // Casting truncates: with a red channel going from 16 to 32 across 5 characters, the
            // middle one (ratio 0.5) gets 24 and the second (ratio 0.25) gets 20. Results stay
            // between the two ends, so each fits in two hex digits.
            int r = (int) (r1 + (r2 - r1) * ratio);
            int g = (int) (g1 + (g2 - g1) * ratio);
            int b = (int) (b1 + (b2 - b1) * ratio);

            // Uppercase zero-padded hex, so a channel value of 10 becomes "0A" and the string is
            // always six digits for fromHexString.
            String hex = String.format("%02X%02X%02X", r, g, b);
            // Each char becomes its own child component carrying one color, so a 10-character
            // label yields 10 children.
            builder.append(Component.text(String.valueOf(text.charAt(i)))
                .color(TextColor.fromHexString("#" + hex)));
        }

        return builder.build();
    }

    /**
     * Get the [Teldetro TAB] prefix with gradient
     */
    public static Component getTeldetroTABPrefix() {
        return createGradient("[Teldetro TAB]", GRADIENT_TELDETRO_TAB_START, GRADIENT_TELDETRO_TAB_END);
    }

    /**
     * Get the [Запретное слово!!!] prefix with gradient
     */
    public static Component getBadWordPrefix() {
        return createGradient("[Запретное слово!!!]", GRADIENT_BADWORD_START, GRADIENT_BADWORD_END);
    }

    /**
     * Get the [Teldetro BadWord] prefix with gradient
     */
    public static Component getTeldetroBadWordPrefix() {
        return createGradient("[Teldetro BadWord]", GRADIENT_PLAYER_START, GRADIENT_PLAYER_END);
    }

    /**
     * Get the [Владелец] rank with gradient
     */
    public static Component getOwnerRank() {
        return createGradient("[Владелец]", GRADIENT_OWNER_START, GRADIENT_OWNER_END);
    }

    /**
     * Get the [Модерация] rank with gradient
     */
    public static Component getModerRank() {
        return createGradient("[Модерация]", GRADIENT_MODER_START, GRADIENT_MODER_END);
    }

    /**
     * Get the [Игрок] rank with gradient
     */
    public static Component getPlayerRank() {
        return createGradient("[Игрок]", GRADIENT_PLAYER_START, GRADIENT_PLAYER_END);
    }

    /**
     * Get the [ModerMode] rank with gradient
     */
    public static Component getModerModeRank() {
        return createGradient("[ModerMode]", GRADIENT_MODERMODE_RANK_START, GRADIENT_MODERMODE_RANK_END);
    }

    /**
     * Gradient text method for convenience
     */
    public static Component gradientText(String text, String hexStart, String hexEnd) {
        return createGradient(text, hexStart, hexEnd);
    }

    /**
     * Colorize a string with & color codes
     */
    public static String colorize(String text) {
        if (text == null || text.isEmpty()) {
            // Null and empty input come back unchanged rather than throwing.
            return text;
        }
        // Only & followed by a valid Bukkit code character is converted to the section sign; other
        // ampersands stay as typed.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Convert a string with & color codes to Adventure Component
     */
    public static Component toComponent(String text) {
        return SERIALIZER.deserialize(text);
    }

    /**
     * Format a plugin message with prefix and gradient
     */
    public static Component formatPluginMessage(String message) {
        // The &r in front resets any legacy style at the start of the message; the prefix and the
        // message are sibling children, so the gradient colors do not carry into the message text.
        return Component.text()
            .append(getTeldetroTABPrefix())
            .append(Component.text(" "))
            .append(toComponent("&r" + message))
            .build();
    }

    /**
     * Format an error message
     */
    public static Component formatErrorMessage(String message) {
        // &r then &c starts the message text in red; the success variant below uses &a for green.
        return Component.text()
            .append(createGradient("[Ошибка]", GRADIENT_BADWORD_START, GRADIENT_BADWORD_END))
            .append(Component.text(" "))
            .append(toComponent("&r&c" + message))
            .build();
    }

    /**
     * Format a success message
     */
    public static Component formatSuccessMessage(String message) {
        return Component.text()
            .append(createGradient("[Успешно]", GRADIENT_OWNER_START, GRADIENT_OWNER_END))
            .append(Component.text(" "))
            .append(toComponent("&r&a" + message))
            .build();
    }

    /**
     * Strip color from a string
     */
    public static String stripColor(String text) {
        // Colorizing first turns & codes into section codes so stripColor, which strips section
        // codes, removes both kinds.
        return ChatColor.stripColor(colorize(text));
    }

    /**
     * Get a list of available colors
     */
    public static String[] getAvailableColors() {
        // A new array is returned on each call, so callers may change it without affecting others.
        return new String[]{
            "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7",
            "&8", "&9", "&a", "&b", "&c", "&d", "&e", "&f"
        };
    }

    /**
     * Get color name from code
     */
    public static String getColorName(String colorCode) {
        if (colorCode == null) {
            return "Unknown";
        }

        // Lowercasing lets "&A" match "&a"; anything else, including section-sign codes or longer
        // strings, gives "Unknown".
        switch (colorCode.toLowerCase()) {
            case "&0": return "Black";
            case "&1": return "Dark Blue";
            case "&2": return "Dark Green";
            case "&3": return "Dark Aqua";
            case "&4": return "Dark Red";
            case "&5": return "Dark Purple";
            case "&6": return "Gold";
            case "&7": return "Gray";
            case "&8": return "Dark Gray";
            case "&9": return "Blue";
            case "&a": return "Green";
            case "&b": return "Aqua";
            case "&c": return "Red";
            case "&d": return "Light Purple";
            case "&e": return "Yellow";
            case "&f": return "White";
            default: return "Unknown";
        }
    }
}
