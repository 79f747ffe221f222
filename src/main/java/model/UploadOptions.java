package model;

/**
 * Options of upload: the URL to POST to and the form field's name.
 */
public class UploadOptions {
    public String url;
    public String name;
}
