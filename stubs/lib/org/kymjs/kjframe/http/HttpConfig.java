// Stand-in for KJFrame's HttpConfig: the session cookie kept for later requests.
package org.kymjs.kjframe.http;

public class HttpConfig {

    public static String sCookie;
}
