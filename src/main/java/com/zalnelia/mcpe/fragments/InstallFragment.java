/*
 * Lists the files in the ZalneLia folder on external storage, with their sizes in megabytes, and
 * shows them in a RecyclerView. On API 22 and up, onCreateView checks read permission and either
 * loads at once or requests it, and onRequestPermissionsResult loads after a grant. onResume
 * reloads on every resume, so the list picks up files added since it was last shown. loadData
 * clears the shared installerList first, so repeated loads never duplicate entries.
 */
package com.zalnelia.mcpe.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.adapters.AdapterZalneLia;
import com.zalnelia.mcpe.model.ModelInstallFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallFragment extends Fragment {
    //Scan folder
    File[] filesArray, filesCheck;

    private static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    RecyclerView modList;
    private static final int REQUEST_PERMISSIONS_CALL = 1;
    List<ModelInstallFiles> installerList = new ArrayList<>();
    private ModelInstallFiles modelInstaller;

    public static InstallFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        InstallFragment fragment = new InstallFragment();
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
        View view = inflater.inflate(R.layout.fragment_second, container, false);
        modList = view.findViewById(R.id.modlist);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Below API 22 no check runs here, and the list is filled only from onResume.
            checkPermissions();
        }
        return view;
    }

    public void loadData() {
        installerList.clear();
        File videoFolder = new File(Environment.getExternalStorageDirectory() + "/ZalneLia");

        boolean created = true;
        // If mkdirs returns false, created stays false and listing is skipped; an existing folder
        // keeps it true.
        if (!videoFolder.exists()) {
            created = videoFolder.mkdirs();
        }

        if (created == true) {
            filesArray = new File(Environment.getExternalStorageDirectory() + "/ZalneLia").listFiles();
            // listFiles() returns null when the folder can't be read
            if (filesArray == null) {
                return;
            }
            for (int x = 0; x < filesArray.length; x++) {
                File fileCache = new File(filesArray[x].getPath());
                long fileSizeInBytes = fileCache.length();
                // Example: 3,145,728 bytes is 3072.0 KB, which is 3.0 MB.
                double fileSizeInKB = fileSizeInBytes / 1024.0;
                double fileSizeInMB = fileSizeInKB / 1024.0;
                modelInstaller = new ModelInstallFiles(filesArray[x].getName(), fileSizeInMB, filesArray[x].getPath());
                installerList.add(modelInstaller);
            }
            // An empty folder arrives here with an empty list and shows the error toast instead of
            // an adapter.
            drawingDataList(installerList);
        }

    }

    private void drawingDataList(List<ModelInstallFiles> result) {
        // Each call sets a new layout manager and adapter rather than updating the old ones.
        if (result != null && result.size() > 0) {
            modList.setLayoutManager(new LinearLayoutManager(getContext()));
            modList.setAdapter(new AdapterZalneLia(getContext(), result));
        } else {
            Toast.makeText(getContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void checkPermissions() {
        // Without the grant this only asks; the list then loads from onRequestPermissionsResult or
        // a later onResume.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS_CALL);
        else {
            loadData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_CALL: {
                // Requires exactly one result and that it is granted; a denial, or a cancelled
                // dialog with an empty array, leaves the list as it is.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    filesArray = new File(Environment.getExternalStorageDirectory() + "/ZalneLia").listFiles();
                    loadData();
                }
            }
            break;
        }

    }

    @Override
    public void onResume() {
        // Runs before super.onResume and whatever the permission state.
        loadData();
        super.onResume();
    }
}
