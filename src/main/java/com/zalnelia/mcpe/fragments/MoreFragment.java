/*
 * Fetches the addon catalogue as a JSON array, parses it into addon models and shows up to 25
 * distinct, randomly chosen entries in a vertical RecyclerView. The request runs asynchronously
 * through AQuery, and the callback does the parsing, the selection and the drawing. mIdMod is
 * never assigned here, so it keeps the default 0: the callback matches it against item ids, and
 * generateRandomItems treats it as a list index to leave out.
 */
package com.zalnelia.mcpe.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.adapters.AdapterAddonCategory;
import com.zalnelia.mcpe.model.ModelModAddonCategory;
import com.zalnelia.mcpe.untils.UtilsJsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;

public class MoreFragment extends Fragment {

    public static final String ARG_PAGE = "ARG_PAGE";
    int mPage;
    private RecyclerView modList;
    private int mIdMod;
    private ModelModAddonCategory mModObject;

    public static MoreFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        MoreFragment fragment = new MoreFragment();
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
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        modList = view.findViewById(R.id.list);
        intiRecicleView();
        loadData();
        return view;
    }

    private void loadData() {
        AQuery aQuery = new AQuery(getContext());
        aQuery.ajax("http://addons.example:1628/addonsapp/api/addons/index", JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                List<ModelModAddonCategory> data = UtilsJsonParser.parserJsonModAddon(json, MoreFragment.this.getContext());
                // When several items share the id, the last match is the one kept.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getId() == mIdMod) {
                        mModObject = data.get(i);
                    }
                }

                // One subset is drawn, and its order is the order of the random draws.
                List<ModelModAddonCategory> data1 = generateRandomItems(data);
                drawingDataList(data1);
            }
        });
    }

    private void drawingDataList(List<ModelModAddonCategory> result) {
        // An empty result shows the internet error toast and leaves the list as it was.
        if (result != null && result.size() > 0) {
            modList.setLayoutManager(new LinearLayoutManager(getContext()));
            modList.setAdapter(new AdapterAddonCategory(getContext(), result));
        } else {
            Toast.makeText(getContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * random data for elements
     */
    private List<ModelModAddonCategory> generateRandomItems(List<ModelModAddonCategory> data) {
        // Draws random indexes until wanted distinct ones are collected, skipping the index equal
        // to mIdMod and ignoring repeats through the set. Example: 10 items with mIdMod 0 gives
        // wanted 9, so indexes 1 to 9 all appear in random order, and 40 items gives 25. An empty
        // list gives wanted 0, so the loop never calls nextInt(0), which would throw.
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

    public void intiRecicleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // drawingDataList sets a fresh vertical manager again once the data arrives.
        modList.setLayoutManager(layoutManager);
    }
}
