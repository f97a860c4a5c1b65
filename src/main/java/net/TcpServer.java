package net;

import events.CmdEvent;
import events.CmdEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;

/**
* Input server implementation. Listens on the specified port for incoming commands. 
* 
*/
public class TcpServer implements Runnable {

	/** List that holds all the registered listeners */
	private LinkedList<CmdEventListener> listeners = new LinkedList<CmdEventListener>();
	private int portNr = 0;

	/**
	 * Constructs the input server, which listens on the specified port number
	 * 
	 * @param portNr
	 *            The port to listen on
	 */
	public TcpServer(int portNr) {
		this.portNr = portNr;
	}

	/**
	 * Adds a certain listener, if the listener wishes to receive any updates of
	 * input actions
	 * 
	 * @param l
	 *            The listener that needs to be added
	 */
	public void addListener(CmdEventListener l) {
		this.listeners.add(l);
	}

	/**
	 * Removes a certain listener, this listener will no longer receive any
	 * updates of input actions.
	 * 
	 * @param l
	 *            the listener that needs to be removed
	 */
	public void removeListener(CmdEventListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Fires a certain event to all the registered listeners
	 * 
	 * @param e
	 *            The event that needs to be fired
	 */
	private void sendEvent(CmdEvent e) {
		Iterator<CmdEventListener> itt = this.listeners.iterator();
		while (itt.hasNext()) {
			(itt.next()).processCMD(e);
		}
	}

	@Override
	public void run() {
		try {
			System.out.println("GUI server listening at port " + portNr + "...");
			ServerSocket receiverSocket;

			String strCmd = "";
			BufferedReader inFromClient;
			Socket connectionSocket;
			InetAddress addr = InetAddress.getByName("127.0.0.1");
			System.out.println(addr.toString());

			receiverSocket = new ServerSocket(portNr, 10, addr);

			while (true) {
				try {
					// Listeners run on this thread, so the next client waits until they return.
					connectionSocket = receiverSocket.accept();
					inFromClient = new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));
					// Each connection carries one command: only the first line is read, and the
					// socket closes right after, so later lines are dropped.
					try {
						strCmd = inFromClient.readLine();
					} finally {
						connectionSocket.close();
					}
					// Client disconnected without sending a command
					if (strCmd == null)
						continue;
					CmdEvent e = new CmdEvent();
					// Matching is exact and case-sensitive; plain "ROTATE" means clockwise.
					if (strCmd.equals("MOVE"))
						e.setType(CmdEvent.Type.MOVE);
					else if (strCmd.equals("ROTATE"))
						e.setType(CmdEvent.Type.ROTATE_CLOCKWISE);
					else if (strCmd.equals("ROTATE_COUNTER_CLOCKWISE"))
						e.setType(CmdEvent.Type.ROTATE_COUNTER_CLOCKWISE);
					else if (strCmd.equals("JUMP"))
						e.setType(CmdEvent.Type.JUMP);
					else if (strCmd.equals("SHOOT"))
						e.setType(CmdEvent.Type.SHOOT);
					else if (strCmd.startsWith("LOAD")) {
						// Any line starting with LOAD matches; replace strips every "LOAD " in the
						// line, and a bare "LOAD" passes through unchanged as the parameter.
						String param[] = { strCmd.replace("LOAD ", "") };
						e.setType(CmdEvent.Type.LOAD_MAP);
						e.setParam(param);
					}

					if (e.getType() != null)
						sendEvent(e);
					else
						System.err.println("Failed to process the following command: " + strCmd);
				} catch (IOException ex) {
					// A failed connection is logged and the loop keeps accepting.
					System.err.println("Failed to read inputstream...");
				}
			}
		} catch (IOException ex) {
			System.err.println("Failed to start the GUI server! (" + ex + ")");
		}
	}
}
