/*
 * Indexes the trusted roots by subject name, then confirms a candidate by verifying the
 * certificate's signature with that root's public key.
 */
package j3

import java.security.cert.X509Certificate

/** Finds the trusted CA certificate that signed a certificate, or null. */
class TrustRootIndex(vararg roots: X509Certificate) {
    private val bySubject = roots.groupBy { it.subjectX500Principal }

    fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        // Several roots may share one subject name. The first root whose key verifies wins, and
        // any exception from verify counts as no match.
        return bySubject[cert.issuerX500Principal]?.firstOrNull {
            try {
                cert.verify(it.publicKey)
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
