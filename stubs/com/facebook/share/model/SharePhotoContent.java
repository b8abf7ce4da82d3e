/* Stand-in for the Facebook SDK's photo content (a share service, not rebuilt). */
package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public Intent toIntent() {
        // Only the photo count travels; the Facebook SDK shares the photos themselves.
        return new Intent(Intent.ACTION_SEND).setType("image/*").putExtra("photos", photos.size());
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
