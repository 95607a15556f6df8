package amazon.fws.clicommando.util;

/**
 * AWS naming conventions.
 */
public class AwsConventionsHelper {

    /**
     * Puts the region after the first label of a dotted host name:
     * https://svc.example.com and eu-west-1 give https://svc.eu-west-1.example.com.
     * No region, or a host without a dot, leaves the url as it is.
     */
    public static String setUrlRegion(String url, String region) {
        if (StringUtils.isEmpty(region)) {
            return url;
        }
        // The host starts after "://". Without that marker indexOf gives -1, so the search starts
        // at position 2.
        int hostStart = url.indexOf("://") + 3;
        int dot = url.indexOf('.', hostStart);
        int hostEnd = url.length();
        // The host ends at the first '/' or ':' after its start, or else at the end of the url.
        for (char end : new char[]{'/', ':'}) {
            int loc = url.indexOf(end, hostStart);
            hostEnd = loc < 0 ? hostEnd : Math.min(hostEnd, loc);
        }
        if (dot < 0 || dot > hostEnd) {
            return url;
        }
        return url.substring(0, dot + 1) + region + url.substring(dot);
    }
}
