package com.jaldeza.apps.yaarri;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Contact us / feedback screen, started with no extras from the side menu, the sign-up options
 * ("facing issue") and about us ("Send Feedback"). The typed message goes out as an e-mail through
 * the user's mail app to R.string.contact_us_email.
 */
public class ContactUsActivity extends AppCompatActivity {

    private EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.title)).setText("CONTACT US");

        messageEditText = (EditText) findViewById(R.id.contactMessage);
        ((Button) findViewById(R.id.contactSendButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEditText.getText().toString().trim();
                if (message.isEmpty()) {
                    Toast.makeText(ContactUsActivity.this, "Please enter your message", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_us_email)));
                mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
                mail.putExtra(Intent.EXTRA_TEXT, message);
                try {
                    startActivity(mail);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(ContactUsActivity.this, "No application found to perform this action", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
