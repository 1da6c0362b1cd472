/*
 * Binds a HomeFragment3 to its views and resources. The constructor looks up each required view in
 * source by id and stores it on the fragment. For eight views it also installs a debouncing click
 * listener that calls the matching fragment method. It then copies two colors, three pixel sizes
 * and a string into the fragment. unbind reverses this by clearing the fragment's view fields and
 * detaching the listeners, and it works only once.
 */
package brameza.commerce.views.newhome;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import brameza.commerce.R;

public final class HomeFragment3Binding implements Unbinder {
  /**
   * Non-null from construction until unbind; null means the bindings are cleared.
   */
  private HomeFragment3 target;

  /**
   * Kept apart from target.homePerson so unbind can still detach the listener after nulling the
   * fragment field.
   */
  private View personView;

  private View pickcardView;

  private View settingsView;

  private View languageView;

  private View menu1View;

  private View menu2View;

  private View menu3View;

  private View menu4View;

  /**
   * Each description string names the field and method in the error that findRequiredView raises
   * when the id is not found in source.
   */
  public HomeFragment3Binding(final HomeFragment3 target, Finder finder, Object source,
      Resources res, Resources.Theme theme) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.home_person, "field 'homePerson' and method 'onPersonClicked'");
    // castView checks that the view is an ImageView and names the field in the error if it is not.
    target.homePerson = finder.castView(view, R.id.home_person, "field 'homePerson'", ImageView.class);
    personView = view;
    // The debouncing listener ignores repeat clicks that arrive before the main thread re-enables
    // clicking, so a quick double tap calls onPersonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPersonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_pickcard_info, "field 'homePickcard' and method 'onHomePickcard'");
    target.homePickcard = finder.castView(view, R.id.home_pickcard_info, "field 'homePickcard'", ImageView.class);
    pickcardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomePickcard();
      }
    });
    view = finder.findRequiredView(source, R.id.home_settings, "field 'homeSettings' and method 'onSettingsClicked'");
    target.homeSettings = finder.castView(view, R.id.home_settings, "field 'homeSettings'", ImageView.class);
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClicked();
      }
    });
    // These three title views get no click listener, so no private copy is kept for unbind.
    target.titleContainerView = finder.findRequiredView(source, R.id.home_title_container, "field 'titleContainerView'");
    target.titleTextView = finder.findRequiredViewAsType(source, R.id.home_title_text, "field 'titleTextView'", TextView.class);
    target.titleIconView = finder.findRequiredViewAsType(source, R.id.home_title_icon, "field 'titleIconView'", ImageView.class);
    view = finder.findRequiredView(source, R.id.home_language, "field 'languageView' and method 'onLanguageChanged'");
    target.languageView = finder.castView(view, R.id.home_language, "field 'languageView'", ImageView.class);
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLanguageChanged();
      }
    });
    target.refreshView = finder.findRequiredViewAsType(source, R.id.home_refresh, "field 'refreshView'", SmartRefreshLayout.class);
    target.contentView = finder.findRequiredViewAsType(source, R.id.home_content, "field 'contentView'", RecyclerView.class);
    target.menuContainerView = finder.findRequiredViewAsType(source, R.id.home_menu_container, "field 'menuContainerView'", ViewGroup.class);
    view = finder.findRequiredView(source, R.id.home_menu_1, "field 'menu1View' and method 'onMenu1Clicked'");
    // The menu views are stored as plain View with no cast, unlike the image buttons above.
    target.menu1View = view;
    menu1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu1Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_menu_2, "field 'menu2View' and method 'onMenu2Clicked'");
    target.menu2View = view;
    menu2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu2Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_menu_3, "field 'menu3View' and method 'onMenu3Clicked'");
    target.menu3View = view;
    menu3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu3Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_menu_4, "field 'menu4View' and method 'onMenu4Clicked'");
    target.menu4View = view;
    menu4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenu4Clicked();
      }
    });
    // Colors are resolved against the given theme, and all resource values are read once here.
    // unbind does not clear these fields.
    target.cardDividerColor = Utils.getColor(res, theme, R.color.home_card_divider);
    target.lineDividerColor = Utils.getColor(res, theme, R.color.home_line_divider);
    target.cardDividerHeight = res.getDimensionPixelSize(R.dimen.home_card_divider_height);
    target.lineDividerHeight = res.getDimensionPixelSize(R.dimen.home_line_divider_height);
    target.lineDividerLeft = res.getDimensionPixelSize(R.dimen.home_line_divider_left);
    // Only the string is copied here; the field is not reset by unbind.
    target.navAllText = res.getString(R.string.all_text);
  }

  @Override
  public void unbind() {
    HomeFragment3 target = this.target;
    // A second unbind call lands here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call fails the check above.
    this.target = null;

    target.homePerson = null;
    target.homePickcard = null;
    target.homeSettings = null;
    target.titleContainerView = null;
    target.titleTextView = null;
    target.titleIconView = null;
    target.languageView = null;
    target.refreshView = null;
    target.contentView = null;
    target.menuContainerView = null;
    target.menu1View = null;
    target.menu2View = null;
    target.menu3View = null;
    target.menu4View = null;

    // Listeners are removed through the private copies because the fragment's fields were nulled
    // above. This drops each anonymous listener's reference to the fragment.
    personView.setOnClickListener(null);
    personView = null;
    pickcardView.setOnClickListener(null);
    pickcardView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    menu1View.setOnClickListener(null);
    menu1View = null;
    menu2View.setOnClickListener(null);
    menu2View = null;
    menu3View.setOnClickListener(null);
    menu3View = null;
    menu4View.setOnClickListener(null);
    menu4View = null;
  }
}
