/*
 * Handles the /tab command. Each call can be logged, then args[0] picks a subcommand, which is
 * checked against the permission registered for it before exactly one handler runs. A static block
 * registers the subcommands once into two insertion-ordered maps, one for permissions and one for
 * help lines, so /tab help and tab completion list them in the same order. The handlers grant
 * predefined or custom ranks, reset ranks, switch moderator mode, and show or clear word
 * violations through the plugin's managers. Target players are always resolved by name among
 * online players, and every path returns true, so Bukkit never prints the command's own usage
 * text.
 */
package ru.teldetro.tab.commands;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.teldetro.tab.TeldetroTABPlugin;
import ru.teldetro.tab.models.Violation;
import ru.teldetro.tab.utils.ColorUtils;

/**
 * Команда /tab: ранги, режим модератора, нарушения и перезагрузка
 */
public class TabCommand implements CommandExecutor {

    /**
     * Guards every registered subcommand except modermode, including reload and all violation
     * actions.
     */
    public static final String ADMIN_PERMISSION = "teldetro.tab.admin";
    /**
     * Only modermode uses this permission, so a sender holding just this one gets help and
     * modermode and nothing else.
     */
    public static final String MODERMODE_PERMISSION = "teldetro.tab.modermode";

    // Подкоманда -> право на неё, в порядке /tab help
    private static final Map<String, String> PERMISSIONS = new LinkedHashMap<>();
    // Подкоманда -> строка справки
    private static final Map<String, String> USAGES = new LinkedHashMap<>();

    static {
        // Registration order is the order of /tab help and of first-word completions. A name
        // missing here is reported as unknown even if the switch in onCommand has a case for it.
        addSubcommand("reload", ADMIN_PERMISSION, "&f/tab reload &7- перезагрузить конфигурацию");
        addSubcommand("rank", ADMIN_PERMISSION, "&f/tab rank <игрок> <owner|moder|player> &7- выдать ранг");
        addSubcommand("customrank", ADMIN_PERMISSION, "&f/tab customrank <игрок> <цвет> <текст> &7- выдать свой ранг");
        addSubcommand("resetrank", ADMIN_PERMISSION, "&f/tab resetrank <игрок> &7- сбросить ранг");
        addSubcommand("modermode", MODERMODE_PERMISSION, "&f/tab modermode [on|off] &7- режим модератора");
        // violations has no case of its own in onCommand's switch and is reached through default,
        // so a new subcommand needs its own case there or it runs the violations handler.
        addSubcommand("violations", ADMIN_PERMISSION, "&f/tab violations <игрок|top|clear <игрок|all>> &7- нарушения");
    }

    private final TeldetroTABPlugin plugin;
    /**
     * Formats violation times as day.month.year hours:minutes in the JVM's default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public TabCommand(TeldetroTABPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Writes the same key into both maps so they stay aligned. Registering a name again replaces
     * its permission and usage but keeps its first position, since LinkedHashMap keeps the
     * original insertion order.
     */
    private static void addSubcommand(String name, String permission, String usage) {
        PERMISSIONS.put(name, permission);
        USAGES.put(name, usage);
    }

