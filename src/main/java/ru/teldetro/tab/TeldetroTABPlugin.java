/*
 * Main plugin class that drives the plugin's lifecycle on a Bukkit-style server. onLoad stores the
 * static instance and detects the server platform by probing for marker classes. onEnable builds
 * the managers in a fixed order, registers the tab command and two listeners, then starts the tab
 * update task and an asynchronous autosave timer; if any step throws, the error is logged and the
 * plugin disables itself. onDisable saves and shuts down the managers that exist and then clears
 * the instance. Other code reaches the managers through the getters and getInstance, and colorize
 * turns &-coded text into components.
 */
package ru.teldetro.tab;

import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import ru.teldetro.tab.commands.TabCommand;
import ru.teldetro.tab.commands.TabCommandCompleter;
import ru.teldetro.tab.listeners.ChatListener;
import ru.teldetro.tab.listeners.PlayerListener;
import ru.teldetro.tab.managers.ConfigManager;
import ru.teldetro.tab.managers.ModerModeManager;
import ru.teldetro.tab.managers.RankManager;
import ru.teldetro.tab.managers.TabDisplayManager;
import ru.teldetro.tab.managers.ViolationManager;
import ru.teldetro.tab.utils.ColorUtils;

/**
 * TeldetroTAB - Главный класс плагина
 */
public final class TeldetroTABPlugin extends JavaPlugin {

    // Статический экземпляр плагина
    private static TeldetroTABPlugin instance;

    // Менеджеры
    private ConfigManager configManager;
    /**
     * Each manager stays null until initializeManagers assigns it, so onDisable, reload and the
     * autosave task check for null, and these getters return null before enable or after enabling
     * failed early.
     */
    private RankManager rankManager;
    private ModerModeManager moderModeManager;
    private ViolationManager violationManager;
    private TabDisplayManager tabDisplayManager;

    // Serializer для цветов
    private final LegacyComponentSerializer componentSerializer = LegacyComponentSerializer.legacyAmpersand();

    // Флаги платформы
    private boolean isPaper;
    /**
     * isPurPur can only become true after a Paper class was found, so whenever it is true isPaper
     * is true as well; serverPlatform always ends up as "Paper", "PurPur" or "Bukkit/Spigot".
     */
    private boolean isPurPur;
    private String serverPlatform;

    /**
     * Вызывается при загрузке плагина на сервере
     * Здесь инициализируем статический экземпляр
     */
    @Override
    public void onLoad() {
        // Set in onLoad rather than onEnable, so getInstance already works before onEnable runs;
        // platform flags are also known before any manager is created.
        instance = this;
        detectServerPlatform();
    }

