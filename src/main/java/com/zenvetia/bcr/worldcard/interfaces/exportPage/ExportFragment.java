/*
 * Shows four export targets. A tap first records the choice in ExportActivity.mClickedPosition, so
 * the field is set even when sign-in fails or the network is down. The device target opens
 * ShareFragment straight away. A cloud target selects the provider configured for that backup
 * storage, then opens ShareFragment at once if already signed in, or starts a sign-in and opens it
 * from the callback. The card ids given to newInstance stay in the arguments and are passed to
 * ShareFragment unchanged.
 */
package com.zenvetia.bcr.worldcard.interfaces.exportPage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.ExportActivity;
import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.interfaces.backuprestore.BackupRestoreFragment;
import com.zenvetia.bcr.worldcard.interfaces.share.ShareFragment;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.cloudstorage.CloudListener;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.util.ArrayList;

/**
 * Where the cards are exported to: ExportActivity.mClickedPosition 1 is this device, 2 to 4 the
 * cloud drives of the backup screen's storages 1 to 3. A cloud drive is signed in first; then the
 * share screen in export mode takes over, writes the files and, for a cloud drive, uploads them.
 */
public class ExportFragment extends Fragment {
    private static final String ARG_CARD_ID_LIST = "card_id_list";

    private Activity mActivity;

    public static ExportFragment newInstance(ArrayList<String> cardIDs) {
        ExportFragment fragment = new ExportFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_CARD_ID_LIST, cardIDs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because choose and the sign-in callback use it after the view is built.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export, container, false);
        ((TextView) view.findViewById(R.id.textView_ExportCloud1)).setText(
                (BackupRestoreFragment.getServiceProvider(mActivity, 1) == 4) ? R.string.Com_HuaweiDbank : R.string.Com_GoogleDrive);

        // Button i maps to position i + 1: the device button is 1, and cloud buttons 1 to 3 become
        // positions 2 to 4. The copy in the final local is what each listener captures.
        int[] buttons = {R.id.textView_ExportLocal, R.id.textView_ExportCloud1, R.id.textView_ExportCloud2, R.id.textView_ExportCloud3};
        for (int i = 0; i < buttons.length; i++) {
            final int position = i + 1;
            view.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(position);
                }
            });
        }
        return view;
    }

    private void choose(int position) {
        ExportActivity.mClickedPosition = position;
        if (position == 1) {
            showShareFragment();
            return;
        }

        // position - 1 gives the storage number; position 3, for example, uses storage 2's
        // provider.
        CloudStorageManager.setServiceProvider(BackupRestoreFragment.getServiceProvider(mActivity, position - 1));
        if (CloudStorageManager.getInstance().isLoggedIn(mActivity)) {
            showShareFragment();
            return;
        }
        // The network is checked only when a sign-in is needed, so a signed-in drive opens the
        // share screen even offline.
        if (!NetworkUtil.isConnected(mActivity)) {
            Toast.makeText(mActivity, R.string.Net_network_error_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        // login reports only whether the sign-in started; its outcome arrives later in onReturn.
        boolean isStarted = CloudStorageManager.getInstance().login(mActivity, 0, new CloudListener() {
            @Override
            public void onReturn(int id, int returnCode, String message, Object object) {
                // A return code of 0 opens the share screen; any other code shows the failure
                // toast.
                if (returnCode == 0) {
                    showShareFragment();
                } else {
                    Toast.makeText(mActivity, R.string.Tip_CloudLoginFailed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(int id, long doneBytes, long totalBytes) {
            }
        });
        // If the sign-in could not start, the same failure toast is shown.
        if (!isStarted) {
            Toast.makeText(mActivity, R.string.Tip_CloudLoginFailed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * May be reached from the sign-in callback after the activity has moved on. The finishing
     * check drops the switch in that case, and commitAllowingStateLoss lets the replace run after
     * the state is saved, where commit would throw.
     */
    private void showShareFragment() {
        if (mActivity.isFinishing()) {
            return;
        }
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout_ExportFragment, ShareFragment.newInstance(getArguments().getStringArrayList(ARG_CARD_ID_LIST), ShareFragment.ACTION_TYPE.EXPORT))
                .commitAllowingStateLoss();
    }
}
