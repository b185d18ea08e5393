/**
 * Stand-in for ShareSDK's OnekeyShare (share service, not served): show hands the image to
 * Android's own share sheet (an ACTION_SEND chooser).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String imagePath;

    /**
     * Asks not to sign in through a platform's own app; the share sheet never signs in.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Opens the share sheet for the image; without an image path it shares nothing but the
     * chooser still opens.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        if (imagePath != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        context.startActivity(Intent.createChooser(send, "分享"));
    }
}
