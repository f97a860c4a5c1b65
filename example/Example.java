import events.CmdEvent;
import net.TcpServer;

import java.util.Arrays;

/**
 * Stands in for the GUI program that embeds the input server: starts it on the port
 * given as the first argument and prints each event's type and parameters on one line.
 */
public class Example {

	public static void main(String[] args) {
		TcpServer server = new TcpServer(Integer.parseInt(args[0]));
		server.addListener((CmdEvent e) -> System.out.println(e.getType()
				+ (e.getParam() == null ? "" : " " + Arrays.toString(e.getParam()))));
		new Thread(server).start();
	}
}
