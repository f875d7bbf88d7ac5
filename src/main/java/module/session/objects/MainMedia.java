/*
 * Holds the media list that PromotionObject.adapt scans for the first non-null entry when it picks
 * the offer thumbnail.
 */
package module.session.objects;

import java.util.List;

public class MainMedia {

    private List<PromotionObject.MediaObject> mediaList;

    public List<PromotionObject.MediaObject> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<PromotionObject.MediaObject> mediaList) {
        this.mediaList = mediaList;
    }
}
