/*
 * Displays the activity_d3_all_fonts layout as a screen and adds no behaviour of its own.
 */
package com.quaredor.electrumunity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class D3AllFonts extends AppCompatActivity {

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d3_all_fonts);
    }
}
