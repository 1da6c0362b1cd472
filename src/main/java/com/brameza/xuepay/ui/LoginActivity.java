package com.brameza.xuepay.ui;

import brameza.commerce.views.BaseActivity;

public class LoginActivity extends BaseActivity {
}
