package net.ralmeza.data.bridge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.yaml.snakeyaml.Yaml;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Shared test helper: starts the stand-in server with the plugin against the MariaDB that
 * scripts/mariadb.sh runs, and reads the database.
 */
public class TestServer {

	/** The database the tests use; -Dtest.db picks another one that scripts/mariadb.sh's user may use. */
	public static final String DB = System.getProperty("test.db", "databridge");

	/**
	 * Starts a server in target/<dir> with the given installed plugins and config values (dotted keys).
	 */
	@SuppressWarnings("unchecked")
	public static StandInServer start(String dir, String plugins, Object... config) throws Exception {
		// Each name gets its own folder under target. Reusing a name, as the maintenance test
		// does, keeps that folder's files.
		File data = new File("target/" + dir);
		File folder = new File(data, "plugins/DataBridge");
		folder.mkdirs();
		Yaml yaml = new Yaml();
		// databaseName is overwritten so that every start uses DB.
		Map<String, Object> cfg = yaml.load(new InputStreamReader(TestServer.class.getResourceAsStream("/config.yml"), "UTF-8"));
		((Map<String, Object>) ((Map<String, Object>) cfg.get("database")).get("mysql")).put("databaseName", DB);
		// config holds key and value pairs, and an odd count throws. Every key before the last dot
		// must already exist in config.yml, or m becomes null; the last key may be new.
		for (int i = 0; i < config.length; i += 2) {
			String[] path = ((String) config[i]).split("\\.");
			Map<String, Object> m = cfg;
			for (int j = 0; j < path.length - 1; j++) m = (Map<String, Object>) m.get(path[j]);
			m.put(path[path.length - 1], config[i + 1]);
		}
		// Written before the server starts, so the plugin reads these values when it loads.
		try (FileWriter w = new FileWriter(new File(folder, "config.yml"))) {
			yaml.dump(cfg, w);
		}
		Properties p = new Properties();
		p.setProperty("standin.dataDir", data.getPath());
		p.setProperty("standin.plugins", plugins);
		p.setProperty("standin.ops", "Admin");
		return StandInServer.start(p);
	}

	/** Drops every table, so the next start creates them empty. */
	public static void resetDatabase() throws Exception {
		// Drops every table in DB, not only the databridge_ ones.
		try (Connection c = connect(); ResultSet rs = c.getMetaData().getTables(DB, null, "%", null)) {
			while (rs.next()) c.createStatement().execute("DROP TABLE `" + rs.getString("TABLE_NAME") + "`");
		}
	}

	/** First column of the first row, or null. */
	public static String query(String sql, Object... params) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first column of the first row, as text; for example, COUNT(*) comes
				// back as "2".
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public static int update(String sql, Object... params) throws Exception {
		try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}

	/** Joins a player (prepare gives him local state first) and waits until his whole sync is done. */
	public static StandInPlayer joinSynced(StandInServer server, String name, Consumer<StandInPlayer> prepare) {
		StandInPlayer player = server.join(name, prepare);
		await(name + "'s sync", () -> PD.api.isSyncComplete(player));
		return player;
	}

	public static void await(String what, BooleanSupplier condition) {
		// Fails the test after 15 s.
		assertTrue(StandInServer.waitFor(condition, 15000), "timed out waiting for " + what);
	}

	/** await for a query's value. */
	public static void awaitValue(String expected, String sql, Object... params) {
		await(sql + " = " + expected, () -> {
			try {
				// A query that throws counts as "not yet", so an error that keeps happening only
				// shows up as a timeout.
				return expected.equals(query(sql, params));
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB, "databridge", "databridge");
	}
}
