/*
 * Image button for one social network: type picks the icon, and a click opens url with an
 * ACTION_VIEW intent.
 */
package com.beldario.cityguides118.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.beldario.cityguides118.R;

public class SocialButton extends ImageView {
    public SocialButton(final Context context, String type, final String url) {
        super(context);
        // Each check is independent and exact. A type that matches none of the six leaves the view
        // with no image, though it still opens url on click.
        if(type.equals("vkontakte")){
            this.setImageResource(R.drawable.vk);
        }
        if(type.equals("google")){
            this.setImageResource(R.drawable.google);
        }
        if(type.equals("facebook")){
            this.setImageResource(R.drawable.facebook);
        }
        if(type.equals("twitter")){
            this.setImageResource(R.drawable.twitter);
        }
        if(type.equals("youtube")){
            this.setImageResource(R.drawable.youtube);
        }
        if(type.equals("odnoklassniki")){
            this.setImageResource(R.drawable.odnoklassniki);
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A url with no handling activity (or an empty one) opens nothing.
                Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }
}
