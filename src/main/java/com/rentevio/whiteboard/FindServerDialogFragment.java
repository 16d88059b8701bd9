/*
 * Dialog that lists servers found on the local network and lets the user connect to one, scan a QR
 * code, or disconnect. Discovery starts when the dialog shows, unless a connect or disconnect was
 * already handled. Each ServerInfo found is handed to ServerHandler, which adds it to both servers
 * and the adapter's names, so a row position indexes both lists. Every connect path (list tap,
 * scanned code, last-server thread) and the disconnect button go through ServerHandler. Its
 * connected flag lets only the first of these through and dismisses the dialog. Dismissing the
 * dialog cancels discovery and forwards the event to the activity if it listens.
 */
package com.rentevio.whiteboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.rentevio.ik.discovery.OnServerFoundListener;
import com.rentevio.ik.discovery.ServerDiscoverer;
import com.rentevio.ik.discovery.ServerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindServerDialogFragment extends SimpleDialogFragment implements OnServerFoundListener {

    ServerListAdapter adapter;
    ServerHandler serverHandler;
    /**
     * Holds ServerInfo objects in the same order as adapter.items; ServerItemClickListener reads
     * this list by row position.
     */
    List servers = new ArrayList();
    private ServerDiscoverer discoverer;

    public static FindServerDialogBuilder newInstance(Context context, FragmentManager fragmentManager) {
        return new FindServerDialogBuilder(context, fragmentManager, FindServerDialogFragment.class);
    }

    @Override
    protected Builder build(Builder builder) {
        CastService remoteService = App.getRemoteService();
        LayoutInflater inflater = builder.getLayoutInflater();
        @SuppressLint("InflateParams")
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_find_server, null);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        // The current server name marks the checked row. Rows use the builder's inflater, while
        // the content view uses the activity's inflater.
        adapter = new ServerListAdapter(inflater, remoteService != null ? remoteService.getServerName() : "");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ServerItemClickListener(this));

        View scanCodeButton = contentView.findViewById(R.id.scanCode);
        scanCodeButton.setOnClickListener(new ScanCodeClickListener(this));

        View disconnectButton = contentView.findViewById(R.id.disconnect);
        // The disconnect button appears only while a session is started; otherwise GONE removes it
        // from the layout.
        if (remoteService != null && remoteService.isSessionStarted()) {
            disconnectButton.setVisibility(View.VISIBLE);
            disconnectButton.setOnClickListener(new DisconnectClickListener(this));
        } else {
            disconnectButton.setVisibility(View.GONE);
        }

        // Must exist before connectLastServer, whose thread posts through it, and before onShow
        // and onResume(), which read its connected flag.
        serverHandler = new ServerHandler(this);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean(FindServerDialogBuilder.KEY_AUTO_CONNECT, false)) {
            // Auto-connect checks the saved server on a background thread. Discovery can still
            // start in onShow until that connect message is handled.
            connectLastServer();
        }
        builder.setTitle(R.string.useable_servers).setView(contentView);
        return builder;
    }

    /**
     * Reads last_server, which ServerHandler writes on each connect; nothing happens when no
     * server is saved.
     */
    private void connectLastServer() {
        SharedPreferences preferences = App.getPreferences();
        String server = preferences.getString("last_server", "");
        if (!TextUtils.isEmpty(server)) {
            new LastServerConnectThread(this, server).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns when the result is not from a scan or the scan gave no contents, with no toast
        // shown.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null || result.getContents() == null) {
            return;
        }
        String contents = result.getContents();
        // start parsing result with json format
        try {
            // Expects a JSON object with an action field and a data field; for a connect action,
            // data is a tcp URI.
            JSONObject json = new JSONObject(contents);
            if (!json.has("action") || !json.has("data")) {
                Toast.makeText(getActivity(), R.string.toast_qr_code_error, Toast.LENGTH_SHORT).show();
                return;
            }
            String action = json.getString("action");
            String connectUri = json.getString("data");
            // Actions other than connect are ignored and no toast is shown.
            if ("connect".equals(action)) {
                Uri uri = Uri.parse(connectUri);
                if (uri == null || !"tcp".equals(uri.getScheme())) {
                    Toast.makeText(getActivity(), R.string.toast_qr_code_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                String host = uri.getHost();
                int port = uri.getPort();
                // A missing host, or any port other than 20159 (the port discovery uses in
                // onShow), returns silently. This includes -1, which getPort gives when the URI
                // has no port.
                if (host == null || port != 20159) {
                    return;
                }
                serverHandler.sendConnect(host);
            }
        } catch (Exception e) {
            // Malformed JSON throws here and shows the same error toast as a bad field or scheme.
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.toast_qr_code_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onServerFound(ServerInfo server) {
        // Routing through the handler means list changes run on the handler's thread, whichever
        // thread the discoverer calls from.
        serverHandler.sendServer(server);
    }

    /**
     * True only when the dialog is added and resumed. ServerHandler uses it to decide whether
     * dismiss() and the list refresh can run now.
     */
    protected boolean isAttached() {
        return isAdded() && isResumed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling the discoverer and clearing its listener stop further onServerFound calls
        // into a dismissed dialog. discoverer is null if discovery never started.
        if (discoverer != null) {
            discoverer.cancel();
            discoverer.setListener(null);
            discoverer = null;
        }
        Activity activity = getActivity();
        // The host activity is told about the dismiss only if it implements OnDismissListener.
        if (activity != null && activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        // A new discoverer is made on each show, but only while no connect or disconnect has been
        // handled.
        if (!serverHandler.connected) {
            discoverer = new ServerDiscoverer(20159);
            discoverer.setListener(this);
            discoverer.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows rows that ServerHandler added while the dialog was not resumed, since it skips the
        // refresh then.
        adapter.notifyDataSetChanged();
        // handleMessage skips dismiss() while the dialog is detached; that call is made here
        // instead.
        if (serverHandler.connected) {
            dismiss();
        }
    }
}
