package brameza.commerce.views;

public class WebLoginActivity extends BaseActivity {
}
