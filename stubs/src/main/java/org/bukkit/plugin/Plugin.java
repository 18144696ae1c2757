// Stand-in for the Paper API, not Paper: only what TeldetroTAB calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();
    Logger getLogger();
    void onLoad();
    void onEnable();
    void onDisable();
}
