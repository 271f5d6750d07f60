/*
 * Response bean that adds one definition string to the generic response fields; it stays null
 * until setDefString is called.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

public class GetEADesignerDefResponseBean extends DynaGenericResponseBean {

    private String defString;

    public String getDefString() {
        return defString;
    }

    public void setDefString(String defString) {
        this.defString = defString;
    }

}
