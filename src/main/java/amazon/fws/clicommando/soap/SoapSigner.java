package amazon.fws.clicommando.soap;

import amazon.fws.clicommando.security.CryptoProxy;

import org.w3c.dom.Document;

/**
 * Signs an outgoing SOAP message in place.
 */
public interface SoapSigner {

    /**
     * Changes doc in place. Any failure is thrown to the caller.
     */
    void sign(Document doc, CryptoProxy crypto, String soapVersion) throws Exception;
}
