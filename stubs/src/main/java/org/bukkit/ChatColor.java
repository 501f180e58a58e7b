// Stand-in for the Paper server API.
package org.bukkit;

public enum ChatColor {
    GREEN('a'),
    YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
