package com.galsaza.api.alexa;

/**
 * The credentials the Alexa splash request is signed with. They are settings (system properties
 * cavalier.aws.accessKey / cavalier.aws.secretKey); the app carries none of its own.
 */
public class AwsKeys {

    public static String getAccessKey() {
        return System.getProperty("cavalier.aws.accessKey", "");
    }

    public static String getSecretKey() {
        return System.getProperty("cavalier.aws.secretKey", "");
    }
}
