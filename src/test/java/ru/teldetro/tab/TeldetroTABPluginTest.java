/*
 * Checks the whole plug-in as ConsoleServer loads it. Each test starts it from the bundled config
 * and drives it with console lines such as join, chat, cmd, tick and stop. It then asserts on
 * printed lines, on the YAML files under plugins/TeldetroTAB and on the managers reached through
 * TeldetroTABPlugin.getInstance(). Data written before a stop is read back by the next start,
 * because both use the same temporary root and config.yml.
 */
package ru.teldetro.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.teldetro.tab.models.Rank;
import ru.teldetro.tab.models.Violation;

class TeldetroTABPluginTest extends PluginTestBase {

    @Test
    void startsRegistersTabAndSavesOnStop() throws Exception {
        start();
        assertTrue(data("ranks.yml").exists() && data("violations.yml").exists());
        assertPrinted(run("cmd console tab"), "[to console] [Teldetro TAB] Команды:");

        // The rank is held in memory; ranks.yml gains it only when stop saves, so the file must
        // not mention owner before that.
        run("join Steve", "cmd console tab rank Steve owner");
        assertFalse(read("ranks.yml").contains("owner"));
        assertPrinted(run("stop"), "[INFO] [TeldetroTAB] [Teldetro TAB] - выключен",
                "[INFO] [TeldetroTAB] Все данные успешно сохранены!");
        assertTrue(read("ranks.yml").contains("rank-type: owner"));
    }

    @Test
    void showsHeaderFooterAndRankInTabList() throws Exception {
        start();
        // The number after the name is the ping, 42 here. The 40 ticks let the plug-in's timed
        // update fill the header before tablist reads it.
        run("join Steve 42", "tick 40");
        assertPrinted(run("tablist Steve"), "[tab Steve] header: Teldetro Network /  / Ping = 42 | TPS = 20.00"
                + " | footer:  / play.network.example (РФ) | name: [Игрок] Steve");
    }

    @Test
    void chatLineCarriesRankForEveryViewer() throws Exception {
        start();
        run("join Steve", "join Alex");
        // Every online player and the console receive the line built by the plug-in's renderer, so
        // all three must show the rank prefix.
        assertPrinted(run("chat Steve hello there"), "[to Steve] [Игрок] Steve: hello there",
                "[to Alex] [Игрок] Steve: hello there", "[to console] [Игрок] Steve: hello there");
    }

    @Test
    void badWordIsCancelledRecordedAndReported() throws Exception {
        start();
        // Alex is made op and put into moderator mode so that he receives the report. The teleport
        // fixes the position the violation records.
        run("join Steve", "join Alex", "op Alex", "cmd Alex tab modermode", "tp Steve 10 64 -3");

        List<String> printed = run("chat Steve ты ДУРАК!");
        // No one may see the message text, which proves the chat event was cancelled rather than
        // only reported.
        assertFalse(printed.stream().anyMatch(line -> line.contains("Steve: ты")), "the message is cancelled");
        assertPrinted(printed,
                "[to Steve] [Teldetro BadWord] Вы использовали запретное слово, не надо так делать!",
                "[to Alex] [Запретное слово!!!] [Игрок] Steve - \"ДУРАК\" | \"ты ДУРАК!\"",
                "[WARNING] [TeldetroTAB] BadWord: Steve said 'ДУРАК' in message: ты ДУРАК!");
        List<Violation> violations = TeldetroTABPlugin.getInstance().getViolationManager().getViolations(server.player("Steve"));
        assertEquals(1, violations.size());
        // The location is kept as the world name followed by block coordinates, here 10, 64, -3.
        assertEquals("world 10, 64, -3", violations.get(0).getLocationString());
    }

    @Test
    void autoSaveWritesOnItsIntervalOrAtOnceWhenOff() throws Exception {
        // The interval drops from 5 to 1. With 1, nothing is saved after 1199 ticks but the save
        // happens on tick 1200, which is one minute at 20 ticks a second.
        start("auto-save: 5", "auto-save: 1");
        run("join Steve", "cmd console tab rank Steve moder", "tick 1199");
        assertFalse(read("ranks.yml").contains("moder"));
        run("tick 1");
        assertTrue(read("ranks.yml").contains("rank-type: moder"));
        run("stop");

        // The kept config.yml now reads auto-save: 1, so that text is what gets replaced. With 0,
        // the violation is written without any ticks.
        start("auto-save: 1", "auto-save: 0");
        run("join Steve", "chat Steve идиот");
        assertTrue(read("violations.yml").contains("word: идиот"));
    }

    @Test
    void ranksAndViolationsOutliveRestart() throws Exception {
        start();
        run("join Steve", "tp Steve 5 70 -8", "cmd console tab customrank Steve &b Строитель", "chat Steve badword");
        TeldetroTABPlugin plugin = TeldetroTABPlugin.getInstance();
        Rank rank = plugin.getRankManager().getRank(server.player("Steve"));
        Violation violation = plugin.getViolationManager().getViolations(server.player("Steve")).get(0);
        run("stop");

        start();
        run("join Steve");
        // The second start built a new plug-in object, so the instance and its managers are
        // fetched again.
        plugin = TeldetroTABPlugin.getInstance();
        Rank loadedRank = plugin.getRankManager().getRank(server.player("Steve"));
        // Comparing the fields as lists shows every mismatch at once; setTime and timestamp must
        // survive the save and load unchanged.
        assertEquals(List.of("Steve", "custom", "&b", "Строитель", "CONSOLE", rank.getSetTime()),
                List.of(loadedRank.getPlayerName(), loadedRank.getRankType(), loadedRank.getColor(),
                        loadedRank.getText(), loadedRank.getSetBy(), loadedRank.getSetTime()));
        Violation loaded = plugin.getViolationManager().getViolations(server.player("Steve")).get(0);
        assertEquals(List.of("Steve", "badword", "badword", violation.getTimestamp(), "world", 5, 70, -8),
                List.of(loaded.getPlayerName(), loaded.getWord(), loaded.getMessage(), loaded.getTimestamp(),
                        loaded.getWorld(), loaded.getX(), loaded.getY(), loaded.getZ()));
    }

    @Test
    void joinShowsTabAndNotifiesModeratorsQuitForgetsThem() throws Exception {
        start();
        run("join Alex", "op Alex", "cmd Alex tab modermode");
        List<String> printed = run("join Steve", "tablist Steve");
        assertPrinted(printed, "[to Alex] [Teldetro TAB] Игрок Steve зашёл на сервер");
        // The tablist line comes last, after the join notice.
        assertTrue(printed.get(printed.size() - 1).endsWith("| name: [Игрок] Steve"));

        run("quit Alex");
        // Quitting must drop Alex from moderator mode, or the count would stay at 1.
        assertEquals(0, TeldetroTABPlugin.getInstance().getModerModeManager().getModerModeCount());

        run("join Alex", "op Alex", "cmd Alex tab modermode");
        editConfig("notify-on-join: true", "notify-on-join: false");
        run("cmd console tab reload");
        // Alex is a moderator again, so only the reloaded notify-on-join: false keeps Bob's join
        // from being announced.
        assertFalse(run("join Bob").stream().anyMatch(line -> line.contains("Bob")));
    }
}
