/*
 * Main plugin class for a player profile plugin. On enable it loads the config and status files
 * and fills in missing message keys. It then picks a version-specific handler from the server
 * version string, and disables itself if no handler matches. After that it builds menus, database
 * access, listeners and commands, and loads data for players already online. One tick later a
 * scheduled task repeats hook detection, menu and database setup and the settings reads, and
 * creates the MenuLoader. All of this state lives in fields of the single instance returned by
 * getInstance, which other code reads through the getters.
 */
package ru.belrador.playerprofile;

import org.bstats.bukkit.Metrics;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.belrador.playerprofile.commands.Command;
import ru.belrador.playerprofile.data.PlayerData;
import ru.belrador.playerprofile.database.DatabaseType;
import ru.belrador.playerprofile.database.MySQL;
import ru.belrador.playerprofile.database.SQL;
import ru.belrador.playerprofile.database.SQLite;
import ru.belrador.playerprofile.files.FileCreator;
import ru.belrador.playerprofile.files.FileMenus;
import ru.belrador.playerprofile.inventories.MenuLoader;
import ru.belrador.playerprofile.listeners.InventoryListener;
import ru.belrador.playerprofile.listeners.ItemsAdderListener;
import ru.belrador.playerprofile.listeners.JoinListener;
import ru.belrador.playerprofile.listeners.NexoListener;
import ru.belrador.playerprofile.listeners.PlayerInteractListener;
import ru.belrador.playerprofile.listeners.QuitListener;
import ru.belrador.playerprofile.listeners.ServerLoadedListener;
import ru.belrador.playerprofile.nms.v1_17_R1.NMSHandler_v1_17_R1;
import ru.belrador.playerprofile.nms.v1_18_R1.NMSHandler_v1_18_R1;
import ru.belrador.playerprofile.nms.v1_18_R2.NMSHandler_v1_18_R2;
import ru.belrador.playerprofile.nms.v1_19_R1.NMSHandler_v1_19_R1;
import ru.belrador.playerprofile.nms.v1_19_R2.network.NMSHandler_v1_19_R2;
import ru.belrador.playerprofile.nms.v1_19_R3.NMSHandler_v1_19_R3;
import ru.belrador.playerprofile.nms.v1_20_R1.NMSHandler_v1_20_R1;
import ru.belrador.playerprofile.nms.v1_20_R2.NMSHandler_v1_20_R2;
import ru.belrador.playerprofile.nms.v1_20_R3.NMSHandler_v1_20_R3;
import ru.belrador.playerprofile.nms.v1_20_R4.NMSHandler_v1_20_R4;
import ru.belrador.playerprofile.nms.v1_21_R1.NMSHandler_v1_21_R1;
import ru.belrador.playerprofile.nms.v1_21_R2.NMSHandler_v1_21_R2;
import ru.belrador.playerprofile.nms.v1_21_R3.NMSHandler_v1_21_R3;
import ru.belrador.playerprofile.nms.v1_21_R4.NMSHandler_v1_21_R4;
import ru.belrador.playerprofile.nms.v1_21_R5.NMSHandler_v1_21_R5;
import ru.belrador.playerprofile.providers.ECosmetics;
import ru.belrador.playerprofile.providers.ItemsAdder;
import ru.belrador.playerprofile.providers.Nexo;
import ru.belrador.playerprofile.providers.PlaceholderAPI;
import ru.belrador.playerprofile.utils.Utils;

