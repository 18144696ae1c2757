// Stand-in for the Paper API, not Paper: only what TeldetroTAB calls.
package org.bukkit.event;

public abstract class Event {
}