    /**
     * Подкоманды, доступные отправителю (help доступна всем)
     */
    public static List<String> getAvailableSubcommands(CommandSender sender) {
        // help always comes first and is never permission-checked; the rest follow registration
        // order, filtered by hasPermission. For example, a sender with only teldetro.tab.modermode
        // gets [help, modermode].
        List<String> available = new ArrayList<>();
        available.add("help");
        for (Map.Entry<String, String> entry : PERMISSIONS.entrySet()) {
            if (sender.hasPermission(entry.getValue())) {
                available.add(entry.getKey());
            }
        }
        return available;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Logging happens before any validation, so unknown subcommands and refused attempts are
        // logged as well.
        if (plugin.getConfigManager().isLogCommands()) {
            plugin.getLogger().info(sender.getName() + " использовал /" + label + " " + String.join(" ", args));
        }

        // The length test must come first, because args[0] does not exist when /tab is typed
        // alone.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Lowercased so that "/tab RELOAD" matches the registry keys, while the error message
        // still echoes the text as typed.
        String subcommand = args[0].toLowerCase();
        String permission = PERMISSIONS.get(subcommand);
        if (permission == null) {
            sender.sendMessage(ColorUtils.formatErrorMessage("Неизвестная подкоманда: " + args[0] + ". Используйте /tab help"));
            return true;
        }
        // This single check covers every handler, so the handlers themselves never test
        // permissions.
        if (!sender.hasPermission(permission)) {
            sender.sendMessage(ColorUtils.formatErrorMessage("У вас нет прав на эту команду!"));
            return true;
        }

        switch (subcommand) {
            case "reload":
                plugin.reload();
                sender.sendMessage(ColorUtils.formatSuccessMessage("Конфигурация перезагружена!"));
                break;
            case "rank":
                handleRank(sender, args);
                break;
            case "customrank":
                handleCustomRank(sender, args);
                break;
            case "resetrank":
                handleResetRank(sender, args);
                break;
            case "modermode":
                handleModerMode(sender, args);
                break;
            default:
                handleViolations(sender, args);
                break;
        }
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ColorUtils.formatPluginMessage("&fКоманды:"));
        sender.sendMessage(ColorUtils.toComponent("&f/tab help &7- список команд"));
        // The help line itself is skipped here because USAGES has no entry for it; it was already
        // sent just above, so even a sender with no permissions sees it.
        for (String subcommand : getAvailableSubcommands(sender)) {
            if (USAGES.containsKey(subcommand)) {
                sender.sendMessage(ColorUtils.toComponent(USAGES.get(subcommand)));
            }
        }
    }

    private void handleRank(CommandSender sender, String[] args) {
        // Needs the subcommand, a player and a rank. A null result means getTarget has already
        // told the sender why.
        Player target = getTarget(sender, args, 3, "/tab rank <игрок> <owner|moder|player>");
        if (target == null) {
            return;
        }

        // Rank types are matched in lower case, so a predefined rank whose config key has capitals
        // can never be chosen here.
        String rankType = args[2].toLowerCase();
        if (!plugin.getConfigManager().getPredefinedRanks().containsKey(rankType)) {
            // The known ranks go through a TreeSet so the list reads alphabetically, whatever
            // order the config uses.
            sender.sendMessage(ColorUtils.formatErrorMessage("Неизвестный ранг: " + args[2] + ". Доступные: "
                    + String.join(", ", new TreeSet<>(plugin.getConfigManager().getPredefinedRanks().keySet()))));
            return;
        }

        // The sender's name is passed on as the one who set the rank.
        plugin.getRankManager().setPredefinedRank(target, rankType, sender.getName());
        sender.sendMessage(ColorUtils.formatSuccessMessage("Игроку " + target.getName() + " выдан ранг " + rankType));
    }

    private void handleCustomRank(CommandSender sender, String[] args) {
        // At least four arguments, so the rank text has at least one word after the colour.
        Player target = getTarget(sender, args, 4, "/tab customrank <игрок> <цвет> <текст>");
        if (target == null) {
            return;
        }

        String color = args[2];
        List<String> availableColors = plugin.getConfigManager().getAvailableColors();
        // The colour must equal a configured code exactly, case included, unlike the lowercased
        // rank type above.
        if (!availableColors.contains(color)) {
            List<String> colorList = new ArrayList<>();
            for (String availableColor : availableColors) {
                // Each option shows the raw code followed by the name ColorUtils gives it.
                colorList.add(availableColor + " (" + ColorUtils.getColorName(availableColor) + ")");
            }
            // Коды цветов показываем как есть, без перевода в цвет
            sender.sendMessage(ColorUtils.formatErrorMessage("Неизвестный цвет: ")
                    .append(Component.text(color + ". Доступные цвета: " + String.join(", ", colorList))));
            return;
        }

        // Every argument from args[3] on is joined with single spaces, so "/tab customrank Steve
        // &c Big Boss" gives the text "Big Boss".
        String text = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
        plugin.getRankManager().setCustomRank(target, color, text, sender.getName());
        sender.sendMessage(ColorUtils.formatSuccessMessage("Игроку " + target.getName() + " выдан ранг " + color + "[" + text + "]"));
    }

    private void handleResetRank(CommandSender sender, String[] args) {
        // Only the player name is required; any further arguments are ignored.
        Player target = getTarget(sender, args, 2, "/tab resetrank <игрок>");
        if (target == null) {
            return;
        }

        plugin.getRankManager().resetRank(target);
        sender.sendMessage(ColorUtils.formatSuccessMessage("Ранг игрока " + target.getName() + " сброшен"));
    }

    private void handleModerMode(CommandSender sender, String[] args) {
        // Moderator mode acts on the sender as a player, so the console is refused here even when
        // it holds the permission.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ColorUtils.formatErrorMessage("Режим модератора доступен только игрокам!"));
            return;
        }
        Player player = (Player) sender;

        // With no argument the mode flips. "on" or "off", in any case, sets it outright, so
        // repeating "on" keeps it on instead of toggling.
        if (args.length < 2) {
            plugin.getModerModeManager().toggleModerMode(player);
        } else if (args[1].equalsIgnoreCase("on") || args[1].equalsIgnoreCase("off")) {
            plugin.getModerModeManager().setModerMode(player, args[1].equalsIgnoreCase("on"));
        } else {
            sender.sendMessage(ColorUtils.formatErrorMessage("Использование: /tab modermode [on|off]"));
        }
    }

    private void handleViolations(CommandSender sender, String[] args) {
        // args[1] is tried as "top", then "clear", and only then as a player name, so those two
        // words always win over a player of the same name.
        if (args.length < 2) {
            sender.sendMessage(ColorUtils.formatErrorMessage("Использование: /tab violations <игрок|top|clear <игрок|all>>"));
            return;
        }

        if (args[1].equalsIgnoreCase("top")) {
            // Asks for at most ten entries; how they are ranked is decided by the violation
            // manager.
            List<Map.Entry<UUID, List<Violation>>> top = plugin.getViolationManager().getTopViolators(10);
            if (top.isEmpty()) {
                sender.sendMessage(ColorUtils.formatPluginMessage("&7Нарушений нет"));
                return;
            }
            sender.sendMessage(ColorUtils.formatPluginMessage("&fТоп нарушителей:"));
            int place = 1;
            for (Map.Entry<UUID, List<Violation>> entry : top) {
                List<Violation> list = entry.getValue();
                // Shows the name stored on the last violation in the player's list. If the list is
                // empty, the UUID string is shown instead.
                String name = list.isEmpty() ? entry.getKey().toString() : list.get(list.size() - 1).getPlayerName();
                sender.sendMessage(ColorUtils.toComponent("&7" + place++ + ". &f" + name + " &7- &c" + list.size()));
            }
            return;
        }

        if (args[1].equalsIgnoreCase("clear")) {
            if (args.length < 3) {
                sender.sendMessage(ColorUtils.formatErrorMessage("Использование: /tab violations clear <игрок|all>"));
            } else if (args[2].equalsIgnoreCase("all")) {
                plugin.getViolationManager().clearAllViolations();
                sender.sendMessage(ColorUtils.formatSuccessMessage("Все нарушения очищены"));
            } else {
                // Clearing a single player only works while they are online, because getTarget
                // searches online players only.
                Player target = getTarget(sender, args[2]);
                if (target != null) {
                    plugin.getViolationManager().clearViolations(target);
                    sender.sendMessage(ColorUtils.formatSuccessMessage("Нарушения игрока " + target.getName() + " очищены"));
                }
            }
            return;
        }

        // Any other args[1] is a player name; arguments after it are ignored.
        Player target = getTarget(sender, args[1]);
        if (target == null) {
            return;
        }
        List<Violation> violations = plugin.getViolationManager().getViolations(target);
        if (violations.isEmpty()) {
            sender.sendMessage(ColorUtils.formatPluginMessage("&7У игрока &f" + target.getName() + " &7нет нарушений"));
            return;
        }
        sender.sendMessage(ColorUtils.formatPluginMessage("&fНарушения игрока " + target.getName() + " (" + violations.size() + "):"));
        for (Violation violation : violations) {
            // One line per violation: the time, the matched word, the full message and the
            // location.
            sender.sendMessage(ColorUtils.toComponent("&7" + dateFormat.format(new Date(violation.getTimestamp()))
                    + " &8| &c\"" + violation.getWord() + "\" &8| &7\"" + violation.getMessage()
                    + "\" &8| &7" + violation.getLocationString()));
        }
    }

    /**
     * Игрок из args[1], если аргументов хватает, иначе подсказка по использованию
     */
    private Player getTarget(CommandSender sender, String[] args, int minArgs, String usage) {
        // minArgs counts the subcommand itself, so 2 means one argument after it; the player is
        // always taken from args[1].
        if (args.length < minArgs) {
            sender.sendMessage(ColorUtils.formatErrorMessage("Использование: " + usage));
            return null;
        }
        return getTarget(sender, args[1]);
    }

    private Player getTarget(CommandSender sender, String name) {
        // Only a full-name match among online players counts, so a prefix such as "Ste" for Steve
        // finds nobody. On a miss the sender is told and null is returned.
        Player target = Bukkit.getPlayerExact(name);
        if (target == null) {
            sender.sendMessage(ColorUtils.formatErrorMessage("Игрок " + name + " не найден или не в сети!"));
        }
        return target;
    }
}
