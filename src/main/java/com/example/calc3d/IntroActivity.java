/*
 * Shows the intro screen and wires its three buttons: one opens the calculator screen inside the
 * app, and the other two pass a fixed web address to whichever app handles viewing links.
 */
package com.example.calc3d;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, or they find no views and
        // return null.
        setContentView(R.layout.activity_intro);

        Button btnCalc = findViewById(R.id.btnCalculadora);
        Button btnInsta = findViewById(R.id.btnInstagram);
        Button btnDonate = findViewById(R.id.btnDonate);

        // 1. Calculadora vai para o MainActivity
        btnCalc.setOnClickListener(v -> {
            // An explicit intent stacks MainActivity above this screen, so pressing back returns
            // here.
            startActivity(new Intent(IntroActivity.this, MainActivity.class));
        });

        // 2. Instagram abre o perfil
        btnInsta.setOnClickListener(v -> {
            String url = "https://instagram.com/printshop_demo";
            // An implicit ACTION_VIEW intent lets the system choose the browser or app that opens
            // the link.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });

        // 3. Donate redireciona para PayPal
        btnDonate.setOnClickListener(v -> {
            String url = "https://www.paypal.com/donate?business=donations@mail.example";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
    }
}
