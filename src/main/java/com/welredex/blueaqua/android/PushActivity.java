package com.welredex.blueaqua.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push);

        // The launching intent must carry this extra; a null message would make indexOf below
        // throw.
        String message = getIntent().getStringExtra("payload");
        
        TextView textView = (TextView) findViewById(R.id.textView);
        Button viewButton = (Button) findViewById(R.id.viewButton);
        Button cancelButton = (Button) findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });
        
        // offer a "view" button when the message contains a link
        int linkIndex = message.indexOf("http://");
        if (linkIndex >= 0) {
            int endLink = message.indexOf(' ', linkIndex);
            String url;
            if (endLink >= 0) {
                url = message.substring(linkIndex, endLink);
            } else {
                url = message.substring(linkIndex);
            }
            url = url.trim();

            textView.setText(message);
            cancelButton.setText("Cancel");
            viewButton.setVisibility(View.VISIBLE);
            // Opens the link with ACTION_VIEW, so whichever app handles that URL shows it.
            viewButton.setOnClickListener(new ViewLinkListener(url));
        } else {
            textView.setText(message);
            cancelButton.setText("OK");
            viewButton.setVisibility(View.GONE);
        }
    }
    
    private class ViewLinkListener implements View.OnClickListener {
        private String url;

        public ViewLinkListener(String url) {
            this.url = url;
        }
        
        public void onClick(View v) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        }
    }
}
