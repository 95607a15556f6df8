// Stand-in: the client interface a WSDL tool would make for the stand-in's SOAP echo service.
package standin.echo;

/**
 * The echo service's port.
 */
public interface EchoService {

    EchoResponse echo(Echo in);
}
