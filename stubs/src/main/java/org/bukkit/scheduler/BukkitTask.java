// Stand-in for the Paper API, not Paper: only what TeldetroTAB calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
