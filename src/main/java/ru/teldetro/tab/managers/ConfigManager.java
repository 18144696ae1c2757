/*
 * Holds every plugin setting read from the Bukkit config, along with a fixed table of built-in
 * rank prefixes and helpers that detect or mask filtered words in chat text. The constructor fills
 * only the rank table and empty collections, so `loadConfig` must run before the getters return
 * anything useful. Each `loadConfig` call reloads the file from disk and overwrites the cached
 * fields one config section at a time. The word helpers all read `matWords` and `replacementChar`,
 * so they follow whatever the last load set.
 */
package ru.teldetro.tab.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

import ru.teldetro.tab.TeldetroTABPlugin;

public class ConfigManager {

    /**
     * Used both to reload and read the config file and to log through the plugin's logger.
     */
    private final TeldetroTABPlugin plugin;
    private FileConfiguration config;

    private List<String> tabHeader;
    private List<String> tabFooter;
    private String playerFormat;
    private int updateInterval;

    private List<String> matWords;
    private String matAction;
    private String replacementChar;
    private boolean logToConsole;
    private boolean sendWarning;
    private String warningMessage;

    private String moderChatFormat;
    private boolean notifyOnJoin;

    private String defaultRankColor;
    private String defaultRankText;
    private List<String> availableColors;
    /**
     * Built-in rank prefixes keyed by lowercase rank name; filled once in the constructor and
     * never touched by `loadConfig`, so a reload does not change them.
     */
    private Map<String, String> predefinedRanks;

    private String storageType;
    private Map<String, Object> mysqlConfig;
    private int autoSaveInterval;

    private boolean debugEnabled;
    private boolean logCommands;

    /**
     * The lists and maps start out empty rather than null, so the getters and the empty checks in
     * `loadConfig` work even when a config section is missing.
     */
    public ConfigManager(TeldetroTABPlugin plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        this.tabHeader = new ArrayList<>();
        this.tabFooter = new ArrayList<>();
        this.matWords = new ArrayList<>();
        this.availableColors = new ArrayList<>();
        this.mysqlConfig = new HashMap<>();
        this.predefinedRanks = new HashMap<>();
        initPredefinedRanks();
    }

    private void initPredefinedRanks() {
        predefinedRanks.put("owner", "&#6C39FBВ&#6355F8л&#5A72F5а&#518EF2д&#49AAEFе&#40C6ECл&#37E3E9е&#2EFFE6ц");
        predefinedRanks.put("moder", "&#FB6637[&#FB5F3AМ&#FC593Eо&#FC5241д&#FD4C44е&#FD4548р&#FD3E4Bа&#FE384Eц&#FE3151и&#FF2B55я&#FF2458]");
        predefinedRanks.put("player", "&#686569[&#696A6Cи&#6B6E6Fг&#6C7373р&#6D7776о&#6F7C79к&#70807C]");
    }

    /**
     * Reloads the file and copies each section into fields. A field is set only when its section
     * exists; otherwise it keeps its previous value, or the Java default (null, 0 or false) on the
     * first load. For example, with no `storage` section `autoSaveInterval` stays 0, and
     * `RankManager` then saves on every change.
     */
    public void loadConfig() {
        plugin.reloadConfig();
        // Taken again after `reloadConfig` so that the reads below use the newly loaded file.
        this.config = plugin.getConfig();

        // Load TAB config
        ConfigurationSection tabSection = config.getConfigurationSection("tab");
        if (tabSection != null) {
            this.tabHeader = tabSection.getStringList("header");
            this.tabFooter = tabSection.getStringList("footer");
            this.playerFormat = tabSection.getString("player-format", "%rank% %player%");
            this.updateInterval = tabSection.getInt("update-interval", 20);
        }

        // Applies built-in lines when the config has no header, or when the `tab` section is
        // missing and the list is still empty from the constructor.
        if (tabHeader.isEmpty()) {
            tabHeader.add("&#69FBF2[&#67D4F5S&#65ADF9c&#6385FCr&#615EFFa&#5F37FFf&#5D10FFt&#5B00FFT&#5D10FFA&#5F37FFB&#615EFF]");
            tabHeader.add("&7Online: &a%online%&7/&a%max%");
        }

        if (tabFooter.isEmpty()) {
            tabFooter.add("&7TPS: %tps%");
            tabFooter.add("&#69FBF2play.server.example");
        }

        // Load mat config
        ConfigurationSection matSection = config.getConfigurationSection("mat");
        if (matSection != null) {
            // Replaces the whole word list, so words removed from the file stop being filtered
            // after a reload.
            this.matWords = matSection.getStringList("words");
            this.matAction = matSection.getString("action", "CANCEL");
            this.replacementChar = matSection.getString("replacement", "*");
            this.logToConsole = matSection.getBoolean("log-to-console", true);
            this.sendWarning = matSection.getBoolean("send-warning", true);
            this.warningMessage = matSection.getString("warning-message", "&cPlease do not use inappropriate language!");
        }

        // Load modermode config
        ConfigurationSection moderSection = config.getConfigurationSection("modermode");
        if (moderSection != null) {
            this.moderChatFormat = moderSection.getString("chat-format",
                    "&7[Moderator] %rank% %player%: &f%message%");
            this.notifyOnJoin = moderSection.getBoolean("notify-on-join", true);
        }

        // Load ranks config
        ConfigurationSection ranksSection = config.getConfigurationSection("ranks");
        if (ranksSection != null) {
            ConfigurationSection defaultRank = ranksSection.getConfigurationSection("default-rank");
            if (defaultRank != null) {
                this.defaultRankColor = defaultRank.getString("color", "&7");
                this.defaultRankText = defaultRank.getString("text", "Игрок");
            }
            // Replaced only when the `ranks` section exists; a missing `default-rank` subsection
            // leaves the colour and text as they were.
            this.availableColors = ranksSection.getStringList("available-colors");
        }

        // Load storage config
        ConfigurationSection storageSection = config.getConfigurationSection("storage");
        if (storageSection != null) {
            this.storageType = storageSection.getString("type", "YAML");
            this.autoSaveInterval = storageSection.getInt("auto-save", 5);

            ConfigurationSection mysqlSection = storageSection.getConfigurationSection("mysql");
            if (mysqlSection != null) {
                // A new map for each load, so keys from an earlier load do not carry over. The
                // port is stored as an Integer and the other values as Strings, which callers have
                // to cast.
                this.mysqlConfig = new HashMap<>();
                mysqlConfig.put("host", mysqlSection.getString("host", "localhost"));
                mysqlConfig.put("port", mysqlSection.getInt("port", 3306));
                mysqlConfig.put("database", mysqlSection.getString("database", "teldetro"));
                mysqlConfig.put("username", mysqlSection.getString("username", "root"));
                mysqlConfig.put("password", mysqlSection.getString("password", ""));
            }
        }

        // Load debug config
        ConfigurationSection debugSection = config.getConfigurationSection("debug");
        if (debugSection != null) {
            this.debugEnabled = debugSection.getBoolean("enabled", false);
            this.logCommands = debugSection.getBoolean("log-commands", false);
        }

        // Reads the value that was just loaded, so the message shows only when debug is turned on
        // in the current file.
        if (debugEnabled) {
            plugin.getLogger().info("Configuration loaded successfully!");
        }
    }

