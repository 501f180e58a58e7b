// Stand-in for the Paper server API.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    /**
     * The keys directly in this section, in file order; nested keys are not listed.
     */
    Set<String> getKeys(boolean deep);

    /**
     * Gives 0 for a missing or non-numeric value.
     */
    int getInt(String path);

    /**
     * Gives the default for a missing or non-boolean value.
     */
    boolean getBoolean(String path, boolean def);

    /**
     * Gives null where the value is not a section.
     */
    ConfigurationSection getConfigurationSection(String path);
}
