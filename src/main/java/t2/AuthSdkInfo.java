package t2;

/**
 * The options of AliPns.setAuthSDKInfo: the secret key of the sign-in service.
 */
public class AuthSdkInfo {
    public String key;
}
