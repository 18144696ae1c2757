// Stand-in for a Paper server's player, not Paper: prints what the player would see.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandInPlayer implements Player {

    static final World WORLD = () -> "world";

    private final String name;
    private final UUID uuid;
    private final int ping;
    private final Consumer<String> out;
    Location location = new Location(WORLD, 0, 64, 0);
    boolean online = true;
    Component header;
    Component footer;
    Component listName;

    // What the plug-in set, for the tests to look at
    public boolean op;
    public boolean allowFlight;
    public boolean flying;
    public boolean invulnerable;
    public GameMode gameMode = GameMode.SURVIVAL;

    StandInPlayer(String name, int ping, Consumer<String> out) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.ping = ping;
        this.out = out;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    /**
     * Every permission here follows op alone. Paper also grants non-ops the permissions whose
     * default is true, and can deny ops those whose default is false.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location; }
    @Override public boolean isOnline() { return online; }
    @Override public int getPing() { return ping; }
    @Override public void setAllowFlight(boolean flight) { allowFlight = flight; }
    @Override public void setFlying(boolean value) { flying = value; }
    @Override public void setGameMode(GameMode mode) { gameMode = mode; }
    @Override public void setInvulnerable(boolean flag) { invulnerable = flag; }
    @Override public void playerListName(Component name) { listName = name; }

    @Override
    public void sendMessage(Component message) {
        out.accept("[to " + name + "] " + ConsoleServer.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        out.accept("[title " + name + "] " + ConsoleServer.plain(title.title()) + " | " + ConsoleServer.plain(title.subtitle()));
    }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.header = header;
        this.footer = footer;
    }

    String tablist() {
        return "[tab " + name + "] header: " + ConsoleServer.plain(header) + " | footer: " + ConsoleServer.plain(footer)
                + " | name: " + (listName == null ? name : ConsoleServer.plain(listName));
    }
}
