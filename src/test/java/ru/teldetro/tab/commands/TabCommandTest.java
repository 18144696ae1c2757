/*
 * Exercises the /tab command through console lines: setting, custom and reset ranks; moderator
 * mode; violation lists, top and clear; reload; help and tab completion filtered by permission;
 * and the error reply for each kind of bad input. Results are checked on printed lines, on the
 * player's list name, and on the state of StandInPlayer and the plug-in's managers.
 */
package ru.teldetro.tab.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

import ru.teldetro.tab.PluginTestBase;
import ru.teldetro.tab.TeldetroTABPlugin;
import standin.StandInPlayer;

class TabCommandTest extends PluginTestBase {

    /**
     * Uses only the first printed line and cuts off everything up to and including the 8
     * characters of "| name: ". For example "... | name: [Игрок] Steve" gives "[Игрок] Steve".
     */
    private String listName(String player) {
        String line = run("tablist " + player).get(0);
        return line.substring(line.indexOf("| name: ") + 8);
    }

    @Test
    void ranksChangeListNameAndChatPrefix() throws Exception {
        start();
        run("join Steve");
        assertPrinted(run("cmd console tab rank Steve owner", "chat Steve hi"),
                "[to console] [Успешно] Игроку Steve выдан ранг owner", "[to console] [Владелец] Steve: hi");
        assertEquals("[Владелец] Steve", listName("Steve"));

        // The words after the colour form the rank text, so "Строитель Домов" keeps its space.
        run("cmd console tab customrank Steve &b Строитель Домов");
        assertEquals("[Строитель Домов] Steve", listName("Steve"));
        // The colour code must turn into the component's colour, AQUA for &b, and never appear as
        // text in the name.
        assertEquals(NamedTextColor.AQUA, TeldetroTABPlugin.getInstance().getRankManager()
                .getRankComponent(server.player("Steve")).color(), "&b is a colour, not text");

        run("cmd console tab resetrank Steve");
        assertEquals("[Игрок] Steve", listName("Steve"));
    }

    @Test
    void moderModeTogglesSpectatorFlightAndPrefix() throws Exception {
        start();
        run("join Alex", "op Alex");
        StandInPlayer alex = server.player("Alex");

        assertPrinted(run("cmd Alex tab modermode"), "[title Alex] Вы в режиме модератора | Fly, GM3, GodMode - ВКЛ",
                "[to Alex] [Teldetro TAB] Режим модератора включен!");
        // Turning the mode on must set all four: spectator mode, allowed flight, flying and
        // invulnerability.
        assertTrue(alex.gameMode == GameMode.SPECTATOR && alex.allowFlight && alex.flying && alex.invulnerable);
        assertEquals("[ModerMode] Alex", listName("Alex"));

        run("cmd Alex tab modermode");
        // Turning it off must clear every one of those four, not just the game mode.
        assertFalse(alex.gameMode == GameMode.SPECTATOR || alex.allowFlight || alex.flying || alex.invulnerable);
        assertEquals("[Игрок] Alex", listName("Alex"));

        // Asking for a state that already holds must print nothing at all.
        assertTrue(run("cmd Alex tab modermode off").isEmpty(), "off when already off changes nothing");
        run("cmd Alex tab modermode on");
        assertEquals(GameMode.SPECTATOR, alex.gameMode);
    }

    @Test
    void violationsListTopAndClear() throws Exception {
        start();
        // Steve gets two violations and Alex one, which gives the two-line top list below.
        run("join Steve", "join Alex", "tp Steve 10 64 -3",
                "chat Steve ты дурак", "chat Steve идиот", "chat Alex badword");

        List<String> list = run("cmd console tab violations Steve");
        assertPrinted(list, "[to console] [Teldetro TAB] Нарушения игрока Steve (2):");
        // Entries come in the order they were recorded, each ending with the word, the whole
        // message and the location.
        assertTrue(list.get(1).endsWith("| \"дурак\" | \"ты дурак\" | world 10, 64, -3"));
        assertTrue(list.get(2).endsWith("| \"идиот\" | \"идиот\" | world 10, 64, -3"));

        // The top list is ordered by count, highest first: Steve with 2 before Alex with 1.
        assertEquals(List.of("[to console] [Teldetro TAB] Топ нарушителей:", "[to console] 1. Steve - 2",
                "[to console] 2. Alex - 1"), run("cmd console tab violations top"));

        assertPrinted(run("cmd console tab violations clear Steve", "cmd console tab violations Steve"),
                "[to console] [Teldetro TAB] У игрока Steve нет нарушений");
        assertPrinted(run("cmd console tab violations clear all", "cmd console tab violations top"),
                "[to console] [Teldetro TAB] Нарушений нет");
    }

