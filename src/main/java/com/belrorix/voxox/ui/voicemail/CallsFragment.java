/*
 * Shows call history in a RecyclerView through CallHistoryAdapter. A kind spinner and a search
 * field both call applyFilter, which sends a VoicemailRepository.Filter to VoicemailViewModel only
 * when the kind or the trimmed query actually changed. The model's results go to the adapter
 * together with the query then applied. Reaching the last row asks VoicemailRepository for the
 * next page, once per row count. Row actions return through onCallAction, which opens the dialer
 * or a player dialog.
 */
package com.belrorix.voxox.ui.voicemail;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.voxox.internal.datatypes.CallMessage;
import com.belrorix.voxox.internal.datatypes.CallRecord;
import com.belrorix.voxox.internal.datatypes.VoicemailOrRecordedCall;
import com.belrorix.voxox.ui.adapter.CallHistoryAdapter;
import com.voxox.voxdirect.R;

import java.util.ArrayList;

/**
 * The calls screen: calls, voicemails and recorded calls, newest first, narrowed by a kind and a
 * search. Scrolling to the end asks for the next page; a tap on a voicemail or recorded call opens
 * its player, the call icon hands the number to the dialer.
 */
public class CallsFragment extends Fragment implements CallHistoryAdapter.OnCallActionListener {

    private CallHistoryAdapter adapter;
    private VoicemailViewModel viewModel;
    private Spinner kindSpinner;
    private EditText searchField;
    /**
     * Both start null, so the first applyFilter always sends a filter.
     */
    private CallFilter.Kind appliedKind;
    private String appliedQuery;
    /** The row count at which the next page was last asked for: asked once per count. */
    private int pageRequestedAt = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calls, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(VoicemailViewModel.class);
        adapter = new CallHistoryAdapter(requireContext(), new ArrayList<>(), this, null);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        RecyclerView list = view.findViewById(R.id.Calls_list);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = adapter.getItemCount();
                // Example: with 20 rows and row 19 visible, one page is asked for and
                // pageRequestedAt becomes 20. Later scroll events at 20 rows ask nothing until the
                // list grows, e.g. to 40. An empty list never asks.
                if (count > 0 && count != pageRequestedAt && layoutManager.findLastVisibleItemPosition() == count - 1) {
                    pageRequestedAt = count;
                    VoicemailRepository.INSTANCE.loadMore(true);
                }
            }
        });

        kindSpinner = view.findViewById(R.id.Calls_filter);
        kindSpinner.setAdapter(ArrayAdapter.createFromResource(requireContext(),
                R.array.calls_filter_kinds, android.R.layout.simple_spinner_dropdown_item));
        kindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                // Spinner callbacks can repeat for the same choice. applyFilter ignores an
                // unchanged filter, so repeats cost nothing.
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        searchField = view.findViewById(R.id.Calls_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke. Since the query is trimmed, typing a trailing space
                // sends no new filter.
                applyFilter();
            }
        });

        // The repository outlives this screen: its filter starts again from the controls.
        applyFilter();
        // The query passed with each result is the one applied when the result arrives.
        viewModel.getResults().observe(getViewLifecycleOwner(), records -> adapter.updateRecords(records, appliedQuery));
    }

    private void applyFilter() {
        // With no selection, the spinner reports -1, which max turns into index 0, ALL.
        CallFilter.Kind kind = CallFilter.Kind.values()[Math.max(0, kindSpinner.getSelectedItemPosition())];
        String query = searchField.getText().toString().trim();
        if (kind != appliedKind || !query.equals(appliedQuery)) {
            appliedKind = kind;
            appliedQuery = query;
            // A new filter starts a new list, so its end may ask for a page even at a row count
            // that was already asked for.
            pageRequestedAt = -1;
            viewModel.setFilter(new VoicemailRepository.Filter(kind, query));
        }
    }

    @Override
    public void onCallAction(CallRecord record, CallHistoryAdapter.CallAction actionType) {
        if (actionType == CallHistoryAdapter.CallAction.PLACE_CALL) {
            // Rows without a number do nothing.
            if (!TextUtils.isEmpty(record.getNumber())) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", record.getNumber(), null)));
            }
        } else if (record instanceof VoicemailOrRecordedCall) {
            showPlayer(record.getTitle(), ((VoicemailOrRecordedCall) record).getMessage());
        }
    }

    private void showPlayer(String title, CallMessage message) {
        View playerView = LayoutInflater.from(requireContext()).inflate(R.layout.voicemail_player, null);
        final VoicemailPlayer player = new VoicemailPlayer(requireActivity(), playerView, message.getMessageId(), message.getType());
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(playerView)
                .setNegativeButton(R.string.calls_player_close, null)
                .setOnDismissListener(dialog -> {
                    player.pausePlayback();
                    player.onStop();
                })
                .show();
    }
}
