/*
 * Plain holder of a service call's settings, filled one by one through setters and read back by
 * the caller. Nothing is validated or computed. Fields left unset stay null, false or 0, and only
 * toString combines fields.
 */
package amazon.fws.clicommando.processors.service;

import java.util.Map;

/**
 * Everything a service caller needs to know to make its call.
 */
public class ServiceCallConfig {
    /**
     * Every string field starts as null and stays so until its setter runs.
     */
    private String serviceUrl;
    private String httpMethod;
    private String action;
    private String sigVersion;
    private String serviceVersion;
    private String namespace;
    private String soapVersion;
    private String serviceName;
    private String servicePackage;
    /**
     * False until set.
     */
    private boolean sslEncryptionOnly;
    // milliseconds
    private int timeout;
    private String userAgent;
    /**
     * Stored by reference, so later changes to the given map show through getParameters; null
     * until set.
     */
    private Map<String, String> parameters;
    private String privateSecretReference;
    private String publicSecretReference;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSigVersion() {
        return sigVersion;
    }

    public void setSigVersion(String sigVersion) {
        this.sigVersion = sigVersion;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public void setServiceVersion(String serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getSoapVersion() {
        return soapVersion;
    }

    public void setSoapVersion(String soapVersion) {
        this.soapVersion = soapVersion;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServicePackage() {
        return servicePackage;
    }

    public void setServicePackage(String servicePackage) {
        this.servicePackage = servicePackage;
    }

    public boolean getSslEncryptionOnly() {
        return sslEncryptionOnly;
    }

    public void setSslEncryptionOnly(boolean sslEncryptionOnly) {
        this.sslEncryptionOnly = sslEncryptionOnly;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Takes milliseconds, the unit of the field.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public String getPrivateSecretReference() {
        return privateSecretReference;
    }

    public String getPublicSecretReference() {
        return publicSecretReference;
    }

    /**
     * Shows only the URL, the action and the signature version; the parameters, the user agent and
     * the two secret references never appear.
     */
    public String toString() {
        return "url=" + serviceUrl + ", action=" + action + ", signature=" + sigVersion;
    }
}
