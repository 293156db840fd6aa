package com.obnolio.loginmobileauth.Utils;

/**
 * Options handed to the China Unicom SDK with its timeouts; the defaults are used.
 */
public class UniAuthConfig {
}
