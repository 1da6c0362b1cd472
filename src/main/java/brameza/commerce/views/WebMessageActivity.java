package brameza.commerce.views;

public class WebMessageActivity extends BaseActivity {
}
