package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook SDK's LikeView (social services are not rebuilt): a view usable in a
 * layout; a tap likes the object set and tells the update listener whether there was one to like.
 */
public class LikeView extends FrameLayout {

    public enum ObjectType {
        OPEN_GRAPH
    }

    public interface OnUpdateCallBackListener {
        void callback(boolean isSuccess);
    }

    private String objectId;
    private OnUpdateCallBackListener listener;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Nothing is liked or sent here: a tap only reports whether an object id was
                    // set.
                    listener.callback(objectId != null);
                }
            }
        });
    }

    public void setObjectIdAndType(String objectId, ObjectType type) {
        // The type is ignored.
        this.objectId = objectId;
    }

    public void setOnUpdateCallBackListener(OnUpdateCallBackListener listener) {
        this.listener = listener;
    }
}
