package brameza.commerce.views;

public class WebOpenPaymentActivity extends BaseActivity {
}
