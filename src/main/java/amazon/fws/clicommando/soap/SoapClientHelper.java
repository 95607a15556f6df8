package amazon.fws.clicommando.soap;

import amazon.fws.clicommando.exceptions.ConfigurationErrorException;
import amazon.fws.clicommando.exceptions.InternalErrorException;

import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

/**
 * Creates the XFire port and the request objects of a SOAP service's generated client classes.
 */
public class SoapClientHelper {

    /**
     * The XFire port of the interface servicePackage.serviceName, bound to url.
     */
    public static Object createServicePort(String serviceName, String servicePackage, String url) {
        try {
            // LinkageError is caught as well, so a class that fails to load or initialise becomes
            // a configuration error.
            Class<?> iface = Class.forName(servicePackage + "." + serviceName);
            Service service = new ObjectServiceFactory().create(iface);
            return new XFireProxyFactory().create(service, url);
        } catch (Exception | LinkageError e) {
            throw new ConfigurationErrorException("Cannot create the service port " + servicePackage
                + "." + serviceName + " for " + url + ": " + e);
        }
    }

    /**
     * A new request object of the class servicePackage.action.
     */
    public static Object createRequest(String serviceName, String servicePackage, String action) {
        try {
            // The class needs a no-argument constructor. serviceName only appears in the message.
            return Class.forName(servicePackage + "." + action).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            throw new InternalErrorException("Cannot create the request " + servicePackage + "."
                + action + " of " + serviceName, e);
        }
    }
}
