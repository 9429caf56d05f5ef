/*
 * Declares foreground and background command updates and taking a new Command.
 */
package core;

public interface ICommand {
	
	public void updateCommand();
	public void backgrounUpdateCommand();
	public void pushCommand(Command _command);
	
}
