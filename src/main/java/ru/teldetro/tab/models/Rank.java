/*
 * Holds one player's rank: its type, colour and text, when it was set, and by whom.
 */
package ru.teldetro.tab.models;

import java.util.UUID;

/**
 * Ранг игрока: готовый (owner, moder, player) или свой (custom) с цветом и текстом
 */
public class Rank {

    private final UUID uuid;
    /**
     * The only mutable field, so a stored rank can follow the player's current name while
     * everything else stays fixed.
     */
    private String playerName;
    private final String rankType;
    private final String color;
    private final String text;
    private final long setTime;
    /**
     * The name of whoever set the rank; TabCommand passes the command sender's name.
     */
    private final String setBy;

    public Rank(UUID uuid, String playerName, String rankType, String color, String text, long setTime, String setBy) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.rankType = rankType;
        this.color = color;
        this.text = text;
        this.setTime = setTime;
        this.setBy = setBy;
    }

    // Getters
    public String getPlayerName() { return playerName; }
    public String getRankType() { return rankType; }
    public String getColor() { return color; }
    public String getText() { return text; }
    public long getSetTime() { return setTime; }
    public String getSetBy() { return setBy; }

    public void setPlayerName(String playerName) { this.playerName = playerName; }
}
