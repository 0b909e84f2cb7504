// Stand-in for com.inmobi.cmp.core.model.mspa.USRegulationData (InMobi Choice CMP, not served
// here): the US privacy (MSPA/GPP) choices handed to the app.
package com.inmobi.cmp.core.model.mspa;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class USRegulationData {
    /** GPP field name to value, as the section handler stores them. */
    public final Map<String, Object> fields = new LinkedHashMap<>();
    private List<Integer> knownChildSensitiveDataConsents;

    public void setKnownChildSensitiveDataConsents(List<Integer> consents) {
        knownChildSensitiveDataConsents = consents;
    }
}
