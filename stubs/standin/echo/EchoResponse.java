// Stand-in: the response bean a WSDL tool would make for the stand-in's SOAP echo service.
package standin.echo;

/**
 * The echo response: the request's fields back.
 */
public class EchoResponse {
    private String message;
    private int count;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
