/*
 * Holds one user-defined hotkey: a stored key name, three modifier flags, an enabled switch and a
 * command string. These are plain mutable fields that CommandHotkeys reads to build its per-tick
 * cache.
 */
package com.velrebex.config;

/** User-defined key → command. */
public final class CommandHotkeyEntry {
    public String name    = "";
    public String key     = "";
    public boolean ctrl   = false;
    public boolean shift  = false;
    public boolean alt    = false;
    public boolean enabled = true;
    public String command = "";

    public CommandHotkeyEntry() {}

    /** Constructor without modifier flags. */
    public CommandHotkeyEntry(String name, String key, boolean enabled, String command) {
        this(name, key, false, false, false, enabled, command);
    }

    public CommandHotkeyEntry(String name, String key,
                              boolean ctrl, boolean shift, boolean alt,
                              boolean enabled, String command) {
        // Null name, key and command become "" so later trimming and blank checks never meet null.
        // The public fields can still be set to null directly, which displayName guards against.
        this.name    = name    == null ? "" : name;
        this.key     = key     == null ? "" : key;
        this.ctrl    = ctrl;
        this.shift   = shift;
        this.alt     = alt;
        this.enabled = enabled;
        this.command = command == null ? "" : command;
    }

    public CommandHotkeyEntry copy() {
        return new CommandHotkeyEntry(name, key, ctrl, shift, alt, enabled, command);
    }

    /**
     * Falls back from the trimmed name to the trimmed command to the literal "Hotkey". For
     * example, an entry named "  " with command " /warp hub " shows "/warp hub".
     */
    public String displayName() {
        if (name != null && !name.isBlank()) return name.trim();
        if (command != null && !command.isBlank()) return command.trim();
        return "Hotkey";
    }

    public boolean hasModifiers() { return ctrl || shift || alt; }
}
