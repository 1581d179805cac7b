/*
 * Shows the contact screen: a toolbar titled "Contact Us" with an up arrow, an options menu, and
 * click handlers. Each handler passes string resources to a StudyMaterialHelper or
 * NavigationMenuHandler action for phone, WhatsApp, email, website or sharing. The phone number,
 * email address and site address all come from resources, so changing them needs no edits here.
 */
package com.renrebex.renrebex.activities.home;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.renrebex.renrebex.R;
import com.renrebex.renrebex.helpers.study_material.NavigationMenuHandler;
import com.renrebex.renrebex.helpers.study_material.StudyMaterialHelper;

public class ContactUs extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material_contact_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is written into the toolbar's own TextView, and the ActionBar's built-in title
        // is switched off below so the two do not both appear.
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText("Contact Us");
        title.setTextSize(20);
        title.setSelected(true);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        title.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.study_material_standard_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow and acts as back. Any other item goes to NavigationMenuHandler and
        // then to the default handling, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            new NavigationMenuHandler().onNavigationItemSelected(this, item);
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * These handlers are public and take a single View, the signature that an android:onClick
     * layout attribute requires.
     */
    public void on_click_phone(View view) {
        StudyMaterialHelper.dialPhone(this, this.getResources().getString(R.string.phone_number));
    }

    public void on_click_whatsapp(View view) {
        // The WhatsApp and email actions both get the text "<app_name> (<app_version>)", built
        // from two string resources joined with a space and parentheses.
        StudyMaterialHelper.sendWhatsapp(this, this.getResources().getString(R.string.phone_number),this.getResources().getString(R.string.app_name) + " (" + this.getResources().getString(R.string.app_version) + ")");
    }

    public void on_click_email(View view) {
        StudyMaterialHelper.sendEmail(this, this.getResources().getString(R.string.email), this.getResources().getString(R.string.app_name) + " (" + this.getResources().getString(R.string.app_version) + ")");
    }

    public void on_click_website(View view) {
        StudyMaterialHelper.openUrl(this, this.getResources().getString(R.string.base_url));
    }

    public void onclick_share(View view) {
        new NavigationMenuHandler().shareApp(this);
    }

}
