/*
 * About screen: shows a version label and turns taps on the link views into ACTION_VIEW intents
 * for external pages. The Telegram, Instagram, Twitter and website handlers first report the
 * opened link through ExternalLinks.Link.logOpened; the sources link opens without it. The mail
 * text and mail icon share one listener that hands off to ContactHelper.sendContactEmail.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.NumberFormatter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.tapsell.plus.ContactHelper;
import ir.tapsell.plus.ExternalLinks;

public class Ac_About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.a_about);

        // The label puts the Persian word for version before the text NumberFormatter.convertDigits returns.
        String strAppBuildVersion = "نسخه "
                + NumberFormatter.convertDigits("3.5.3");
        ((TextView) findViewById(R.id.tv_about_app_version))
                .setText(strAppBuildVersion);


        findViewById(R.id.about_tv_sources).setOnClickListener(
                view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://files.example/pub/android/recipes_sources/"));
                    startActivity(intent);

                });

        findViewById(R.id.about_img_teleg).setOnClickListener(
                view -> {
                    // ExternalLinks.Link.logOpened gets the same URL, "0" and the "about" tag before the view intent
                    // starts. The other social and website handlers keep this order.
                    ExternalLinks.Link.logOpened(Ac_About.this, "https://telegram.me/example_channel", "0", "about");
                    // The same URL string appears in both the logOpened call and the intent, so
                    // changing the link means editing both.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://telegram.me/example_channel"));
                    startActivity(intent);
                });

        findViewById(R.id.about_img_instagram).setOnClickListener(
                view -> {
                    ExternalLinks.Link.logOpened(Ac_About.this, "http://instagram.com/example_account", "0", "about");
                    try {
                        Uri uri = Uri.parse("http://instagram.com/example_account");
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                        // setPackage limits the intent to the Instagram app; when that app is not
                        // installed startActivity throws ActivityNotFoundException, which the
                        // catch below handles.
                        likeIng.setPackage("com.instagram.android");

                        startActivity(likeIng);
                    } catch (Exception e) {
                        // The fallback drops the package, so any app that handles the http link,
                        // usually a browser, opens it; logOpened is not called a second time.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://instagram.com/example_account")));
                    }
                });

        findViewById(R.id.about_img_twitter).setOnClickListener(
                view -> {
                    ExternalLinks.Link.logOpened(Ac_About.this, "http://twitter.com/example_account", "0", "about");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://twitter.com/example_account")));
                });

        findViewById(R.id.about_tv_website).setOnClickListener(
                view -> {
                    ExternalLinks.Link.logOpened(Ac_About.this, "http://site.example", "0", "about");

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://site.example")));

                });

        // One listener instance serves both mail views, so the text and the icon always start the
        // same contact flow.
        View.OnClickListener onClickListener = view -> {
            ContactHelper.sendContactEmail(Ac_About.this);
        };

        findViewById(R.id.about_tv_mail).setOnClickListener(onClickListener);
        findViewById(R.id.about_img_mail).setOnClickListener(onClickListener);

    }

}
