/*
 * Carries a session id as a plain string; the example fills it by hand before building its request
 * objects.
 */
package valdator.agceptit.dynawebservices.client.beans;

public class LoginResponseBean extends DynaGenericResponseBean {

    private String wsSessionId;

    public String getWsSessionId() {
        return wsSessionId;
    }

    public void setWsSessionId(String wsSessionId) {
        this.wsSessionId = wsSessionId;
    }

}
