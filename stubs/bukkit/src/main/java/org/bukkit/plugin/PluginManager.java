// Stand-in for Bukkit (not the real API): loads plugin jars through their plugin.yml, enables and
// disables them, and hands events to the listeners that they register.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record Handler(EventPriority priority, Listener listener, Method method) {
	}

	private final Server server;
	private final File folder;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();
	private ClassLoader loader = PluginManager.class.getClassLoader();

	public PluginManager(Server server, File folder) {
		this.server = server;
		this.folder = folder;
	}

	/**
	 * Each plugin gets its own class loader, whose parent is the loader of the plugin loaded before
	 * it, so a plugin sees the classes of those loaded earlier.
	 */
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader pluginLoader = new URLClassLoader(new URL[] { file.toURI().toURL() }, loader);
		URL yml = pluginLoader.findResource("plugin.yml");
		if (yml == null)
			throw new IllegalArgumentException(file + " holds no plugin.yml");
		PluginDescriptionFile description;
		try (InputStream in = yml.openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) pluginLoader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, description, new File(folder, description.getName()));
		loader = pluginLoader;
		plugins.add(plugin);
		return plugin;
	}

	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	public Plugin getPlugin(String name) {
		for (JavaPlugin plugin : plugins)
			if (plugin.getDescription().getName().equals(name))
				return plugin;
		return null;
	}

	/** Enables every plugin, each after the loaded plugins that it softdepends on. */
	public void enablePlugins() {
		Set<Plugin> seen = new HashSet<Plugin>();
		for (JavaPlugin plugin : plugins)
			enable(plugin, seen);
	}

	private void enable(JavaPlugin plugin, Set<Plugin> seen) {
		if (!seen.add(plugin))
			return;
		for (String name : plugin.getDescription().getSoftDepend()) {
			Plugin other = getPlugin(name);
			if (other != null)
				enable((JavaPlugin) other, seen);
		}
		server.getLogger().info("Enabling " + plugin.getDescription().getName());
		try {
			plugin.setEnabled(true);
		} catch (RuntimeException e) {
			server.report(e);
		}
	}

	public void disablePlugins() {
		List<JavaPlugin> reversed = new ArrayList<JavaPlugin>(plugins);
		Collections.reverse(reversed);
		for (JavaPlugin plugin : reversed) {
			if (!plugin.isEnabled())
				continue;
			server.getLogger().info("Disabling " + plugin.getDescription().getName());
			try {
				plugin.setEnabled(false);
			} catch (RuntimeException e) {
				server.report(e);
			}
		}
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterCount() == 1)
				handlers.add(new Handler(handler.priority(), listener, method));
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	/** Calls the handlers of exactly this event's class, LOWEST priority first. */
	public void callEvent(Event event) {
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			if (handler.method().getParameterTypes()[0] != event.getClass())
				continue;
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (ReflectiveOperationException e) {
				server.report(e.getCause() != null ? e.getCause() : e);
			}
		}
	}
}
