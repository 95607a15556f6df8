package amazon.fws.clicommando.security;

/**
 * The private and public secret references a SOAP signer works with.
 */
public class CryptoProxy {
    private final String privateRef;
    private final String publicRef;

    /**
     * Holds the references exactly as given; nothing here resolves or checks them.
     */
    public CryptoProxy(String privateRef, String publicRef) {
        this.privateRef = privateRef;
        this.publicRef = publicRef;
    }

    public String getPrivateRef() {
        return privateRef;
    }

    public String getPublicRef() {
        return publicRef;
    }
}
