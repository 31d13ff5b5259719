/*
 * File extension appended to every drum asset name.
 */
package de.melrino.bassunlimited.android;

public class Config {

    public static final String FILE_ENDING = ".ogg";

}
