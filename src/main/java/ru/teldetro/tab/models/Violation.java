/*
 * Keeps one violation as an unchangeable record: the player, the forbidden word found, the whole
 * message, when it happened and the block position. One constructor takes an already known
 * timestamp, for example a stored one. The other stamps the current time.
 */
package ru.teldetro.tab.models;

import java.util.UUID;

/**
 * Нарушение: запретное слово в сообщении, где и когда оно сказано
 */
public class Violation {

    private final UUID uuid;
    private final String playerName;
    private final String word;
    private final String message;
    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives them; TabCommand turns this
     * value into a Date for display.
     */
    private final long timestamp;
    private final String world;
    /**
     * The block position is kept as whole-number coordinates.
     */
    private final int x;
    private final int y;
    private final int z;

    public Violation(UUID uuid, String playerName, String word, String message,
                     long timestamp, String world, int x, int y, int z) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.word = word;
        this.message = message;
        this.timestamp = timestamp;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Новое нарушение, отмеченное текущим временем
     */
    public Violation(UUID uuid, String playerName, String word, String message,
                     String world, int x, int y, int z) {
        this(uuid, playerName, word, message, System.currentTimeMillis(), world, x, y, z);
    }

    // Getters
    public String getPlayerName() { return playerName; }
    public String getWord() { return word; }
    public String getMessage() { return message; }
    public long getTimestamp() { return timestamp; }
    public String getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    /**
     * Мир и блок, например "world 10, 64, -3"
     */
    public String getLocationString() {
        // The world name is separated by a single space, and only the coordinates are separated by
        // commas.
        return world + " " + x + ", " + y + ", " + z;
    }
}