    /**
     * Вызывается при включении плагина
     * Здесь инициализируем все компоненты
     */
    @Override
    public void onEnable() {
        // startTime is taken before the banner, so the reported load time covers the banner and
        // every initialization step.
        long startTime = System.currentTimeMillis();

        // Красивый вывод при включении
        printStartupBanner();

        try {
            // Инициализация менеджеров
            initializeManagers();

            // Регистрация команд
            registerCommands();

            // Регистрация слушателей
            registerListeners();

            // Запуск фоновых задач
            startTasks();

            // Вывод времени загрузки
            long loadTime = System.currentTimeMillis() - startTime;
            printPlatformInfo();
            printEnabledMessage(loadTime);

        } catch (Exception e) {
            // A failure in any step leaves the managers built so far assigned; disablePlugin then
            // runs onDisable, which saves and shuts down whichever of them are non-null.
            getLogger().log(Level.SEVERE, "Failed to enable plugin!", e);
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Вызывается при выключении плагина
     */
    @Override
    public void onDisable() {
        printDisableBanner();

        try {
            // Сохраняем все данные перед выключением
            if (rankManager != null) {
                // Saving comes before shutdown so data is written while the manager is still fully
                // active; the same order is kept for the violation manager.
                rankManager.saveAll();
                rankManager.shutdown();
            }

            if (violationManager != null) {
                violationManager.saveAll();
                violationManager.shutdown();
            }

            // Останавливаем задачи
            if (tabDisplayManager != null) {
                tabDisplayManager.shutdown();
            }

            // Reached only if no save or shutdown call threw; otherwise the catch logs the error
            // and the remaining managers are skipped.
            getLogger().info("§aВсе данные успешно сохранены!");

        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Ошибка при выключении плагина!", e);
        }

        // After this getInstance returns null, so code that runs after disable must not rely on
        // it.
        instance = null;
    }

    /**
     * Определяет платформу сервера (Paper/PurPur/Bukkit)
     */
    private void detectServerPlatform() {
        // Detection relies only on class presence: Class.forName throws ClassNotFoundException
        // when the class is absent, and each catch picks the next fallback.
        try {
            // Проверяем наличие Paper API
            Class.forName("com.destroystokyo.paper.PaperConfig");
            isPaper = true;
            serverPlatform = "Paper";

            // Проверяем наличие PurPur специфичных классов
            try {
                Class.forName("org.purpurmc.purpur.PurpurConfig");
                isPurPur = true;
                serverPlatform = "PurPur";
            } catch (ClassNotFoundException e) {
                isPurPur = false;
            }

        } catch (ClassNotFoundException e) {
            // Проверяем Paper по классу ThreadedRegionizer
            try {
                // Reached only when the first Paper class is missing; this branch does not check
                // for PurPur, so a match here always reports plain Paper.
                Class.forName("io.papermc.paper.threadedregions.ThreadedRegionizer");
                isPaper = true;
                serverPlatform = "Paper";
                isPurPur = false;
            } catch (ClassNotFoundException ex) {
                isPaper = false;
                isPurPur = false;
                serverPlatform = "Bukkit/Spigot";
            }
        }
    }

    /**
     * Выводит красивый баннер при включении
     */
    private void printStartupBanner() {
        getLogger().info("§8========================================");

        // Создаем градиентный текст для баннера
        Component gradientText = ColorUtils.createGradient("[Teldetro TAB] - включён", ColorUtils.GRADIENT_STARTUP_START, ColorUtils.GRADIENT_STARTUP_END);

        // Конвертируем в строку для консоли
        String coloredText = LegacyComponentSerializer.legacySection().serialize(gradientText);

        // legacySection serializes the gradient with § codes, which the console logger can print,
        // unlike the & form used by colorize.
        getLogger().info(coloredText);
        getLogger().info("§8========================================");
    }

    /**
     * Выводит информацию о платформе сервера
     */
    private void printPlatformInfo() {
        String platformDisplay;

        // PurPur is checked first because PurPur detection also sets isPaper, so testing isPaper
        // first would hide PurPur.
        if (isPurPur) {
            platformDisplay = "§dPurPur";
        } else if (isPaper) {
            platformDisplay = "§ePaper";
        } else {
            platformDisplay = "§6Bukkit/Spigot";
        }

        getLogger().info("§7Платформа: " + platformDisplay);
        getLogger().info("§7Версия сервера: §f" + Bukkit.getBukkitVersion());

        if (isPurPur) {
            getLogger().info("§d✨ PurPur оптимизации активированы");
        } else if (isPaper) {
            getLogger().info("§e📄 Paper API используется");
        } else {
            getLogger().info("§6⚡ Режим совместимости с Bukkit");
        }
    }

    /**
     * Выводит сообщение о успешном запуске
     */
    private void printEnabledMessage(long loadTime) {
        // loadTime is in milliseconds, measured from startTime in onEnable up to just before
        // printPlatformInfo.
        getLogger().info("§a✓ Плагин успешно включён за " + loadTime + "ms!");
        getLogger().info("§8========================================");
    }

    /**
     * Выводит красивый баннер при выключении
     */
    private void printDisableBanner() {
        getLogger().info("§8========================================");

        // Создаем градиентный текст для баннера
        Component gradientText = ColorUtils.createGradient("[Teldetro TAB] - выключен", ColorUtils.GRADIENT_STARTUP_START, ColorUtils.GRADIENT_STARTUP_END);

        // Конвертируем в строку для консоли
        String coloredText = LegacyComponentSerializer.legacySection().serialize(gradientText);

        getLogger().info(coloredText);
        getLogger().info("§8========================================");
    }

    /**
     * Инициализация всех менеджеров
     */
    private void initializeManagers() {
        getLogger().info("§eИнициализация менеджеров...");

        // Сохраняем конфиг по умолчанию
        saveDefaultConfig();

        // Инициализируем менеджеры в правильном порядке
        configManager = new ConfigManager(this);
        // saveDefaultConfig runs just before this, so the config file exists on disk when
        // ConfigManager reads it.
        configManager.loadConfig();

        // Ranks and violations are loaded right after their managers are created, before any
        // listener or task can read them.
        rankManager = new RankManager(this);
        rankManager.loadRanks();

        violationManager = new ViolationManager(this);
        violationManager.loadViolations();

        // ModerModeManager has no separate load step; it is only constructed.
        moderModeManager = new ModerModeManager(this);

        tabDisplayManager = new TabDisplayManager(this);

        getLogger().info("§aВсе менеджеры инициализированы!");
    }

    /**
     * Регистрация всех команд
     */
    private void registerCommands() {
        getLogger().info("§eРегистрация команд...");

        // Регистрируем главную команду /tab
        TabCommand tabCommand = new TabCommand(this);
        TabCommandCompleter tabCompleter = new TabCommandCompleter(this);

        // getCommand returns null when the command is not declared in plugin.yml; in that case
        // only an error is logged and enabling continues without the command.
        if (getCommand("tab") != null) {
            getCommand("tab").setExecutor(tabCommand);
            getCommand("tab").setTabCompleter(tabCompleter);
            getLogger().info("§aКоманды зарегистрированы!");
        } else {
            getLogger().severe("§cОшибка регистрации команд! 'tab' не найден в plugin.yml");
        }
    }

    /**
     * Регистрация всех слушателей событий
     */
    private void registerListeners() {
        getLogger().info("§eРегистрация слушателей...");

        // Регистрируем слушатель чата
        Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);

        // Регистрируем слушатель игроков
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);

        getLogger().info("§aСлушатели зарегистрированы!");
    }

