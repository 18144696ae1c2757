// Stand-in for the Paper API, not Paper: only what TeldetroTAB calls.
package org.bukkit.event;

/** Handlers are called in this order. */
public enum EventPriority {
    NORMAL,
    HIGHEST
}
