/*
 * Plain mutable holder that groups an update identifier with a list of feed entries and a list of
 * sources; getters return the stored references and setters replace them without copying.
 */
package cm.samlac.news.dto;

import java.util.ArrayList;

public class FeedDTO
{
    /**
     * All three fields stay null until their setters run, because nothing initialises them.
     */
    private String updateId;
    private ArrayList<FeedEntryDTO> entries;
    private ArrayList<SourceDTO> sources;

    public String getUpdateId() {
        return updateId;
    }
    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }

    public ArrayList<FeedEntryDTO> getEntries() {
        return entries;
    }
    public void setEntries(ArrayList<FeedEntryDTO> entries) {
        this.entries = entries;
    }

    public ArrayList<SourceDTO> getSources() {
        return sources;
    }
    public void setSources(ArrayList<SourceDTO> sources) {
        this.sources = sources;
    }

}
