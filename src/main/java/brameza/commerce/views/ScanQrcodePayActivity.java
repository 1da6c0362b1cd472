package brameza.commerce.views;

public class ScanQrcodePayActivity extends BaseActivity {
}
