package com.ralrano.rn.payment.ui;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the payment SDK's React Native pages. */
public class BaseRnActivity extends AppCompatActivity {
}
