// Stand-in for the server launcher: starts the stand-in server and feeds it console lines from stdin.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Main {
	public static void main(String[] args) throws IOException {
		StandInServer server = StandInServer.start(System.getProperties());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			server.line(line);
			if (line.trim().equals("stop")) {
				System.exit(0);
			}
		}
		server.stop();
		System.exit(0);
	}
}
