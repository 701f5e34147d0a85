/*
 * Holds a single CoreFacade. It is checked with CommonUtils.checkNotNullParam under the name
 * commonUsc when constructed.
 */
package ui.menu;

import app.call3.CoreFacade;
import app.util.CommonUtils;

public final class CommonUseCaseHolder {

    public final CoreFacade commonUsc;


    public CommonUseCaseHolder(CoreFacade coreFacade) {
        CommonUtils.checkNotNullParam(coreFacade, "commonUsc");
        this.commonUsc = coreFacade;
    }
}
