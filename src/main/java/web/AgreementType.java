/*
 * Builds fixed page addresses by appending paths to the server base address; several aliases refer
 * to the same String.
 */
package web;

import com.cydalin.transmore.config.ServerConfig;

/**
 * Addresses of the app's web pages (agreements, help), shown in CommonWebViewActivity. They are
 * pages of the app's server, so they derive from the one server setting (ServerConfig).
 */
public final class AgreementType {
    /**
     * Read once when the class is initialised, so every constant below is fixed then and later
     * changes to the server setting are not seen.
     */
    private static final String BASE = ServerConfig.getBaseUrl();

    /** Terms of service (one document under the several names the screens use). */
    public static final String SERVICE = BASE + "/agreement/service";
    public static final String TERMS_OF_SERVICE = SERVICE;
    public static final String TERMS_OF_USE = SERVICE;
    public static final String USER_AGREEMENT = SERVICE;

    /** Privacy policy ("protocol" in the settings screen's privacy row). */
    public static final String PRIVACY_POLICY = BASE + "/agreement/privacy";
    public static final String PROTOCOL = PRIVACY_POLICY;

    /** Help centre and its FAQ page. */
    public static final String HELP = BASE + "/help";
    public static final String FAQ = BASE + "/help/faq";

    private AgreementType() {
    }
}
