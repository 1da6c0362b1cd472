package com.brameza.xuepay.ui.activity;

import brameza.commerce.views.BaseActivity;

public class ManageAppsActivity extends BaseActivity {
}
