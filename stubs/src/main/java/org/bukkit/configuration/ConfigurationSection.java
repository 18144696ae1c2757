// Stand-in for the Paper API, not Paper: only what TeldetroTAB calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Values under dotted paths: "a.b" is key b of section a. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    ConfigurationSection getConfigurationSection(String path);
    String getString(String path, String def);
    int getInt(String path, int def);
    long getLong(String path, long def);
    boolean getBoolean(String path, boolean def);
    List<String> getStringList(String path);
    List<?> getList(String path);

    /** Sets the value, making the sections on the way; null removes it. */
    void set(String path, Object value);
}
