/*
 * Fetches the addon catalogue as a JSON array and fills three horizontal RecyclerViews under three
 * panel titles. The first gets the whole parsed list, and the other two get separate random picks
 * of up to 25 distinct items each. A progress bar shows from onCreateView until the callback
 * brings non-empty data, and then the scroll view holding the lists replaces it. The AQuery
 * request is asynchronous, and its callback does all the parsing, logging and drawing. mIdMod is
 * never assigned here, so it stays 0, both as the id matched in the callback and as the index left
 * out of the random picks.
 */
package com.zalnelia.mcpe.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.adapters.AdapterTopCategory;
import com.zalnelia.mcpe.model.ModelModAddonCategory;
import com.zalnelia.mcpe.untils.UtilsJsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;

public class TopFragment extends Fragment {

    public static final String ARG_PAGE = "ARG_PAGE";
    int mPage;
    private RecyclerView modList1;
    private RecyclerView modList2;
    private RecyclerView modList3;
    private ProgressBar loadDataView;
    private ScrollView scrollView;
    private int mIdMod;
    private ModelModAddonCategory mModObject;

    public static TopFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        TopFragment fragment = new TopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPage = getArguments().getInt(ARG_PAGE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        modList1 = view.findViewById(R.id.list_1);
        modList2 = view.findViewById(R.id.list_2);
        modList3 = view.findViewById(R.id.list_3);
        scrollView = view.findViewById(R.id.data);
        loadDataView = view.findViewById(R.id.loading_data);
        // Stays visible if the data comes back empty, since only the success branch hides it.
        loadDataView.setVisibility(View.VISIBLE);
        TextView panel1 = view.findViewById(R.id.panel1);
        TextView panel2 = view.findViewById(R.id.panel2);
        TextView panel3 = view.findViewById(R.id.panel3);
        panel1.setText(R.string.panel1);
        panel2.setText(R.string.panel2);
        panel3.setText(R.string.panel3);
        // Layout managers are set before loading, so the adapters attached in the callback can lay
        // out at once.
        intiRecicleView();
        loadData();
        return view;
    }

    private void loadData() {
        AQuery aQuery = new AQuery(getContext());
        aQuery.ajax("http://addons.example:1628/addonsapp/api/addons/index", JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                List<ModelModAddonCategory> data = UtilsJsonParser.parserJsonModAddon(json, TopFragment.this.getContext());
                // Keeps the item whose id equals mIdMod, the last one if several match, and logs
                // how many tags it has.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getId() == mIdMod) {
                        mModObject = data.get(i);
                        Log.e("FUCKED", String.valueOf(mModObject.getTag().size()));
                    }
                }

                // Logs every non-empty tag of every item and skips empty strings.
                for (int i = 0; i < data.size(); i++) {
                    for (int j = 0; j < data.get(i).getTag().size(); j++) {
                        if (!data.get(i).getTag().get(j).equals("")) {
                            Log.e("FUCKED", data.get(i).getTag().get(j));
                        }
                    }
                }
                // Two separate calls, each with its own Random, so the second and third rows
                // usually differ in content and order.
                List<ModelModAddonCategory> data1 = generateRandomItems(data);
                List<ModelModAddonCategory> data2 = generateRandomItems(data);
                drawingDataList(data, data1, data2);
            }
        });
    }

    private void drawingDataList(List<ModelModAddonCategory> result, List<ModelModAddonCategory> data1, List<ModelModAddonCategory> data2) {
        // The first row shows the full list in the order the server sent it; the other two rows
        // reuse items from that list.
        if (result != null && result.size() > 0) {
            loadDataView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            modList1.setAdapter(new AdapterTopCategory(getContext(), result));
            modList2.setAdapter(new AdapterTopCategory(getContext(), data1));
            modList3.setAdapter(new AdapterTopCategory(getContext(), data2));
        } else {
            Toast.makeText(getContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * random data for elements
     */
    private List<ModelModAddonCategory> generateRandomItems(List<ModelModAddonCategory> data) {
        // Collects distinct random indexes until there are wanted of them, never using mIdMod, so
        // no row holds a repeat. With 30 items and mIdMod 0, wanted is min(25, 29) = 25 and index
        // 0 never appears; with 3 items wanted is 2, so indexes 1 and 2 both appear. An empty list
        // gives wanted 0 and so never calls nextInt(0), which would throw.
        int maxCount = data.size();
        List<ModelModAddonCategory> result = new ArrayList<>();
        Set<Integer> reswordsList = new HashSet<>();
        Random r = new Random();
        int temp;
        // never ask for more distinct items than the list can give
        int wanted = Math.min(25, (mIdMod >= 0 && mIdMod < maxCount) ? maxCount - 1 : maxCount);
        while (reswordsList.size() < wanted) {
            temp = r.nextInt(maxCount);
            if (temp != mIdMod) {
                if (reswordsList.add(temp)) {
                    result.add(data.get(temp));
                }
            }
        }
        return result;
    }

    /**
     * Each list gets its own manager instance, because a RecyclerView throws if given a
     * LayoutManager already attached to another one.
     */
    public void intiRecicleView() {
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        modList1.setLayoutManager(layoutManager1);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        modList2.setLayoutManager(layoutManager2);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        modList3.setLayoutManager(layoutManager3);
    }
}
