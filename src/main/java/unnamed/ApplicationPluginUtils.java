/*
 * Keeps a per-host registry of installed plugins in the host's attributes under one fixed key, and
 * installs each plugin key at most once.
 */
package unnamed;

public abstract class ApplicationPluginUtils {
  public static final PluginKey pluginKey;

  public static final PluginRegistry getPluginRegistry(PluginHost host) {
    // `computeIfAbsent` creates the registry on first request, so every later call for the same
    // host returns that same instance.
    return (PluginRegistry)host.attributes.computeIfAbsent(pluginKey, new LambdaGroup(13));
  }

  /**
   * Runs `plugin.install` only when nothing is registered under the plugin's key, then stores the
   * result. A later call with an equal plugin returns the stored instance. A different plugin
   * under the same key raises `PluginConflictException`.
   */
  public static final Object installPlugin(PluginHost host, Plugin plugin, Function1 configure) {
    if (host instanceof ApplicationRoot && plugin instanceof InstallablePlugin) {
      // Installing this plugin kind into this host kind always fails.
      ((MutablePluginRegistry)getPluginRegistry((ApplicationRoot)host)).get(null);
      throw null;
    } else {
      MutablePluginRegistry registry = (MutablePluginRegistry)getPluginRegistry(host);
      PluginKey key = plugin.getKey();
      Object existing = registry.get(key);
      if (existing == null) {
        Object instance = plugin.install(host, configure);
        registry.put(plugin.getKey(), instance);
        return instance;
      }
      if (!existing.equals(plugin)) {
        throw new PluginConflictException("Please make sure that you use unique name for the plugin and don't install it twice. Conflicting application plugin is already installed with the same key as `" + plugin.getKey().name + '`');
      }
      return existing;
    }
  }

  public static final Object getInstalledPlugin(PluginHost host, Plugin plugin) {
    MutablePluginRegistry registry = (MutablePluginRegistry)getPluginRegistry(host);
    PluginKey key = plugin.getKey();
    // Returns whatever the registry holds for the key; `installPlugin` treats a null here as "not
    // installed".
    return registry.get(key);
  }

  static {
    KClass kClass = ReflectionUtils.factory.getOrCreateKotlinClass(PluginRegistry.class);
    KType kType = null;
    // If `typeOf` throws, the failure is swallowed and the key is built with a null `KType`,
    // keeping only the class.
    try {
      kType = ReflectionUtils.typeOf(PluginRegistry.class);
    } catch (Throwable ignored) {
    }
    TypeInfo typeInfo = new TypeInfo(kClass, kType);
    pluginKey = new PluginKey("ApplicationPluginRegistry", typeInfo);
  }
}