    /**
     * Запуск фоновых задач
     */
    private void startTasks() {
        getLogger().info("§eЗапуск фоновых задач...");

        // Запускаем обновление TAB-листа
        if (tabDisplayManager != null) {
            tabDisplayManager.startUpdateTask();
        }

        // Запускаем автоматическое сохранение данных
        startAutoSaveTask();

        getLogger().info("§aФоновые задачи запущены!");
    }

    /**
     * Запуск задачи автоматического сохранения
     */
    private void startAutoSaveTask() {
        // Reads configManager, so this must run after initializeManagers has loaded the config,
        // which the onEnable order guarantees.
        int autoSaveInterval = configManager.getAutoSaveInterval();

        // Если интервал установлен (больше 0)
        if (autoSaveInterval > 0) {
            // Сохраняем данные каждые N минут (в тиках: 1 минута = 1200 тиков)
            Bukkit.getScheduler().runTaskTimerAsynchronously(this, new Runnable() {
                // The delay and period below are both autoSaveInterval * 1200L ticks, taking 20
                // ticks per second: an interval of 5 gives 6000 ticks, so the first save happens
                // 6000 ticks after enable and not immediately; the long literal keeps the product
                // from overflowing int.
                @Override
                public void run() {
                    // Runs on an asynchronous scheduler thread, and any exception from saving is
                    // caught and logged here instead of escaping the task.
                    try {
                        // Сохраняем рейтинги
                        if (rankManager != null) {
                            rankManager.saveAll();
                        }

                        // Сохраняем нарушения
                        if (violationManager != null) {
                            violationManager.saveAll();
                        }

                        // Выводим в лог если включён debug режим
                        if (configManager.isDebugEnabled()) {
                            getLogger().info("Авто-сохранение выполнено");
                        }

                    } catch (Exception e) {
                        getLogger().log(Level.SEVERE, "Ошибка авто-сохранения!", e);
                    }
                }
            }, autoSaveInterval * 1200L, autoSaveInterval * 1200L); // Первый запуск через интервал, далее каждый интервал

            getLogger().info("§aАвто-сохранение: каждые " + autoSaveInterval + " мин.");
        } else {
            // Zero or any negative interval means no timer is scheduled; data is then saved only
            // in onDisable.
            getLogger().info("§eАвто-сохранение отключено");
        }
    }

    /**
     * Утилита для преобразования текста с &-кодами цветов в Component
     * @param text Текст с &-кодами цветов
     * @return Component для отправки игроку
     */
    public Component colorize(String text) {
        // Null and empty input both return Component.empty() without calling the serializer.
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }

        // Используем LegacyComponentSerializer для &-кодов цветов
        return componentSerializer.deserialize(text);
    }

    /**
     * Перезагрузка плагина
     */
    public void reload() {
        // The config is reread from disk first so that the ConfigManager and the managers after it
        // see the new values; only the managers are reloaded here, and commands, listeners and
        // tasks stay as they are.
        reloadConfig();
        if (configManager != null) {
            configManager.loadConfig();
        }
        if (rankManager != null) {
            rankManager.reload();
        }
        if (violationManager != null) {
            violationManager.reload();
        }
        if (tabDisplayManager != null) {
            // Runs last so the tab list is rebuilt from the freshly reloaded ranks and config.
            tabDisplayManager.updateAllPlayers();
        }
        getLogger().info("§aПлагин перезагружен!");
    }

    // Getters
    public boolean isPaper() {
        return isPaper;
    }

    /**
     * True only when PurPur was detected, and then isPaper is also true.
     */
    public boolean isPurPur() {
        return isPurPur;
    }

    public String getServerPlatform() {
        return serverPlatform;
    }

    /**
     * Returns null before onLoad and after onDisable.
     */
    public static TeldetroTABPlugin getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public RankManager getRankManager() {
        return rankManager;
    }

    public ModerModeManager getModerModeManager() {
        return moderModeManager;
    }

    public ViolationManager getViolationManager() {
        return violationManager;
    }

    public TabDisplayManager getTabDisplayManager() {
        return tabDisplayManager;
    }

    /**
     * Uses & colour codes, as opposed to the § form used for console banners.
     */
    public LegacyComponentSerializer getComponentSerializer() {
        return componentSerializer;
    }
}
