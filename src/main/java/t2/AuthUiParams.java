package t2;

/**
 * The options of AliPns.getLoginToken: the texts of the login page, its privacy entries (text and
 * URL) and the timeout in seconds.
 */
public class AuthUiParams {
    public String titleText;
    public boolean showLogo;
    public String sloganText;
    public String loginButtonText;
    public boolean privacyHideCheckbox;
    public String privacyPrefixText;
    public String privacyVendorPrefix;
    public String privacyVendorSuffix;
    public String privacy1Text;
    public String privacy1Url;
    public String privacy2Text;
    public String privacy2Url;
    public String privacy3Text;
    public String privacy3Url;
    public String privacySuffixText;
    public int timeout;
}
