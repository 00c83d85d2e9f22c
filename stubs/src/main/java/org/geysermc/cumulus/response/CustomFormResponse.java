// Stand-in for Geyser Cumulus: the answer to a custom form, one value per component in order.
package org.geysermc.cumulus.response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CustomFormResponse implements FormResponse {
    private final List<Object> values;

    /**
     * Cumulus responses are an interface built internally; here any value list constructs one.
     */
    public CustomFormResponse(List<?> values) {
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    public String asInput(int index) {
        if (!(values.get(index) instanceof String text)) throw new IllegalStateException("Component " + index + " is not an input");
        return text;
    }

    public boolean asToggle(int index) {
        if (!(values.get(index) instanceof Boolean toggle)) throw new IllegalStateException("Component " + index + " is not a toggle");
        return toggle;
    }

    public List<Object> values() {
        return values;
    }
}
