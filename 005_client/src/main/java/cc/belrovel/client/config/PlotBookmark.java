/*
 * Pairs a plot id with its owner; entries fill the config's bookmark list.
 */
package cc.belrovel.client.config;

public class PlotBookmark {
    public String id;
    public String owner;

    public PlotBookmark() {}

    public PlotBookmark(String id, String owner) {
        this.id = id;
        this.owner = owner;
    }
}
