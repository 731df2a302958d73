/*
 * Pushes one pending yubl to the server with a PUT. The reply is then saved as SYNCED and
 * published at the yubl's URI, unless the local yubl was marked DELETED during the request.
 */
package com.dorvania.model.internal.sync;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.dorvania.model.SyncState;
import com.dorvania.model.Yubl;
import com.dorvania.model.internal.InternalUriBuilder;
import com.dorvania.model.internal.Request;
import com.dorvania.model.internal.adapter.decoder.YublJsonDecoder;
import com.dorvania.model.internal.adapter.encoder.YublJsonEncoder;
import com.dorvania.model.internal.model.ConversationModel;
import com.dorvania.model.internal.model.SharedModelConfig;

class SyncItemPendingYubl extends SyncItem<Yubl> {

    private static final String PATH_YUBLS = "yubls";

    private final Yubl yubl;

    public SyncItemPendingYubl(@NonNull Yubl yubl, @NonNull SyncListener syncListener) {
        super(syncListener);
        this.yubl = yubl;
    }

    @NonNull
    @Override
    public Request<Yubl> getRequest() {
        String conversationId = yubl.getConversationId();

        // For conversation c1 and yubl y1, the path is the conversation endpoint followed by
        // c1/yubls/y1. The yubl itself is the encoded body, and the decoder is given both ids.
        return new Request.Builder<Yubl>()
                .put(ConversationModel.getConversationEndpoint(conversationId))
                .path(conversationId)
                .path(PATH_YUBLS)
                .path(yubl.getId())
                .body(yubl, new YublJsonEncoder())
                .decoder(new YublJsonDecoder(conversationId, yubl.getId()))
                .build();
    }

    @Override
    public void commitResult(@NonNull SharedModelConfig config) {
        Yubl yubl = getResult();
        if (yubl != null) {
            SyncState syncState = config.dal().getYublSyncState(yubl.getId());
            // This follows the same rule as for conversations: a yubl deleted locally mid-request
            // is neither stored nor posted, because the null result makes SyncManager skip
            // postResult.
            if (syncState != SyncState.DELETED) {
                yubl.setSyncState(SyncState.SYNCED);
                config.dal().putYubl(yubl);
            } else {
                setResult(null);
            }
        }
    }

    @Override
    void postResult(@NonNull SharedModelConfig config) {
        Yubl yubl = getResult();
        // Called only with a non-null result; the URI is built from the reply's own conversation
        // and yubl ids.
        Uri uri = InternalUriBuilder.fromYubl(yubl.getConversationId(), yubl.getId());
        config.subscriptions().notifyUpdate(uri, yubl);
        config.subscriptions().notifyComplete(uri);
    }

    @Override
    public String toString() {
        return SyncItemPendingYubl.class.getSimpleName() + "(" + yubl.getId() + ")";
    }
}
