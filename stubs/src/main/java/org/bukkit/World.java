// Stand-in for the Paper API, not Paper: only what TeldetroTAB calls.
package org.bukkit;

public interface World {
    String getName();
}
