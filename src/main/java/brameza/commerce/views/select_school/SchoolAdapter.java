/*
 * Keeps its own copy of the schools, sorted by pinyin ignoring case, and binds them into
 * school_item rows through SchoolHolder. sectionIndex walks that same sorted order to record where
 * each initial letter first appears.
 */
package brameza.commerce.views.select_school;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brameza.commerce.R;

/**
 * 学校列表，按拼音排序
 */
final class SchoolAdapter extends RecyclerView.Adapter<SchoolHolder> {
    private final LayoutInflater inflater;
    private final List<School> schools = new ArrayList<>();

    SchoolAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter. Sorting
     * happens before the notify call, so the rows and sectionIndex agree.
     */
    void setSchools(List<School> list) {
        schools.clear();
        schools.addAll(list);
        Collections.sort(schools, (a, b) -> a.getPinyin().compareToIgnoreCase(b.getPinyin()));
        notifyDataSetChanged();
    }

    /**
     * 位置到索引字母
     */
    SparseArray<String> sectionIndex() {
        SparseArray<String> index = new SparseArray<>();
        String last = null;
        for (int i = 0; i < schools.size(); i++) {
            // The letter is uppercased to match the case-insensitive sort. Example: pinyins
            // beijing, Baoding and chengdu sort to Baoding, beijing, chengdu, which gives the
            // index {0: B, 2: C}.
            String letter = schools.get(i).getPinyin().substring(0, 1).toUpperCase();
            if (!letter.equals(last)) {
                index.put(i, letter);
                last = letter;
            }
        }
        return index;
    }

    @Override
    public SchoolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SchoolHolder(inflater.inflate(R.layout.school_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SchoolHolder holder, int position) {
        holder.bind(schools.get(position));
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }
}
