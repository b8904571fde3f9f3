/*
 * Shows the items held by MainActivity in a three-column grid through FileListAdapter, or the
 * txt_no_data text when there are none. The list is read once in setupViews when the view is
 * created, so the grid shows the activity's items as they were at that moment.
 */
package com.lorbelix.facebook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.facebook.R;
import com.lorbelix.facebook.activities.MainActivity;
import com.lorbelix.facebook.adapters.FileListAdapter;

import java.util.List;

public class WhatsAppDownloadFragment extends Fragment {
    private RecyclerView recyclerView;
    TextView emptyText;
    private List<Object> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_whatsa_app_download, container, false);

        setupViews(view);
        return view;
    }

    private void setupViews(View view){
        recyclerView=view.findViewById(R.id.my_recycler_view);
        emptyText=view.findViewById(R.id.txt_no_data);
        emptyText.setVisibility(View.GONE);

        recyclerView.setHasFixedSize(true);

         GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Casts the host, so this fragment only works inside MainActivity. The adapter receives
        // the same list reference the activity returned.
        items = ((MainActivity)getActivity()).getItems();
        // An empty list leaves the RecyclerView with no adapter and shows only the empty text.
        if (items.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new FileListAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

}
