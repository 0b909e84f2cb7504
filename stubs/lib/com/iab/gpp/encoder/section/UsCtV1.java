// Stand-in for com.iab.gpp.encoder.section.UsCtV1 of the IAB GPP encoder (com.iabgpp:iabgpp-encoder,
// not served here): only the section id and name the app reads.
package com.iab.gpp.encoder.section;

public class UsCtV1 {
    public static final int ID = 12;
    public static final String NAME = "usctv1";
}
