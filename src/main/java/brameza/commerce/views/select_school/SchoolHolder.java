/*
 * Row holder for the school list that shows one school's name and, when the name is tapped, posts
 * a SchoolSelectedEvent on RxBus carrying whichever school was bound to it most recently.
 */
package brameza.commerce.views.select_school;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import brameza.commerce.R;
import brameza.commerce.utils.RxBus;

final class SchoolHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.school_view)
    TextView schoolView;

    /**
     * Replaced on every bind, because RecyclerView reuses holders for different rows and the click
     * must report the row's current school.
     */
    private School school;

    SchoolHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    void bind(School school) {
        this.school = school;

        schoolView.setText(school.getName());
    }

    @OnClick(R.id.school_view)
    void chooseSchool() {
        RxBus.post(new SchoolSelectedEvent(school));
    }
}
