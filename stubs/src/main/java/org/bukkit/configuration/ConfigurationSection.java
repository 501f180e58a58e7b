// Stand-in for the Paper server API.
package org.bukkit.configuration;

import java.util.Set;

/**
 * getInt gives 0 for a missing or non-numeric value, getBoolean the default for a missing or
 * non-boolean one, and getConfigurationSection null where there is no section.
 */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    int getInt(String path);

    boolean getBoolean(String path, boolean def);

    ConfigurationSection getConfigurationSection(String path);
}
