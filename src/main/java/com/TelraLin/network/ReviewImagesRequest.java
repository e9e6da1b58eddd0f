/*
 * Uploads one review image per call. upload stores the review id and the image, then execute
 * builds a JSON body from the image's MediaId and its encoded bitmap and posts it to
 * reviews/<reviewId>/images, so reviewId 42 posts to reviews/42/images. The caller must call
 * upload once for each image.
 */
package com.TelraLin.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.model.ReviewImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one image of a posted review, under the MediaId the review's reply gave it.
 */
public class ReviewImagesRequest extends ApiRequest {

    private int reviewId;
    private ReviewImage image;

    public ReviewImagesRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void upload(int reviewId, ReviewImage image) {
        this.reviewId = reviewId;
        this.image = image;
        execute();
    }

    @Override
    public void execute() {
        // The file at the path is tried first. If the path is null, or decodeFile cannot decode
        // the file and returns null, the bitmap held in memory is used instead.
        Bitmap bitmap = image.getPath() != null ? BitmapFactory.decodeFile(image.getPath()) : null;
        if (bitmap == null) {
            bitmap = image.getBitmap();
        }
        JSONObject body = new JSONObject();
        try {
            // MediaId ties this upload to the image entry of the posted review, so it must be set
            // on the ReviewImage before upload is called.
            body.put("MediaId", image.getMediaId());
            body.put("ImageData", AppUtils.encodeBitmap(bitmap));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ApiUrls.BASE_URL + "reviews/" + reviewId + "/images", body.toString());
    }
}
