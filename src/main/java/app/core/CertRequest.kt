package app.core

/**
 * A signed certificate request, as sent to the attestation server.
 */
class CertRequest(val value: String)
