/*
 * Lists the SMS sender IDs and lets the user pick one. SenderIdsViewModel supplies the list and
 * the current selection, and bindSenderIds builds a new adapter from each result. Tapping a
 * different number marks it selected at once and asks SenderIdUpdateViewModel to send its id. That
 * view model's loading state drives the progress bar and info button, and its messages go through
 * DialogUtils. A long press copies the formatted number.
 */
package com.belrorix.voxox.ui.preferences.call;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;

import lib.common.core.api.request.SenderIdUpdateViewModel;
import lib.common.core.util.AnalyticsHelper;
import lib.common.core.util.DialogUtils;
import lib.common.core.util.PhoneNumberHelper;

import com.belrorix.voxox.internal.SenderIdsViewModel;
import com.belrorix.voxox.internal.datatypes.SenderIdItem;
import com.belrorix.voxox.internal.datatypes.SenderIdsResult;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.ui.adapter.SenderIdListAdapter;
import com.voxox.voxdirect.R;

public class SmsSenderIdActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

    private ListView senderList;
    private SenderIdListAdapter senderAdapter;
    private ProgressBar progressBar;
    private ImageButton infoButton;
    private String selectedSenderId;
    private SenderIdUpdateViewModel senderIdUpdateViewModel;
    /**
     * Indexed by list position in the click handlers. It stays null until the first non-null
     * result is bound, and the list has no click listeners before then.
     */
    private SenderIdItem senderIdItems;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.caller_id_settings);


        senderList = findViewById(R.id.settings_section_listview);
        progressBar = findViewById(R.id.caller_id_progressbar);
        infoButton = findViewById(R.id.caller_id_info);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
            actionBar.setTitle(getString(R.string.pref_sms_id));
        }

        TextView sectionTitle = findViewById(R.id.settings_section_listitem_title);
        sectionTitle.setText(getString(R.string.title_sms_id));

        SenderIdsViewModel senderIdsViewModel = new ViewModelProvider(this).get(SenderIdsViewModel.class);

        // Observed with this activity as owner, so bindSenderIds runs only while the activity is
        // started and stops once it is destroyed.
        senderIdsViewModel.getSenderIds().observe(this, this::bindSenderIds);


        senderIdUpdateViewModel = new ViewModelProvider(this).get(SenderIdUpdateViewModel.class);
        senderIdUpdateViewModel.getLoadingState().observe(this, (loading) -> setLoading(loading));

        senderIdUpdateViewModel.getMessages().observe(this, DialogUtils::showMessage);

        AnalyticsHelper.onActivityCreated(this);
    }


    /**
     * Shows the caller-ID info dialog, passing the application name as the message's format
     * argument.
     */
    public void onClickInfo(View v)
    {
        DialogUtils.showDialog(this,
                getString(
                        R.string.info_caller_id,
                        getString(
                                R.string.application_name)));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindSenderIds(SenderIdsResult result) {


        // A null result leaves the list and selection unchanged. Each non-null result rebuilds the
        // adapter, so its selection replaces any marked locally.
        if (result != null) {
            selectedSenderId = result.getSelectedSenderId();
            senderIdItems = result.getSenderIdList();

            senderAdapter = new SenderIdListAdapter(this, senderIdItems, selectedSenderId);
            senderList.setAdapter(senderAdapter);
            senderList.setOnItemClickListener(this);
            senderList.setOnItemLongClickListener(this);
        }
    }


    private void setLoading(Boolean loading)
    {
        // loading is unboxed here, so the observed value must not be null.
        if (loading)
        {
            progressBar.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            infoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String newNumber = senderIdItems.get(position).getNumber();

        // Tapping the already selected number does nothing.
        if (!newNumber.equals(selectedSenderId))
        {

            // A visible progress bar means an update is pending, so taps are ignored until the
            // loading state hides it.
            if (progressBar.getVisibility() == View.GONE)
            {

                progressBar.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.GONE);
                // The new selection is shown and stored before the update completes; a later list
                // emission replaces it with the selection that result holds.
                senderAdapter.setSelectedNumber(newNumber);


                selectedSenderId = newNumber;

                int senderId = senderIdItems.get(position).getId();
                // The view model receives the item's numeric id, not its number string.
                senderIdUpdateViewModel.updateSenderId(senderId);

            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        String senderIdText = senderIdItems.get(position).getNumber();

        AnalyticsHelper.copyToClipboard(PhoneNumberHelper.formatNumber(senderIdText));

        // Returning true consumes the long press so no click follows it.
        return true;
    }


}
