package events;

/**
 * A command received by the input server, fired to its listeners.
 */
public class CmdEvent {

	/** The kinds of command */
	public enum Type {
		MOVE, ROTATE_CLOCKWISE, ROTATE_COUNTER_CLOCKWISE, JUMP, SHOOT, LOAD_MAP
	}

	/** The kind of command, null until set */
	private Type type;
	/** The parameters of the command, such as the map name of LOAD_MAP */
	private String[] param;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String[] getParam() {
		return param;
	}

	public void setParam(String[] param) {
		this.param = param;
	}
}
