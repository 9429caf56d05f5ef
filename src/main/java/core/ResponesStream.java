/*
 * Holds one reply's fields, which Response.classToJson turns into JSON text.
 */
package core;

public class ResponesStream {

	public Integer vCommandID = 0;
	public Integer vCategory = 0;
	public Integer vCode = 0;
	public String vCommandStream = "";
	public boolean vIsSuccess = false;
	public boolean vIsError = false;
	public String vValue = "";
}
