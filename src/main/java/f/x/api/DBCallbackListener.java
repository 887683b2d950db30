/*
 * Receives an int state plus a result of type T in one call.
 */
package f.x.api;

public interface DBCallbackListener <T>{
	
	public void callBack(int state, T res);
	
}
