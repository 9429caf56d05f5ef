/*
 * Declares updating responses and taking a new Response.
 */
package core;

public interface IResponse {
	
	public void updateResponse();
	public void pushResponse(Response _response);
	
}
