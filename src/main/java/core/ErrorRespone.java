/*
 * Response subclass built from a command and a plugin, adding no members of its own.
 */
package core;

public class ErrorRespone extends Response {
	public ErrorRespone(Command _command, PlugIn _plugin) {
		super(_command, _plugin);
	}
}
