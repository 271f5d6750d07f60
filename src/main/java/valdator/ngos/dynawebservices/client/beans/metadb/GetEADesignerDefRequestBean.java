/*
 * Request bean that adds one metaDB path string, null until set, to the fields inherited from
 * DynaGenericRequestBean.
 */
package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

public class GetEADesignerDefRequestBean extends DynaGenericRequestBean {

    private String metaDBPath;

    public String getMetaDBPath() {
        return metaDBPath;
    }

    public void setMetaDBPath(String metaDBPath) {
        this.metaDBPath = metaDBPath;
    }
    
}
