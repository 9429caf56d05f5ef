/*
 * Plain request record; the constructor zeroes the three ids and leaves vValue null.
 */
package core;

public class CommandStream {
	public CommandStream() {
		vCommandID = 0;
		vCategory = 0;
		vCode = 0;
	}
	public Integer vCommandID;
	public Integer vCategory;
	public Integer vCode;
	public String vValue;
}