    @Test
    void reloadReadsConfigAgain() throws Exception {
        start();
        run("join Steve");
        // The four-space indent must match the list in config.yml exactly, or the word is not
        // added. log-commands is also switched on to show that reload applies it.
        editConfig("    - badword", "    - badword\n    - кабачок", "log-commands: false", "log-commands: true");
        assertPrinted(run("cmd console tab reload"), "[to console] [Успешно] Конфигурация перезагружена!");

        assertPrinted(run("chat Steve кабачок"), "[WARNING] [TeldetroTAB] BadWord: Steve said 'кабачок' in message: кабачок");
        // This log line appears only because reload picked up log-commands: true.
        assertPrinted(run("cmd console tab violations top"), "[INFO] [TeldetroTAB] CONSOLE использовал /tab violations top");
    }

    @Test
    void helpAndCompletionFollowPermissions() throws Exception {
        start();
        run("join Steve", "join Alex");
        assertPrinted(run("cmd console tab help"), "[to console] /tab rank <игрок> <owner|moder|player> - выдать ранг",
                "[to console] /tab modermode [on|off] - режим модератора");
        // Steve is not op, so only the command he may use is listed.
        assertEquals(List.of("[to Steve] [Teldetro TAB] Команды:", "[to Steve] /tab help - список команд"),
                run("cmd Steve tab"));

        // Completion filters by the typed prefix, so "r" gives three subcommands. A trailing space
        // asks for the next argument. The prefix seems matched regardless of case: "&A" yields
        // "&a" and "A" yields both "all" and "Alex". Steve, lacking permissions, is offered only
        // help.
        assertEquals(List.of("[complete] reload, rank, resetrank", "[complete] help", "[complete] Steve, Alex",
                        "[complete] moder, owner, player", "[complete] &a", "[complete] on, off",
                        "[complete] top", "[complete] all, Alex"),
                run("complete console tab r", "complete Steve tab ", "complete console tab rank ",
                        "complete console tab rank Steve ", "complete console tab customrank Steve &A",
                        "complete console tab modermode ", "complete console tab violations t",
                        "complete console tab violations clear A"));
    }

    @Test
    void errorsAnswerWithoutException() throws Exception {
        start();
        run("join Steve");
        // Each bad input must give exactly one error line and throw nothing, so one list checks
        // all eight in order.
        assertEquals(List.of(
                        "[to Steve] [Ошибка] У вас нет прав на эту команду!",
                        "[to console] [Ошибка] Неизвестная подкоманда: foo. Используйте /tab help",
                        "[to console] [Ошибка] Использование: /tab rank <игрок> <owner|moder|player>",
                        "[to console] [Ошибка] Игрок Bob не найден или не в сети!",
                        "[to console] [Ошибка] Неизвестный ранг: king. Доступные: moder, owner, player",
                        "[to console] [Ошибка] Режим модератора доступен только игрокам!",
                        "[to console] [Ошибка] Использование: /tab violations <игрок|top|clear <игрок|all>>",
                        "[to console] [Ошибка] Использование: /tab violations clear <игрок|all>"),
                run("cmd Steve tab reload", "cmd console tab foo", "cmd console tab rank Steve",
                        "cmd console tab resetrank Bob", "cmd console tab rank Steve king",
                        "cmd console tab modermode", "cmd console tab violations", "cmd console tab violations clear"));
        // Only the start is compared, since the message goes on to list every colour.
        assertTrue(run("cmd console tab customrank Steve &z Строитель").get(0)
                .startsWith("[to console] [Ошибка] Неизвестный цвет: &z. Доступные цвета: &0 (Black), &1 (Dark Blue)"));
    }
}
