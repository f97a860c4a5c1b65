package events;

/**
 * Receives the commands that the input server fires.
 */
public interface CmdEventListener {

	/**
	 * Called for each command the input server receives
	 * 
	 * @param e
	 *            The event of the received command
	 */
	void processCMD(CmdEvent e);
}
