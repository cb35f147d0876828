package app.scan.model;

/**
 * What a read dot opens: its content URL and the texts shown with it.
 */
public class DotResult {
    public String name = "";
    public String url = "";
    public String dotSeq = "";
    public String detail = "";
    public String dotId = "";
    public String title = "";
    public String displayOrientation = "";
}
