/*
 * Suggests /tab arguments by position. The first word offers the subcommands the sender may use,
 * and the second and third words offer per-subcommand choices such as player names, on/off, rank
 * types or colours. It uses the same permission filter as TabCommand, so nothing the sender cannot
 * run is offered. At the end, only options that start with the word being typed are kept, compared
 * without case.
 */
package ru.teldetro.tab.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ru.teldetro.tab.TeldetroTABPlugin;

/**
 * Подсказки для /tab
 */
public class TabCommandCompleter implements TabCompleter {

    private final TeldetroTABPlugin plugin;

    public TabCommandCompleter(TeldetroTABPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = new ArrayList<>();
        // Protects args[0] and the last-word lookup below from an empty array.
        if (args.length == 0) {
            return options;
        }

        List<String> available = TabCommand.getAvailableSubcommands(sender);
        String subcommand = args[0].toLowerCase();

        if (args.length == 1) {
            options.addAll(available);
        } else if (available.contains(subcommand)) {
            if (args.length == 2) {
                // help and reload fall through to default and get no second-word suggestions.
                switch (subcommand) {
                    case "rank":
                    case "customrank":
                    case "resetrank":
                        addPlayerNames(options);
                        break;
                    case "modermode":
                        options.add("on");
                        options.add("off");
                        break;
                    case "violations":
                        options.add("top");
                        options.add("clear");
                        addPlayerNames(options);
                        break;
                    default:
                        break;
                }
            } else if (args.length == 3) {
                if (subcommand.equals("rank")) {
                    // Rank types are sorted alphabetically, the same way as in TabCommand's
                    // unknown-rank message.
                    options.addAll(new TreeSet<>(plugin.getConfigManager().getPredefinedRanks().keySet()));
                } else if (subcommand.equals("customrank")) {
                    options.addAll(plugin.getConfigManager().getAvailableColors());
                } else if (subcommand.equals("violations") && args[1].equalsIgnoreCase("clear")) {
                    options.add("all");
                    addPlayerNames(options);
                }
            }
        }

        // Только то, что начинается с набранного
        String typed = args[args.length - 1].toLowerCase();
        // For example, with the word "re" typed, an admin is left with reload and resetrank. An
        // empty last word keeps every option.
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }

    private void addPlayerNames(List<String> options) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            options.add(player.getName());
        }
    }
}
