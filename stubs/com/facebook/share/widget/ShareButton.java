/* Stand-in for the Facebook SDK (com.facebook), a sign-in and social service that cannot be had here. */
package com.facebook.share.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

/** A button labelled Share that shares its content's link and hashtag through Android's share chooser. */
public class ShareButton extends Button {
    private ShareLinkContent shareContent;

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Share");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareContent == null) {
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
                String text = String.valueOf(shareContent.getContentUrl());
                if (shareContent.getShareHashtag() != null) {
                    text += " " + shareContent.getShareHashtag().getHashtag();
                }
                send.putExtra(Intent.EXTRA_TEXT, text);
                getContext().startActivity(Intent.createChooser(send, "Share"));
            }
        });
    }

    public void setShareContent(ShareLinkContent shareContent) {
        this.shareContent = shareContent;
    }
}