public final class PlayerProfile extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared in onDisable, so getInstance returns null before
     * enable and after disable.
     */
    private static PlayerProfile instance;
    private SQL sql;
    private FileCreator config;
    private FileCreator status;
    private FileCreator titleMenus;

    private PlaceholderAPI placeholderAPI;
    private ItemsAdder itemsAdder;
    private MenuLoader menuLoader;
    private ECosmetics ECosmetics;
    /**
     * Read from the "offline-players" key; together with the absence of ItemsAdder it decides
     * whether all stored players are loaded asynchronously at startup.
     */
    private boolean offlinePlayers;
    private Nexo nexo;
    private FileMenus menus;
    private boolean shiftOpenProfile;
    private String defaultStatus;
    /**
     * Chosen by loadNMS from the exact server version; it stays null only when the version has no
     * case, and then the plugin disables itself.
     */
    private INMSHandler nmsHandler;

    @Override
    public void onEnable() {
        int pluginId = 26930;
        new Metrics(this, pluginId);

        // Assigned before anything else, so any code reached from the rest of onEnable that calls
        // getInstance gets this object rather than null.
        instance = this;

        config = new FileCreator(this, "config");
        status = new FileCreator(this, "status");
        // Needs config from the line above, because it reads, writes and saves that FileCreator.
        loadNewMessages();

        // PlaceholderAPI is hooked before the version check and, unlike the other hooks, is not
        // checked again in the delayed task.
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            setPlaceholderAPI(new PlaceholderAPI());
        }

        // When loadNMS fails the plugin has already been disabled, and returning here skips the
        // rest: no database, menus, listeners or commands, and the delayed task is never
        // scheduled.
        if (!loadNMS()) {
            return;
        }

        // YAML files
        menus = new FileMenus();
        // Sets sql before the listeners are registered and before the online-player loop below.
        setupDatabase();

        // getPlugin only checks that ItemsAdder is installed, while the delayed task uses
        // isPluginEnabled.
        if (getServer().getPluginManager().getPlugin("ItemsAdder") != null) {
            setItemsAdder(new ItemsAdder());
        }

        // Must run after the ItemsAdder check, because registerListeners adds the ItemsAdder
        // listener only when itemsAdder is set.
        registerListeners();
        registerCommands();

        // Players already online when the plugin enables get no join event, so each is passed to
        // PlayerData.getPlayer here. The returned object is not kept.
        for (Player player : getServer().getOnlinePlayers()) {
            PlayerData.getPlayer(player);
        }

        // настройки
        offlinePlayers = getConfig().getBoolean("offline-players");
        defaultStatus = status.getString("default-status");

        // With ItemsAdder present, bulk loading of offline players is skipped.
        if(!existItemsAdder() && offlinePlayers) sql.loadPlayersAsync();

        // items adder hook
        getServer().getScheduler().runTaskLater(this, () -> {
            getLogger().info("Performing delayed initialization...");

            if (getServer().getPluginManager().isPluginEnabled("ItemsAdder")) {
                setItemsAdder(new ItemsAdder());
            }

            // ECosmetics and Nexo are set only here, so existECosmetics and existNexo return false
            // until this task has run.
            if (getServer().getPluginManager().isPluginEnabled("ECosmetics")) {
                setECosmetics(new ECosmetics());
            }

            if(getServer().getPluginManager().isPluginEnabled("Nexo")) {
                setNexo(new Nexo());
            }

            menus = new FileMenus();
            // The only place the MenuLoader is created, so getMenuLoader returns null during the
            // first tick after enable.
            setMenuLoader(new MenuLoader());
            // By now the "database" section exists, having been written on the first call if it
            // was missing. This call therefore always goes through the type lookup.
            setupDatabase();

            // Reads the config directly, because the offlinePlayers field is refreshed only a few
            // lines below.
            if(!existItemsAdder() && getConfig().getBoolean("offline-players")) {
                sql.loadPlayersAsync();
            }

            offlinePlayers = getConfig().getBoolean("offline-players");
            defaultStatus = status.getString("default-status");

            for (Player player : getServer().getOnlinePlayers()) {
                PlayerData.getPlayer(player);
            }

            getLogger().info("Delayed initialization complete!");
        }, 1);

    }

    /**
     * On first run this writes default database settings, saves them and uses SQLite. When the
     * section exists, the type is matched to DatabaseType without regard to case; a missing type
     * means SQLite, and an unknown one is logged and SQLite is used.
     */
    private void setupDatabase() {
        // On first run the type is never read. Defaults are written and saved, and SQLite is
        // chosen.
        if (!config.contains("database")) {
            config.set("database.type", "sqlite");
            config.set("database.host", "127.0.0.1");
            config.set("database.port", 3306);
            config.set("database.user", "root");
            config.set("database.password", "password");
            config.set("database.table", "players");
            config.set("database.database_name", "playerprofile");
            config.save();

            sql = new SQLite();
            return;
        }

        // A missing "database.type" key gives "sqlite".
        String type = config.getString("database.type", "sqlite");

        try {
            // For example, "mysql" or "MySQL" becomes "MYSQL" and selects MySQL. "postgres" has no
            // matching constant, so valueOf throws and the catch falls back to SQLite.
            DatabaseType databaseType = DatabaseType.valueOf(type.toUpperCase());
            switch (databaseType) {
                case SQLITE:
                    sql = new SQLite();
                    break;
                case MYSQL:
                    sql = new MySQL();
                    break;
                // Reached only if DatabaseType has constants other than SQLITE and MYSQL. It logs
                // a warning and leaves sql unchanged.
                default:
                    getLogger().warning("No database of type '" + type + "' has been detected.");
            }
        } catch (IllegalArgumentException e) {
            getLogger().warning("No database of type '" + type + "' has been detected.");
            sql = new SQLite();
        }
    }

    /**
     * Returns true when a handler was assigned. On false the plugin has been disabled and the
     * caller must stop.
     */
    private boolean loadNMS() {
        // loading nms version
        getLogger().info("Detected server version: " + Utils.getVersion());
        // Maps each exact version string to its handler. A version with no case, for example
        // "1.16.5", falls to default and leaves nmsHandler null.
        switch (Utils.getVersion()) {
            case "1.17":
            case "1.17.1":
                nmsHandler = new NMSHandler_v1_17_R1();
                break;
            case "1.18":
            case "1.18.1":
                nmsHandler = new NMSHandler_v1_18_R1();
                break;
            case "1.18.2":
                nmsHandler = new NMSHandler_v1_18_R2();
                break;
            case "1.19":
            case "1.19.1":
            case "1.19.2":
                nmsHandler = new NMSHandler_v1_19_R1();
                break;
            case "1.19.3":
                nmsHandler = new NMSHandler_v1_19_R2();
                break;
            case "1.19.4":
                nmsHandler = new NMSHandler_v1_19_R3();
                break;
            case "1.20":
            case "1.20.1":
                nmsHandler = new NMSHandler_v1_20_R1();
                break;
            case "1.20.2":
                nmsHandler = new NMSHandler_v1_20_R2();
                break;
            case "1.20.3":
            case "1.20.4":
                nmsHandler = new NMSHandler_v1_20_R3();
                break;
            case "1.20.5":
            case "1.20.6":
                nmsHandler = new NMSHandler_v1_20_R4();
                break;
            case "1.21":
            case "1.21.1":
                nmsHandler = new NMSHandler_v1_21_R1();
                break;
            case "1.21.2":
            case "1.21.3":
                nmsHandler = new NMSHandler_v1_21_R2();
                break;
            case "1.21.4":
                nmsHandler = new NMSHandler_v1_21_R3();
                break;
            case "1.21.5":
                nmsHandler = new NMSHandler_v1_21_R4();
                break;
            case "1.21.6":
            case "1.21.7":
            case "1.21.8":
                nmsHandler = new NMSHandler_v1_21_R5();
                break;
            default:
                break;
        }

        if(nmsHandler == null) {
            getLogger().severe("Your server version is not supported!");
            getLogger().severe("Please contact the developer to add support for your server version!");
            getLogger().severe("Discord Dev: https://discord.gg/example");
            getLogger().severe("The plugin will be disabled!");
            // disablePlugin runs onDisable at once, while sql is still null, which is why
            // onDisable checks for null.
            getServer().getPluginManager().disablePlugin(this);
            return false;
        }

        return true;
    }

    /**
     * Adds each missing key with its default, never overwrites a value already present, then
     * saves. On first run "shift-rc-open-profile" is written as true before it is read, so
     * shiftOpenProfile starts true.
     */
    private void loadNewMessages() {
        if(!config.contains("shift-rc-open-profile")) {
            config.set("shift-rc-open-profile", true);
        }
        shiftOpenProfile = config.getBoolean("shift-rc-open-profile");

        if(!config.contains("messages.player-profile-not-public")) {
            config.set("messages.player-profile-not-public", "&4The profile of the player you are trying to access is private.");
        }
        if(!config.contains("messages.profile-mode-toggle.private")) {
            config.set("messages.profile-mode-toggle.private", "&cYour profile is now private, no one but you will be able to see it!");
        }
        if(!config.contains("messages.profile-mode-toggle.public")) {
            config.set("messages.profile-mode-toggle.public", "&aNow your profile is public, everyone can see it.");
        }

        // Saves on every enable, even when no key was added.
        config.save();
    }

    @Override
    public void onDisable() {
        // sql is null if startup stopped at the version check.
        if(getSql() != null) sql.savePlayers();
        instance = null;
    }

    /**
     * Delegates to PlayerData.getPlayer, the same lookup onEnable uses for players already online.
     */
    public PlayerData getPlayerData(Player p) {
        return PlayerData.getPlayer(p);
    }

    private void registerListeners() {
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new JoinListener(), this);
        pluginManager.registerEvents(new QuitListener(), this);
        pluginManager.registerEvents(new InventoryListener(), this);
        pluginManager.registerEvents(new PlayerInteractListener(this), this);
        pluginManager.registerEvents(new ServerLoadedListener(), this);

        if(existItemsAdder()) {
            pluginManager.registerEvents(new ItemsAdderListener(), this);
        }

        // Nexo is only set in the delayed task, so the listener goes by the installed plugin.
        if(pluginManager.getPlugin("Nexo") != null) {
            pluginManager.registerEvents(new NexoListener(), this);
        }
    }

    private void registerCommands() {
        // Executor and tab completer are two separate Command objects, so no instance state is
        // shared between them.
        getCommand("playerprofile").setExecutor(new Command());
        getCommand("playerprofile").setTabCompleter(new Command());
    }

    public static PlayerProfile getInstance() {
        return instance;
    }

    public SQL getSql() {
        return sql;
    }

    @Override
    public FileCreator getConfig() {
        return config;
    }

    public FileMenus getMenus() {
        return menus;
    }

    public PlaceholderAPI getPlaceholderAPI() {
        return placeholderAPI;
    }

    public ItemsAdder getItemsAdder() {
        return itemsAdder;
    }

    /**
     * True once setItemsAdder has been given a non-null value, either on enable when the plugin is
     * installed or in the delayed task when it is enabled.
     */
    public boolean existItemsAdder() {
        return itemsAdder != null;
    }

    public boolean existPlaceholderAPI() {
        return placeholderAPI != null;
    }

    public ECosmetics getECosmetics() {
        return ECosmetics;
    }

    public boolean existECosmetics() {
        return ECosmetics != null;
    }

    public MenuLoader getMenuLoader() {
        return menuLoader;
    }

    public void setItemsAdder(ItemsAdder itemsAdder) {
        this.itemsAdder = itemsAdder;
    }

    public void setECosmetics(ECosmetics ECosmetics) {
        this.ECosmetics = ECosmetics;
    }

    public void setPlaceholderAPI(PlaceholderAPI placeholderAPI) {
        this.placeholderAPI = placeholderAPI;
    }

    public void setMenuLoader(MenuLoader menuLoader) {
        this.menuLoader = menuLoader;
    }

    public boolean isOfflinePlayers() { return offlinePlayers; }

    public Nexo getNexo() { return nexo; }

    public boolean existNexo() { return nexo != null; }

    public void setNexo(Nexo nexo) { this.nexo = nexo; }

    public void setOfflinePlayers(boolean offlinePlayers) { this.offlinePlayers = offlinePlayers; }

    public boolean isShiftOpenProfile() { return shiftOpenProfile; }

    public void setShiftOpenProfile(boolean shiftOpenProfile) { this.shiftOpenProfile = shiftOpenProfile; }

    public String getDefaultStatus() { return defaultStatus; }

    public void setDefaultStatus(String defaultStatus) { this.defaultStatus = defaultStatus; }

    public FileCreator getStatus() { return status; }

    public FileCreator getTitleMenus() { return titleMenus; }

    /**
     * Non-null after a successful loadNMS, unless replaced through setNmsHandler.
     */
    public INMSHandler getNmsHandler() { return nmsHandler; }
    public void setNmsHandler(INMSHandler nmsHandler) { this.nmsHandler = nmsHandler; }
}