    /**
     * Lowercases the key, so "OWNER" and "owner" find the same entry; unknown keys give an empty
     * string instead of null.
     */
    public String getPredefinedRank(String key) {
        return predefinedRanks.getOrDefault(key.toLowerCase(), "");
    }

    /**
     * Returns a copy, so callers can change the result without affecting the built-in table.
     */
    public Map<String, String> getPredefinedRanks() {
        return new HashMap<>(predefinedRanks);
    }

    /**
     * Builds a new lowercase list on each call; the word matchers below call it every time they
     * check a message.
     */
    public List<String> getMatWordsLowercase() {
        List<String> lowerCaseWords = new ArrayList<>();
        for (String word : matWords) {
            lowerCaseWords.add(word.toLowerCase());
        }
        return lowerCaseWords;
    }

    /**
     * Plain substring test with no word boundaries: the filter word "ab" matches the message
     * "cAB".
     */
    public boolean containsMatWord(String message) {
        String lowerMessage = message.toLowerCase();
        for (String word : getMatWordsLowercase()) {
            if (lowerMessage.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the filtered word as it is written in the message, or null when no listed word
     * appears. For example, the message "no BAD here" with the word "bad" gives index 3 and
     * returns "BAD".
     */
    public String findMatWord(String message) {
        String lowerMessage = message.toLowerCase();
        for (String word : getMatWordsLowercase()) {
            if (lowerMessage.contains(word)) {
                // Find the original case-sensitive word
                int index = lowerMessage.indexOf(word);
                if (index >= 0) {
                    return message.substring(index, index + word.length());
                }
                return word;
            }
        }
        return null;
    }

    /**
     * Masks each listed word with one `replacementChar` per character of the word, so "bad" with
     * "*" becomes "***". Words are applied in list order, and each one runs on the output of the
     * one before.
     */
    public String replaceMatWords(String message) {
        String result = message;
        for (String word : matWords) {
            StringBuilder replacement = new StringBuilder();
            for (int i = 0; i < word.length(); i++) {
                replacement.append(replacementChar);
            }
            // Case insensitive replacement (Unicode-aware, word taken literally)
            result = result.replaceAll("(?iu)" + Pattern.quote(word), Matcher.quoteReplacement(replacement.toString()));
        }
        return result;
    }

    // Getters
    public List<String> getTabHeader() { return tabHeader != null ? tabHeader : new ArrayList<>(); }
    public List<String> getTabFooter() { return tabFooter != null ? tabFooter : new ArrayList<>(); }
    public String getPlayerFormat() { return playerFormat; }
    public int getUpdateInterval() { return updateInterval; }
    public List<String> getMatWords() { return matWords != null ? matWords : new ArrayList<>(); }
    public String getMatAction() { return matAction; }
    public String getReplacementChar() { return replacementChar; }
    public boolean isLogToConsole() { return logToConsole; }
    public boolean isSendWarning() { return sendWarning; }
    public String getWarningMessage() { return warningMessage; }
    public String getModerChatFormat() { return moderChatFormat; }
    public boolean isNotifyOnJoin() { return notifyOnJoin; }
    public String getDefaultRankColor() { return defaultRankColor; }
    public String getDefaultRankText() { return defaultRankText; }
    public List<String> getAvailableColors() { return availableColors != null ? availableColors : new ArrayList<>(); }
    public String getStorageType() { return storageType; }
    public Map<String, Object> getMysqlConfig() { return mysqlConfig != null ? mysqlConfig : new HashMap<>(); }
    public int getAutoSaveInterval() { return autoSaveInterval; }
    public boolean isDebugEnabled() { return debugEnabled; }
    public boolean isLogCommands() { return logCommands; }
}
